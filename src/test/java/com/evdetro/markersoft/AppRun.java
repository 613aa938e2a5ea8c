/*
 * Prepares each Robolectric test. It resets the app's static fields, starts StandInServer and
 * builds the activity from an intent. It then drives the main looper, either once or repeatedly
 * until a condition holds. It also offers shortcuts for reading the cities title and the latest
 * toast, parsing XML with a given handler, and feeding a GPS fix to the app.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.evdetro.standin.StandInServer;
import com.weather.evdetro.GeoUpdateHandler;
import com.weather.evdetro.simpleGeoUpdateHandlerWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app as the launcher does and waits for its background work. */
public final class AppRun {
	private AppRun() {
	}

	/** Clears the app's static state left by an earlier test, starts the stand-in server and the app. */
	public static EvdetroActivity start(Intent intent) throws Exception {
		citiesMain.me = null;
		EvdetroActivity.mainActivity = null;
		EvdetroMapActivity.me = null;
		GeoUpdateHandler.me = null;
		UWidgetServiceDay.me = null;
		WProviderDay.me = null;
		simpleGeoUpdateHandlerWidget.me = null;
		// marker and data are private statics of MapHelper, so reflection is used to clear them. A
		// missing field name throws NoSuchFieldException.
		for (String name : new String[] { "marker", "data" }) {
			Field f = MapHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		StandInServer.start();
		// A null intent only resets state and starts the server, and no activity is built.
		if (intent == null) {
			return null;
		}
		EvdetroActivity app = Robolectric.buildActivity(EvdetroActivity.class, intent).setup().get();
		// Runs whatever the activity posted to the main looper during setup.
		idle();
		return app;
	}

	public static EvdetroActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the app's loads run on threads of their own. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 20-second deadline. fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is idled before each check, so work posted back from background threads
			// can change the condition.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the forecast load that citiesMain started. */
	public static void waitForLoad() throws InterruptedException {
		// The load counts as finished once citiesMain.me's dialog field is null. citiesMain.me
		// must already be set.
		waitFor(() -> citiesMain.me.dialog == null);
	}

	/** The city title of the cities tab. */
	public static String title() {
		return ((android.widget.TextView) citiesMain.me.findViewById(R.id.mPreferences)).getText().toString();
	}

	/** Parses the text with the handler, as the app's downloaders do. */
	public static void parse(String xml, org.xml.sax.ContentHandler handler) throws Exception {
		// The default factory is not namespace aware, so the handlers pick element names through
		// their qName fallback, as under the app.
		org.xml.sax.XMLReader reader = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean shown(View v) {
		return v != null && v.isShown();
	}

	public static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The time and elapsed realtime are stamped so the Location is complete. simulateLocation
		// then hands it to the listeners registered on the shadow LocationManager.
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}
}
