/*
 * Lists place suggestions for an autocomplete field, turning each PlaceItem into a row with a
 * title and a description line. The list is held by reference: the constructor and updateAdapter
 * only swap that reference, and updateAdapter also calls notifyDataSetChanged so the attached view
 * redraws. getView reuses a recycled row when one is given and fills it from the item at that
 * position.
 */
package com.evdelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.PlaceItem;
import com.evdelix.ui.activities.MainActivity;

import java.util.ArrayList;

public class AutoCompletePlaceAdapter2 extends BaseAdapter {
	final String TAG = "AutoCompletePlaceAdapter";
	Context mContext;

	ArrayList<PlaceItem> data = null;

	public AutoCompletePlaceAdapter2(Context context,
			ArrayList<PlaceItem> data2) {
		mContext = context;
		data = data2;
	}

	/**
	 * The context must be a MainActivity, because its inflater is taken through a cast. Any
	 * failure while building the row is caught and printed, so the method still returns
	 * convertView, which stays null if inflation failed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			
			if (convertView == null) {
				LayoutInflater inflater = ((MainActivity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(R.layout.ac_place_item, parent,
						false);
			}
			
			final PlaceItem objectItem = data.get(position);

			TextView titleViewItem = (TextView) convertView.findViewById(R.id.title);
			TextView descViewItem = (TextView) convertView.findViewById(R.id.description);

			// A non-empty code is put before the name, so code "X1" and name "Port" show as "(X1)
			// Port".
			if (objectItem.code != null && !objectItem.code.equals("")) {
				titleViewItem.setText("(" + objectItem.code + ") " + objectItem.name);
			} else {
				titleViewItem.setText(objectItem.name);
			}
			
			descViewItem.setText(objectItem.description);
			
			if (objectItem.parents != null) {
				// the parent names replace the description
				String parentStr = "";
				// Each parent name is followed by ", ", so parents A and B give "A, B, ".
				for (int j = 0; j < objectItem.parents.size(); j++) {
					parentStr +=  objectItem.parents.get(j).name+", ";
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
	
	public void updateAdapter(ArrayList<PlaceItem> array) {
		data = array;
	
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows before data arrives.
		return  (data != null ? data.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
