/*
 * Robolectric tests of the home-screen widgets. The setup screen picks a city by search or GPS,
 * UpdateWidgetService fills the widget, and the large widget's clock service keeps time and date.
 * The single-day widget follows location fixes through UWidgetServiceDay. A widget is created
 * through the manager's shadow, configured with setUpWidget and rendered by runUpdateService.
 * Views come from widgets.getViewFor, so each check must follow the update that set it.
 */
package com.evdetro.markersoft.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetro.markersoft.AppRun;
import com.evdetro.markersoft.EvdetroActivity;
import com.evdetro.markersoft.R;
import com.evdetro.markersoft.UWidgetServiceDay;
import com.evdetro.markersoft.WProviderDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app;
	/**
	 * Both fields are set in setUp before every test; widgets creates widgets and renders their
	 * views.
	 */
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		AppRun.start(null);
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Runs the setup screen of a new widget; the city is picked by search unless city is null. */
	MyWidgetProviderSetup setUpWidget(Class<? extends MyWidgetProviderSetup> setup, int id, String city) {
		// Launches the setup screen as the home screen would, with the widget id extra, and brings
		// it up with setup().
		MyWidgetProviderSetup screen = Robolectric.buildActivity(setup,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		if (city == null) {
			// button1 takes the GPS path; gpsWidgetShowsTheForecastOfTheNextFix then sees the
			// label GPS.
			screen.findViewById(R.id.button1).performClick();
		} else {
			((EditText) screen.findViewById(R.id.searchText22)).setText(city);
			((ListView) screen.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
		}
		return screen;
	}

	/** Runs the update service that the last broadcast or tap started. */
	void runUpdateService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Skips other started services until UpdateWidgetService's intent. If the queue runs dry,
		// getNextStartedService returns null and the loop throws a NullPointerException.
		while (!started.getComponent().getClassName().equals(UpdateWidgetService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// onHandleIntent is called directly on a created service, so the update runs synchronously
		// on the test thread.
		Robolectric.buildService(UpdateWidgetService.class).create().get().onHandleIntent(started);
		AppRun.idle();
	}

	@Test
	public void mediumWidgetSetUpBySearchShowsItsCityAndOpensTheApp() throws Exception {
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		MyWidgetProviderSetup screen = setUpWidget(MyWidgetProviderSetup.class, id, "Моск");
		// RESULT_OK tells the home screen to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		runUpdateService();
		View widget = widgets.getViewFor(id);
		assertEquals("Москва", text(widget, R.id.city));
		// Same sign rule as the app's temperature, without the degree sign.
		assertTrue(text(widget, R.id.textView1).matches("\\+[1-9]\\d*|-[1-9]\\d*|0"));
		assertNotNull(((ImageView) widget.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(text(widget, R.id.time_updated).matches("Обновлено \\d\\d:\\d\\d"));
		widget.findViewById(R.id.refresh).performClick();
		runUpdateService();
		assertEquals("Москва", text(widgets.getViewFor(id), R.id.city));
		widget.findViewById(R.id.layout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(EvdetroActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the widget body opens EvdetroActivity with cityId, the extra that ForecastTest's
		// theWidgetsCityIdExtraLoadsThatFavourite passes at start.
		assertEquals("27612", open.getStringExtra("cityId"));
	}

	@Test
	public void widgetsUpdatedTogetherShowOnlyTheirOwnForecast() throws Exception {
		int moscow = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		setUpWidget(MyWidgetProviderSetup.class, moscow, "Моск");
		int kazan = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		setUpWidget(MyWidgetProviderSetup.class, kazan, "Каза");
		// Services started during setup are dropped, so runUpdateService takes the one that
		// onUpdate starts.
		shadowOf(app).clearStartedServices();
		// The periodic update hands both ids to one service; the server has no forecast for Казань.
		widgets.getAppWidgetProviderFor(moscow).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { moscow, kazan });
		runUpdateService();
		assertEquals("Москва", text(widgets.getViewFor(moscow), R.id.city));
		assertEquals("Казань", text(widgets.getViewFor(kazan), R.id.city));
		// The failed forecast still shows Казань's name but an empty temperature, so Москва's
		// result does not leak onto it.
		assertEquals("", text(widgets.getViewFor(kazan), R.id.textView1));
	}

	@Test
	public void gpsWidgetShowsTheForecastOfTheNextFix() throws Exception {
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		setUpWidget(MyWidgetProviderSetup.class, id, null);
		assertEquals("GPS", text(widgets.getViewFor(id), R.id.city));
		runUpdateService();
		AppRun.fix(59.95, 30.32);
		AppRun.idle();
		assertEquals("Санкт-Петербург", text(widgets.getViewFor(id), R.id.city));
	}

	@Test
	public void largeWidgetKeepsItsClockAndDateCurrent() throws Exception {
		int id = widgets.createWidget(MyWidgetProviderLarge.class, R.layout.widget_layout_large);
		setUpWidget(MyWidgetProviderSetupLarge.class, id, "Ново");
		runUpdateService();
		assertEquals("Новосибирск", text(widgets.getViewFor(id), R.id.city));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// No alarm is pending until the clock service runs; running it schedules the next one.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		Robolectric.buildService(UpdateWidgetClockService.class).create().get().onHandleIntent(new Intent());
		// The clock's update keeps the forecast, also when the home screen draws the widget anew.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		View widget = widgets.getViewFor(id);
		assertEquals("Новосибирск", text(widget, R.id.city));
		assertTrue(text(widget, R.id.clock).matches("\\d\\d:\\d\\d"));
		// The date gives day, month name, year, a line break and the weekday, in lower-case
		// Cyrillic.
		assertTrue(text(widget, R.id.date).matches("\\d\\d [а-я]+ \\d{4}\\n[а-я]+"));
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void singleDayWidgetShowsTheNearestCitysDay() throws Exception {
		int id = widgets.createWidget(WProviderDay.class, R.layout.single_day_widget_layout);
		// Creating the widget started UWidgetServiceDay, and that intent builds the service,
		// delivered with start id 1.
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<UWidgetServiceDay> service = Robolectric.buildService(UWidgetServiceDay.class, start).create().startCommand(0, 1);
		View widget = widgets.getViewFor(id);
		assertEquals("Данные недоступны", text(widget, R.id.updateCity));
		// Without a fix, the widget reports that data is unavailable and hides mHolder.
		assertEquals(View.GONE, widget.findViewById(R.id.mHolder).getVisibility());
		AppRun.fix(55.70, 37.50);
		AppRun.idle();
		// The fix leads the app to start the service again, and that intent is delivered with
		// start id 2.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals("Москва", text(widget, R.id.updateCity));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.mHolder).getVisibility());
		assertTrue(text(widget, R.id.temp11).matches("(\\+[1-9]\\d*|-[1-9]\\d*|0)°"));
		assertTrue(text(widget, R.id.day11).matches("\\d+ [а-я]+"));
		assertTrue(text(widget, R.id.weekDay).matches("[А-Я][а-я]+"));
		assertNotNull(((ImageView) widget.findViewById(R.id.sun11)).getDrawable());
		assertNotNull(((ImageView) widget.findViewById(R.id.wind11)).getDrawable());
		UWidgetServiceDay.me.disableAll();
	}

	@Test
	public void singleDayServiceStartedAnewAfterItsEndStillLoads() throws Exception {
		int id = widgets.createWidget(WProviderDay.class, R.layout.single_day_widget_layout);
		// The first service is started and then destroyed, so the next instance begins after the
		// old one has ended.
		Robolectric.buildService(UWidgetServiceDay.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).destroy();
		ServiceController<UWidgetServiceDay> service = Robolectric.buildService(UWidgetServiceDay.class).create();
		// The system restarts a sticky service with no intent.
		service.get().onStartCommand(null, 0, 2);
		AppRun.fix(55.70, 37.50);
		AppRun.idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertEquals("Москва", text(widgets.getViewFor(id), R.id.updateCity));
		service.destroy();
	}

	@Test
	public void aSearchWithoutMatchesListsNothingAndBackingOutCancels() throws Exception {
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		MyWidgetProviderSetup screen = Robolectric.buildActivity(MyWidgetProviderSetup.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		EditText search = (EditText) screen.findViewById(R.id.searchText22);
		search.setText("Моск");
		// A matching prefix is followed by one with no match, so the list must empty rather than
		// keep the old results.
		search.setText("Сочинск");
		assertEquals(0, ((ListView) screen.findViewById(R.id.search_list)).getCount());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		runUpdateService();
		assertEquals("", text(widgets.getViewFor(id), R.id.city));
		// The update service still runs, leaves the unconfigured widget's city empty, and nothing
		// else is queued.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
