/*
 * Forwards every widget update to UpdateWidgetService. The ids to refresh go under the standard
 * EXTRA_APPWIDGET_IDS key, so the service can read them from its intent.
 */
package com.evdetro.markersoft.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Provider of the medium widget: an update hands the widget ids to UpdateWidgetService.
 */
public class MyWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}
}
