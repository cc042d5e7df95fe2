/*
 * Plays one fixed remote video in landscape with standard playback controls. onCreateView locks
 * the orientation, sets the action-bar title, shows a progress indicator and wires up the
 * VideoView, and the prepared callback hides the indicator again. Playback starts in onStart and
 * stops in onStop, onDestroyView restores the saved orientation, and onResume reports a screen
 * view to analytics.
 */
package com.evdelix.ui.fragments;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import org.json.JSONObject;

public class VideoFragment extends BaseNextToFragment implements CallBackInterface{

	private View view;
	private VideoView vidView;
	private MediaController vidControl;
	/**
	 * Orientation requested before the landscape lock, kept so onDestroyView can put back exactly
	 * what was there; an unspecified request returns to unspecified rather than to portrait.
	 */
	private int previousOrientation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's own layout parameters from the XML are not
		// applied.
		view = inflater.inflate(R.layout.video_player, null, false);
		
		vidView = (VideoView)view.findViewById(R.id.myVideo);
		
		// Locks the hosting activity to landscape while this screen is built. onDestroyView
		// sets the orientation back.
		previousOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		screenName = myActivity.getResources().getString(R.string.left_menu_movie);
		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().showProgress();
		
		String vidAddress = "http://player.vimeo.com/external/130027266.hd.mp4?s=eb560a5df7c1e71e7ec4ed4b7843bfd8&profile_id=113";
		Uri vidUri = Uri.parse(vidAddress);
		vidView.setVideoURI(vidUri);
		vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer mp) {
		    	// Runs once the stream is ready and ends the spinner shown in onCreateView.
		    	myActivity.getMyActionBar().hideProgress();
		    }
		});
		vidControl = new MediaController(myActivity);
		// Anchoring places the control bar over the video view.
		vidControl.setAnchorView(vidView);
		vidView.setMediaController(vidControl);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the player when the screen leaves view. Progress is hidden too, because
		// preparation may not have finished and the prepared callback would then never have hidden
		// it.
		vidView.stopPlayback();
		myActivity.getMyActionBar().hideProgress();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The activity can already be detached when the view is torn down, so the restore is
		// skipped then.
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(previousOrientation);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so vidView exists. VideoView remembers a start requested before
		// preparation and begins playback once the stream is ready.
		vidView.start();
	}


	/**
	 * CallBackInterface requires both network callbacks, but this screen makes no requests, so
	 * they are empty.
	 */
	@Override
	public void onResponse(JSONObject response, int action, int returnCode, String errors) {
		
	}


	@Override
	public void onErrorResponse(VolleyError error, int action) {
		
	}
	  @Override
	    public void onResume() {
	        super.onResume();
			// The tracker may be unset, and then no screen view is sent.
			if (NextToApplication.tracker != null){
				NextToApplication.tracker.setScreenName("VIDEO");
				NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

	    }



}
