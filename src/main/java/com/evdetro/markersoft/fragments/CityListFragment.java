/*
 * Shows the saved cities in a reorderable list and sends button taps to the hosting citiesMain
 * activity, either to return to the weather view or to open the search. The host must call
 * setUpCityListAdapter first. Both onCreateView and onResume then call setUpCityList once an
 * adapter exists, which binds the list to the adapter. Dragging a row moves it inside the adapter
 * and asks the activity to rearrange its cities. Tapping a row either loads that city's data or,
 * for an entry whose mId is -1, refreshes the local coordinates.
 */
package com.evdetro.markersoft.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.evdetro.markersoft.R;
import com.evdetro.markersoft.citiesMain;
import com.weather.evdetro.GeoUpdateHandler;
import com.weather.evdetro.TouchListViewDropper;
import com.weather.evdetro.preference_row_adapter;
import com.weather.evdetro.searchData;

import java.util.List;

public class CityListFragment extends Fragment {
    private View rootView;
    private preference_row_adapter preferencesAdapter;
    private TouchListViewDropper mPreferenceListView;
    /**
     * Set together with the adapter in setUpCityListAdapter; row clicks read it by the clicked
     * position.
     */
    private List<searchData> mPreferenceList;//main data structure
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cities_list, null);
        Button back = (Button) rootView.findViewById(R.id.BackToWeather);
        // The back button is null-checked, but the add button below is used directly, so the
        // layout must contain AddToCity.
        if (back!=null){
        	back.setOnClickListener(new View.OnClickListener( ) { 
	        	@Override 
	        	public void onClick(View view) 
	        	{ 
	        		if (getActivity()!=null){
	        			((citiesMain)getActivity()).showSimpleFragment();
	        		}
	        	} 
        	});
        }
        Button add = (Button) rootView.findViewById(R.id.AddToCity);
        add.setOnClickListener(new View.OnClickListener( )
        { 
        	@Override 
        	public void onClick(View view) 
        	{ 
        		if (getActivity()!=null){
        			((citiesMain)getActivity()).showSearchFragment();
        		}
        	} 
        });
        // If the adapter was supplied before this view was built, the list is wired at once;
        // otherwise onResume does it.
        if (preferencesAdapter!=null){
        	setUpCityList();
        }
        return rootView;
    }
    @Override
	public void onResume(){
    	super.onResume();
    	// This handles an adapter supplied after onCreateView. The null check on the list view
    	// stops listeners from being wired again on every resume.
    	if (mPreferenceListView==null && preferencesAdapter!=null){
    		setUpCityList();
    	}
    }
    private void setUpCityList(){
    	// Uses rootView, so it must run after onCreateView.
    	mPreferenceListView = (TouchListViewDropper)rootView.findViewById(R.id.dataBase_list);
    	mPreferenceListView.setDropListener(new TouchListViewDropper.DropListener() {
            // The item is removed before it is reinserted, so "to" indexes the shortened list:
            // with from=0 and to=2, the first row ends up third.
            public void drop(int from, int to) {
                searchData item = preferencesAdapter.getItem(from);
    	  		preferencesAdapter.remove(item);
    	  		preferencesAdapter.insert(item, to);
    	  		((citiesMain)getActivity()).rearrangeCities();
            }
        });
        mPreferenceListView.setAdapter(preferencesAdapter);
        // Lets a long press on a row open a context menu.
        registerForContextMenu(mPreferenceListView);
    	mPreferenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				final searchData d = mPreferenceList.get(position); 
				// An mId of -1 marks the entry that has no stored id; tapping it updates the local
				// coordinates instead of loading data by id.
				if (d.mId!=-1){
					GeoUpdateHandler.me.loadFromMap = false;
					if (getActivity()!=null){
						((citiesMain)getActivity()).loadXML(""+d.mId,false);
					}
				}else{
					GeoUpdateHandler.me.updateLocalCoords();
				}
			}

			
		});
    }
    /**
     * A new adapter is attached only when onCreateView next runs or onResume finds no list view
     * bound.
     */
    public void setUpCityListAdapter(Activity activity,List<searchData> preferenceList){
    	mPreferenceList = preferenceList;
    	preferencesAdapter = new preference_row_adapter(activity, mPreferenceList);
    }
    /**
     * Does nothing until an adapter exists.
     */
    public void notifyAdapter(){
    	if (preferencesAdapter!=null){
    		preferencesAdapter.notifyDataSetChanged();
    	}
    }
}
