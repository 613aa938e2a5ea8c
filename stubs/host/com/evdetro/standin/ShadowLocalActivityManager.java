// Host stand-in: starts a tab's activity with Robolectric, once per tab id, as the phone's
// LocalActivityManager would, and hands its window to the real TabHost.
package com.evdetro.standin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// A known id returns its first activity whatever the new intent is, whereas the platform
		// destroys and restarts it when the intent differs.
		Activity activity = activities.get(id);
		if (activity == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
