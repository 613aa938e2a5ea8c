package com.evdetro.markersoft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.evdetro.GeoUpdateHandler;

import java.lang.reflect.Field;

/**
 * Tab host activity. mainActivity exposes the running instance to other classes.
 */
public class EvdetroActivity extends TabActivity implements
View.OnClickListener
{
    /**
     * Assigned in initXLarge and initNormal; null until onCreate has run.
     */
    public static EvdetroActivity mainActivity = null;
    TextView                        fromCitiesText;
    public TabHost tabHost = null;
    LocationManager                 service = null;
    GeoUpdateHandler                geoHandler  = null;
    
    
    /**
     * Screen width in pixels. Only initNormal sets it; on the xlarge path it stays 0.
     */
    public int sWidth;
    
    /**
     * True from onCreate or onResume until onPause.
     */
    public boolean isActive = false;
   
    
	public void setCurrentTab(int tabIndexToSet)
	{
		// Does nothing before the tabs are built.
		if(this.tabHost != null)
		{
			this.tabHost.setCurrentTab(tabIndexToSet);
			// Index 0 is the cities tab. It shows the list if preferences exist, otherwise search.
			// Any forecasts then switch it to the simple fragment, which wins.
			if(tabIndexToSet == 0 && citiesMain.me != null)
			{
				if(citiesMain.me.mPreferenceList.size() > 0)
					citiesMain.me.showCityListFragment();
				else 
					citiesMain.me.showSearchFragment();
				if(citiesMain.me.forecastList.size()>0)
					citiesMain.me.showSimpleFragment();
			}
		}
	}
	
    /**
     * Creates a handler only while GeoUpdateHandler.me is null, then clears the loader's map.
     */
    private void startGeo()
    {
    	 if(GeoUpdateHandler.me == null) 
         {          	
          	 geoHandler = new GeoUpdateHandler();
         }

    	//clear map
    	if(citiesMain.me != null && citiesMain.loader != null)
    		citiesMain.loader.map.clear();
    }
  
    //Logs and shows screen size information.
	void getConfigs()
	{	
		Configuration conf = getResources().getConfiguration();
		int  screenLayout  = 1;
		try 
		{
		    Field f  = conf.getClass().getDeclaredField("screenLayout");
		    // If the reflective read fails, screenLayout keeps its initial value of 1.
		    screenLayout = f.getInt(conf);
		}
		catch (Exception e) 
		{}

		 // Keeps only the low four size bits, e.g. 0x13 & 0xf = 3.
		 int         sLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		 
		 Log.v("conf integer",""+sLayout);
		 
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
		{
		    Toast.makeText(this, "Large screen", Toast.LENGTH_LONG).show();
		    Log.v("Large screen"," s");
		} 
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
		{
		    Toast.makeText(this, "Normal sized screen", Toast.LENGTH_LONG).show();
		    Log.v("Normal screen"," s");
		} 
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) 
		{
		    Toast.makeText(this, "Small sized screen", Toast.LENGTH_LONG).show();
		    Log.v("Small screen"," s");
		} 
		else 
		{
		    Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
		    Log.v("strange screen"," s");
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("screen size","wid ="+dm.widthPixels+"; h ="+dm.heightPixels);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isActive = true;
		
		
		Resources r = getResources();
		// Boolean resource that chooses between the single-tab layout and the full four-tab set.
		boolean isTablet = r.getBoolean(R.bool.screen_xlarge);
		
		if(isTablet)
			initXLarge();
		else
			initNormal();

	}
	
	/**
	 * No orientation lock, no sWidth, no startGeo and no tab listeners on this path.
	 */
	private void initXLarge()
	{
		// Window features must be requested before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		  mainActivity = this;  	   
          
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.main);
	       

		  Resources r = getResources();
		  tabHost = getTabHost(); 
		  tabHost.setup();	
		  TabHost.TabSpec	      spec;	// Reusable TabSpec for each tab
		  Intent	      intent; // Reusable Intent for each tab
		  // Create an Intent to launch a corresponding Activity for the Tab
		  // Initialize a TabSpec for each tab and add it to the TabHost
		  	
		  // Cities tab only; the tab bar is hidden
		   intent = new Intent().setClass(this, citiesMain.class).putExtras(getIntent());
		   spec = tabHost.newTabSpec("cities").setIndicator("Города",r.getDrawable(R.drawable.down_star)).setContent(intent);
		   tabHost.addTab(spec);
		   // Hides the tab bar, so the cities activity fills the screen.
		   this.getTabWidget().setVisibility(android.view.View.GONE); 
	}

    /**
     * Locks the screen to portrait and builds four tabs. Index 0 must stay the cities tab, since
     * setCurrentTab and the listeners below rely on it.
     */
    private void initNormal()
    {        
        // set portrait orientation
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //create app with no title.
    	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        mainActivity = this;  
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
       	  
     // Get the TabHost/TabWidget  out of the Activity
	  Resources r = getResources();
	  tabHost = getTabHost(); 
	  tabHost.setup();	
	  TabHost.TabSpec	      spec;	// Reusable TabSpec for each tab
	  Intent	      intent; // Reusable Intent for each tab
	  // Create an Intent to launch a corresponding Activity for the Tab
	  // Initialize a TabSpec for each tab and add it to the TabHost
	  	
	  // Cities
	   intent = new Intent().setClass(this, citiesMain.class).putExtras(getIntent());
	   spec = tabHost.newTabSpec("cities").setIndicator("Города",r.getDrawable(R.drawable.down_star)).setContent(intent);
	   tabHost.addTab(spec);

	   // Map
    	 	intent = new Intent().setClass(this, EvdetroMapActivity.class);
    	 	spec = tabHost.newTabSpec("mMap").setIndicator("Карта",r.getDrawable(R.drawable.down_world)).setContent(intent);
    		tabHost.addTab(spec);
    		
	   // News
	    	intent = new Intent().setClass(this, newsMain.class);
	    	spec = tabHost.newTabSpec("news_").setIndicator("Новости",r.getDrawable(R.drawable.down_lines)).setContent(intent);
	        tabHost.addTab(spec);

	  // About
		       intent = new Intent().setClass(this, aboutScreen.class);
		       spec = tabHost.newTabSpec("about").setIndicator("О нас",
	                           r.getDrawable(R.drawable.down_zonne)).setContent(intent);
		       tabHost.addTab(spec);

	   // Starts on the cities tab.
	   tabHost.setCurrentTab(0);    
       
       tabHost.setOnClickListener(this);
	   tabHost.setOnTabChangedListener(
	    		   new TabHost.OnTabChangeListener() 
	    		   {
						@Override
						public void onTabChanged(String tabId) {
							int iSelected = tabHost.getCurrentTab();
							if(iSelected == 0)
								citiesMain.me.showCityListFragment();
						}
					}
	    			);
	   
		  //click on the first tab switches to it, or shows the city list if already selected
		  tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() 
		  {
			// Clicking the tab that is already selected fires no tab-change event, so the city
			// list is shown here directly.
			public void onClick(View v) 
			{	
				int iSelected = tabHost.getCurrentTab();
				if(iSelected != 0)
					tabHost.setCurrentTab(0);
				else
				{ 
					citiesMain.me.showCityListFragment(); 
				}
			}
		  });
		  
		//starts geo handler if it isn't initialized yet
		this.startGeo();
		
		//recalculate layout bounds
		 tabHost.requestLayout();
		 
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 sWidth = displaymetrics.widthPixels;

    }
   
    @Override
    public void onClick(View v) 
    {
    }

    @Override
    protected void onPause() 
    {
    	// Runs before super.onPause. The dialog is dismissed so it isn't left showing over a
    	// paused activity.
    	if(GeoUpdateHandler.me != null)
    		GeoUpdateHandler.me.closeAll();

    	//Also hide the dialog.
        if(citiesMain.me != null && citiesMain.me.dialog != null)
        	citiesMain.me.dialog.dismiss();
    	      	
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() 
    {    	
    	
    	isActive = true;
    	// Runs again on every resume, so a handler exists after a pause.
    	this.startGeo();
        super.onResume();
    }
}
