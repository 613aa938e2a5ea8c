/*
 * Configuration screen for a weather widget: it opens the bundled database, filters places as the
 * user types, and binds the widget with the given id either to GPS or to a tapped place. Either
 * choice draws a first placeholder view, writes the widget's settings to a per-widget preferences
 * file, returns RESULT_OK with the id, closes the screen and starts UpdateWidgetService to fetch
 * the forecast. The static db helper is shared by the search and preference methods and must be
 * opened in onCreate before any of them run.
 */
package com.evdetro.markersoft.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.evdetro.markersoft.R;
import com.weather.evdetro.DataBaseHelper;
import com.weather.evdetro.dataDownloader;
import com.weather.evdetro.searchData;
import com.weather.evdetro.searchDataListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyWidgetProviderSetup extends Activity {
	EditText searchText;
	ListView mSearchListView;
	
	public MyWidgetProviderSetup context;
	
	public List<searchData> mPreferenceList = new ArrayList<searchData>();
	public List<searchData> mPreferenceListForHorizontalScroller = new ArrayList<searchData>();
	/**
	 * Backing list of searcherAdapter; it is cleared and refilled in place, never reassigned,
	 * because the adapter holds this same list object.
	 */
	List<searchData> mSearchData = new ArrayList<searchData>();
	
	ArrayAdapter<searchData> preferencesAdapter;
	ArrayAdapter<searchData> preferencesAdapterForHorizontalScroller;
	ArrayAdapter<Integer> adapterSimple;
	ArrayAdapter<searchData> searcherAdapter;
	/**
	 * Stays 0 when the launching intent has no extras; otherwise it is the host's id, or
	 * INVALID_APPWIDGET_ID when the extra is absent.
	 */
	private int widgetID;
	
	MyWidgetProvider load;
	public static dataDownloader loader = null;
	/**
	 * Static, so one helper is shared by every setup screen, including the large subclass; openDB
	 * replaces it on each onCreate.
	 */
	static DataBaseHelper db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opens the database and creates the downloader; a failed create surfaces as an Error and
		// stops the screen from starting.
		LoadDatabase();
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setup);
		
		// Cancelled is the default result, so backing out without a choice tells the widget host
		// not to place the widget.
		setResult(RESULT_CANCELED);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		
		searchText = (EditText) findViewById(R.id.searchText22);
    	mSearchListView = (ListView)findViewById(R.id.search_list);
		
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Binds the widget to the device location instead of a stored place.
				setUpWidgetViewsGPS(context, widgetID, widgetManager);
			}
		});
		
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, so the list is
				// requeried for "".
				goSearch();
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) 
            {
            	// Each edit requeries the database with the whole current text, not just the
            	// changed characters.
            	getListForText(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        }); 
	}
	
	public void goSearch(){
        searchText.setText("");
	}
	
	private void getListForText(String toSearch) {
		if(mSearchData!=null)mSearchData.clear();
		
		// The adapter and click listener are made once, on the first search; later calls only
		// refill mSearchData.
		if(searcherAdapter == null){
			searcherAdapter = new searchDataListAdapter(this, mSearchData);
			mSearchListView.setAdapter(searcherAdapter);
			
			mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mSearchData, the list the adapter shows.
					searchData d = mSearchData.get(position);
					// The tapped place is stored in the database before the widget is bound to it;
					// on the large subclass, setUpWidgetViewsCity resolves to its override.
					addRecordToPreferences(d);
					
					AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
					setUpWidgetViewsCity(context, widgetID, widgetManager,d);
				}           
	        });
		}
		
		List<searchData> gotTemp = db.getListForSearchText(toSearch);
		// A null or empty result leaves the list empty.
		if(gotTemp!=null && gotTemp.size()>0){
			mSearchData.addAll(gotTemp);
		}
		// Also after a search without matches, so the list shows no stale rows.
		searcherAdapter.notifyDataSetChanged();
	}	
	
	public void addRecordToPreferences(searchData d) {
		db.insertSearchData(d);
		// In this file this is reached only from the list click, after searcherAdapter has been
		// created, which reloadPreferences needs.
		reloadPreferences();
	}

	private void LoadDatabase() {
		openDB();
		loader = new dataDownloader();
	}
	
	void openDB(){
		// The helper of an earlier setup screen is closed before it is replaced.
		if(db!=null)
			db.close();
		db = new DataBaseHelper(this);
		try {
			db.createDataBase();
		} catch (IOException e) {
			// A failed create is turned into an unchecked Error, so onCreate does not continue
			// with a half-built database.
			throw new Error("Unable to create database");
		}
		try {
			db.openDataBase();
		}catch(SQLException sqle) {
			// SQLException is unchecked and is passed on unchanged.
			throw sqle;
		}
	}
	
	private void loadPrefs() {
		List<searchData> mPreferenceListTemp = db.getListPreferences();
		
		mPreferenceList.clear();
		// Refilled in place so existing references to mPreferenceList keep seeing the current
		// rows.
		mPreferenceList.addAll(mPreferenceListTemp);
	}
	
	public void reloadPreferences() {
		loadPrefs();
		searcherAdapter.notifyDataSetChanged();
	}
	
//********************SETUP SERVICE**********************
	
	public void runWidgetUpdateService(int widgetId) {
		int[] ids = { widgetID };
		Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The id goes in as a one-element array under EXTRA_APPWIDGET_IDS, the key the service
		// loops over.
		context.startService(intent);
	}
	
	public void setUpWidgetViewsGPS(Context context, int widgetId, AppWidgetManager widgetManager) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		remoteViews.setTextViewText(R.id.city, "GPS");
		// Shows GPS as the place and blanks textView3 until the service draws the forecast.
		remoteViews.setTextViewText(R.id.textView3, "");
		widgetManager.updateAppWidget(widgetId, remoteViews);
		
		saveWidgetGpsPreferences(widgetId);
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
		setResult(RESULT_OK, resultValue);
		
		// finish only schedules closing the screen, so the service below is still started.
		finish();
		
		// Run service
		runWidgetUpdateService(widgetId);
	}

	public void setUpWidgetViewsCity(Context context, int widgetId,
			AppWidgetManager widgetManager, searchData d) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		
		// Concatenating with an empty string turns a null city into the text null instead of
		// failing.
		remoteViews.setTextViewText(R.id.city, ""+d.city);
		
		// Settings are committed before the service starts, so the service finds check, gps and id
		// for this widget.
		saveWidgetCityPreferences(widgetId,d);
		
		widgetManager.updateAppWidget(widgetId, remoteViews);
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();

		// Run service
		runWidgetUpdateService(widgetId);
	}
	

	public void saveWidgetGpsPreferences(int widgetId) {
		// One preferences file per widget, named by its id; UpdateWidgetService and
		// UpdateWidgetClockService open the same name.
		SharedPreferences widget_config = context.getSharedPreferences("MeteroWidget"+widgetId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget_config.edit();
		// check=1 marks the widget as configured, and the update service skips widgets without it;
		// gps=1 selects the location lookup, and large=false the medium layout.
		editor.putInt("check", 1);
		editor.putInt("gps", 1);
		editor.putBoolean("large", false);
		// commit writes synchronously, so the values are stored before the service is started.
		editor.commit();
	}
	
	public void saveWidgetCityPreferences(int widgetId, searchData d) {
		SharedPreferences widget_config = context.getSharedPreferences("MeteroWidget"+widgetId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget_config.edit();
		editor.putInt("check", 1);
		editor.putInt("gps", 0);
		editor.putString("city", ""+d.city);
		// id is the place key the update service hands to the downloader for widgets not bound to
		// GPS.
		editor.putString("id", ""+d.mId);
		editor.putBoolean("large", false);
		editor.commit();
	}
}
