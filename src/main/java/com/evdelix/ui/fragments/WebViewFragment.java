/*
 * Shows a web page inside the app under a title, both read from static fields that a caller fills
 * before the view is created. The view loads the page with JavaScript enabled. onResume reports a
 * screen view to analytics when a tracker exists, and the network callbacks are empty.
 */
package com.evdelix.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import org.json.JSONObject;

public class WebViewFragment extends BaseNextToFragment implements CallBackInterface {
	/**
	 * These fields are static, so every instance shares the last values set. They are read only in
	 * onCreateView, so changing them later leaves a page already shown unchanged.
	 */
	public static String screenTitle;
	public static String screenUrl;
    private View view;
 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.webview_fragment, null, false);
		myActivity.getMyActionBar().setTitle(screenTitle);
		
		WebView wv = (WebView)view.findViewById(R.id.webPage);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser app. The chrome client lets JavaScript dialogs and page progress be
		// handled.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(screenUrl);
        return view;
    }
	
	@Override
	public void onErrorResponse(VolleyError error, int returnCode) {
	}

	@Override
	public void onResponse(JSONObject response, int urlConnectionType,
			int responseStatus, String responseErrors) {
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (NextToApplication.tracker != null){
			NextToApplication.tracker.setScreenName("CHECKIN");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
}
