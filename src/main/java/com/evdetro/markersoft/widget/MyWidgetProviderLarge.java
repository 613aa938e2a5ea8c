/*
 * Runs the medium provider's update first, which starts UpdateWidgetService with the ids. It then
 * starts UpdateWidgetClockService with an intent that carries no extras.
 */
package com.evdetro.markersoft.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Provider of the large widget: as the medium one, and it also starts the clock service.
 */
public class MyWidgetProviderLarge extends MyWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent(context.getApplicationContext(), UpdateWidgetClockService.class));
	}
}
