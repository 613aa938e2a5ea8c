/*
 * Robolectric tests of start-up. A phone gets four labelled tabs, with the cities tab on its
 * search screen. An xlarge screen gets a single hidden tab whose citiesMain holds the map and both
 * galleries. The about tab shows its version and opens a site for each logo.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void phoneOpensFourTabsOnTheSearchScreen() throws Exception {
		EvdetroActivity app = AppRun.start();
		assertEquals(4, app.getTabWidget().getTabCount());
		String[] labels = { "Города", "Карта", "Новости", "О нас" };
		for (int i = 0; i < 4; i++) {
			View tab = app.getTabWidget().getChildTabViewAt(i);
			TextView title = (TextView) tab.findViewById(android.R.id.title);
			assertEquals(labels[i], title.getText().toString());
		}
		assertEquals(0, app.tabHost.getCurrentTab());
		assertTrue(AppRun.shown(citiesMain.me.findViewById(R.id.searchText)));
		assertFalse(AppRun.shown(citiesMain.me.findViewById(R.id.dataBase_list)));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsTheCitiesTabAloneWithAllFragmentsAndTheMap() throws Exception {
		EvdetroActivity app = AppRun.start();
		assertEquals(1, app.getTabWidget().getTabCount());
		// With one tab, the tab bar is GONE and takes no space.
		assertEquals(View.GONE, app.getTabWidget().getVisibility());
		citiesMain cities = citiesMain.me;
		// isTablet follows the xlarge qualifier that @Config sets.
		assertTrue(cities.isTablet());
		assertNotNull(cities.mMap);
		assertTrue(AppRun.shown(cities.findViewById(R.id.searchText)));
		// findViewById only proves that both galleries are in the tablet layout from the start,
		// before any forecast loads.
		assertNotNull(cities.findViewById(R.id.mGallery));
		assertNotNull(cities.findViewById(R.id.mGallerySimple));
	}

	@Test
	public void aboutShowsTheVersionAndEachLogoOpensItsSite() throws Exception {
		EvdetroActivity app = AppRun.start();
		app.tabHost.setCurrentTab(3);
		AppRun.idle();
		// The about activity is found by its tab id in the local activity manager.
		aboutScreen about = (aboutScreen) app.getLocalActivityManager().getActivity("about");
		assertEquals("Версия 1.8, © 2013", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		about.findViewById(R.id.KorolkovLogo).performClick();
		// Each logo click starts an ACTION_VIEW intent, and getNextStartedActivity reads them back
		// in order.
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.forecast-portal.example/", site.getDataString());
		about.findViewById(R.id.markerLogo).performClick();
		assertEquals("http://www.app-studio.example/", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
