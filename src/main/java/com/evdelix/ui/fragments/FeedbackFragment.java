/*
 * Shows a feedback form whose single message field must be non-empty before it is sent to support
 * through MessagesAPI, with this fragment as the callback. The send button starts an action-bar
 * progress indicator that both callbacks stop. A reply without errors swaps the form for a
 * thank-you text, and a reply with errors shows them in the action bar. The window's keyboard mode
 * is set to resize while the view exists and back to pan on pause.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.MessagesAPI;
import com.evdelix.db.DB;
import com.evdelix.db.User;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import org.json.JSONObject;

public class FeedbackFragment extends BaseNextToFragment implements CallBackInterface{
	private TextView title;
	/**
	 * FormValidator.validate scans this fragment's annotated fields, so this annotation is what
	 * blocks an empty send.
	 */
	@NotEmpty(messageId = R.string.feedback_error, order = 1)
	private EditText message;
	private TextView send_msg_but;
	private User myUser;
	private TextView feedback_thank_you;
	private View view;

	@Override
	public void onResume() {
		super.onResume();
		// The tracker may be null, so the screen view is only sent when it exists.
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("FEEDBACK");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder()
			   .build());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating with a null parent means the container's layout params are not applied to the
		// root view.
		view = inflater.inflate(R.layout.feedback_fragment, null, false);
		myActivity.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Getting logged user.
		myUser = DB.getInstance(myActivity).getUser();

		// Getting views.
		screenName = myActivity.getResources().getString(R.string.feedback_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		title = (TextView) view.findViewById(R.id.title);
		message = (EditText) view.findViewById(R.id.message);
		send_msg_but = (TextView) view.findViewById(R.id.send_msg_but);
		feedback_thank_you = (TextView) view.findViewById(R.id.feedback_thank_you);

		// Live validation shows the error popup while the user edits, before any send attempt.
		FormValidator.startLiveValidation(message, view, new SimpleErrorPopupCallback(
				myActivity));

		send_msg_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before validation, and the same string is the one sent if
				// validation passes.
				String messageText = message.getText().toString();

				if (FormValidator
						.validate(FeedbackFragment.this, new SimpleErrorPopupCallback(
								myActivity))) {
					// Data are valid.
					myActivity.getMyActionBar().hideErrorsNoAnimation();
					// Progress is hidden again in onResponse or onErrorResponse, whichever
					// arrives.
					myActivity.getMyActionBar().showProgress();
					MessagesAPI.getInstance(myActivity).emailSupport(messageText, 
							 FeedbackFragment.this);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onPause() {
		// Restores pan mode so other screens do not inherit the resize set in onCreateView.
		myActivity.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	@Override
	public void onResponse(JSONObject response, int method, int screenCode, String url) {
		myActivity.getMyActionBar().hideProgress();
		// JSONObject.get throws when the key is absent, so a response without "errors" reaches the
		// catch block, which is the success path.
		try {
			// The response carries errors.
			if (response.get("errors")!=null){
				//Sending feedback failed EVENT.
				NextToApplication.tracker.send(MapBuilder
					      .createEvent("Feedback",     // Event category (required)
					                   "SENT",  // Event action (required)
					                   "FAILED",   // Event label
					                   null)            // Event value
					      .build());
				// The whole response JSON, not just the errors value, is passed to the action bar.
				myActivity.getMyActionBar().showErrors(response.toString());
			}
		} catch (Exception e) {
			//Successful sending message: the response has no "errors" key.
			//Sending feedback success EVENT.
			NextToApplication.tracker.send(MapBuilder
				      .createEvent("Feedback",     // Event category (required)
				                   "SENT",  // Event action (required)
				                   "SUCCEED",   // Event label
				                   null)            // Event value
				      .build());
			// The keyboard is hidden while the message field is still visible, before the form is
			// collapsed.
			hideKeyboard(message);
			feedback_thank_you.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			send_msg_but.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error,int method) {
		// On a network error only the progress is hidden, and the form stays visible for another
		// try.
		myActivity.getMyActionBar().hideProgress();
		
	}
}
