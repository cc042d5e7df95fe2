/*
 * Lists the meetings held in the static AddNextToFragment.meetings and hands the tapped one to the
 * host activity's openNextto. The static field is read when the view is created, so it must be
 * filled before this fragment is shown. Each resume also reports a screen view to the analytics
 * tracker.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.ui.NextToAdapter;

import org.json.JSONObject;

public class NextToResults extends BaseNextToFragment implements CallBackInterface {

	private NextToAdapter adapter;
	private Meetings meetings;
	private View view;
	private ListView oos_list;

	@Override
	public void onResponse(JSONObject response, int method, int data,
			String data1) {
	}

	@Override
	public void onErrorResponse(VolleyError volleyError, int data) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tracker is static and may be null, in which case no hit is sent. The name recorded
		// is the class's simple name, not the screenName set in onCreateView.
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName(this.getClass()
					.getSimpleName());
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.next_to_result_fragment, null, false);
		screenName = "Add NextTo";
		meetings = AddNextToFragment.meetings;
		oos_list = (ListView) view.findViewById(R.id.oos_list);
		adapter = new NextToAdapter(myActivity, meetings);
		oos_list.setAdapter(adapter);
		oos_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast assumes NextToAdapter returns a MeetingItem for every position.
				MeetingItem myTOOS = (MeetingItem) adapter.getItem(position);
				myActivity.openNextto(myTOOS);
			}
		});
		return view;
	}
}
