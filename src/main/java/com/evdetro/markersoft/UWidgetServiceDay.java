/*
 * Keeps a one-day weather widget drawn. Each start of the service renders every widget id it is
 * given from the last parsed forecast, or a no-data message when there is none. The first start
 * also opens the widget database, gets a location handler and schedules a timer that every thirty
 * minutes recreates that handler if it has been dropped. New forecasts arrive through loadXML,
 * which stores them and asks WProviderDay to refresh; that refresh starts this service again, so
 * onStart redraws. The static me marks the live instance: it gates setup and is cleared in
 * onDestroy.
 */
package com.evdetro.markersoft;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.evdetro.DataBaseHelper;
import com.weather.evdetro.WeatherXmlParsing;
import com.weather.evdetro.dataDownloader;
import com.weather.evdetro.forecastCell;
import com.weather.evdetro.simpleGeoUpdateHandlerWidget;
import com.weather.evdetro.weatherImageManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UWidgetServiceDay extends Service {
	Timer timer;
	/**
	 * Set by the first startGeo and cleared in onDestroy. Other classes reach the running service
	 * through it, and while it is non-null, setup is skipped.
	 */
	public static UWidgetServiceDay me=null;
	/**
	 * Shared by all instances; loadXML calls removeMapForXML for an address before each new
	 * download of it.
	 */
	static dataDownloader loader = new dataDownloader();
	/**
	 * Indexed by weekday-1, so a weekday of 1 gives Sunday and 7 gives Saturday.
	 */
	String [] weekdays={"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница",
	        "Суббота"};
	/**
	 * Index 0 is empty, so month numbers 1 to 12 index the array directly.
	 */
	String [] months={"", "января","февраля","марта", "апреля","мая","июня","июля","августа",
	    "сентября","октября","ноября","декабря"};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * White for exactly zero, one colour below zero and another above; temp is the truncated
	 * average computed in onStart.
	 */
	private int getColorForTemp(int temp)
	{
		if(temp==0)
			return Color.WHITE;
		if(temp<0)
			return Color.rgb(172, 223, 254);
		return Color.rgb(241, 199, 78);		
	}
	/**
	 * Eight entries, picked by windDirection, which must lie in 0 to 7.
	 */
	int[] windImage = { R.drawable.n, R.drawable.ne, R.drawable.e, R.drawable.se, R.drawable.s,
            R.drawable.sw, R.drawable.w, R.drawable.nw };
	
	simpleGeoUpdateHandlerWidget geoHandler = null;
	LocationManager service = null;
	DataBaseHelper db=null;
	
	private void startGeo()
	{
		if(me==null)
		{
			me = this;
			timer = new Timer();
			// First run after 10 s, then every 1,800,000 ms, which is 30 minutes.
			timer.schedule(new UpdateTimeTask(), 10000, 1800000);
		
			// Reuses a handler already published through its static me and refreshes its
			// coordinates, instead of making a second one.
			if(simpleGeoUpdateHandlerWidget.me!=null)
			{
				this.geoHandler= simpleGeoUpdateHandlerWidget.me;
				geoHandler.updateLocalCoords();
			}
			else
			{
				this.geoHandler=new simpleGeoUpdateHandlerWidget();
			}
			
			
			// Database setup runs once per instance. A failure to create the database aborts with
			// an Error; a failure to open it is rethrown unchanged.
			if(db==null)
			{
				db=new DataBaseHelper(this, true);
				db.setForWidget(true);
				try 
    	      	{
    	      	 db.createDataBase();
    	      	} 
    	      	catch (IOException ioe) 
    	      	{
    	      	 throw new Error("Unable to create database");
    	      	}
    	      	try 
    	      	{
    	      		db.openDataBase();		
    	      	}
    	      	catch(SQLException sqle)
    	      	{ 
    	      		throw sqle; 
    	      	}
			}
		}
	}
	/**
	 * Only stops the update timer; the database and the geo handler stay as they are.
	 */
	public void disableAll()
	{
		if(timer!=null)
			timer.cancel();			
	}

	@Override
	public void onDestroy()
	{
		// Ends this instance, so that the next start of the service sets itself up again.
		disableAll();
		if(db!=null)
			db.close();
		me=null;
		super.onDestroy();
	}
        	 		  
	String info="no data yet";
	int times=0;
	weatherImageManager images = weatherImageManager.getSharedInstance();
	List<forecastCell> forecastList=null;
	WeatherXmlParsing wParser=null;
	public void loadXML(String xml, boolean coordsLoad )
	{
		times++;
		info=xml + ", times "+ times;
		
		loader.removeMapForXML(xml);
		WeatherXmlParsing wp = loader.downloadXML(xml, coordsLoad);
		
		// The stored forecast is replaced only by a non-empty list, so a failed or empty download
		// keeps the previous data on screen.
		if(wp!=null)
			if(wp.forecastList!=null)
				if(wp.forecastList.size()>0)
				{		
					wParser=wp;
					forecastList = wp.forecastList;
				}
		
		// The redraw runs through the provider, which restarts this service so onStart renders the
		// new data. Nothing happens if no provider instance is known.
		if(WProviderDay.me!=null)
			WProviderDay.me.updateWidget();
		
		// Dropping the handler after each load lets UpdateTimeTask create a new one on its next
		// tick.
		if(geoHandler!=null )              
    		geoHandler.closeAll();
        geoHandler=null;    				
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		startGeo();
			
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    int[] allWidgetIds = (intent==null) ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	    // A sticky restart brings no intent, and so no widget ids to draw.
	    if(allWidgetIds==null)
	    	allWidgetIds = new int[0];
	    
	    
	    for (int widgetId : allWidgetIds) {
	    RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
	        R.layout.single_day_widget_layout);
	    
		
		// More than ten cells are required because the search below reads indices 0 to 9.
		if(wParser!=null && wParser.forecastList.size()>10)
		{
			remoteViews.setViewVisibility(R.id.mHolder, View.VISIBLE);
			remoteViews.setTextViewText(R.id.updateCity, wParser.cityName );
			
			forecastCell fcTitle=wParser.forecastList.get(0);
			
			// Look for the first daytime cell among the first ten
			for(int i=0; i<10; i++)
			{
				fcTitle=wParser.forecastList.get(i);		
				
				// If none of the first ten cells has tod 2, the loop ends on index 9 and that cell
				// is shown.
				if(fcTitle.tod==2)
					break;
			}
			
			int imag = images.imageForParams(fcTitle.tod, fcTitle.cloudiness, fcTitle.precipitation);
			
			remoteViews.setImageViewResource(R.id.sun11, imag);
			
			// Integer division truncates toward zero: heatMin 5 and heatMax 8 give 6, shown as
			// +6°; -3 and 0 give -1, shown as -1°.
			int t = (fcTitle.heatMin+fcTitle.heatMax)/2;
			String ts="";
			if(t>0)
				ts="+"+ t;
			else
				if(t<0)
					ts="-"+(-t);
				else
					ts=""+t;
			
			remoteViews.setTextViewText(R.id.temp11, ts+"°" );
			remoteViews.setTextViewText(R.id.day11, fcTitle.day + " " + months[fcTitle.month] );
			
			
			remoteViews.setTextViewText(R.id.weekDay, weekdays[fcTitle.weekday-1]);
			remoteViews.setTextColor(R.id.temp11,   getColorForTemp(t));		
			remoteViews.setImageViewResource(R.id.wind11,  windImage[fcTitle.windDirection] );
			
		}
		else
		{
			remoteViews.setTextViewText(R.id.updateCity, "Данные недоступны" );
			remoteViews.setViewVisibility(R.id.mHolder, View.GONE);
		}
	    		
			// Register an onClickListener
		
		
			Intent clickIntent = new Intent(getApplicationContext(),
					WProviderDay.class);
			clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

			// Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent,
			// whose id list is replaced by the latest one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
					0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Tapping the city line broadcasts an update to WProviderDay, which starts this
			// service again and redraws.
			remoteViews.setOnClickPendingIntent(R.id.updateCity, pendingIntent);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    }
		super.onStart(intent, startId);
	}
	/**
	 * Created with the service on its main thread, so runnables posted from the Timer thread run
	 * there.
	 */
	private Handler delayedCaller = new Handler();
	class UpdateTimeTask extends TimerTask {
	    public void run() {
      		// Recreates the location handler only after loadXML has dropped it; an existing
      		// handler is left running.
      		if(geoHandler==null)
      			delayedCaller.post( new Runnable ()
      		{
      			public void run()
      			{
      				UWidgetServiceDay.this.geoHandler=new simpleGeoUpdateHandlerWidget();      				
      			}
      		}
      			);
	     }
	  }

	
}
