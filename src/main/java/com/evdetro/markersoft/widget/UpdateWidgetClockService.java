package com.evdetro.markersoft.widget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evdetro.markersoft.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Redraws the clock and date on large widgets and reschedules itself every 30 seconds while at
 * least one exists. It stops once none are left.
 */
public class UpdateWidgetClockService extends IntentService {
	public UpdateWidgetClockService() {
		super("UpdateWidgetClockService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		updateWidgetClock(intent);
	}
	/**
	 * Updates clock and date of the large widget
	 * 
	 * @param intent
	 */
	private void updateWidgetClock(Intent intent) {
		Log.i("test", "updating clock");
		Calendar c = Calendar.getInstance();
		String hour = formatNumber(c.get(Calendar.HOUR_OF_DAY));
		String minute = formatNumber(c.get(Calendar.MINUTE));
		String day = formatNumber(c.get(Calendar.DAY_OF_MONTH));
		// Formatting has no effect on four-digit years.
		String year = formatNumber(c.get(Calendar.YEAR));
		// Month and weekday names are in Russian whatever the device locale is.
		String month = String.format(new Locale("ru","RU"), "%tB", c);
		String dayOfWeek = String.format(new Locale("ru","RU"), "%tA", c);

		AppWidgetManager appWidgetManager =	AppWidgetManager.getInstance(getApplicationContext());
		// Gets a local, updated, array of appWidgetIds
		ComponentName thisWidget = new ComponentName(this,	MyWidgetProviderLarge.class);
		// Only widgets of MyWidgetProviderLarge are considered, and each one also needs large=true
		// in its own preferences.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		int appWidgetId = 0;

		boolean hasLargeWidget = false;
		// Goes through all existing widgets
		for (int i = 0; i < allWidgetIds.length; i++) {
			appWidgetId = allWidgetIds[i];

			// Loads the stored settings of this widget
			SharedPreferences widget_config = getSharedPreferences("MeteroWidget" + appWidgetId,	Context.MODE_PRIVATE);
			boolean largeWidget = widget_config.getBoolean("large", false);

			if (largeWidget) { // If it is the large version of the widget
				hasLargeWidget = true;
				// Just gets and updates clock and day information; the partial update keeps the
				// city and forecast that UpdateWidgetService drew.
				RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.widget_layout_large);
				
				remoteViews.setTextViewText(R.id.clock, hour + ":" + minute);
				remoteViews.setTextViewText(R.id.date, day + " " + month + " "+ year + "\n" + dayOfWeek);
				remoteViews.setViewVisibility(R.id.clock, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.date, View.VISIBLE);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
			}
		}

		// If there is at least one large widget update clock one more time in 30 sec
		if (hasLargeWidget) {
			Log.i("test", "scheduling clock update");
			Intent serviceIntent = new Intent(this, UpdateWidgetClockService.class);
			// The fixed request code 3 means there is a single alarm slot. Cancelling and then
			// setting replaces any pending run, so repeated starts do not pile up timers.
			PendingIntent pendingIntent = PendingIntent.getService(this, 3,serviceIntent, 	PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// RTC does not wake the device. If the device sleeps, the update waits until it wakes.
			// 30000 ms = 30 s.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 30000,	pendingIntent);
		}
	}

	/**
	 * Adds 0 before the number if it is < 10
	 */
	private String formatNumber(int number) {
		return number < 10 ? "0" + number : "" + number;
	}
}
