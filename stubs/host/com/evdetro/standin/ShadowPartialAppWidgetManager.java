// Host stand-in: Robolectric's widget manager has no partial update. As the phone's widget service
// does, a partial update is merged into the widget's last views, and the widget shows the merge.
package com.evdetro.standin;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class ShadowPartialAppWidgetManager extends ShadowAppWidgetManager {
	private final Map<Integer, RemoteViews> last = new HashMap<Integer, RemoteViews>();

	@Override
	@Implementation
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		last.put(appWidgetId, views);
		super.updateAppWidget(appWidgetId, views);
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		RemoteViews merged = last.get(appWidgetId);
		if (merged != null) {
			merged.mergeRemoteViews(views);
			views = merged;
		}
		updateAppWidget(appWidgetId, views);
	}
}
