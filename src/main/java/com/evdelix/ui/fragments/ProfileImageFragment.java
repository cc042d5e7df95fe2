/*
 * Lets the user crop the static image to a square and hands the result to the profile screen.
 * onCreateView loads the image into the cropper, shows a save button in the action bar after 100
 * ms and wires its click; API errors only reset progress and show an alert.
 */
package com.evdelix.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.edmodo.cropper.CropImageView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.utils.AlertUtils;

import org.json.JSONObject;

public class ProfileImageFragment extends BaseNextToFragment  implements CallBackInterface {

	/**
	 * Must be assigned before this fragment creates its view, since onCreateView passes it
	 * straight to the cropper.
	 */
	public static Bitmap image;
	private CropImageView CropImageView;

	private View view;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 	{
		

		view = inflater.inflate(R.layout.profile_large_image, null, false);
		
		CropImageView = (CropImageView) view.findViewById(R.id.CropImageView);

		screenName = getString(R.string.profile_image_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		CropImageView.setImageBitmap(image);
		
		// A 10:10 ratio keeps the crop window square.
		CropImageView.setAspectRatio(10, 10);
		
		
		myActivity.getMyActionBar().postDelayed(new Runnable() {public void run() {
			myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.action_bar_action_save), R.drawable.action_save_but);
		}},100); 

		// The listener is attached at once, while the button itself is shown by the delayed task
		// above.
		myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().showProgress();
				// Looks up the fragment tagged ProfileFragment, casts it, hands it the cropped
				// bitmap, then calls clearSpecificFragment with this fragment's tag.
				BaseNextToFragment f = (BaseNextToFragment) myActivity.getSupportFragmentManager().findFragmentByTag("ProfileFragment");
				((ProfileFragment)f).handleImage(CropImageView.getCroppedImage());
				myActivity.clearSpecificFragment("ProfileImageFragment");
			}
		});
		
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see com.evdelix.CallBackInterface#onResponse(org.json.JSONObject, int, int, java.lang.String)
	 */
	@Override
	public void onResponse(JSONObject response, int method, int data,
			String data1) {
	}
	
	/* (non-Javadoc)
	 * @see com.evdelix.CallBackInterface#onErrorResponse(com.android.volley.VolleyError, int)
	 */
	@Override
	public void onErrorResponse(VolleyError error,int method) {
		// On failure, progress is hidden on the UI thread and an internet error alert is shown.
		myActivity.runOnUiThread(new Runnable() { public void run() {
			myActivity.getMyActionBar().hideProgress();
		}});		
		AlertUtils.showInternetERROR(myActivity);
		
	}
	
}
