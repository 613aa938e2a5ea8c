/*
 * Turns a press on a row's grabber into a drag that ends in a single callback.
 * onInterceptTouchEvent recognises the press and records that row in dragFrom. onTouchEvent then
 * consumes the rest of the gesture and, on release, reports the row under the finger. Rows do not
 * move during the drag. The last constructed list is kept in a static field.
 */
package com.weather.evdetro;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged by their grabber view. A press on a row's grabber starts the
 * drag; releasing over another row calls the DropListener with both positions.
 */
public class TouchListViewDropper extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	private static TouchListViewDropper instance = null;
	private DropListener dropListener = null;
	private int grabberId = -1;
	private int dragFrom = INVALID_POSITION;

	public TouchListViewDropper(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	public static TouchListViewDropper getInstance() {
		return instance;
	}

	public void setGrabber(int id) {
		grabberId = id;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Adapter positions are turned into an index among the visible children.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(grabberId);
				if (grabber != null) {
					Rect r = new Rect();
					grabber.getDrawingRect(r);
					// The grabber's own rectangle is moved into this list's coordinates so it can
					// be compared with the touch point.
					offsetDescendantRectToMyCoords(grabber, r);
					if (r.contains(x, y)) {
						dragFrom = position;
						// Returning true takes the rest of the gesture away from the row.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragFrom;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// dragFrom is cleared first, so the next gesture starts clean. A cancel, or a release
			// on the same row or off every row, gives no callback. A press on row 2's grabber
			// released over row 0 calls drop(2, 0).
			dragFrom = INVALID_POSITION;
			if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
				dropListener.drop(from, to);
			}
		}
		return true;
	}
}
