/*
 * Provider side of the one-day widget. Every update hands all of this provider's widget ids to
 * UWidgetServiceDay, which draws them. It records the latest instance and context statically, so
 * the service can request a redraw through updateWidget. When the last widget is removed, it stops
 * the service's timer and closes the shared location handler.
 */
package com.evdetro.markersoft;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.weather.evdetro.simpleGeoUpdateHandlerWidget;

public class WProviderDay  extends AppWidgetProvider {

	  private static final String LOG = "org.tutorial.android.widget.example";

	  public boolean live=false;
	    
	  public static WProviderDay me=null;
	  
	  Context myContext=null;
	  
	  /**
	   * Does nothing until onEnabled or onUpdate has stored a context. Otherwise it queries all
	   * current ids and reruns onUpdate, which restarts the service.
	   */
	  public void updateWidget()
	  {
		 
		  if(myContext!=null)
		  {
			  AppWidgetManager appWidgetManager =AppWidgetManager.getInstance(myContext);
		   	  ComponentName thisWidget = new ComponentName(myContext, WProviderDay.class);
		   	  int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		      onUpdate(myContext, appWidgetManager,  allWidgetIds);  
		      live=true;
		  }
	  }

	  @Override
	  public void onEnabled(Context context) 
	  {
	    super.onEnabled(context);
	    myContext=context;
	    me=this;
	    live=true;
	  }

	  @Override
	  public void onDisabled(Context context) 
	  {
		super.onDisabled(context);  
		if(UWidgetServiceDay.me!=null)
		    UWidgetServiceDay.me.disableAll();
		live=false;
		
		if(simpleGeoUpdateHandlerWidget.me!=null)
    		simpleGeoUpdateHandlerWidget.me.closeAll();

		
	  }

	  @Override
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	  {      			
		    me = this;  
		    myContext=context;
			ComponentName thisWidget = new ComponentName(context, WProviderDay.class);
			// The ids passed in are ignored; all ids of this provider are sent, so the service
			// redraws every one.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	 
			// Build the intent to call the service
			Intent intent = new Intent(context.getApplicationContext(), UWidgetServiceDay.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			
			
			// Update the widgets via the service
			context.startService(intent);
	  }

	  @Override
	  public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	    
	    
	  }
}
