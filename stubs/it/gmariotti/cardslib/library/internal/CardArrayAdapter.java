// Stand-in for cardslib's CardArrayAdapter (it.gmariotti.cardslib.library), which no registry
// serves. Written from this app's callers (HomeFragment, NotificationsFragment).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One card per row. Each row is built afresh, so no state of one card's views leaks into another.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub ignores convertView and builds every row anew, whereas cardslib's
        // CardArrayAdapter reuses convertView.
        return getItem(position).buildView();
    }
}
