/*
 * Adapts a list of searchData places to rows of the row_preference layout and reuses recycled rows
 * through a ViewHolder kept in the view tag. Each row shows the place title, a marker image for
 * entries whose mId is -1, and alternating shading.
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

public class preference_row_adapter extends ArrayAdapter<searchData> {
	private final Activity context;
	private final List<searchData> list;

	static class ViewHolder{
		protected TextView wetText;
		protected TextView titleText;
		protected ImageView nail;
		public int  currentIndex;
	}
	public preference_row_adapter(Activity context, List<searchData> list) {
		super(context, R.layout.row_preference, list);
		this.context = context;
		this.list = list;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// A new row is inflated only when nothing is recycled; its holder is created once and read
		// back from the tag on later binds.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.row_preference, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) view.findViewById(R.id.search_list_item);
			viewHolder.nail = (ImageView) view.findViewById(R.id.localMe);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		searchData d = list.get(position);
		holder.currentIndex = position;
		
		// The image shows only for mId -1 entries, such as the coordinate places the location
		// handler builds.
		if(d.mId != -1){
			holder.nail.setVisibility(View.GONE);
		}else{
			holder.nail.setVisibility(View.VISIBLE);
		}
		// An mId -1 entry shows the city alone; any other entry appends additionalPlace when it is
		// non-empty, otherwise country when that is non-empty.
		if(d.additionalPlace.length()>0 && d.mId != -1){
			holder.titleText.setText(d.city+", "+d.additionalPlace);
		}else{
			if(d.country.length()>0 && d.mId != -1){
				holder.titleText.setText(d.city+", "+d.country);
			}else{
				holder.titleText.setText(d.city);
			}
		}
		// Even positions get white at alpha 55 and odd ones are transparent, so rows alternate.
		if(position % 2 ==0){
			view.setBackgroundColor (Color.argb(55,255, 255, 255));
		}else{
			view.setBackgroundColor (Color.TRANSPARENT);
		}
		view.setDrawingCacheBackgroundColor (Color.TRANSPARENT);
		
		// When a TouchListViewDropper instance exists, its grabber is set to R.id.icon on every
		// row bind.
		TouchListViewDropper listView = TouchListViewDropper.getInstance();
		 if (listView != null)
		 {
		 listView.setGrabber(R.id.icon);
		 }
		 
		return view;
	}
	
}
