/*
 * Setup screen for the large widget: it reuses the search and database flow of
 * MyWidgetProviderSetup but draws the large layout and marks the widget with large=true. Both save
 * methods also start UpdateWidgetClockService, which refreshes only widgets whose settings have
 * large set, so the flag is committed before that start.
 */
package com.evdetro.markersoft.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.evdetro.markersoft.R;
import com.weather.evdetro.searchData;

public class MyWidgetProviderSetupLarge  extends MyWidgetProviderSetup {
	
	public void setUpWidgetViewsGPS(Context context, int widgetId, AppWidgetManager widgetManager) {
		
		// Same placeholder as the base version, drawn with the large layout.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_large);
		remoteViews.setTextViewText(R.id.city, "GPS");
		remoteViews.setTextViewText(R.id.textView3, "");
		widgetManager.updateAppWidget(widgetId, remoteViews);
		
		// This also starts the clock service, before the result is set and the screen closes.
		saveWidgetGpsPreferences(widgetId);
		
		
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
		setResult(RESULT_OK, resultValue);
		
		finish();
		
		// Run service
		runWidgetUpdateService(widgetId);
	}

	/**
	 * Reached from the base class's list click through overriding.
	 */
	public void setUpWidgetViewsCity(Context context, int widgetId,
			AppWidgetManager widgetManager, searchData d) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_large);
		remoteViews.setTextViewText(R.id.city, ""+d.city);
		
		saveWidgetCityPreferences(widgetId,d);
		
		widgetManager.updateAppWidget(widgetId, remoteViews);
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();

		// Run service
		runWidgetUpdateService(widgetId);
	}
	
	public void saveWidgetGpsPreferences(int widgetId) {
		SharedPreferences widget_config = context.getSharedPreferences("MeteroWidget"+widgetId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget_config.edit();
		editor.putInt("check", 1);
		editor.putInt("gps", 1);
		// large=true makes the update service choose updateWidgetLargeViews and the clock service
		// include this widget.
		editor.putBoolean("large", true);
		editor.commit();
		
		// Started after commit, so the clock service reads large=true for this widget.
		runClockUpdateService();
	}
	
	public void saveWidgetCityPreferences(int widgetId, searchData d) {
		SharedPreferences widget_config = context.getSharedPreferences("MeteroWidget"+widgetId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget_config.edit();
		editor.putInt("check", 1);
		editor.putInt("gps", 0);
		editor.putString("city", ""+d.city);
		editor.putString("id", ""+d.mId);
		editor.putBoolean("large", true);
		editor.commit();
		
		runClockUpdateService();
	}
	
	private void runClockUpdateService() {
		// Start updating clock
		Intent serviceIntent = new Intent(this, UpdateWidgetClockService.class);
		// No widget ids are passed; the clock service looks up the large widgets itself.
		startService(serviceIntent);
	}
}
