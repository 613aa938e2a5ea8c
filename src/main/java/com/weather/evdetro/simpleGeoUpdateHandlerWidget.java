/*
 * Listens for device location updates for the day widget service, looks up the nearest stored
 * place for each fix and asks the service to load that place's forecast. Each fix becomes a
 * GeoPoint, and loadXMLForGeo then queries the widget database; when no place lies within range,
 * it builds a coordinate-only searchData labelled in degrees and minutes. The static me and
 * meWidget fields expose the latest instances to other code, while foundData and oldData hold the
 * current and previous lookups.
 */
package com.weather.evdetro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.evdetro.markersoft.UWidgetServiceDay;
import com.evdetro.markersoft.WProviderDay;

import java.util.List;

public class simpleGeoUpdateHandlerWidget implements LocationListener{
public static simpleGeoUpdateHandlerWidget me = null;
public static simpleGeoUpdateHandlerWidget meWidget = null;
public searchData foundData = null;
public searchData oldData = null;
public String lastLoadedCoords = "";
LocationManager service = null;
public boolean canWrite = true;
double oldLat = 0;
double oldLon= 0;
public GeoPoint point = null;
public boolean loadFromMap = false;
/**
 * Only registers this instance as meWidget; it requests no location updates.
 */
public simpleGeoUpdateHandlerWidget(int widget){
 meWidget = this;
}
public simpleGeoUpdateHandlerWidget(){
// Without the widget service there is no location manager to listen to.
if(UWidgetServiceDay.me == null){
	return;
}
me = this;
canWrite = true;
if(UWidgetServiceDay.me != null){
	if(service != null){
		service.removeUpdates(this);
	}
 service = (LocationManager) UWidgetServiceDay.me.getSystemService(Context.LOCATION_SERVICE);
}
List<String> l = service.getProviders(true);
int gpsIndex = -1;
int networkIndex = -1;
	// Records where the gps and network providers sit among the enabled providers.
	for(int i=0; i<l.size(); i++){
		if(l.get(i).equals("gps")){
			gpsIndex = i;
		}else{
			if(l.get(i).equals("network")){
				networkIndex = i;
			}
		}
	}
	// Prefer GPS, then network, then any enabled provider.
	if(gpsIndex != -1){
		// Updates are requested at most every 60000 ms, with no minimum distance.
		service.requestLocationUpdates("gps", 60000, 0, this);
	}else{
		if(networkIndex != -1){
			service.requestLocationUpdates("network", 60000, 0, this);
		}else{
			if(l.size()>0){
				service.requestLocationUpdates(l.get(0), 60000, 0, this);
			}
		}
	}
 
 }
 /**
  * Updates stop only when WProviderDay.me is set; otherwise this call does nothing.
  */
 public void closeAll(){
 if(WProviderDay.me != null){
  service.removeUpdates(this);
  me = null;
 }
 }
 public void newToOldData (){
 	oldData = foundData;
 	foundData = null;
 }
public void onLocationChanged(Location location) {
	// Degrees are stored as integer millionths, so 55.75 becomes 55750000.
	int lat = (int) (location.getLatitude() * 1E6);
	int lng = (int) (location.getLongitude() * 1E6);
	point = new GeoPoint(lat, lng);
	updateLocalCoords();
}
/**
 * canWrite is true only while the lookup runs. Afterwards a stored place that was found is
 * rewritten as an mId -1 entry whose additionalPlace holds its former id as text.
 */
public void updateLocalCoords(){
	canWrite = true;
	if(point != null)
	loadXMLForGeo(point, true, 0);
	if(foundData != null && foundData.mId != -1){
		int tempId = foundData.mId;
		foundData.mId = -1;
		foundData.additionalPlace = tempId+"";
	}
	canWrite = false;
}
public void onProviderDisabled(String provider) {
 Log.v("provider_____", " disabled");
 
}
public void onProviderEnabled(String provider) {
 Log.v("provider_____", " enabled");
 
}
public void onStatusChanged(String provider, int status, Bundle extras) {
 Log.v("provider_____", " status changed");
 
}
public void loadXMLForGeo (GeoPoint pointTouch, boolean loadImmediatly, float range){
	// Coordinates are scaled by ten for the database query, so 55.75 becomes 557.5.
	double mLat = (pointTouch.getLatitudeE6() / 1E6)*10;
	double mLon = (pointTouch.getLongitudeE6() / 1E6)*10;
	String secondLabel = "";

	// A range of 0 means the default of 30, in whatever units getDataForCoords uses.
	if(range == 0){
		range = 30;
		}
	DataBaseHelper mHWidget = DataBaseHelper.sharedInstanceWidget();
	if(foundData != null){
		oldData = foundData;
		}
	if(mHWidget != null){
		foundData = mHWidget.getDataForCoords(mLat, mLon, range);
		}
	
	// No known place nearby: label the point by its coordinates.
	if(foundData == null){
		// Undoes the scaling so the label and the "lat;lon" text use plain degrees.
		mLat = mLat/10;
		mLon = mLon/10;
		foundData = new searchData();
		foundData.mId = -1;
		foundData.additionalPlace = ""+mLat+";"+mLon;
		
		double decimal = 0;
		int degrees = 0;
		boolean degreeChanged = false;
		double minutes = 0;
		
		// For 55.75, degrees is 55 and minutes is 45, giving "55° 45' "; for -33.5, degrees
		// becomes 33, minutes 30, and the second suffix is chosen because degreeChanged is set.
		degrees = (int)mLat;
		minutes = Math.abs(mLat - degrees) * 60;
		if(degrees>180){
			degreeChanged = true;
			degrees = 360 - degrees;
		}
		if(degrees<0){
			degreeChanged = true;
			degrees = -degrees;
		}
		secondLabel = ""+degrees+"° "+(int)minutes+"' ";
		if(degreeChanged){
			secondLabel = secondLabel+"ю.ш.";
		}else{
			secondLabel = secondLabel+"с.ш.";
		}
		
		// For 37.62, degrees is 37 and minutes is 37.2, which the label truncates to 37.
		degrees = (int)mLon;
		decimal = Math.abs(mLon - degrees);
		minutes = decimal * 60;
		degreeChanged = false;
		if(degrees>180){
			degreeChanged = true;
			degrees = 360 - degrees;
		}
		if(degrees<0){
			degreeChanged = true;
			degrees = -degrees;
		}
		
		secondLabel = secondLabel+"; "+degrees+"° "+(int)minutes+"' ";
		if(!degreeChanged){
			secondLabel = secondLabel+"в.д.";
		}else{
			secondLabel = secondLabel+"з.д.";
		}
		
		lastLoadedCoords = secondLabel;
		foundData.city = lastLoadedCoords;
	}
	
	
	// Stored places load by id with coords false; coordinate-only places pass their "lat;lon" text
	// with coords true, the form dataDownloader splits on ';' for its geo request.
	if(foundData != null && foundData.mId != -1){
		if(UWidgetServiceDay.me != null){
			UWidgetServiceDay.me.loadXML(foundData.mId+"", false);
		}
		
	}else{
		if(UWidgetServiceDay.me != null)
			UWidgetServiceDay.me.loadXML(foundData.additionalPlace+"", true);
	}
}
}
