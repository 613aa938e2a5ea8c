/*
 * Shows searchData results as rows of the search_list_item layout titled "city, detail", with
 * alternating shading, and reuses rows through a ViewHolder kept in the view tag.
 */
package com.weather.evdetro;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetro.markersoft.R;

import java.util.List;

public class searchDataListAdapter extends ArrayAdapter<searchData>{
	private final Activity context;
	private final List<searchData> list;

	static class ViewHolder{
		protected TextView wetText;
		protected TextView titleText;
	}
	public searchDataListAdapter(Activity context, List<searchData> list) {
		super(context, R.layout.search_list_item, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.search_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) view.findViewById(R.id.mListTitle);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		searchData d = list.get(position);
		// A non-empty additionalPlace takes precedence; otherwise country is used, so an empty
		// country still yields "city, " with a trailing separator.
		if(d.additionalPlace.length()>0){
			holder.titleText.setText(d.city+", "+d.additionalPlace);
		}else{
			holder.titleText.setText(d.city+", "+d.country);
		}
		// Even rows get white at alpha 55 and odd rows are transparent.
		if(position % 2 ==0){
			view.setBackgroundColor (Color.argb(55,255, 255, 255));
		}else{
			view.setBackgroundColor (Color.TRANSPARENT);
		}
		view.setDrawingCacheBackgroundColor (Color.TRANSPARENT);
		return view;
	}
}
