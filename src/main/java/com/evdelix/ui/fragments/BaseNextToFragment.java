/*
 * Base fragment that prepares shared image-display options, sets up the global image loader once
 * per process, and listens for two connectivity broadcasts while it exists. The receiver is
 * registered on the hosting activity in onCreate and unregistered in onDestroy, so these two calls
 * bracket the fragment's lifetime. On a lost-connection broadcast it shows an error in the action
 * bar. On a regained-connection broadcast, and only while that error is showing, it clears the
 * error and then either opens login or reconnects and reinitialises with the stored user.
 * Subclasses also get helpers for child enabling, a no-data view and the soft keyboard.
 */
package com.evdelix.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.api.LoginAPI;
import com.evdelix.db.DB;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class BaseNextToFragment extends Fragment {

	/**
	 * Both action strings are matched by exact string equality in the receiver, so senders must
	 * use these constants unchanged.
	 */
	public static final String INTERNET_BROADCAST="INTERNET_BROADCAST";
	public static final String NO_INTERNET_BROADCAST="NO_INTERNET_BROADCAST";

	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	public MainActivity myActivity;

	public String   screenName;

  private LinearLayout no_data_layout;
  private TextView no_data_title;

  /**
   * Reads myActivity, which onCreate assigns before registering this receiver, so no broadcast can
   * reach it before the field is set.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String saction = intent.getAction();
      if (saction.equals(NO_INTERNET_BROADCAST))
        myActivity.getMyActionBar().showInternetERROR();
      else if (saction.equals(INTERNET_BROADCAST))
      {
        // The error flag gates the reconnect, so repeated connectivity broadcasts without an error
        // on screen do nothing.
        if (myActivity.getMyActionBar().internetErrorShowen) {
          myActivity.getMyActionBar().hideErrorsNoAnimation();
          // An empty stored token sends the user to login instead of starting a connection.
          if (DB.getInstance(myActivity).getToken().equals("")) {
            myActivity.openLogin();
          } else {
            myActivity.getMyActionBar().showProgress();
            LoginAPI.getInstance(myActivity).connect(false, myActivity);
            User user = DB.getInstance(myActivity).getUser();
            if (user != null)
              myActivity.init(user);
          }
        }
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Every other member relies on this field, and the cast fails unless the host activity is a
    // MainActivity.
    myActivity=(MainActivity)getActivity();

    // RGB_565 uses 2 bytes per pixel instead of 4, and power-of-two sampling decodes at 1/2, 1/4
    // and so on of full size to save memory.
    options = new DisplayImageOptions.Builder()
				.cacheInMemory()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
        .build();


    imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first fragment configures it and
		// later ones reuse that setup.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(myActivity));
			imageLoader.handleSlowNetwork(true);
		}
		IntentFilter filters = new IntentFilter();
		filters.addAction(INTERNET_BROADCAST);	      
		filters.addAction(NO_INTERNET_BROADCAST);
		myActivity.registerReceiver(receiver, filters);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		myActivity.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Only direct children are changed; views nested inside child groups keep their state.
	 */
	protected void disableFields(ViewGroup viewGroup){
		for(int i=0;i<viewGroup.getChildCount();i++)
			viewGroup.getChildAt(i).setEnabled(false);
	}
	
	protected void enableFields(ViewGroup viewGroup){
		for(int i=0;i<viewGroup.getChildCount();i++)
			viewGroup.getChildAt(i).setEnabled(true);
	}

  /**
   * Inflates a new view on every call with no parent, and the fields keep only the most recently
   * built one.
   */
  public LinearLayout getNoDataLayout(String text){
    no_data_layout = (LinearLayout)((LayoutInflater) myActivity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_data_layout, null, false);

    no_data_layout.setId(R.id.wall);
    no_data_title = (TextView) no_data_layout.findViewById(R.id.no_data_title);
    no_data_title.setText(text);
    return no_data_layout;
  }

  public void hideKeyboard(View view){
    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  public void showKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
    // This is a toggle, so calling it while the keyboard is visible hides it instead.
    imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
  }
}
