// Stand-in for the Google Maps GoogleMap: plain camera, marker and listener state, pressed by press methods.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private LatLng cameraTarget = new LatLng(0, 0);
	private float zoom = 2;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapLongClickListener longClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener clickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			cameraTarget = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
	}

	// No animation here: the camera ends where it would after one.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		// The options' icon is dropped here, while Google Maps draws it as the pin.
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * This only stores the flag, while Google Maps also needs location permission and throws
	 * SecurityException without it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	// What a user's presses do, for a run that drives the map.
	public void longClick(LatLng point) {
		if (longClickListener != null)
			longClickListener.onMapLongClick(point);
	}

	// A tap on the map closes the open balloon, then tells the listener.
	public void click(LatLng point) {
		for (Marker m : markers)
			m.hideInfoWindow();
		if (clickListener != null)
			clickListener.onMapClick(point);
	}

	// Unless the listener consumes the tap, the map centres on the pin and opens its balloon.
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			cameraTarget = marker.getPosition();
			marker.showInfoWindow();
		}
	}

	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getZoom() {
		return zoom;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
