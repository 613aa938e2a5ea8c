// Stand-in for the Google Maps Marker: position, title and whether its balloon is shown.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		// The options' icon is ignored here, though Google Maps would draw it.
		position = options.getPosition();
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
