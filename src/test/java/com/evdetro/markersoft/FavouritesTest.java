/*
 * Drives the cities screen through citiesMain.me as a user would. Tests type a search, tap a
 * result, pick context menu items for a row, drag a row by its grabber and open the favourites
 * dialog, then compare mPreferenceList, the latest toast and the title. One test calls
 * DataBaseHelper directly and checks its rules for search, favourites and nearest city.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.weather.evdetro.DataBaseHelper;
import com.weather.evdetro.searchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	static void search(String text) {
		((EditText) citiesMain.me.findViewById(R.id.searchText)).setText(text);
		AppRun.idle();
	}

	static void add(String text, int position) {
		search(text);
		ListView results = (ListView) citiesMain.me.findViewById(R.id.search_list);
		// Clicks by position with a null view, with the position also passed as the id.
		results.performItemClick(null, position, position);
		AppRun.idle();
	}

	static List<String> favourites() {
		List<String> names = new ArrayList<String>();
		for (searchData d : citiesMain.me.mPreferenceList) {
			names.add(d.city);
		}
		return names;
	}

	static void menu(int item, final int position) {
		// A RoboMenuItem with its own menu info stands for a long press on the row at position. In
		// these tests item 1 deletes the row and item 0 loads its forecast.
		citiesMain.me.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		AppRun.idle();
	}

	@Test
	public void searchListsMatchesAndTappingAddsThemOnce() throws Exception {
		AppRun.start();
		search("Мо");
		ListView results = (ListView) citiesMain.me.findViewById(R.id.search_list);
		// The two matches for the prefix come back sorted by name, so Можайск is first and Москва
		// is at position 1.
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Можайск", ((searchData) results.getAdapter().getItem(0)).city);
		add("Мо", 1);
		assertEquals("\u00a0Добавлен Москва", AppRun.toast());
		assertEquals(List.of("Москва"), favourites());
		// Adding the same city again leaves the list unchanged and shows a different toast.
		add("Мо", 1);
		assertEquals("Москва уже в списке", AppRun.toast());
		assertEquals(1, citiesMain.me.mPreferenceList.size());
		search("Сочинск");
		// results is the same ListView, now holding no rows.
		assertEquals(0, results.getCount());
	}

	@Test
	public void theSearchsBackButtonReturnsToTheList() throws Exception {
		AppRun.start();
		add("Мо", 1);
		// AddToCity opens the search view, and BackFromSearcher closes it again.
		citiesMain.me.findViewById(R.id.AddToCity).performClick();
		AppRun.idle();
		citiesMain.me.findViewById(R.id.BackFromSearcher).performClick();
		AppRun.idle();
		assertTrue(AppRun.shown(citiesMain.me.findViewById(R.id.dataBase_list)));
		assertFalse(AppRun.shown(citiesMain.me.findViewById(R.id.searchText)));
	}

	@Test
	public void longPressMenuDeletesAndShowsTheForecast() throws Exception {
		AppRun.start();
		add("Мо", 1);
		add("Но", 0);
		// With Москва at row 0 and Новосибирск at row 1, deleting row 0 leaves only Новосибирск.
		// Item 0 on the new row 0 then loads its forecast into the title.
		menu(1, 0);
		assertEquals(List.of("Новосибирск"), favourites());
		menu(0, 0);
		AppRun.waitForLoad();
		assertEquals("Новосибирск", AppRun.title());
	}

	@Test
	public void theCurrentLocationEntryIsNeverDeleted() throws Exception {
		AppRun.start();
		// The first fix adds the current-location entry. The list was empty, so it sits at row 0
		// with mId -1.
		AppRun.fix(55.76, 37.60);
		AppRun.idle();
		assertEquals(-1, citiesMain.me.mPreferenceList.get(0).mId);
		menu(1, 0);
		assertEquals(1, citiesMain.me.mPreferenceList.size());
	}

	@Test
	public void draggingARowKeepsTheNewOrderAfterARestart() throws Exception {
		AppRun.start();
		add("Мо", 1);
		add("Са", 0);
		add("Но", 0);
		ListView list = (ListView) citiesMain.me.findViewById(R.id.dataBase_list);
		View third = list.getChildAt(2);
		View grabber = third.findViewById(R.id.icon);
		// The press lands on the centre of the third row's icon, in list coordinates. This uses
		// the icon's position inside its row.
		float x = third.getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
		float from = third.getTop() + grabber.getTop() + grabber.getHeight() / 2f;
		float to = list.getChildAt(0).getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		// The move is consumed by the drag. Only the position at release decides the target.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
		AppRun.idle();
		assertEquals(List.of("Новосибирск", "Москва", "Санкт-Петербург"), favourites());
		// Starting again clears the statics but not the database, so the order seen here comes
		// from the stored favourites.
		AppRun.start();
		assertEquals(List.of("Новосибирск", "Москва", "Санкт-Петербург"), favourites());
	}

	@Test
	public void theCityTitleOpensTheFavouritesDialog() throws Exception {
		AppRun.start();
		add("Мо", 1);
		add("Са", 0);
		citiesMain.me.findViewById(R.id.mPreferences).performClick();
		AppRun.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.pref_list_dial);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping row 1 of the dialog loads Санкт-Петербург and closes the dialog.
		list.performItemClick(null, 1, 1);
		AppRun.waitForLoad();
		assertFalse(dialog.isShowing());
		assertEquals("Санкт-Петербург", AppRun.title());
	}

	@Test
	public void databaseRules() throws Exception {
		// No activity is involved here. The helper opens the app's database file directly, and
		// createDataBase fills cities only when that file is missing.
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		assertEquals(1, db.getListForSearchText("Мос").size());
		// Matching is by prefix only, so text from the middle of a name finds nothing.
		assertEquals(0, db.getListForSearchText("оск").size());
		searchData moscow = db.getListForSearchText("Москва").get(0);
		assertTrue(db.insertSearchData(moscow));
		assertFalse(db.insertSearchData(moscow));
		searchData here = new searchData();
		here.mId = -1;
		here.city = "a";
		db.insertSearchData(here);
		here.city = "b";
		// A second current-location entry replaces the first in place. The list stays at two rows
		// and the entry keeps the first one's pos, after Москва.
		assertTrue(db.insertSearchData(here));
		List<searchData> favourites = db.getListPreferences();
		assertEquals(2, favourites.size());
		assertEquals("b", favourites.get(1).city);
		// Degrees times ten: Moscow lies 1 unit from this point, Можайск farther.
		assertEquals(27612, db.getDataForCoords(557.5, 377.2, 30).mId);
		// No city lies within 30 tenths of this point, so null is returned.
		assertNull(db.getDataForCoords(557.5, 420, 30));
		assertEquals(27595, db.getDataForCoords(557.5, 480, 30).mId);
	}
}
