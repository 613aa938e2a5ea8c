/*
 * Adapts searchData places to rows of the search_list_item_preferences layout and shows only the
 * city, plus a marker image for entries whose mId is -1. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.weather.evdetro;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetro.markersoft.R;

import java.util.List;

public class preferencesScrollerAdapter extends ArrayAdapter<searchData> {
	private final Activity context;
	private final List<searchData> list;

	public int mWidth = 0;
	/**
	 * Points at this adapter once the constructor has run.
	 */
	public preferencesScrollerAdapter me = null;
	static class ViewHolder{
		protected TextView titleText;
		protected ImageView nail;
	}
	public void SetItemWidth (int width){
		this.mWidth = width;
	}
	public preferencesScrollerAdapter(Activity context, List<searchData> list) {
		super(context, R.layout.search_list_item_preferences, list);
		this.context = context;
		this.list = list;
		me = this;
	}

	/**
	 * Returns the ArrayAdapter item count unchanged.
	 */
	@Override
	public int getCount(){
		return super.getCount();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// The row is inflated and its holder built only when no recycled row is passed in;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.search_list_item_preferences, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) view.findViewById(R.id.mListCityTitle);
			viewHolder.nail = (ImageView) view.findViewById(R.id.localMe);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		searchData d = list.get(position);
		
		// Unlike the other place adapters, this title is the city alone, with no country or
		// additional place.
		holder.titleText.setText(d.city);
		// Any id other than -1 hides the marker, so stored places show no image.
		if(d.mId != -1){
			
			holder.nail.setVisibility(View.GONE);
		}else{
			
			holder.nail.setVisibility(View.VISIBLE);
		}
		view.setDrawingCacheBackgroundColor (Color.TRANSPARENT);
		
		return view;
	}
}
