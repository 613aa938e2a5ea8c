/*
 * Background worker that fetches and draws the forecast for the widget ids in the start intent.
 * updateWidget reads each widget's preferences file: unconfigured widgets are skipped, GPS widgets
 * ask MyLocation for a fix and continue in WidgetLocationResult, and place widgets go straight to
 * loadXML with their stored id. loadXML downloads and parses the forecast, copies it into
 * forecastList, picks the large or medium renderer by the stored large flag and starts the clock
 * service. The renderers read forecastList and appWM, which the loop and loadXML set, and each
 * attaches click and refresh intents that lead back to the app and to this service.
 */
package com.evdetro.markersoft.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import com.google.android.maps.GeoPoint;
import com.evdetro.markersoft.EvdetroActivity;
import com.evdetro.markersoft.MyLocation;
import com.evdetro.markersoft.R;
import com.weather.evdetro.WeatherXmlParsing;
import com.weather.evdetro.dataDownloader;
import com.weather.evdetro.forecastCell;
import com.weather.evdetro.searchData;
import com.weather.evdetro.weatherImageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UpdateWidgetService extends IntentService {
	public UpdateWidgetService() {
		super("UpdateWidgetService");
	}

	/**
	 * Overwritten for each widget in the loop; the location callback uses its own saved id
	 * instead.
	 */
	private int appWidgetId;
	/**
	 * Set in the loop and read by both renderers to push the views.
	 */
	public AppWidgetManager appWM;
	private dataDownloader loader;
	private boolean coordsXML;
	private String strXML;
	List<Integer> forecastIndices = new ArrayList<Integer>();
	/**
	 * Refilled in place by loadXML; the renderers take its first entry as the current forecast.
	 */
	List<forecastCell> forecastList = new ArrayList<forecastCell>();
	ArrayAdapter<forecastCell> adapter;
	weatherImageManager imageManager;

	/**
	 * Holds the last fix as latitude;longitude and is shared between the location callback and
	 * loadXML.
	 */
	public String strXML_cords = "";
	boolean loading = false;
	public searchData foundData = null;
	public GeoPoint point = null;

	private List<String> downloadQueue = new ArrayList<String>();

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("test", "service started");
		updateWidget(intent);
	}

	/**
	 * Goes through the given widget ids and loads the forecast for each
	 * configured widget, by gps location or by stored city id
	 * 
	 * @param intent
	 */
	private void updateWidget(Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// The intent must carry EXTRA_APPWIDGET_IDS, because the loop reads the array's length
		// directly.
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		loader = new dataDownloader();
		MyLocation myLocation = new MyLocation();
		// Go through all given widgets
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetId = appWidgetIds[i];
			appWM = appWidgetManager;

			// Loads the stored settings of this widget
			SharedPreferences widget_config = getSharedPreferences("MeteroWidget" + appWidgetId,Context.MODE_PRIVATE);
			// The default of 0 means a widget whose setup never finished is not updated.
			if (widget_config.getInt("check", 0) == 1) {
				// If it is gps widget
				if (widget_config.getInt("gps", 1) == 1) {
					// Gets gps coordinates
					myLocation.getLocation(this, new WidgetLocationResult(appWidgetId));
				} else {
					// Looks up the stored place id, with byCoords false.
					loadXML(widget_config.getString("id", ""), false, appWidgetId);
				}
			}
		}
	}

	/**
	 * Carries the widget id into the location result, since the appWidgetId field is overwritten
	 * by each loop pass.
	 */
	public class WidgetLocationResult extends MyLocation.LocationResult {
		private int widgetId;

		public WidgetLocationResult(int widgetId) {
			this.widgetId = widgetId;
		}

		@Override
		public void gotLocation(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			

			Log.d("SEA", "GeoPoint(" + lat + "," + lng + ")");
			// For example, 10.5 and 20.25 give 10.5;20.25.
			strXML_cords = lat + ";" + lng;
			Log.d("SEA", "//strXML_cords/ " + strXML_cords);

			loadXML(strXML_cords, true, widgetId);
		}
	}

	private void loadXML(final String source, final boolean byCoords,
			final int id) {
		Log.d("SEA", "loadXML  (  " + source);
		// A null source stops here with no download.
		if (source == null)
			return;
		strXML = source;
		coordsXML = byCoords;
		downloadQueue.add(source);

		Log.d("SEA", "loadXMLThread - RUN " + strXML);

		// With byCoords, the shared strXML_cords is sent rather than the source argument.
		if (coordsXML) {
			strXML = strXML_cords;
		}

		// A null result means nothing is drawn for this widget.
		WeatherXmlParsing wp = loader.downloadXML(strXML, coordsXML);

		Log.d("SEA", "downloadQueue.size()  " + downloadQueue.size());
		
		if (wp != null) {
			// Views are redrawn only when at least one forecast cell came back, which the
			// renderers rely on for get(0).
			if (wp != null && wp.forecastList.size() > 0) {
				List<forecastCell> mTempList = wp.forecastList;
				if(mTempList!=null){
					forecastList.clear();
					forecastList.addAll(mTempList);
				}
				
				List<Integer> ind = wp.indices;
				if(ind!=null){
					forecastIndices.clear();
					forecastIndices.addAll(ind);
				}
			}				

			if (wp != null && wp.forecastList.size() > 0) {
				SharedPreferences widget_config = getSharedPreferences("MeteroWidget" + id,	Context.MODE_PRIVATE);
				// This is the same large flag the setup screens wrote.
				boolean largeWidget = widget_config.getBoolean("large", false);
				
				// Updates different views depending on the size of the widget
				if (largeWidget) {
					updateWidgetLargeViews(wp, id);
				} else {				
					updateWidgetMediumViews(wp, id);
				}
				// Starts clock updating service
				Intent serviceIntent = new Intent(this, UpdateWidgetClockService.class);
				// Started after each successful draw; the clock service reschedules itself only
				// while some large widget exists.
				startService(serviceIntent);
				
			}
		}
	}

	/**
	 * Updates large widget
	 * 
	 * @param wp
	 * @param widgetId
	 */
	private void updateWidgetLargeViews(WeatherXmlParsing wp, int widgetId) {
		imageManager = weatherImageManager.getSharedInstance();

		// Non-empty here, because loadXML checked the size before calling.
		forecastCell fc = forecastList.get(0);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout_large);

		// The icon is chosen by the shared image manager from time of day, cloudiness and
		// precipitation.
		remoteViews.setImageViewResource(
				R.id.imageView1,
				imageManager.imageForParams(fc.tod, fc.cloudiness,
						fc.precipitation));

		// An empty or null city name shows GPS.
		if (wp.cityName != null && !wp.cityName.equals("")) {
			remoteViews.setTextViewText(R.id.city, wp.cityName);
		} else {
			remoteViews.setTextViewText(R.id.city, "GPS");
		}

		String strTemp = "";
		// Integer mean of max and min, truncated toward zero: 5 and 2 give 3, shown as +3; 3 and
		// -4 give 0, shown as 0 in white.
		int temp = ((fc.tempMax) + (fc.tempMin)) / 2;

		// Only positive values get a plus sign; zero and negatives print as they are.
		if (temp > 0) {
			strTemp = "+" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		} else if (temp < 0) {
			strTemp = "" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		} else {
			strTemp = "" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		}

		Log.d("SEA", wp.cityName + " temperture " + strTemp + " id:" + widgetId);

		int col;
		// The colour follows the sign: white for zero, the first rgb below zero, the second above
		// it.
		if (temp == 0) {
			col = Color.WHITE;
		} else if (temp < 0) {
			col = Color.rgb(172, 223, 254); // ACDFFE
		} else {
			col = Color.rgb(241, 199, 78); // F1C74E
		}

		remoteViews.setTextColor(R.id.textView1, col);
		// textView4 gets the same colour as the number.
		remoteViews.setTextColor(R.id.textView4, col);

		// Sets update time
		remoteViews.setTextViewText(R.id.time_updated, getCurrentTime());
		// The update time is set and made visible on each successful draw.
		remoteViews.setViewVisibility(R.id.time_updated, View.VISIBLE);

		// Sets current date
		remoteViews.setTextViewText(R.id.date, getCurrentDate());
		// Only the large renderer sets the date; the clock service later overwrites it with the
		// date and weekday.
		remoteViews.setViewVisibility(R.id.date, View.VISIBLE);

		setUpWidgetClicks(remoteViews, widgetId);
		appWM.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Updates medium widget
	 * 
	 * @param wp
	 * @param widgetId
	 */
	private void updateWidgetMediumViews(WeatherXmlParsing wp, int widgetId) {
		// Same steps as updateWidgetLargeViews on the medium layout, without the date.
		imageManager = weatherImageManager.getSharedInstance();

		forecastCell fc = forecastList.get(0);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout);

		remoteViews.setImageViewResource(
				R.id.imageView1,
				imageManager.imageForParams(fc.tod, fc.cloudiness,
						fc.precipitation));

		if (wp.cityName != null && !wp.cityName.equals("")) {
			remoteViews.setTextViewText(R.id.city, wp.cityName);
		} else {
			remoteViews.setTextViewText(R.id.city, "GPS");
		}
		
		String strTemp = "";
		int temp = ((fc.tempMax) + (fc.tempMin)) / 2;

		if (temp > 0) {
			strTemp = "+" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		} else if (temp < 0) {
			strTemp = "" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		} else {
			strTemp = "" + temp;
			remoteViews.setTextViewText(R.id.textView1, strTemp);
		}
		
		Log.d("SEA", wp.cityName + " temperture " + strTemp + " id:" + widgetId);
		
		int col;
		if (temp == 0) {
			col = Color.WHITE;
		} else if (temp < 0) {
			col = Color.rgb(172, 223, 254); // ACDFFE
		} else {
			col = Color.rgb(241, 199, 78); // F1C74E
		}
		
		remoteViews.setTextColor(R.id.textView1, col);
		remoteViews.setTextColor(R.id.textView4, col);

		// Sets update time
		remoteViews.setTextViewText(R.id.time_updated, getCurrentTime());
		remoteViews.setViewVisibility(R.id.time_updated, View.VISIBLE);

		setUpWidgetClicks(remoteViews, widgetId);
		appWM.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Sets up clicks for refresh button and whole widget
	 * 
	 * @param remoteViews
	 * @param widgetId
	 */
	private void setUpWidgetClicks(RemoteViews remoteViews, int widgetId) {
		// Sets up widget so it can be clicked
		// Loads city id that is associated with this widget
		SharedPreferences widget_config = getSharedPreferences("MeteroWidget"
				+ widgetId, Context.MODE_PRIVATE);
		// Empty for GPS-bound widgets, since only the place setup writes id.
		String cityId = widget_config.getString("id", "");
		// Creates an explicit intent for the main activity
		Intent intent = new Intent(this, EvdetroActivity.class);
		intent.putExtra("cityId", cityId);
		intent.putExtra("test", "Test");
		// If the activity is already in the task, the activities above it are cleared instead of a
		// new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A distinct action per widget keeps the intents unequal, so FLAG_UPDATE_CURRENT does not
		// overwrite another widget's cityId extra.
		intent.setAction("" + widgetId);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, widgetId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);

		// Reloads data when refresh button is pressed
		int[] ids = { widgetId };
		// Refresh restarts this service for just this widget.
		Intent serviceIntent = new Intent(this, UpdateWidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		// The widget id is the request code, so each widget gets its own pending intent
		PendingIntent pendingServiceIntent = PendingIntent.getService(this,
				widgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The refresh button is wired and shown only after a successful load.
		remoteViews.setOnClickPendingIntent(R.id.refresh, pendingServiceIntent);
		remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
	}

	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String hour = formatNumber(c.get(Calendar.HOUR_OF_DAY));
		String minute = formatNumber(c.get(Calendar.MINUTE));
		// The label is followed by the zero-padded time, so 9:05 is shown as 09:05.
		return "Обновлено " + hour + ":" + minute;
	}

	private String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		String day = formatNumber(c.get(Calendar.DAY_OF_MONTH));
		String year = formatNumber(c.get(Calendar.YEAR));
		// The month name is in English whatever the device locale is; formatNumber leaves a
		// four-digit year unchanged.
		String month = String.format(Locale.US, "%tB", c);

		return day + " " + month + " " + year;
	}

	private String formatNumber(int number) {
		// Pads a single digit: 7 gives 07, and 12 stays 12.
		return number < 10 ? "0" + number : "" + number;
	}
}
