// Stand-in for SwipeMenuCreator of SwipeMenuListView (com.baoyz.swipemenulistview), which no
// registry serves.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; called each time a row is shown.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
