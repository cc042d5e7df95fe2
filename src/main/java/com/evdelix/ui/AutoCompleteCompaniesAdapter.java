/*
 * Shows company search results in an autocomplete dropdown. The caller fills the list it passed
 * in, and the adapter shows that list as it is. The filter hands back the same list for any typed
 * text, so filtering never narrows the rows.
 */
package com.evdelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.CompanyItem;

import java.util.ArrayList;

/**
 * List adapter for company suggestions: the name as title and the description below. The list is
 * the backend's search answer, so its filter keeps every row, and a picked row reads as its name.
 */
public class AutoCompleteCompaniesAdapter extends ArrayAdapter<CompanyItem> implements Filterable {

    Context mContext;
    int layoutResourceId;
    /**
     * This is the same list the ArrayAdapter counts, so positions index it directly.
     */
    ArrayList<CompanyItem> data = null;

    public AutoCompleteCompaniesAdapter(Context mContext, int layoutResourceId,
                                        ArrayList<CompanyItem> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when the list view offers one; the layout must hold R.id.title and
            // R.id.description.
            convertView = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
        }

        CompanyItem objectItem = data.get(position);

        TextView titleViewItem = (TextView) convertView.findViewById(R.id.title);
        TextView descViewItem = (TextView) convertView.findViewById(R.id.description);

        titleViewItem.setText(objectItem.name);
        descViewItem.setText(objectItem.description);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on the filter's worker thread and returns the shared list itself; with no
                // list the count is 0.
                results.values = data;
                results.count = data == null ? 0 : data.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws; the rows are already in data.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CompanyItem) resultValue).name;
            }
        };
    }
}
