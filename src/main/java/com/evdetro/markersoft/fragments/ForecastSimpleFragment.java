/*
 * Shows the current conditions from the first forecast cell (weather icon, average temperature,
 * rotated time-of-day background) above a compact horizontal gallery. The gallery data arrives
 * through setUpAdapterSimple as the forecast list plus a list of indices into it. The gallery is
 * wired in onCreateView or onResume once both a view and an adapter exist. onResume redraws the
 * display from the activity's forecastList when that list is non-empty. Gallery taps go to the
 * activity's scrollGalleryTo. scrollToNumber maps a forecast position to the first gallery entry
 * of the same day.
 */
package com.evdetro.markersoft.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetro.markersoft.R;
import com.evdetro.markersoft.citiesMain;
import com.weather.evdetro.HorizontalListView;
import com.weather.evdetro.forecastCell;
import com.weather.evdetro.weatherImageManager;
import com.weather.evdetro.weatherListAdapterSimple;

import java.util.List;

public class ForecastSimpleFragment extends Fragment {
    private View rootView;
    private ImageView currentWeatherBackImage;
    /**
     * These views are looked up in onCreateView, so updateForecastUI must not run before it.
     */
    private ImageView currentWeatherImage;
    private TextView temperatureText;
    private HorizontalListView galerySimple;
    private weatherListAdapterSimple adapterSimple;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i("test", "ForecastSimpleFragment onCreateView");
        rootView = inflater.inflate(R.layout.cities_simple, null);
        currentWeatherBackImage = (ImageView)rootView.findViewById(R.id.currentWeatherBackImage);
        currentWeatherImage = (ImageView)rootView.findViewById(R.id.currentWeatherImage);
        temperatureText = (TextView)rootView.findViewById(R.id.currentTemperature);
        if (adapterSimple!=null){
        	setUpGallerySimple();
        }
        return rootView;
    }
    @Override
	public void onResume(){
    	super.onResume();
    	if (galerySimple==null && adapterSimple!=null){
    		setUpGallerySimple();
    	}
    	if (getActivity()!=null){
    		List<forecastCell> forecastList = ((citiesMain)getActivity()).forecastList;
    		// updateForecastUI reads element 0, so an empty or null list is skipped here.
    		if (forecastList!=null && forecastList.size()>0){
    			updateForecastUI(forecastList);
    		}
    	}
    }
    
    public void updateForecastUI(List<forecastCell> forecastList) { 
		weatherImageManager imageManager = weatherImageManager.getSharedInstance();
		forecastCell fc = forecastList.get(0);
		currentWeatherImage.setImageResource(imageManager.imageForParams(fc.tod, fc.cloudiness, fc.precipitation));
		// Integer division truncates toward zero: a max of 3 and a min of -2 give 0, and -3 and -6
		// give -4.
		int temp = (fc.tempMax+fc.tempMin)/2;
		// Positive values get an explicit "+", negative ones already carry "-", and zero is shown
		// bare; each ends with a degree sign.
		if (temp>0){
			temperatureText.setText("+"+temp+"\u00b0");
		}else if(temp<0){
			temperatureText.setText(temp+"\u00b0");
		}else{
			temperatureText.setText(temp+"\u00b0");
		}
		temperatureText.setShadowLayer(2, 2, 2, Color.GRAY);
		int col;
		// The text is white at zero, light blue below zero and a warm yellow above zero.
		if (temp==0){
			col = Color.WHITE;
		}else if (temp<0){
			col = Color.rgb(172, 223, 254);
		}else{
			col = Color.rgb(241, 199, 78);
		}
		temperatureText.setTextColor(col);
		Resources resources = getResources();
		int[] forecastImages = {
				 R.drawable.noch,
				 R.drawable.utro,
				 R.drawable.den,
				 R.drawable.vecher
		};
		// The drawable is picked by fc.tod, so tod must be 0 to 3 or the array access throws.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(resources,forecastImages[fc.tod]);
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		Matrix matrix = new Matrix();
		// A scale of 1 changes nothing. The -90 degree rotation swaps the bitmap's width and
		// height, and filtering is on for the transform.
		matrix.postScale(1, 1);
		matrix.postRotate(-90);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,height, matrix, true);
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		currentWeatherBackImage.setImageDrawable(bmd);
		currentWeatherImage.setVisibility(View.VISIBLE);
		temperatureText.setVisibility(View.VISIBLE);
		// The gallery is rewound only once it has been wired.
		if (galerySimple!=null){
			galerySimple.scrollTo(0);
			adapterSimple.notifyDataSetChanged();
			galerySimple.scrollTo(0);
		}
	}
    /**
     * A new adapter reaches the gallery only when setUpGallerySimple runs again.
     */
    public void setUpAdapterSimple(Activity activity,List<forecastCell> forecastList,List<Integer> lastIndices){
    	adapterSimple = new weatherListAdapterSimple(activity, forecastList, lastIndices);
    }
    private void setUpGallerySimple(){
    	galerySimple = (HorizontalListView)rootView.findViewById(R.id.mGallerySimple);
    	// If the layout has no such gallery, galerySimple stays null and the gallery steps
    	// elsewhere are skipped.
    	if (galerySimple!=null){
    		galerySimple.setVerticalFadingEdgeEnabled(false);
    		galerySimple.setHorizontalFadingEdgeEnabled(false);
    		galerySimple.setAdapter(adapterSimple);
    		galerySimple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
    				if (getActivity()!=null){
    	    			((citiesMain)getActivity()).scrollGalleryTo(position);
    	    		}
    				return;
    			}
    		});
    	}
    }
    /**
     * Here position indexes forecastList directly, while the loop walks the gallery entries
     * through forecastIndices.
     */
    public void scrollToNumber(int position,List<forecastCell> forecastList,List<Integer> forecastIndices){
    	if (galerySimple!=null){
    		forecastCell c = forecastList.get(position);
    		// the simple gallery shows only the cells listed in forecastIndices
    		for (int i=0;i<forecastIndices.size();i++){
    			forecastCell cell = forecastList.get(forecastIndices.get(i));
    			if (cell.day==c.day){
    				int wid = adapterSimple.getWidthForPosition(i);
    				int numToScroll = i*wid;
    				int canvasSize = wid*forecastIndices.size();
    				// The scroll is clamped the same way as in the detailed view: with wid 80, 5
    				// entries, a 240 px gallery and i=3, 240 is larger than 160 and becomes 150.
    				if (numToScroll>(canvasSize-galerySimple.getWidth())){
    					numToScroll = canvasSize-galerySimple.getWidth()-10;
    				}
    				galerySimple.scrollTo(numToScroll);
    				return;
    			}
    		}
    	}
	}
}
