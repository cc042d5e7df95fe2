/*
 * Extends ListView to classify each scroll change as up, down or none, and reports the result to
 * an optional listener. It compares the first visible position and the top of child 0 against the
 * values saved on the previous call.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

	private final int NO_SCROLLING = 1;
	private final int SCROLLING_UP = 2;
	private final int SCROLLING_DOWN = 3;

	private OnDetectScrollListner mDetectScrollListner;

	private int mLastFirstVisiblePosition;
	private int mLastFirstChildTop;

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context) {
		super(context);
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Does nothing when there are no children, so the saved position and top keep their old
		// values until rows exist.
		if (getChildAt(0) != null) {
			int scrollingDir = NO_SCROLLING;	
			int firstChildTop = getChildAt(0).getTop();
			if (getFirstVisiblePosition() == mLastFirstVisiblePosition) {
				// With the same first row, the pixel top decides the direction. For example, a top
				// of -10 that becomes -30 gives last > current, so the result is SCROLLING_UP.
				if (mLastFirstChildTop < firstChildTop) {
					scrollingDir = SCROLLING_DOWN;
				} else if (mLastFirstChildTop > firstChildTop) {
					scrollingDir = SCROLLING_UP;
				}
			} else if (getFirstVisiblePosition() > mLastFirstVisiblePosition) {
				scrollingDir = SCROLLING_UP;
			} else {
				scrollingDir = SCROLLING_DOWN;
			}
			// Saved now so that the next call compares against this frame.
			mLastFirstVisiblePosition = getFirstVisiblePosition();
			mLastFirstChildTop = firstChildTop;

			switch (scrollingDir) {
			case SCROLLING_UP:
				if (mDetectScrollListner != null)
					mDetectScrollListner.onScrollUp();
				break;
			case SCROLLING_DOWN:
				if (mDetectScrollListner != null)
					mDetectScrollListner.onScrollDown();
				break;
			case NO_SCROLLING:
			// Reached when the first row and its top are both unchanged.
			default:
				if (mDetectScrollListner != null)
					mDetectScrollListner.onNoScroll();
				break;
			}
		}
	}

	public void setOnDetectScrollListner(OnDetectScrollListner onDetectScrollListner) {
		this.mDetectScrollListner = onDetectScrollListner;
	}

	public interface OnDetectScrollListner {
		public void onScrollUp();
		public void onScrollDown();
		public void onNoScroll();
	}

}
