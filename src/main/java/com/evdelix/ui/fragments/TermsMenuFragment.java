/*
 * Lists the three legal documents as tappable rows and hands the chosen one to the activity. Each
 * row's click listener passes the matching TermsFragment constant to myActivity.openTermsText. The
 * screen keeps no state beyond its views and makes no requests, so both callback methods are
 * empty.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import org.json.JSONObject;

public class TermsMenuFragment extends BaseNextToFragment implements CallBackInterface {

	private View view;
	
	private RelativeLayout terms_conditions_but;
	private RelativeLayout terms_privacy_but;
	private RelativeLayout terms_report_but;
	
	@Override
	public void onResume() {
		super.onResume();
		if(NextToApplication.tracker != null){
			// Set screen name.
			NextToApplication.tracker.setScreenName("TERMSMENU");
			// Send a screen view.
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	     //inflate view
	     view = inflater.inflate(R.layout.terms_menu_fragment, null, false);
	     
	     //set Screen Name
	     screenName = this.getString(R.string.terms_screen_name);
	     myActivity.getMyActionBar().setTitle(screenName);
	     myActivity.getMyActionBar().hideActionBut();
	     
	     terms_conditions_but = (RelativeLayout) view.findViewById(R.id.terms_conditions_but);
	     terms_privacy_but = (RelativeLayout) view.findViewById(R.id.terms_privacy_but);
	     terms_report_but = (RelativeLayout) view.findViewById(R.id.terms_report_but);
	     
	     //manage terms conditions
	     terms_conditions_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These three strings are the exact values that TermsFragment's onCreateView
				// checks for when picking a title and text.
				myActivity.openTermsText(TermsFragment.TERMS_AND_CONDITIONS);
			}
		});
	     //manage terms privacy
	     terms_privacy_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.openTermsText(TermsFragment.PRIVACY_POLICY);
			}
		});
	     //manage terms report
	     terms_report_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.openTermsText(TermsFragment.REPORTING_POLICY);
			}
		});
	     
	     return view;
	}
	

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		
	}
	
	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		
	}
}
