// The README's example: starts the stand-in server, opens the app under Robolectric as the launcher
// does, and prints what each tab shows. Run: mvn -q test -Dtest=StartExample
package com.evdetro.markersoft;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evdetro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// The server is started before the activity is built, in the same order AppRun.start uses.
		StandInServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Robolectric's setup() takes the activity through create, start, resume and visible, so
		// the TabHost and its tabs already exist when get() returns.
		EvdetroActivity app = Robolectric.buildActivity(EvdetroActivity.class, launcher).setup().get();
		TabHost tabs = app.getTabHost();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			// Each tab is switched to, then given half a second of wall time. The idle() call then
			// runs whatever the main looper queued in that time. A tab whose content takes longer
			// than that prints only what it shows at that point.
			tabs.setCurrentTab(i);
			Thread.sleep(500);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// A tab's label is the TextView with android.R.id.title inside that tab's indicator
			// view.
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			StringBuilder shown = new StringBuilder();
			print(tabs.getCurrentView(), shown);
			// Each line looks like "[label] | first text | second text", with one " | " entry per
			// visible text.
			System.out.println("[" + label.getText() + "]" + shown);
		}
	}

	/**
	 * Walks the tree depth first. A hidden view and everything under it is skipped. A TextView
	 * with text adds that text and is not descended into. Only ViewGroups are recursed.
	 */
	private static void print(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
