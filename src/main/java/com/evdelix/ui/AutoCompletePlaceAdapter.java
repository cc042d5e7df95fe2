package com.evdelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.PlaceItem;
import com.evdelix.ui.activities.MainActivity;

import java.util.ArrayList;

/**
 * List adapter for place suggestions: a title row, with a description replaced by the parent place
 * names when present.
 */
public class AutoCompletePlaceAdapter extends ArrayAdapter<PlaceItem> {

    Context mContext;
    int layoutResourceId;
    ArrayList<PlaceItem> data = null;
    final String TAG = "AutoCompletePlaceAdapter";

    public AutoCompletePlaceAdapter(Context mContext, int layoutResourceId,
                                    ArrayList<PlaceItem> data) {

        // The context must be a MainActivity, because getView casts it to inflate rows.
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    /*
     * we are overriding the getView method here - this is what defines how
     * each list item will look.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any failure while binding is printed and the row is returned as it stands.
        try {

            /*
             * convertView is non-null when the ListView hands back a row for reuse;
             * only a missing row gets a newly inflated layout.
             */
            if (convertView == null) {

                // inflate the layout
                LayoutInflater inflater = ((MainActivity) mContext).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

            }

            // object item based on the position
            PlaceItem objectItem = data.get(position);

            // get the TextViews and set the item name and description
            TextView titleViewItem = (TextView) convertView.findViewById(R.id.title);
            TextView descViewItem = (TextView) convertView.findViewById(R.id.description);

            titleViewItem.setText(objectItem.name);
            descViewItem.setText(objectItem.description);

            // Parent names replace the description, each followed by ", ": "Paris" and "France"
            // give "Paris, France, ". An empty parent list blanks the description.
            if (objectItem.parents != null) {
                String parentStr = "";
                for (int j = 0; j < objectItem.parents.size(); j++) {
                    parentStr += objectItem.parents.get(j).name + ", ";
                }
                descViewItem.setText(parentStr);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Replaces the list getView reads from, then asks the list view to redraw.
     */
    public void updateAdapter(ArrayList<PlaceItem> items) {
        this.data = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PlaceItem getItem(int position) {
        return data.get(position);
    }
}
