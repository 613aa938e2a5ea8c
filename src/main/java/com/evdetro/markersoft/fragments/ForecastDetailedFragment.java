/*
 * Shows the full forecast list in a horizontal gallery backed by weatherListAdapter. The activity
 * supplies the data through setUpAdapter. The gallery is wired in onCreateView or in onResume,
 * whichever first has both a root view and an adapter, and each resume redraws it and scrolls it
 * back to the start. Tapping a cell passes its position to the activity's scrollGallerySimpleTo.
 * scrollToNumber maps a position from the index list to the first cell of the same day and scrolls
 * there.
 */
package com.evdetro.markersoft.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evdetro.markersoft.R;
import com.evdetro.markersoft.citiesMain;
import com.weather.evdetro.HorizontalListView;
import com.weather.evdetro.forecastCell;
import com.weather.evdetro.weatherListAdapter;

import java.util.List;

public class ForecastDetailedFragment extends Fragment {
    private View rootView;
    private HorizontalListView galery;
    private weatherListAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i("test", "ForecastDetailedFragment onCreateView");
        rootView = inflater.inflate(R.layout.cities_detailed, null);
        if (adapter!=null){
        	setUpGallery();
        }
        return rootView;
    }
    @Override
	public void onResume(){
    	super.onResume();
    	// The null check on galery stops the gallery from being wired again on every resume.
    	if (galery==null && adapter!=null){
    		setUpGallery();
    	}
    	updateForecastUI();
    }
    
    /**
     * Does nothing before the gallery is wired; otherwise it redraws the cells and returns to the
     * first one.
     */
    public void updateForecastUI() { 
		if (galery!=null){
			adapter.notifyDataSetChanged();
			galery.scrollTo(0);
		}
	}
    /**
     * A new adapter reaches an existing gallery only when setUpGallery runs again.
     */
    public void setUpAdapter(Activity activity,List<forecastCell> forecastList){
    	adapter = new weatherListAdapter(activity, forecastList);
    }
    public void setUpGallery(){
    	galery = (HorizontalListView)rootView.findViewById(R.id.mGallery);
        galery.setVerticalFadingEdgeEnabled(false);
        galery.setHorizontalFadingEdgeEnabled(false);
        galery.setAdapter(adapter);
        galery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				if (getActivity()!=null){
	    			((citiesMain)getActivity()).scrollGallerySimpleTo(position);
	    		}
				return;
			}
		});
    }
    /**
     * position indexes forecastIndices, whose value is an index into forecastList. The loop stops
     * at the first cell with the same day, so the gallery starts at that day.
     */
    public void scrollToNumber(int position,List<forecastCell> forecastList,List<Integer> forecastIndices){
		forecastCell c = forecastList.get(forecastIndices.get(position));
		for (int i=0;i<forecastList.size();i++){
			forecastCell cell = forecastList.get(i);
			if (cell.day==c.day){
				// The offset assumes every cell is as wide as cell i, so the strip is that width
				// times the cell count.
				int wid = adapter.getWidthForPosition(i);
				int numToScroll = i*wid;
				int canvasSize = wid*forecastList.size();
				// The scroll is clamped so the strip does not run past its end: with wid 100, 10
				// cells, a 300 px gallery and i=8, 800 is larger than 700 and becomes 690.
				if (numToScroll>(canvasSize-galery.getWidth())){
					numToScroll = canvasSize-galery.getWidth()-10;
				}
				galery.scrollTo(numToScroll);
				// Scrolls at most once; if no cell has the same day, the gallery stays where it
				// is.
				return;
			}
		}
	}
}
