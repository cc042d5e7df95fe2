/*
 * Fragment that shows a fixed about layout and puts its screen name in the activity's action bar.
 * On each resume it sends an ABOUT screen-view hit to the analytics tracker when one exists. The
 * network callbacks required by CallBackInterface do nothing here.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import org.json.JSONObject;

public class About extends BaseNextToFragment implements CallBackInterface{
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own layout params are not applied.
		view = inflater.inflate(R.layout.about_fragment, null, false);
		
		screenName = getString(R.string.about_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		
		return view;
	}
	
	@Override
	public void onResponse(JSONObject response, int method,int statusCode,String data) {

	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {

	}
	@Override
	public void onResume() {
		super.onResume();
		// The tracker is static and may be null, in which case no hit is sent.
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("ABOUT");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
