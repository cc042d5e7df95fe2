// Stand-in for cardslib's CardListView (it.gmariotti.cardslib.library), which no registry serves.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that shows a CardArrayAdapter; a plain ListView.
 */
public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
    }

    /**
     * cardslib also reads a card layout from attrs, but this stub does not.
     */
    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
