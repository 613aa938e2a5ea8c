/*
 * Lets the user type a city name, searches citiesMain.db on every text change and lists the
 * matches. Tapping a match passes it to the activity to add to the preferences. mSearchData is the
 * one backing list shared with searcherAdapter: each search clears and refills it in place and
 * then notifies the adapter, and clicks read from it by position. The adapter and its click
 * listener are created on the first text change.
 */
package com.evdetro.markersoft.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdetro.markersoft.R;
import com.evdetro.markersoft.citiesMain;
import com.weather.evdetro.searchData;
import com.weather.evdetro.searchDataListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CitySearchFragment extends Fragment {
    private View rootView;
    /**
     * Never reassigned, so the adapter and the click handler always work on this same list
     * instance.
     */
    private List<searchData> mSearchData= new ArrayList<searchData>();
    private ListView mSearchListView;
    private EditText searchText;
    private ArrayAdapter<searchData> searcherAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cities_search, null);
        Button back = (Button) rootView.findViewById(R.id.BackFromSearcher);
        back.setOnClickListener(new View.OnClickListener( )
        { 
        	@Override 
        	public void onClick(View view) 
        	{ 
        		if (getActivity()!=null){
        			((citiesMain)getActivity()).backFromSearch();
        		}
        		// Leaving the search drops the current results, so they are not kept for the next
        		// visit.
        		if (mSearchData!=null){
        			mSearchData.clear();
        		}
        	} 
        });
        mSearchListView = (ListView)rootView.findViewById(R.id.search_list);
        searchText = (EditText)rootView.findViewById(R.id.searchText);
        searchText.setTextColor(Color.BLACK);
        // Sets the keyboard to plain text with sentence capitalization without changing how the
        // field displays text.
        searchText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            	// Every edit, deletions included, runs a new full search for the whole current
            	// text.
            	getListForText(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}
        });
        return rootView;
    }
    private void getListForText(String toSearch){
    	if (mSearchData!=null){
    		mSearchData.clear();
    	}
    	// Built on the first search so it binds to mSearchData; later searches reuse it and its
    	// listener.
    	if(searcherAdapter==null){
			searcherAdapter = new searchDataListAdapter(getActivity(),mSearchData);
			mSearchListView.setAdapter(searcherAdapter);
			mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					final searchData d = mSearchData.get(position); 
					addRecordToPreferences(d);
				}
			});
		}
    	// The query runs synchronously on the UI thread, because afterTextChanged is called there.
    	List<searchData> gotTemp = citiesMain.db.getListForSearchText(toSearch);
    	// A null or empty result leaves mSearchData empty, so the list shows no rows.
    	if (gotTemp!=null && gotTemp.size()>0){
    		mSearchData.addAll(gotTemp);
		}
		// Notified even when nothing was added, so the rows from the previous search disappear.
		searcherAdapter.notifyDataSetChanged();
    }
    /**
     * Does nothing if the fragment is no longer attached to an activity.
     */
    private void addRecordToPreferences(searchData d){
    	if (getActivity()!=null){
    		((citiesMain)getActivity()).addRecordToPreferences(d);
    	}
    }
}
