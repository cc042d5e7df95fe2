// Stand-in for HeaderListView (com.applidium.headerlistview), which no registry serves.
// Written from this app's callers (RightMenu, ProfileFragment, UiUtils).
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A frame around one ListView that shows a SectionAdapter's headers and rows.
 */
public class HeaderListView extends FrameLayout {
    private final ListView mListView;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        // Unlike the library's HeaderListView, no sticky section header floats above this list.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListView getListView() {
        return mListView;
    }
}
