// Stand-in for SwipeMenuItem of SwipeMenuListView (com.baoyz.swipemenulistview), which no
// registry serves. Written from this app's caller (MessagesFragment).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: icon above title, on a background, of a fixed width in pixels.
 */
public class SwipeMenuItem {
    /**
     * The library's getters and its other setIcon, setBackground and setTitle overloads are
     * absent, so fields are read directly.
     */
    private final Context mContext;
    Drawable icon;
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void setIcon(int resId) {
        icon = mContext.getResources().getDrawable(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
