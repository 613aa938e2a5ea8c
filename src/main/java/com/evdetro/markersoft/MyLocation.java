/*
 * Asks the location service for one position and prefers a stored fix to waiting for a new one.
 * Only when neither gps nor network has a last known fix does it register a single listener on
 * every enabled provider. The first update from any of them unregisters that listener and is
 * passed on, on the main looper.
 */
package com.evdetro.markersoft;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Takes one fix from the enabled gps or network provider: the last known one, else the next
 * update, and hands it to the LocationResult once.
 */
public class MyLocation {
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, final LocationResult result) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The array order sets the preference: gps is tried before network.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			Location last = lm.isProviderEnabled(provider) ? lm.getLastKnownLocation(provider) : null;
			if (last != null) {
				result.gotLocation(last);
				return;
			}
		}
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// The listener is removed from all providers before the result is handed on.
				lm.removeUpdates(this);
				result.gotLocation(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		// If no provider is enabled, nothing is registered and gotLocation is never called.
		for (String provider : providers) {
			if (lm.isProviderEnabled(provider)) {
				// A minimum time and distance of 0 ask for the first update as soon as one is
				// available.
				lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			}
		}
	}
}
