/*
 * Runs the weather screens: city search, a favorites list, simple and detailed forecast views, and
 * a map on tablets. On phones all four fragments share one container and showFragment shows one
 * while hiding the rest; on tablets they come from the layout and only the list and search views
 * are swapped. Favorites are read from the database into mPreferenceList, a list object shared
 * with the city list adapter. loadXML hands an id to a background thread that downloads the
 * forecast and any queued favorites, then posts back through delayedCaller to refill forecastList
 * and forecastIndices, which the forecast fragments hold. A second thread streams a spoken
 * forecast through the single MediaPlayer.
 */
package com.evdetro.markersoft;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.evdetro.markersoft.fragments.CityListFragment;
import com.evdetro.markersoft.fragments.CitySearchFragment;
import com.evdetro.markersoft.fragments.ForecastDetailedFragment;
import com.evdetro.markersoft.fragments.ForecastSimpleFragment;
import com.weather.evdetro.DataBaseHelper;
import com.weather.evdetro.GeoUpdateHandler;
import com.weather.evdetro.TouchListViewDropper;
import com.weather.evdetro.WeatherXmlParsing;
import com.weather.evdetro.dataDownloader;
import com.weather.evdetro.forecastCell;
import com.weather.evdetro.preferencesScrollerAdapter;
import com.weather.evdetro.searchData;
import com.weather.evdetro.weatherImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class citiesMain extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned near the end of onCreate; saveOldToPreferences and the load thread's error toast go
	 * through it, so they rely on onCreate having finished.
	 */
	public static citiesMain me = null;
	/**
	 * Created and opened by openDB during onCreate, before anything reads favorites.
	 */
	public static DataBaseHelper db;
	static TextView textview;
	private CitySearchFragment mCitySearchFragment;
	private CityListFragment mCityListFragment;
	private ForecastSimpleFragment mSimpleFragment;
	private ForecastDetailedFragment mDetailedFragment;
	/**
	 * Created in LoadDatabase; only the background load thread calls downloadXML on it.
	 */
	public static dataDownloader loader = null;
	ArrayAdapter<Integer> adapterSimple;
	ArrayAdapter<forecastCell> adapter;
	private LinearLayout mTopMenu;

	weatherImageManager imageManager;
	TouchListViewDropper mPreferenceListView;
	private Button bSimple;
	private Button bDetailed;
	private Button bSound;

	/**
	 * Filled in onCreate with the id of every favorite; the first load thread downloads each one
	 * after the requested forecast and then clears the list, so this prefetch runs once.
	 */
	List<String> downloadQueue = new ArrayList<String>();
	/**
	 * True while the load thread downloads; loadXML shows a new progress dialog only when this is
	 * false, so overlapping loads share one dialog.
	 */
	boolean loading = false;

	/**
	 * One progress dialog shared by forecast loading and audio streaming; whichever finishes
	 * dismisses it.
	 */
	public ProgressDialog dialog = null;

	/**
	 * Created with the activity, so its posted runnables run on the UI thread where views may be
	 * touched.
	 */
	private Handler delayedCaller = new Handler();

	/**
	 * -100 marks a position not yet known; rearrangeAdditionalViews skips a label group while its
	 * gate value is still -100.
	 */
	public int yDay = -100;
	public int yNight = -100;
	public int yTempLabelDet = -100;

	public int yPressHolder = -100;
	public int yWetHolder = -100;
	public int yWindHolder = -100;
	public int yMagnHolder = -100;

	private static final String TAG = "VideoViewDemo";
	private VideoView mVideoView;
	private String current;

	boolean soundEnabled = false;
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Handed to the forecast fragments in onCreate; the load thread clears and refills it instead
	 * of replacing it, so the fragments keep seeing current data.
	 */
	public List<Integer> forecastIndices = new ArrayList<Integer>();
	public List<forecastCell> forecastList= new ArrayList<forecastCell>();

	//Map stuff
	public GoogleMap mMap;

	/**
	 * Handed to the city list adapter in onCreate; loadPrefs refills this same object, and its
	 * positions are the indices used by the context menu and the favorites dialog.
	 */
	public List<searchData> mPreferenceList = new ArrayList<searchData>();			//Actual list of all cities in Preferences
	public List<searchData> mPreferenceListForHorizontalScroller = new ArrayList<searchData>();
	TextView cityTitle;

	/**
	 * Set only after a forecast loads successfully; the browser button and the speech thread build
	 * their requests from it, so both use the last forecast shown.
	 */
	private String xmlCurrent = "";

	/**
	 * Stop resets the media player so speech does not keep playing after the activity is gone;
	 * then the player is released, and so are the map's location updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Stop();
		mediaPlayer.release();
		if (mMap != null)
			MapHelper.removeLocationUpdates(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids 0 and 1 equal the entries' positions, and onContextItemSelected branches on
		// them.
		if (v.getId() == R.id.dataBase_list) {

			menu.setHeaderTitle("Фавориты");

			String[] menuItems = {"Показать погоду", "Удалить"};

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 0 shows the forecast; any other id deletes the favorite.
		int menuItemIndex = item.getItemId();
		// info.id is used directly as an index into mPreferenceList, so the list adapter must
		// report row ids equal to positions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (menuItemIndex == 0) {
			searchData favorite = mPreferenceList.get((int)info.id);
			// mId -1 marks the current-location entry: it is refreshed through GeoUpdateHandler
			// rather than loaded by id, and it cannot be deleted.
			if (favorite.mId == -1) {
				GeoUpdateHandler.me.updateLocalCoords();
			} else {
				// Cleared because this city comes from the favorites, not the map, so
				// saveOldToPreferences will not offer to save it.
				GeoUpdateHandler.me.loadFromMap = false;
				loadXML(""+favorite.mId,false);
			}
		} else {
			searchData favorite = mPreferenceList.get((int)info.id);
			if (favorite.mId != -1) {
				DataBaseHelper.sharedInstance();
				// After deletion reloadPreferences rereads the list from the database and notifies
				// the adapter.
				db.removeRecordWithId(favorite.mId);
				reloadPreferences();
			}
		}
		return true;
	}

	public void rearrangeCities() {
		// Writes the in-memory order of mPreferenceList to the database, then rereads it so the
		// list matches what was stored.
		db.rewriteFavorites(mPreferenceList);
		reloadPreferences();
	}

	/**
	 * Lists the same favorites in a dialog; tapping a row first offers to save the map city, then
	 * loads the chosen one (or refreshes the location for id -1) and closes the dialog.
	 */
	public void showPreferencesDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.preference_dialog, (ViewGroup) findViewById(R.id.alertViewPrefs));

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout);

		ListView prefListView = (ListView) layout.findViewById(R.id.pref_list_dial);

		prefListView.setAdapter(new preferencesScrollerAdapter(this, mPreferenceList));

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		prefListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				saveOldToPreferences();

				searchData obj = mPreferenceList.get(position);

				if(obj.mId != -1) {
					GeoUpdateHandler.me.loadFromMap = false;
					loadXML("" + obj.mId,false);
				}else {
					GeoUpdateHandler.me.updateLocalCoords();
				}
				alertDialog.cancel();
			}
		});
	}

	private void setupPreferences()
	{
		// loadPrefs notifies mCityListFragment, so this must run after the fragments are assigned
		// in onCreate.
		loadPrefs();

		cityTitle = (TextView)findViewById(R.id.mPreferences);
		cityTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPreferencesDialog();
			}
		});
	}

	private void LoadDatabase(){
		// The database opens before the downloader is created and before any favorites are read.
		openDB();
		loader = new dataDownloader();
	}

	/*******************************  preferences  ******************************/
	//Reloads the database in both Array and ListView
	private void loadPrefs(){
		// Copies into the existing list object so adapters holding it see the change.
		List<searchData> mPreferenceListTemp = db.getListPreferences();
		mPreferenceList.clear();
		mPreferenceList.addAll(mPreferenceListTemp);

		mCityListFragment.notifyAdapter();
	}

	public void reloadPreferences(){
		loadPrefs();
	}

	//Adds the searchData to the database and reloads it
	public void addRecordToPreferences(searchData d){
		// A true result means a new row was inserted; for the location entry (-1) no toast is
		// shown either way.
		if(db.insertSearchData(d) == true && d.mId != -1)
		{
			Toast.makeText(getBaseContext(), "\u00a0Добавлен "+d.city, 2).show();
		}
		else
		{
			if (d.mId != -1) Toast.makeText(getBaseContext(), d.city+" уже в списке", 2).show();
		}

		// This check uses the list before reloadPreferences adds the new record: when the first
		// favorite is added the size is still 0, so the simple forecast is shown if one is loaded.
		if ( mPreferenceList.size() > 0 ) {
			showCityListFragment();
		} else if (forecastList.size() > 0){
			showSimpleFragment();
		}

		reloadPreferences();

		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null; the catch absorbs the resulting exception.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//=============================================================

	private void LoadMainButtons() {
		// Only the phone layout has these buttons; the active style marks which forecast view is
		// shown.
		bSimple = (Button) findViewById(R.id.bSimple);
		bDetailed = (Button) findViewById(R.id.bDetailed);

		bSimple.setBackgroundResource(R.drawable.active_left_round_style);
		bDetailed.setBackgroundResource(R.drawable.right_round_style);

		bSimple.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSimpleFragment();
				bSimple.setBackgroundResource(R.drawable.active_left_round_style);
				bDetailed.setBackgroundResource(R.drawable.right_round_style);
			}
		});

		bDetailed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDetailedFragment();
				bDetailed.setBackgroundResource(R.drawable.active_right_round_style);
				bSimple.setBackgroundResource(R.drawable.left_round_style);
			}
		});


		bSound = (Button)findViewById(R.id.togleSound);
		bSound.setFocusableInTouchMode(true);
		bSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning sound off pauses and resets the player with the off image; turning it on
				// streams the spoken forecast for xmlCurrent.
				soundEnabled = !soundEnabled;
				if (!soundEnabled) {
					Pause(); Stop();
				} else {
					bSound.setBackgroundResource(R.drawable.sound_on);
					startStreamingAudio();
				}
			}
		});

		Button bWww = (Button)findViewById(R.id.goWWW);
		bWww.setFocusableInTouchMode(true);
		bWww.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the forecast page for xmlCurrent in a browser through ACTION_VIEW;
				// xmlCurrent is empty until a load succeeds.
				String url = "http://www.weather-forecast.example/frc/" + xmlCurrent+".htm";
				Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}

	/**
	 * Switches to the detailed view and scrolls it to position using the current forecast lists;
	 * on tablets the switch does nothing and only the scroll happens.
	 */
	public void scrollGalleryTo( final int position ){
		showDetailedFragment();

		mDetailedFragment.scrollToNumber(position, forecastList, forecastIndices );
	}

	public void scrollGallerySimpleTo( final int position ){
		showSimpleFragment();

		mSimpleFragment.scrollToNumber(position, forecastList, forecastIndices );
	}

	private void hideAllFragmentsExcept(FragmentTransaction transaction, Fragment fragment) {
		// Fragments are compared by reference, so exactly the four held fields can be hidden.
		if (fragment != mDetailedFragment ) {
			transaction.hide( mDetailedFragment );
		}

		if (fragment != mSimpleFragment ) {
			transaction.hide( mSimpleFragment );
		}

		if (fragment != mCityListFragment ) {
			transaction.hide( mCityListFragment );
		}

		if (fragment != mCitySearchFragment ) {
			transaction.hide( mCitySearchFragment );
		}
	}

	private void showFragment(Fragment fragment) {
		// The fragments live on the first tab of the host activity, so that tab is selected before
		// any change.
		if (EvdetroActivity.mainActivity.tabHost
				.getCurrentTab() != 0) {
			EvdetroActivity.mainActivity.tabHost
					.setCurrentTab(0);
		}
		// Show and hide go into one transaction so the views switch in a single commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		//Hide all the rest
		transaction.show(fragment);
		hideAllFragmentsExcept(transaction, fragment);
		transaction.commit();
	}

	public void showSimpleFragment() {
		// Tablets keep both forecast views in the layout, so this is a no-op there; on phones with
		// no forecast it falls back to the city list.
		if (!isTablet()) {
			if (forecastList.size() > 0) {
				showFragment(mSimpleFragment);
				mTopMenu.setVisibility(View.VISIBLE);
				mTopMenu.requestLayout();
				bSimple.setBackgroundResource(R.drawable.active_left_round_style);
				bDetailed.setBackgroundResource(R.drawable.right_round_style);
			} else {
				showCityListFragment();
			}
		}
	}

	public void showDetailedFragment() {
		if (!isTablet()) {
			showFragment(mDetailedFragment);
			mTopMenu.setVisibility(View.VISIBLE);
			mTopMenu.requestLayout();
			bDetailed.setBackgroundResource(R.drawable.active_right_round_style);
			bSimple.setBackgroundResource(R.drawable.left_round_style);
		}
	}

	public void showCityListFragment() {
		if (!isTablet()) {
			showFragment(mCityListFragment);
			// The top menu with the view and sound buttons is hidden on list and search screens.
			mTopMenu.setVisibility(View.GONE);
			mTopMenu.requestLayout();
		} else {
			// On tablets only list and search take turns; the forecasts and map stay visible.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(mCityListFragment);
			transaction.hide(mCitySearchFragment);
			transaction.commit();
		}
	}

	public void showSearchFragment() {
		if (!isTablet()) {
			showFragment(mCitySearchFragment);
			mTopMenu.setVisibility(View.GONE);
			mTopMenu.requestLayout();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(mCityListFragment);
			transaction.show(mCitySearchFragment);
			transaction.commit();
	  	}
	}

	public void backFromSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// No view may have focus, and then there is no keyboard to hide.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		// Tablets always return to the list; phones go to the list if favorites exist, else to the
		// simple forecast if one is loaded, else stay on search.
		if (mPreferenceList.size() > 0 || isTablet()) {
			showCityListFragment();
		} else if(forecastList.size() > 0) {
			showSimpleFragment();
		}
	}

	public boolean isTablet() {
		// A resource boolean chosen by screen-size qualifiers decides between the two layouts.
		return getResources().getBoolean(R.bool.screen_xlarge);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cities_view);

		// Must come first: setupPreferences below reads favorites through db.
		LoadDatabase();

		if( isTablet() ) {
			// Tablet fragments already exist in the layout and are looked up by id.
			mSimpleFragment = (ForecastSimpleFragment) getSupportFragmentManager().findFragmentById(R.id.forecast_simple);
			mDetailedFragment = (ForecastDetailedFragment) getSupportFragmentManager().findFragmentById(R.id.forecast_detailed);

			mCityListFragment =(CityListFragment) getSupportFragmentManager().findFragmentById(R.id.city_list);
			mCitySearchFragment =(CitySearchFragment) getSupportFragmentManager().findFragmentById(R.id.city_search);
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// The map is null while the map services are not ready or missing.
			if (mMap != null)
				MapHelper.initMap(this,mMap);

			// The forecast views stay hidden until a load succeeds and shows them.
			showCityListFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(mSimpleFragment);
			transaction.hide(mDetailedFragment);
			transaction.commit();
		} else {
			// mTopMenu exists only in the phone layout.
			mTopMenu = (LinearLayout)findViewById(R.id.top_menu);

			mSimpleFragment = new ForecastSimpleFragment();
			mDetailedFragment = new ForecastDetailedFragment();

			mCityListFragment = new CityListFragment();
			mCitySearchFragment = new CitySearchFragment();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// All four fragments go into the same container; the show methods then keep only one
			// visible.
			transaction.add(R.id.fragment_container, mSimpleFragment);
			transaction.add(R.id.fragment_container, mDetailedFragment );
			transaction.add(R.id.fragment_container, mCityListFragment );
			transaction.add(R.id.fragment_container, mCitySearchFragment );
			transaction.commit();

			// Assigns the buttons that showSimpleFragment and Stop use on phones.
			LoadMainButtons();

			if( mPreferenceList.size() > 0 ) {
				showCityListFragment();
			}
			else{
				showSearchFragment();
			}
		}

		setupPreferences();

		// The fragments receive the list objects that the load thread later refills.
		mSimpleFragment.setUpAdapterSimple(this, forecastList, forecastIndices);
		mDetailedFragment.setUpAdapter(this, forecastList);

		mCityListFragment.setUpCityListAdapter(this, mPreferenceList);

		me = this;

		// Queues every favorite id for prefetching by the first load thread.
		for (int i = 0; i < mPreferenceList.size(); i++) {
			searchData sd = mPreferenceList.get(i);
			downloadQueue.add("" + sd.mId);
		}

		Log.i("test", "parsing intent");
		Intent intent = getIntent();
		if (intent!= null) {
			Log.i("test", "intent not null");
			Bundle extras = intent.getExtras();
			if (extras!= null) {
				Log.i("test", "extras not null");
				String cityId = extras.getString("cityId");
				if ( cityId != null && !cityId.equals("") ) {
					Log.i("test", "city id not null");
					try {
						// A non-numeric cityId throws here and is caught below, skipping the load.
						int id = Integer.valueOf(cityId);
						Log.i("test", "city id: " + id);
						for (int i = 0; i < mPreferenceList.size(); i++) {
							Log.i("test", "id: " + mPreferenceList.get(i).mId);
							// The forecast loads only when the id is one of the favorites.
							if (mPreferenceList.get(i).mId == id) {
								loadXML("" + id, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

  	}

	@Override
	public void onResume() {
		super.onResume();

	    // Returning to the activity shows the list when favorites exist, otherwise the search
	    // screen.
	    if ( mPreferenceList.size() > 0 ) {
	    	showCityListFragment();
		} else {
			showSearchFragment();
  		}
	}

	void openDB(){
		db = new DataBaseHelper(this);
		try {
			// A failure to create the database becomes an Error that ends the app; an SQLException
			// on open is rethrown unchanged.
			db.createDataBase();
 		} catch (IOException ioe) {
 			throw new Error("Unable to create database");
 	 	}
 	 	try {
 			db.openDataBase();
 		}
 		catch(SQLException sqle){
 			throw sqle;
 		}
	}

	/**
	 * Offers to add the city last shown from the map (oldData) to the favorites. It returns silently
	 * unless GeoUpdateHandler exists, has oldData and loadFromMap is set, the id is not -1, and the
	 * city is not already a favorite.
	 */
	public void saveOldToPreferences() {
		GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;
		if( handlerGeo == null ) return; // immediately return in the case of data errors
		final searchData oldData = handlerGeo.oldData;
		if( oldData == null ) return;
		if( !GeoUpdateHandler.me.loadFromMap ) return;

		if ( oldData.mId == -1 ) return;

		boolean found = false;
		for(int i=0;i<mPreferenceList.size();i++){
	        searchData favorite = mPreferenceList.get(i);
	        if( favorite.mId == oldData.mId ) {
	        	found = true;
	        }
	    }
		// Offer to add the found city to the favorites

		if( found == false ) {

			// Only the positive button adds the city; the negative button just closes the dialog.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							//Yes button clicked
							addRecordToPreferences(oldData);
							break;
					}
				}
			};

			String messageText = "Сохранить " + handlerGeo.oldData.city + " в фавориты?";
			AlertDialog.Builder builder = new AlertDialog.Builder(me);
			builder.setMessage(messageText).setPositiveButton("Да", dialogClickListener)
					.setNegativeButton("Нет", dialogClickListener).show();
		}
	}

	/**
	 * Pass the request to the load thread; a second loadXML before that thread reads them replaces
	 * them. coordsXML is also passed to the downloader and decides how the title is chosen
	 * afterwards.
	 */
	String strXML = "";
	boolean coordsXML = false;

	/**
	 * A null id returns at once; each accepted call starts a new download thread.
	 */
	public void loadXML(String xmlId, boolean coords) {

		if( xmlCurrent == xmlId ) return;
		if( xmlId == null ) return;

		strXML = xmlId;
		coordsXML = coords;

		if( loading != true ) {
			dialog = ProgressDialog.show(EvdetroActivity.mainActivity, "",
					"Загрузка. Пожалуйста подождите", true);
		}

  	   	new Thread(loadXMLThread).start();
	}

	private Runnable scrollToStart = new Runnable(){
		public void run(){
		}
	};

	private Runnable loadXMLThread = new Runnable() {
		public void run() {

			loading = true;
			// Blocks on the network, which is why this runs off the UI thread; the result can be
			// null.
			final WeatherXmlParsing wp = loader.downloadXML(strXML,coordsXML);

			for (int i = 0; i < downloadQueue.size(); i++) {
				// Skips the current-location entry, which has no id to download.
				if (downloadQueue.get(i).equals("-1")) {
					continue;
				}
				String loadMe = downloadQueue.get(i);
				loader.downloadXML(loadMe, false);
			}
			downloadQueue.clear();
			loading = false;

			// When the host activity is no longer active the result is dropped and only the dialog
			// is closed.
			if( EvdetroActivity.mainActivity.isActive == false ) {
				if( dialog != null ) {
	            	dialog.dismiss();
	            	dialog = null;
				}
				return;
			}

			// update the UI using the results
			delayedCaller.post(new Runnable() {
				public void run() {

					// Results are copied into the existing lists only when the forecast is
					// non-empty, so a failed load leaves the previous forecast in place.
					if ((wp!=null)&&(wp.forecastList.size()>0)) {
						List<forecastCell> mTempList = wp.forecastList;
						if( mTempList != null ) {
							forecastList.clear();
							forecastList.addAll(mTempList);
						}

						List<Integer> ind = wp.indices;
						if( ind != null ) {
							forecastIndices.clear();
							forecastIndices.addAll(ind);
						}
					}

					if ((wp!=null)&&(wp.forecastList.size()>0) ) {
						// A load by id titles the screen with the parsed city name, or with the
						// map city when the name is empty and loadFromMap is set; a load by
						// coordinates shows the last coordinates.
						if( coordsXML == false ) {
							GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;

							if( !wp.cityName.equals("") ) {
								cityTitle.setText(wp.cityName);
							} else if( handlerGeo.loadFromMap ) {
								cityTitle.setText( handlerGeo.oldData.city );
							}
						} else {
							GeoUpdateHandler handlerGeo = GeoUpdateHandler.me;
							if( handlerGeo != null ) {
								cityTitle.setText( handlerGeo.lastLoadedCoords );
							}

						}

						// Recorded only on success, so the web and speech buttons keep using the
						// last forecast shown.
						xmlCurrent = strXML;
						mDetailedFragment.updateForecastUI();
						mSimpleFragment.updateForecastUI(forecastList);

						// On tablets the forecast views stay hidden from onCreate until the first
						// success shows them.
						if (isTablet() ) {
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							transaction.show( mSimpleFragment );
							transaction.show( mDetailedFragment );
							transaction.commit();
						}

						delayedCaller.postDelayed(scrollToStart, 500);

					} else {
				  	   	// On failure the user is told, the first tab is selected, and the list or
				  	   	// search screen is shown.
				  	   	Toast.makeText(me.getBaseContext(), "Произошла ошибка", 2).show();
				  	   	EvdetroActivity.mainActivity.setCurrentTab(0);

						if( mPreferenceList.size() > 0 ) {
							showCityListFragment();
						} else{
							showSearchFragment();
						}
				  	}

					// Hiding a keyboard
					try{
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					catch (Exception e) {
						e.printStackTrace();
			  		}

					if (!isTablet()) {
						EvdetroActivity.mainActivity.setCurrentTab(0);
					}

					// Cleared after dismissal so later checks see no dialog.
					if( dialog != null ) {
		            	dialog.dismiss();
		            	dialog = null;
					}
				}
			});
		}
	};

	private Runnable delayedUpdateCall = new Runnable() {
			public void run() {
				rearrangeAdditionalViews();
			}
	};

   public void rearrangeAdditionalViews() {

            // yDay gates both the day and night labels; the night label still gets yNight as it
            // stands.
            if( yDay != -100 ) {
                    View m_day = findViewById(R.id.DayLabel);
                    if( m_day != null ) {
                     		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)m_day.getLayoutParams();
                            par.topMargin = yDay;
                            m_day.setVisibility(View.VISIBLE);
                            m_day.requestLayout();
                    }
                    View m_Night = findViewById(R.id.NightLabel);
                    if( m_Night != null ) {
                     		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)m_Night.getLayoutParams();
                     		par.topMargin = yNight;
                     		m_Night.setVisibility(View.VISIBLE);
                     		m_Night.requestLayout();
                    }
            }
            // yTempLabelDet gates all five detailed labels, each placed at its own stored value;
            // unlike the day and night labels, these views are not checked for null.
            if( yTempLabelDet != -100 ) {
                     View m_view = findViewById(R.id.tempLabelDet);
                     RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)m_view.getLayoutParams();
                     par.topMargin = yTempLabelDet;
                     m_view.setVisibility(View.VISIBLE);
                     m_view.requestLayout();

                     m_view = findViewById(R.id.pressLabelDet);
                     par = (RelativeLayout.LayoutParams)m_view.getLayoutParams();
                     par.topMargin = yPressHolder;
                     m_view.setVisibility(View.VISIBLE);
                     m_view.requestLayout();

                     m_view = findViewById(R.id.wetLabelDet);
                     par = (RelativeLayout.LayoutParams)m_view.getLayoutParams();
                     par.topMargin = yWetHolder;
                     m_view.setVisibility(View.VISIBLE);
                     m_view.requestLayout();

                     m_view = findViewById(R.id.windLabelDet);
                     par = (RelativeLayout.LayoutParams)m_view.getLayoutParams();
                     par.topMargin = yWindHolder;
                     m_view.setVisibility(View.VISIBLE);
                     m_view.requestLayout();

                     m_view = findViewById(R.id.magnetLabelDet);
                     par = (RelativeLayout.LayoutParams)m_view.getLayoutParams();
                     par.topMargin = yMagnHolder;
                     m_view.setVisibility(View.VISIBLE);
                     m_view.requestLayout();
            }
    }

     //Runnable for loading and playing the spoken forecast off the UI thread
	private Runnable loadMusicThread = new Runnable() {
		public void run() {
			String speechUrl = "";

			// An xmlCurrent with a semicolon is read as a coordinate pair: "55.7;37.6" gives
			// parts[0]=55.7 and parts[1]=37.6 as the two query values; otherwise the id goes into
			// the file name.
			String[] parts = xmlCurrent.split(";");
		    if( parts != null && parts.length > 1 ) {
		    	speechUrl = "http://www.weather-forecast.example/speech/" + "forecast" + "_" +
	    		"00000" +"_" + "0" + ".mp3?fi="+parts[0]+"&"+
	    		"la="+parts[1]+"&title=тчк+с+коорд";
		    } else {
		    	speechUrl = "http://www.weather-forecast.example/speech/" + "forecast" + "_" +
		    						xmlCurrent +"_"+"0"+".mp3";
		    }
			// Playing media from remote URL
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {

				// A failure here is only logged; prepare then throws from the wrong player state
				// and noError turns false.
				mediaPlayer.setDataSource(speechUrl);
				// setting data source
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean noError = true;
			try {
				// prepare blocks until the stream is buffered, so it runs on this background
				// thread.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				noError = false;
			} catch (IOException e) {
				e.printStackTrace();
				noError = false;
			}
			// started copies noError, so the sound_on image is set only when prepare and start
			// both succeeded.
			final boolean started = noError;

			Log.d(TAG, "sound called");
			// update the UI using the results
			delayedCaller.post(new Runnable() {
				public void run() {
					// A forecast load that ended meanwhile has already dismissed the dialog.
					if( dialog != null )
						dialog.dismiss();
					if (started)
					bSound.setBackgroundResource(R.drawable.sound_on);
					if( dialog != null ) {
		            	dialog.dismiss();
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {

	}

	private void startStreamingAudio() {
			// Any open dialog is replaced, so only one progress dialog is shown at a time.
			if (dialog != null)
			dialog.dismiss();

			dialog = ProgressDialog.show(EvdetroActivity.mainActivity, "",
					"Загрузка. Пожалуйста подождите", true);

			new Thread(loadMusicThread).start();
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		mediaPlayer.start();
	}

	public void onError(MediaPlayer mediaPlayer, int what, int extra) {
		if (mediaPlayer != null){
			Stop();
		}
	}

	public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
		Log.d(TAG, "onBufferingUpdate called --->   percent:" + i);
	}

	public void onCompletion(MediaPlayer mediaplayer) {
		Log.d(TAG, "onCompletion called");
	}

	public void Pause() {
		mediaPlayer.pause();
	}

	/**
	 * reset returns the player to idle so the next setDataSource works. bSound is assigned
	 * only on phones, so tablets skip the image change.
	 */
	public void Stop() {
		// On tablets bSound is never assigned, hence the check.
		mediaPlayer.reset();

		if( !isTablet() )
			bSound.setBackgroundResource(R.drawable.sound_off);
	}

	public void Play(String fName) {
		startStreamingAudio();
	}

	public void Reset() {
		mediaPlayer.reset();
	}

    public boolean surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.d("VideoViewDemo", "surfaceCreated called");

        return true;
    }

	private void playVideo(String path) {
	    try {
	    	// A null or empty path does nothing; the same path with an existing view only resumes
	    	// playback.
	    	if (path == null || path.length() == 0) {
	    		return;
	    	}

	    	if (path.equals(current) && mVideoView != null) {
	    		mVideoView.start();
	    		mVideoView.requestFocus();
	    		return;
	    	}
	    	current = path;
	    	// Network paths are first downloaded to a local file by getDataSource.
	    	mVideoView.setVideoPath(getDataSource(path));
	    	mVideoView.start();

	    } catch (Exception e) {
	    	Log.e(TAG, "error to play: " + e.getMessage(), e);
	    	if (mVideoView != null ) {
	    		mVideoView.stopPlayback();
	    	}
	    }
	}

	private String getDataSource(String path) throws IOException {
		// A local path is returned unchanged; a network URL is copied in 128-byte chunks into a
		// temporary file whose path is returned.
		if (!URLUtil.isNetworkUrl(path)) {
			return path;
		} else {
			URL url = new URL(path);
			URLConnection cn = url.openConnection();
			cn.connect();
			InputStream stream = cn.getInputStream();
			if (stream == null)
				throw new RuntimeException("stream is null");
			File temp = File.createTempFile("mediaplayertmp", "tmp");
			if (temp == null) {
				Log.e(TAG,"no file");
			}
			// The temporary file is deleted when the process exits.
			temp.deleteOnExit();
			String tempPath = temp.getAbsolutePath();
			FileOutputStream out = new FileOutputStream(temp);
			byte buf[] = new byte[128];
			try {
				do {
					int numread = stream.read(buf);
					// read returns -1 at the end of the stream, which ends the copy.
					if (numread <= 0)
						break;
					out.write(buf, 0, numread);
				} while (true);
			} finally {
				// The streams are closed even if the copy fails; an error closing the input is
				// ignored.
				out.close();
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}
			return tempPath;
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}
}
