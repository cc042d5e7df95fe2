// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, the modified build this app uses,
// with OnDetectScrollListner, OnSwipeLayoutListner and getSwipeMenuLayout()), which no registry
// serves. Written from this app's caller (MessagesFragment).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under a horizontal swipe to show the menu the SwipeMenuCreator
 * builds for them. Vertical scrolling is reported to an OnDetectScrollListner.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnDetectScrollListner {
        /** The list moved on towards its end. */
        void onScrollUp();

        /** The list moved back towards its start. */
        void onScrollDown();

        void onNoScroll();
    }

    public interface OnSwipeLayoutListner {
        void onSwipeMenuClosed();
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private OnDetectScrollListner mDetectScrollListner;
    private OnSwipeLayoutListner mSwipeLayoutListner;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mSwiping;
    private SwipeMenuLayout mTouchView;

    private int mLastFirstPosition;
    private int mLastFirstTop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    public void setOnDetectScrollListner(OnDetectScrollListner listener) {
        mDetectScrollListner = listener;
    }

    public void setOnSwipeLayoutListner(OnSwipeLayoutListner listener) {
        mSwipeLayoutListner = listener;
    }

    /** The row last touched, null before any touch. */
    public SwipeMenuLayout getSwipeMenuLayout() {
        return mTouchView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * The menu stays open after a click here, while the library's SwipeMenuListView slides the
     * touched row's menu closed after calling the listener.
     */
    void menuItemClicked(int position, SwipeMenu menu, int index) {
        if (mMenuItemClickListener != null) {
            mMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    void menuClosed() {
        if (mSwipeLayoutListner != null) {
            mSwipeLayoutListner.onSwipeMenuClosed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            if (mTouchView != null && mTouchView != row && mTouchView.isOpen()) {
                mTouchView.smoothCloseMenu();
            }
            mTouchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            mStartOffset = mTouchView == null ? 0 : mTouchView.getOffset();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipeStart(mTouchView.getPosition());
                }
                // The list's own press, click and scroll handling stops here.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSwiping) {
                mTouchView.setOffset(mStartOffset - dx);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwiping) {
                mSwiping = false;
                mTouchView.settle();
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipeEnd(mTouchView.getPosition());
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        int top = first.getTop();
        boolean up = position > mLastFirstPosition || (position == mLastFirstPosition && top < mLastFirstTop);
        boolean down = position < mLastFirstPosition || (position == mLastFirstPosition && top > mLastFirstTop);
        mLastFirstPosition = position;
        mLastFirstTop = top;
        if (mDetectScrollListner == null) {
            return;
        }
        if (up) {
            mDetectScrollListner.onScrollUp();
        } else if (down) {
            mDetectScrollListner.onScrollDown();
        } else {
            mDetectScrollListner.onNoScroll();
        }
    }

    /** Wraps each of the adapter's views in a SwipeMenuLayout with a freshly created menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Unlike the library's adapter, which reuses a recycled SwipeMenuLayout, closes its menu
         * and only rebinds the content, this builds a new layout and calls the creator for every
         * view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View old = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).detachContent() : null;
            View content = mAdapter.getView(position, old, parent);
            SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            return new SwipeMenuLayout(SwipeMenuListView.this, content, menu, position);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
