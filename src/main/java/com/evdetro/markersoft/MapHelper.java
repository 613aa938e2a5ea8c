/*
 * Static helpers that drive a GoogleMap through shared static state: the single pin marker, the
 * last pinned place and the location listener. initMap must run first. It checks the location
 * providers, resets the pin, zooms to 14 and centres on the geo handler's last point. It also
 * installs listeners: a long click passes the point to the handler, marker and info-window clicks
 * call showDialog, and location fixes recentre the camera. placePin records the place that
 * showDialog later acts on, and removeLocationUpdates undoes the listener registration.
 */
package com.evdetro.markersoft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weather.evdetro.GeoUpdateHandler;
import com.weather.evdetro.searchData;

public class MapHelper {
	/**
	 * Created on the first placePin call on a map and reused afterwards. initMap drops it, as a
	 * new map holds no pin yet.
	 */
	private static Marker   marker  = null;
	/**
	 * Last place passed to placePin; showDialog reads its fields rather than anything from the
	 * Marker it is given.
	 */
	private static searchData data  = null;
	/**
	 * Keeps the camera on the location fixes; removed when the map's activity is destroyed.
	 */
	private static LocationListener locationListener = null;
	
	//Putting new(or moving old) pushpin.
	public static void placePin(GoogleMap map,LatLng point, searchData data)
	{	
		// Stored first so that any later showDialog acts on this place.
		MapHelper.data = data;
	
		// Only one marker exists per map, so later calls move and retitle it instead of adding
		// another.
		if(marker == null)
		{
			marker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory
			.fromResource(R.drawable.pin2)));
		}
		
		//Move pushpin to new location and set its name.
		marker.setPosition(point);
		
		//This is going to be balloon text above pushpin.
		marker.setTitle(data.city+", "+data.country);
		
		// newLatLng changes only the camera target, so the current zoom level is kept.
		map.animateCamera(CameraUpdateFactory.newLatLng(point));
		marker.showInfoWindow();
	}
	
	public static void  initMap(final Activity activity, final GoogleMap map)
	{
		// May open the location settings screen, but initMap goes on setting up the map without
		// waiting.
		getGps(activity);
		// Any old marker belonged to an earlier map, so the next placePin must add a fresh one to
		// this map.
		marker = null;
		
		//set zoom level to 14.
		map.moveCamera(CameraUpdateFactory.zoomTo(14));

		GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;
		
		//Lets pull last detected coordinates from geoUpdateHandler.
		if(handlerGeo != null && handlerGeo.point != null)
		{
			// Centres on the handler's point at the same zoom of 14 that was just set.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(handlerGeo.point, 14));
			handlerGeo.loadXMLForGeo(handlerGeo.point, false,0.0f);
		}
		
		//create on longclick handler to point.
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) 
			{
				// Looks up GeoUpdateHandler.me at click time, so it uses whichever handler exists
				// then.
				GeoUpdateHandler.me.loadXMLForGeo(point,false,0.0f);
			}
		});
		
		map.setMyLocationEnabled(true);
		//bind click on marker(where dialog is shown).
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker m) {
				
				MapHelper.showDialog(activity,m);		

				m.showInfoWindow();
				
				// Returning true consumes the click, so the map's default marker handling is
				// skipped and the info window is shown explicitly above.
				return true;
			}
		});
		
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// marker stays null until the first placePin on this map.
				if(marker != null)
					marker.showInfoWindow();
			}
		});
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker m) {
				MapHelper.showDialog(activity,m);		

				m.showInfoWindow();
			}
		});
		
		// Kept in a static field so that removeLocationUpdates can unregister the same object
		// later.
		locationListener = new LocationListener() 
			{
				@Override
				public void onLocationChanged(Location location) {
					
					double lat = location.getLatitude();
					double lng = location.getLongitude();
				
					LatLng get_coord = new LatLng(lat,lng);
					// Each fix recentres the camera but keeps the zoom level.
					map.moveCamera(CameraUpdateFactory.newLatLng(get_coord));
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onStatusChanged(String provider, int status,	Bundle extras) {
				}
			};		
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		
		    // With empty criteria and enabledOnly set to false, the chosen provider may be one
		    // that is currently disabled.
		    String bestProvider = locationManager.getBestProvider(criteria, false);
			// Requests updates at most every 100 ms and only after a move of at least 1 metre.
			locationManager.requestLocationUpdates(bestProvider, 100, 1, locationListener);
	}

	/**
	 * Stops the location updates that initMap asked for, so the destroyed map is let go.
	 */
	public static void removeLocationUpdates(Activity activity)
	{
		if(locationListener != null)
			((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		// Cleared even when already null, so a second call does nothing.
		locationListener = null;
	}
	
	public static void getGps(Activity activity)
	{
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		
		// After the fallback check below, gps_enabled is true if either GPS or the network
		// provider is enabled.
		boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps_enabled)
		{
			gps_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.v("trying internet", "aha");
		}
		if (!gps_enabled)
		{
			Log.v("nothing works", "NOOOO");
		}
		// Reached only when both providers are off.
		if (!gps_enabled)
		{
			// ask the user to enable location sources
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			activity.startActivity(intent);
		}
	}
	
	// Show dialog by clicking on balloon
	public static void showDialog(final Activity activity, final Marker marker)
	{
		// A stored place with an mId other than -1 gets a dialog. With mId -1, the place is loaded
		// at once by additionalPlace. With no stored place, nothing happens.
		if(data != null && data.mId != -1)
		{
		LayoutInflater inflater = 
				(LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_view_vertical, 
        		(ViewGroup) activity.findViewById(R.id.alertViewTest));
       
        
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout);
		
		TextView cityText = (TextView) layout.findViewById(R.id.textViewCityDiag);
		cityText.setText(data.city);
		final TextView countryText = (TextView) layout.findViewById(R.id.textViewCountryDiag);
		countryText.setText(data.country);
		
		final AlertDialog alertDialog = builder.create();
		// The listeners can be attached after show because they are set on the same inflated
		// layout the dialog displays.
		alertDialog.show();
		final Button cancelButton = (Button) layout.findViewById(R.id.dCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) {
			alertDialog.cancel();
		 }
		});
		
		final Button addButton = (Button) layout.findViewById(R.id.dAdd);
		addButton.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) {
			// Add this record.
				if(citiesMain.me != null)
				{ 
					citiesMain.me.addRecordToPreferences(data);
					// Switching to tab 0 also runs the cities screen's list and forecast refresh
					// in setCurrentTab.
					EvdetroActivity.mainActivity.setCurrentTab(0);
					citiesMain.me.showCityListFragment();
				}
			alertDialog.cancel();
		 }
		});
		
		final Button showButton = (Button) layout.findViewById(R.id.dShow);
		showButton.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) {
			if(citiesMain.me != null)
			{
				GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;
				if(handlerGeo != null)
				{
					// The handler flags are set before loadXML is called, so they are already in
					// place when it runs.
					handlerGeo.oldData = data;
					handlerGeo.loadFromMap = true;
				}
				citiesMain.me.loadXML(""+data.mId,false);
			}
			 alertDialog.cancel();
		  }
		});
		}
		else if(citiesMain.me != null  && data != null)
		{
			GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;
			if(handlerGeo != null)
			{
				handlerGeo.loadFromMap = true;
				handlerGeo.oldData = data;					
			}
			citiesMain.me.loadXML(""+data.additionalPlace,true);
		}

		
	}
	
}
