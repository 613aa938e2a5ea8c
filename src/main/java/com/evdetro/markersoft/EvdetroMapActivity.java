/*
 * Hosts the map screen. onCreate loads the layout, stores itself in me for getSharedInstance, and
 * takes the map from its fragment. If a map is available, it passes the map to MapHelper.initMap.
 * onDestroy stops MapHelper's location updates in that same case.
 */
package com.evdetro.markersoft;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import java.util.List;

public class EvdetroMapActivity extends FragmentActivity 
{		
	public  GoogleMap  mMap;
		
	GeoPoint           myLocation;
	
	long    start,stop;
	
	List<Overlay>      mList;
	
	/**
	 * Set by onCreate, so getSharedInstance returns null until the first instance is created.
	 */
	static EvdetroMapActivity me = null;
	
	public static EvdetroMapActivity getSharedInstance()
	{
		 return me;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_stuff);     
        
        me = this;
        
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
    	.getMap();
        
        // The map is null while the map services are not ready or missing.
        if(mMap != null)
    		MapHelper.initMap(this, this.mMap);
	}

	@Override
	protected void onDestroy()
	{
		if(mMap != null)
			MapHelper.removeLocationUpdates(this);
		super.onDestroy();
	}
	
}
