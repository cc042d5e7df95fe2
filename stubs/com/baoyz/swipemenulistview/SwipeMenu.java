// Stand-in for SwipeMenu of SwipeMenuListView (com.baoyz.swipemenulistview, the modified build
// this app uses), which no registry serves. Written from this app's caller (MessagesFragment).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they were added (the index given to clicks).
 */
public class SwipeMenu {
    /**
     * Unlike the library's SwipeMenu, this one keeps no context or view type.
     */
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
