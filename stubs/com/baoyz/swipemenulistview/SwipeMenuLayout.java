// Stand-in for SwipeMenuLayout of SwipeMenuListView (com.baoyz.swipemenulistview, the modified
// build this app uses), which no registry serves. Written from this app's caller
// (MessagesFragment: closeMenu, smoothOpenMenu).
package com.baoyz.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's view, and its menu hidden past the right edge.
 * The offset (0 closed, menu width open) slides the content left and the menu in.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final SwipeMenuListView mList;
    private final View mContent;
    private final LinearLayout mMenuView;
    private final int mPosition;
    private int mMenuWidth;
    private float mOffset;
    private ValueAnimator mAnimator;

    /**
     * Unlike the library's public constructor, which takes a prepared SwipeMenuView and open and
     * close interpolators, this one builds the buttons itself from the menu's items.
     */
    @SuppressWarnings("deprecation")
    SwipeMenuLayout(SwipeMenuListView list, View content, final SwipeMenu menu, final int position) {
        super(list.getContext());
        mList = list;
        mContent = content;
        mPosition = position;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                params == null ? LayoutParams.WRAP_CONTENT : params.height));

        mMenuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundDrawable(item.background);
            if (item.icon != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.icon);
                button.addView(icon);
            }
            if (item.title != null) {
                TextView title = new TextView(getContext());
                title.setText(item.title);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                title.setTextColor(item.titleColor);
                button.addView(title);
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mList.menuItemClicked(position, menu, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            mMenuWidth += item.width;
        }
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        setOffset(0);
    }

    /** Hides the menu at once. */
    public void closeMenu() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        boolean wasOpen = isOpen();
        setOffset(0);
        if (wasOpen) {
            mList.menuClosed();
        }
    }

    /** Slides the menu fully in. */
    public void smoothOpenMenu() {
        animateTo(mMenuWidth);
    }

    void smoothCloseMenu() {
        animateTo(0);
    }

    /** After a swipe: open when more than half the menu shows, else close. */
    void settle() {
        // A fast fling counts for nothing here, while the library's SwipeMenuLayout also opens or
        // closes on a fling, whatever the distance dragged.
        animateTo(mOffset > mMenuWidth / 2f ? mMenuWidth : 0);
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    float getOffset() {
        return mOffset;
    }

    int getPosition() {
        return mPosition;
    }

    /** Takes the adapter's view out, for the adapter to reuse. */
    View detachContent() {
        removeView(mContent);
        return mContent;
    }

    void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(mMenuWidth, offset));
        mContent.setTranslationX(-mOffset);
        mMenuView.setTranslationX(mMenuWidth - mOffset);
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final boolean closing = target == 0 && isOpen();
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (closing && !isOpen()) {
                    mList.menuClosed();
                }
            }
        });
        mAnimator.start();
    }
}
