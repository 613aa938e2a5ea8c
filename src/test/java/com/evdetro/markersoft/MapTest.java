/*
 * Robolectric tests of the map: a long press pins the nearest city, or a coordinate label far from
 * any city, and the pin's dialog adds or shows that city. Location fixes recentre the map and
 * update one current-location favourite, and recreated and tablet maps still pin. The helpers
 * chain: openMap selects the map tab, pin long-clicks and returns the marker, and tapPin clicks it
 * and returns the newest dialog.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	static GoogleMap openMap(EvdetroActivity app) {
		app.tabHost.setCurrentTab(1);
		AppRun.idle();
		// The map is read from the shared EvdetroMapActivity after idling, so the tab's activity
		// has been created by then.
		return EvdetroMapActivity.getSharedInstance().mMap;
	}

	static Marker pin(GoogleMap map, double lat, double lon) {
		map.longClick(new LatLng(lat, lon));
		AppRun.idle();
		// get(0) also returns the second pin in
		// aPointFarFromCitiesIsLabelledAndLoadedByItsCoordinates, so a new long press replaces its
		// marker or puts it first.
		Marker m = map.getMarkers().get(0);
		assertTrue(m.isInfoWindowShown());
		return m;
	}

	static Dialog tapPin(GoogleMap map, Marker m) {
		map.clickMarker(m);
		AppRun.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void longPressPinsTheNearestCityAndItsDialogAddsIt() throws Exception {
		EvdetroActivity app = AppRun.start();
		GoogleMap map = openMap(app);
		Marker m = pin(map, 55.70, 37.50);
		assertEquals("Москва, Россия", m.getTitle());
		Dialog dialog = tapPin(map, m);
		assertEquals("Москва", ((TextView) dialog.findViewById(R.id.textViewCityDiag)).getText().toString());
		dialog.findViewById(R.id.dAdd).performClick();
		AppRun.idle();
		assertEquals(0, app.tabHost.getCurrentTab());
		assertEquals("Москва", citiesMain.me.mPreferenceList.get(0).city);
		assertTrue(AppRun.shown(citiesMain.me.findViewById(R.id.dataBase_list)));
	}

	@Test
	public void aShownMapCityIsOfferedForTheFavouritesLater() throws Exception {
		EvdetroActivity app = AppRun.start();
		FavouritesTest.add("Са", 0);
		GoogleMap map = openMap(app);
		// dShow loads the city without adding it to the favourites.
		tapPin(map, pin(map, 55.70, 37.50)).findViewById(R.id.dShow).performClick();
		AppRun.waitForLoad();
		assertEquals("Москва", AppRun.title());
		// This pin is never tapped, so the offer that follows concerns the shown city, Москва, not
		// this one.
		pin(map, 55.03, 82.92);
		citiesMain.me.findViewById(R.id.mPreferences).performClick();
		AppRun.idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pref_list_dial)).performItemClick(null, 0, 0);
		// Several dialogs can be showing, so the offer is found by its message rather than taken
		// as the latest.
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> "Сохранить Москва в фавориты?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				.findFirst().get();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitForLoad();
		// Accepting appends Москва after the existing favourite, while item 0, the one clicked, is
		// the one loaded.
		assertEquals(List.of("Санкт-Петербург", "Москва"), FavouritesTest.favourites());
		assertEquals("Санкт-Петербург", AppRun.title());
	}

	@Test
	public void aPointFarFromCitiesIsLabelledAndLoadedByItsCoordinates() throws Exception {
		EvdetroActivity app = AppRun.start();
		GoogleMap map = openMap(app);
		// Minutes are cut rather than rounded: -33.87 gives 33° 52' south (0.87·60 = 52.2), and
		// 151.21 gives 151° 12' east (0.21·60 = 12.6). The title ends in the ", " that precedes
		// the country in city titles.
		assertEquals("33° 52' ю.ш.; 151° 12' в.д., ", pin(map, -33.87, 151.21).getTitle());
		Marker m = pin(map, 45.0, -60.0);
		assertEquals("45° 0' с.ш.; 60° 0' з.д., ", m.getTitle());
		tapPin(map, m);
		AppRun.waitForLoad();
		assertEquals("45° 0' с.ш.; 60° 0' з.д.", AppRun.title());
		// With no city, the spoken forecast's URL carries the coordinates as query parameters.
		String url = "http://www.weather-forecast.example/speech/forecast_00000_0.mp3?fi=45.0&la=-60.0&title=тчк+с+коорд";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		citiesMain.me.findViewById(R.id.togleSound).performClick();
		AppRun.waitFor(() -> !citiesMain.me.dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(citiesMain.me.mediaPlayer).getState());
	}

	@Test
	public void locationFixesKeepOneCurrentLocationFavouriteAndRecentreTheMap() throws Exception {
		EvdetroActivity app = AppRun.start();
		GoogleMap map = openMap(app);
		AppRun.fix(59.93, 30.30);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		AppRun.fix(55.76, 37.61);
		AppRun.idle();
		assertEquals(55.76, map.getCameraTarget().latitude, 1e-9);
		List<com.weather.evdetro.searchData> favourites = citiesMain.me.mPreferenceList;
		assertEquals(1, favourites.size());
		assertEquals(-1, favourites.get(0).mId);
		// The camera follows the latest fix, while the single entry, mId -1, keeps the name from
		// the first fix.
		assertEquals("Санкт-Петербург", favourites.get(0).city);
		app.tabHost.setCurrentTab(0);
		((ListView) citiesMain.me.findViewById(R.id.dataBase_list)).performItemClick(null, 0, 0);
		AppRun.waitForLoad();
		// Opening that entry loads the latest fix's city, not the name it shows.
		assertEquals("Москва", AppRun.title());
	}

	@Test
	public void aRecreatedMapTakesThePinAndTheOldOneNoLongerFollowsFixes() throws Exception {
		AppRun.start();
		// Built outside the tab host so that recreate() can be called on it.
		ActivityController<EvdetroMapActivity> screen = Robolectric.buildActivity(EvdetroMapActivity.class).setup();
		GoogleMap old = screen.get().mMap;
		pin(old, 55.70, 37.50);
		GoogleMap map = screen.recreate().get().mMap;
		assertEquals("Санкт-Петербург, Россия", pin(map, 59.90, 30.20).getTitle());
		AppRun.fix(55.03, 82.92);
		AppRun.idle();
		assertEquals(55.03, map.getCameraTarget().latitude, 1e-9);
		// Pinning moved the old camera to 55.70, and it stays there, so only the recreated map
		// follows location fixes.
		assertEquals(55.70, old.getCameraTarget().latitude, 1e-9);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onTabletsTheMapBesideTheListAddsACity() throws Exception {
		AppRun.start();
		GoogleMap map = citiesMain.me.mMap;
		Dialog dialog = tapPin(map, pin(map, 59.90, 30.20));
		dialog.findViewById(R.id.dAdd).performClick();
		AppRun.idle();
		assertEquals("Санкт-Петербург", citiesMain.me.mPreferenceList.get(0).city);
	}
}
