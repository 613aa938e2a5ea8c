/*
 * Binds a list of rssField items to rows that show each item's title. Rows are reused through
 * convertView with a ViewHolder stored as the view's tag, and even and odd rows get different
 * backgrounds.
 */
package com.evdetro.markersoft;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class rssListAdapter extends ArrayAdapter<rssField> {
	
	private final Activity context;
	/**
	 * getView reads each row's item from this list by position.
	 */
	private final List<rssField> list;
	
	public rssListAdapter( Activity context,List<rssField> vals) {
		super(context,R.layout.rss_list_item,vals);
		
		this.context = context;
		this.list = vals;
	}
	
	 static class ViewHolder {
		 protected TextView titleText;
		 protected TextView wetText;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View view = null;
		 if (convertView == null) {
			 LayoutInflater inflater = context.getLayoutInflater();
			 view = inflater.inflate(R.layout.rss_list_item, null);
			 final ViewHolder viewHolder = new ViewHolder();
			 viewHolder.titleText = (TextView) view.findViewById(R.id.rssTitle);
			 view.setTag(viewHolder);
		 } else {
			 view = convertView;
		 }
		 // The tag is set only when a row is inflated here, so recycled views must come from this
		 // adapter.
		 ViewHolder holder = (ViewHolder) view.getTag();
		 rssField item = list.get(position);
		 holder.titleText.setText(item.title);
		 // Even rows get a faint white tint (alpha 50) and odd rows are transparent. Both colours
		 // are set on every bind because a recycled view keeps its old background.
		 if ((position)%2==0){
			 view.setBackgroundColor(Color.argb(50, 255, 255, 255));
		 }else{
			 view.setBackgroundColor(Color.TRANSPARENT);
		 }
		 view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		 return view;
	}
}
