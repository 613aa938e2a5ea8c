/*
 * Robolectric tests of the forecast on the cities screen: opening a favourite, the two galleries
 * that scroll each other, the spoken forecast, the web link, the cityId launch extra, failed loads
 * and WeatherXmlParsing. Most tests go through showMoscow, which starts the app, adds a favourite
 * and opens it. The tests then read views back through the text helpers. They use citiesMain.me
 * only after AppRun.start, and they wait for loads before asserting.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.evdetro.HorizontalListView;
import com.weather.evdetro.WeatherXmlParsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(citiesMain cities, int id) {
		return text(cities.getWindow().getDecorView(), id);
	}

	/** Starts the app with Москва as a favourite and taps it. */
	static void showMoscow() throws Exception {
		AppRun.start();
		FavouritesTest.add("Мо", 1);
		ListView list = (ListView) citiesMain.me.findViewById(R.id.dataBase_list);
		// performItemClick with a null view still calls the list's OnItemClickListener with
		// position 0 and id 0, so the first favourite opens without a laid-out row.
		list.performItemClick(null, 0, 0);
		AppRun.waitForLoad();
	}

	/**
	 * Sends one gesture: DOWN, then UP at the same point, sharing one down time and 20 ms apart,
	 * well under the long-press timeout. y is fixed, so x, in the view's own coordinates, picks
	 * the child.
	 */
	static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
		AppRun.idle();
	}

	@Test
	public void tappingAFavouriteShowsTheSimpleForecast() throws Exception {
		showMoscow();
		citiesMain cities = citiesMain.me;
		assertEquals("Москва", AppRun.title());
		// A sign is required except for zero, and leading zeros are not allowed: "+5°" and "-12°"
		// match, while "5°", "+0°" and "-05°" do not.
		assertTrue(text(cities, R.id.currentTemperature).matches("(\\+[1-9]\\d*|-[1-9]\\d*|0)°"));
		assertNotNull(((ImageView) cities.findViewById(R.id.currentWeatherImage)).getDrawable());
		assertNotNull(((ImageView) cities.findViewById(R.id.currentWeatherBackImage)).getDrawable());
		HorizontalListView days = (HorizontalListView) cities.findViewById(R.id.mGallerySimple);
		assertTrue(AppRun.shown(days));
		assertEquals(4, days.getChildCount());
		View today = days.getChildAt(0);
		assertTrue(text(today, R.id.temperature).endsWith("°"));
		assertTrue(text(today, R.id.temperatureEvening).endsWith("°"));
	}

	@Test
	public void detailedViewAndTheGalleriesScrollEachOther() throws Exception {
		showMoscow();
		citiesMain cities = citiesMain.me;
		cities.findViewById(R.id.bDetailed).performClick();
		AppRun.idle();
		HorizontalListView rows = (HorizontalListView) cities.findViewById(R.id.mGallery);
		assertTrue(AppRun.shown(rows));
		assertEquals(16, rows.getChildCount());
		View night = rows.getChildAt(0);
		assertEquals("ночь", text(night, R.id.dayTime));
		assertTrue(text(night, R.id.pressure).matches("\\d+мм"));
		assertTrue(text(night, R.id.wind).matches("\\d+м/с"));
		assertNotNull(((ImageView) night.findViewById(R.id.magnField)).getDrawable());
		cities.findViewById(R.id.bSimple).performClick();
		AppRun.idle();
		HorizontalListView days = (HorizontalListView) cities.findViewById(R.id.mGallerySimple);
		// getLeft is in content coordinates, so subtracting the scroll gives a touch x inside the
		// view: a cell at left 300, with the gallery scrolled 120, is tapped at 185.
		tap(days, days.getChildAt(1).getLeft() - days.getScrollX() + 5);
		assertTrue(AppRun.shown(rows));
		// Tapping a day switches to the detailed gallery, scrolled so that the row stored at
		// forecastIndices.get(1) sits at its left edge.
		assertEquals(rows.getChildAt(cities.forecastIndices.get(1)).getLeft(), rows.getScrollX());
		// rows now begins with that row, so x = 5 taps it, and the simple gallery scrolls to its
		// day, away from 0.
		tap(rows, 5);
		assertTrue(AppRun.shown(days));
		assertNotEquals(0, days.getScrollX());
	}

	@Test
	public void soundStreamsTheSpokenForecastAndAnotherPressStopsIt() throws Exception {
		showMoscow();
		citiesMain cities = citiesMain.me;
		String url = "http://www.weather-forecast.example/speech/forecast_27612_0.mp3";
		// ShadowMediaPlayer refuses a data source it has no media info for, so the expected stream
		// is registered first.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		cities.findViewById(R.id.togleSound).performClick();
		AppRun.waitFor(() -> !cities.dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cities.mediaPlayer).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(cities.mediaPlayer).getDataSource());
		cities.findViewById(R.id.togleSound).performClick();
		// ShadowMediaPlayer reaches IDLE only through reset, while stop gives STOPPED, so the
		// second press must reset the player.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(cities.mediaPlayer).getState());
	}

	@Test
	public void wwwOpensTheForecastPage() throws Exception {
		showMoscow();
		citiesMain.me.findViewById(R.id.goWWW).performClick();
		Intent page = shadowOf(citiesMain.me).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.weather-forecast.example/frc/27612.htm", page.getDataString());
	}

	@Test
	public void theWidgetsCityIdExtraLoadsThatFavourite() throws Exception {
		AppRun.start();
		FavouritesTest.add("Са", 0);
		AppRun.start(new Intent().putExtra("cityId", "26063"));
		AppRun.waitFor(() -> citiesMain.me.forecastList.size() > 0);
		assertEquals("Санкт-Петербург", AppRun.title());
	}

	@Test
	public void aFailedLoadShowsTheErrorAndReturnsToListOrSearch() throws Exception {
		AppRun.start();
		citiesMain.me.loadXML("99999", false);
		AppRun.waitForLoad();
		assertEquals("Произошла ошибка", AppRun.toast());
		// A failed load started from search leaves search shown; one started from the favourites
		// list returns to the list instead.
		assertTrue(AppRun.shown(citiesMain.me.findViewById(R.id.searchText)));
		FavouritesTest.add("Ка", 0);
		ListView list = (ListView) citiesMain.me.findViewById(R.id.dataBase_list);
		list.performItemClick(null, 0, 0);
		AppRun.waitForLoad();
		assertEquals("Произошла ошибка", AppRun.toast());
		assertTrue(AppRun.shown(citiesMain.me.findViewById(R.id.dataBase_list)));
		FavouritesTest.add("Мо", 1);
		// Position 1 loads, then position 0 fails. goWWW still opens the page that
		// wwwOpensTheForecastPage expects after Москва, so the failure keeps the forecast already
		// shown.
		list.performItemClick(null, 1, 1);
		AppRun.waitForLoad();
		list.performItemClick(null, 0, 0);
		AppRun.waitForLoad();
		assertEquals("Произошла ошибка", AppRun.toast());
		citiesMain.me.findViewById(R.id.goWWW).performClick();
		assertEquals("http://www.weather-forecast.example/frc/27612.htm", shadowOf(citiesMain.me).getNextStartedActivity().getDataString());
	}

	@Test
	public void parserMarksWhereEachDayBegins() throws Exception {
		String xml = "<MMWEATHER><REPORT><TOWN index=\"1\" sname=\"Город\">"
				+ "<FORECAST day=\"30\" month=\"12\" tod=\"2\"><TEMPERATURE max=\"-1\" min=\"-4\"/></FORECAST>"
				+ "<FORECAST day=\"30\" month=\"12\" tod=\"3\"/>"
				+ "<FORECAST day=\"31\" month=\"12\" tod=\"0\"><WIND min=\"1\" max=\"3\" direction=\"7\"/></FORECAST>"
				+ "<FORECAST day=\"1\" month=\"1\" tod=\"0\"/></TOWN></REPORT></MMWEATHER>";
		WeatherXmlParsing wp = new WeatherXmlParsing();
		AppRun.parse(xml, wp);
		assertEquals("Город", wp.cityName);
		// indices holds the forecastList position of each day's first FORECAST. Elements 0 and 1
		// are day 30, element 2 is day 31 and element 3 is day 1, which gives 0, 2 and 3.
		assertEquals(List.of(0, 2, 3), wp.indices);
		// Elements without children still get an entry; otherwise position 3 would not exist.
		assertEquals(-4, wp.forecastList.get(0).tempMin);
		assertEquals(7, wp.forecastList.get(2).windDirection);
	}
}
