/*
 * Keeps one child per adapter item, rebuilt only when the data changes and laid out side by side
 * from x = 0 at the view's full height. The DataSetObserver marks the data as changed and requests
 * layout, and onLayout then recreates every child from the adapter with no view reuse. All touches
 * are taken from the children and given to a GestureDetector. The detector scrolls by the drag
 * distance and maps a tap to the child under it.
 */
package com.weather.evdetro;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lays out all of its adapter's views in one row, left to right. Dragging scrolls
 * it sideways, and a tap on an item calls the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter = null;
	/**
	 * Starts as true so the first layout builds the children.
	 */
	private boolean dataChanged = true;
	private final GestureDetector gestures;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is what makes the detector keep reporting the rest of
				// the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which moves the content left
				// by raising the scroll offset.
				scrollTo(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll offset turns the tap into content coordinates. Children are
				// added in adapter order, so child index i is also the adapter position.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Forces a rebuild even when the same adapter, or null, is set again. With null, the next
		// layout leaves no children.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Scrolls to the offset x, kept between the first item and the end of the last one.
	 */
	public void scrollTo(int x) {
		int end = (getChildCount() > 0) ? getChildAt(getChildCount() - 1).getRight() : 0;
		// This overload is different from View.scrollTo(int, int) and clamps before calling it.
		// With content ending at 900 and a width of 400, x = 650 becomes 500. With content
		// narrower than the view, the max with 0 gives 0.
		scrollTo(Math.max(0, Math.min(x, end - getWidth())), 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// No convertView is passed, so the adapter builds a new view each time.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child takes as much width as it wants, and its height is forced to the row's
			// height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event is intercepted, so children never receive touches themselves.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestures.onTouchEvent(ev);
	}
}
