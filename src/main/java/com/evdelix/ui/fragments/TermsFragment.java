/*
 * Shows one of three legal texts, chosen by the static currentTerms before the view is built.
 * onCreateView maps that constant to a title string and an HTML string resource, renders the HTML
 * with Html.fromHtml into a single TextView and puts the title in the action bar. Both callback
 * methods are empty, so the screen makes no requests.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import org.json.JSONObject;

public class TermsFragment extends BaseNextToFragment implements CallBackInterface {

	private View view;
	private TextView terms_text;
	
	public static final String TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS";
	public static final String PRIVACY_POLICY = "PRIVACY_POLICY";
	public static final String REPORTING_POLICY = "REPORTING_POLICY";
	
	/**
	 * Static so the caller can set it before this fragment creates its view; a value that matches
	 * none of the three constants leaves terms_text untouched and screenName at its previous
	 * value.
	 */
	public static String currentTerms = TERMS_AND_CONDITIONS; 
	
	@Override
	public void onResume() {
		super.onResume();
		if(NextToApplication.tracker != null){
			// Set screen name.
			NextToApplication.tracker.setScreenName("TERMS");
			// Send a screen view.
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	     //inflate view
	     view = inflater.inflate(R.layout.terms_fragment, null, false);
	     
	     terms_text = (TextView) view.findViewById(R.id.terms_text);
	     
	     //set the screen name for the current terms
	     if(currentTerms.equals(TERMS_AND_CONDITIONS)){
	    	 screenName = this.getString(R.string.terms_conditions_but_text);
	    	 terms_text.setText(Html.fromHtml(getString(R.string.terms_conditions_a)));
	     } else if (currentTerms.equals(PRIVACY_POLICY)){
	    	 screenName = this.getString(R.string.terms_privacy_but_text);
	    	 terms_text.setText(Html.fromHtml(getString(R.string.terms_privacy_a)));
	     } else if (currentTerms.equals(REPORTING_POLICY)){
	    	 screenName = this.getString(R.string.terms_report_but_text);
	    	 terms_text.setText(Html.fromHtml(getString(R.string.terms_report_a)));
	     }
	     
		 myActivity.getMyActionBar().setTitle(screenName);
		 myActivity.getMyActionBar().showActionBut("");
	     
	     return view;
	}
	

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		
	}
	
	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		
	}
}
