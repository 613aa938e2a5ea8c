/*
 * Tracks the device position and turns points into favourites, forecast loads or map pins. Every
 * point goes through dataForPoint, which asks the shared DataBaseHelper for the nearest city or
 * else builds a coordinates-only entry. An entry with mId -1 keeps either a city id or "lat;lon"
 * in additionalPlace. loadXMLForGeo either hands the entry to citiesMain.me to load or pins it on
 * whichever map is available. The last constructed handler is kept in me until closeAll.
 */
package com.weather.evdetro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evdetro.markersoft.EvdetroActivity;
import com.evdetro.markersoft.EvdetroMapActivity;
import com.evdetro.markersoft.MapHelper;
import com.evdetro.markersoft.citiesMain;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The app's location listener, the twin of simpleGeoUpdateHandlerWidget for the map's LatLng. The
 * first fix adds the current-location favourite (mId -1); later fixes only move point.
 */
public class GeoUpdateHandler implements LocationListener {
	public static GeoUpdateHandler me = null;
	public searchData foundData = null;
	public searchData oldData = null;
	public String lastLoadedCoords = "";
	public LatLng point = null;
	public boolean loadFromMap = false;
	LocationManager service = null;

	public GeoUpdateHandler() {
		me = this;
		// EvdetroActivity.mainActivity must already be set, because its context supplies the
		// location service.
		service = (LocationManager) EvdetroActivity.mainActivity.getSystemService(Context.LOCATION_SERVICE);
		List<String> l = service.getProviders(true);
		// Prefer GPS, then network, then any enabled provider.
		if (l.contains(LocationManager.GPS_PROVIDER)) {
			// Asks for updates at most once a minute with no distance threshold. If no provider is
			// enabled, nothing is requested and point stays null.
			service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this);
		} else if (l.contains(LocationManager.NETWORK_PROVIDER)) {
			service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, this);
		} else if (l.size() > 0) {
			service.requestLocationUpdates(l.get(0), 60000, 0, this);
		}
	}

	public void closeAll() {
		service.removeUpdates(this);
		me = null;
	}

	public void onLocationChanged(Location location) {
		// Whether this is the first fix is decided before point is assigned. If citiesMain.me is
		// null at the first fix, no favourite is added, because later fixes see point already set.
		boolean first = (point == null);
		point = new LatLng(location.getLatitude(), location.getLongitude());
		if (first && citiesMain.me != null) {
			searchData here = dataForPoint(point, 0);
			if (here.mId != -1) {
				// A found city keeps its id as text in additionalPlace and becomes the mId -1
				// entry, so it cannot clash with the same city added as an ordinary favourite.
				here.additionalPlace = here.mId + "";
				here.mId = -1;
			}
			citiesMain.me.addRecordToPreferences(here);
		}
	}

	/**
	 * Loads the forecast of the current position, then turns a found city into the mId -1 form.
	 */
	public void updateLocalCoords() {
		if (point != null) {
			// The load runs while foundData still has the city's real id, so loadXML gets the id
			// with false. The conversion to the -1 form happens afterwards.
			loadXMLForGeo(point, true, 0);
		}
		if (foundData != null && foundData.mId != -1) {
			int tempId = foundData.mId;
			foundData.mId = -1;
			foundData.additionalPlace = tempId + "";
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * The nearest known city within range (degrees times ten, 0 means 30), else an mId -1 entry
	 * holding "lat;lon" and labelled by the coordinates.
	 */
	private searchData dataForPoint(LatLng p, float range) {
		if (range == 0) {
			// A range of 30 in tenths is three degrees of plain latitude/longitude distance.
			range = 30;
		}
		// Scales the point by ten to match getDataForCoords. For example, 55.76, 37.60 is passed
		// as 557.6, 376.0.
		searchData found = DataBaseHelper.sharedInstance().getDataForCoords(p.latitude * 10, p.longitude * 10, range);
		if (found == null) {
			found = new searchData();
			found.mId = -1;
			found.additionalPlace = p.latitude + ";" + p.longitude;
			found.city = coordsLabel(p.latitude, p.longitude);
		}
		return found;
	}

	/**
	 * Degrees and minutes with the hemisphere, e.g. "55° 45' с.ш.; 37° 37' в.д.".
	 */
	public static String coordsLabel(double lat, double lon) {
		// The suffix depends only on the sign: negative values get one suffix, and zero or
		// positive values get the other.
		return part(lat) + (lat < 0 ? "ю.ш." : "с.ш.") + "; " + part(lon) + (lon < 0 ? "з.д." : "в.д.");
	}

	private static String part(double value) {
		double abs = Math.abs(value);
		int degrees = (int) abs;
		// Minutes are truncated rather than rounded. For 55.76 the degrees are 55 and the minutes
		// are (int)(0.76 × 60 = 45.6) = 45, giving "55° 45' ". A negative value is formatted from
		// its absolute value.
		return degrees + "° " + (int) ((abs - degrees) * 60) + "' ";
	}

	/**
	 * With loadImmediatly the forecast of the point loads at once; otherwise the result is pinned
	 * on the map on screen.
	 */
	public void loadXMLForGeo(LatLng pointTouch, boolean loadImmediatly, float range) {
		if (foundData != null) {
			// The previous result is kept in oldData before it is replaced. A null foundData
			// leaves oldData as it was.
			oldData = foundData;
		}
		foundData = dataForPoint(pointTouch, range);
		if (foundData.mId == -1) {
			// Only coordinate-only entries update lastLoadedCoords, and it holds their label text.
			lastLoadedCoords = foundData.city;
		}
		if (loadImmediatly) {
			if (citiesMain.me != null) {
				if (foundData.mId != -1) {
					citiesMain.me.loadXML(foundData.mId + "", false);
				} else {
					citiesMain.me.loadXML(foundData.additionalPlace, true);
				}
			}
		} else {
			// The map on citiesMain is preferred, and EvdetroMapActivity's map is used only when
			// that one is missing. With neither, no pin is placed.
			GoogleMap map = (citiesMain.me != null) ? citiesMain.me.mMap : null;
			if (map == null && EvdetroMapActivity.getSharedInstance() != null) {
				map = EvdetroMapActivity.getSharedInstance().mMap;
			}
			if (map != null) {
				MapHelper.placePin(map, pointTouch, foundData);
			}
		}
	}
}
