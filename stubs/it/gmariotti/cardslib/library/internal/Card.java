// Stand-in for cardslib's Card (it.gmariotti.cardslib.library), which no registry serves.
// Written from this app's cards (NewsFeedCard, NotificationCard).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A card built on an inner layout. Subclasses fill the inflated layout in setupInnerViewElements.
 */
public class Card {
    protected Context mContext;
    protected int mInnerLayout;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /** parent holds the inflated inner layout, whose root is view. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /** A new row: the inner layout inflated into a frame and set up. */
    View buildView() {
        // Holds only the inner layout in a bare frame, without the header, shadow or CardView that
        // cardslib builds.
        FrameLayout frame = new FrameLayout(mContext);
        View inner = LayoutInflater.from(mContext).inflate(mInnerLayout, frame, false);
        frame.addView(inner);
        setupInnerViewElements(frame, inner);
        return frame;
    }
}
