package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.CustomListView;
import com.evdelix.ui.TimePickerEditText;
import com.evdelix.ui.TravelHoodsAdapter;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

public class AddTravelHoodFragment extends BaseNextToFragment implements CallBackInterface, AdapterView.OnItemClickListener, View.OnFocusChangeListener {


	public static Meetings meetings = null;
	private LinearLayout changeable_view;
	private RelativeLayout no_flight_meeting;
	private Button select_but;
	private Animation manimation;
	private String currentStatus = "JOIN_CREATE_MEET_FLIGHT";
	private boolean editMode = false;
	private boolean autoCompleteMode = false;
	private PlaceItem selectedFrom;
	private PlaceItem selectedTo;
	/**
	 * Static, so a value set before this screen opens is read once by setEditMode and then
	 * cleared.
	 */
	public static MeetingItem placeFromMeeting;
	private Places places;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText cruise_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText cruise_date_to;
	private TimePickerEditText cruise_time_from;
	private CustomListView listView;
	private AutoCompleteEditText stay_at;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText stay_date_from;
	private AutoCompleteEditText train_arrive_to;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText train_date_from;
	private TimePickerEditText train_time_from;
	private TravelHoodsAdapter travelHoodsAdapter;
	private TextWatcher watcher;

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		// Hiding the progress is posted to the UI thread because this callback may arrive on
		// another thread.
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		myActivity.getMyActionBar().showInternetERROR();
	}

	public void autoCompleteCick(int position) {
		PlaceItem pi;
		try {
			// An out-of-range position throws and is logged below, ending the click with nothing
			// selected.
			pi = places.items.get(position);
			// an id of -1 marks the entry for adding a new place
			if (pi.id == -1) {
				onSaveInstanceState(new Bundle());
				myActivity.getMyActionBar().getActionBut().performClick();
				myActivity.openAddNewItem(pi.name, -1, Place.PlaceType.CITY.getId());
				return;
			}
		} catch (Exception error) {
			Log.d("AUTOCOMPLETE-PLACES_ITEM_CLICK", error.getMessage());
			return;
		}
		// Any failure here, including no focused EditText, ends silently without a selection.
		try {
			EditText focusedTextView = (EditText) myActivity.getCurrentFocus();
			// The watcher is detached first so setting the chosen name does not fire it as if the
			// user had typed.
			focusedTextView.removeTextChangedListener(watcher);
			focusedTextView.setText(pi.name);
			// The target field comes from onFocusChange; stay_at fills both from and to.
			if (currentTextViewFocused.getId() == R.id.flight_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.flight_arrive_to)
				selectedTo = pi;
			else if (currentTextViewFocused.getId() == R.id.train_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.train_arrive_to)
				selectedTo = pi;
			else if (currentTextViewFocused.getId() == R.id.cruise_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.stay_at) {
				selectedTo = pi;
				selectedFrom = pi;
			}

			// Clicking the action button leaves autocomplete mode after a pick.
			myActivity.getMyActionBar().getActionBut().performClick();
		} catch (Exception error) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		autoCompleteCick(position);
	}


	private void setEditMode(boolean click) {
		// A new empty list and adapter replace any earlier results on every call.
		meetings = new Meetings();
		listView.setSelection(0);
		travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
		listView.setAdapter(travelHoodsAdapter);

		if (click)
			myActivity.getMyActionBar().getActionBut().performClick();

		// Status strings must match exactly, including "CRUESE"; an unknown status leaves
		// screenName unchanged.
		if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
			screenName = myActivity.getResources().getString(R.string.th_add_flight);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
			screenName = myActivity.getResources().getString(R.string.th_add_train);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
			screenName = myActivity.getResources().getString(R.string.th_add_cruese);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE")) {
			screenName = myActivity.getResources().getString(R.string.th_add_place);
		}

		myActivity.getMyActionBar().setTitle(screenName);

		if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
			train_time_from.setVisibility(View.VISIBLE);
			train_date_from.setShowTime(false);
			train_arrive_to.setVisibility(View.VISIBLE);

		} else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
			cruise_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
			cruise_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
			cruise_date_from.setShowTime(false);
			cruise_date_to.setShowTime(false);
			cruise_time_from.setVisibility(View.VISIBLE);
			cruise_time_from.setHint(myActivity.getResources().getString(R.string.th_from_time_title));
		} else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE")) {
			if (placeFromMeeting != null) {
				selectedFrom = new PlaceItem();
				if (placeFromMeeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {
					// For flights the stay starts at the last entry of to_place.parents, so
					// parents must not be empty or this throws.
					selectedFrom.id = placeFromMeeting.to_place.parents.get(placeFromMeeting.to_place.parents.size() - 1).id;
					selectedFrom.google_place_id = placeFromMeeting.to_place.google_place_id;
					selectedFrom.name = placeFromMeeting.to_place.parents.get(placeFromMeeting.to_place.parents.size() - 1).name;
				} else {
					selectedFrom.id = placeFromMeeting.to_place.id;
					selectedFrom.google_place_id = placeFromMeeting.to_place.google_place_id;
					selectedFrom.name = placeFromMeeting.to_place.name;
				}
				// A stay has a single place, so from and to are the same item.
				selectedTo = selectedFrom;
				stay_at.getEditText().setText(selectedFrom.name);
				stay_date_from.setDate(placeFromMeeting.dates.end);
				// Cleared so the prefilled place is applied only once.
				placeFromMeeting = null;
			}
		}

		showSaveActionBut();

		select_but.setVisibility(View.GONE);
		editMode = true;
	}


	public boolean getAutoCompleteMode() {
		return autoCompleteMode;
	}

	public void goOutFromAutoComplete() {
		myActivity.getMyActionBar().getActionBut().performClick();
	}


	/**
	 * Result mode means changeable_view is GONE; any exception, such as a view not yet set,
	 * reports false.
	 */
	public boolean getIsOnResultMode() {
		boolean isOnRes = false;
		try {
			if (changeable_view.getVisibility() == View.GONE)
				isOnRes = true;
		} catch (Exception e) {
		}
		return isOnRes;
	}

	public void getOutFromResultMode() {
		myActivity.getMyActionBar().getActionBut().performClick();
	}


	/**
	 * Drops every meeting whose id matches one in AddTripFragment.pendingMeetings; does nothing
	 * when meetings or its items are null.
	 */
	private void removeAlradyaddedMeetings() {
		if (meetings != null && meetings.items != null) {
			for (int i = 0; i < meetings.items.size(); i++) {
				for (int a = 0; a < AddTripFragment.pendingMeetings.size(); a++) {
					if (AddTripFragment.pendingMeetings.get(a).id == meetings.items.get(i).id) {
						// Removing shifts later items down, so i is stepped back to recheck the
						// same index, and the inner loop stops because that item is gone.
						meetings.items.remove(i);
						i--;
						break;
					}
				}
			}
		}
	}



	private boolean alreadyShown = false;

	/**
	 * Current visibility decides the outcome, so opening an open bar or closing a closed one
	 * returns without animating.
	 */
	protected void showBarAnimation(final boolean open) {
		if (no_flight_meeting.getVisibility() == View.VISIBLE)
			alreadyShown = true;
		else
			alreadyShown = false;
		if (open) {
			if (alreadyShown)
				return;
			no_flight_meeting.setVisibility(View.VISIBLE);
			manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
		} else {
			if (!alreadyShown)
				return;
			manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_out_down);
		}

		manimation.setDuration(200);
		no_flight_meeting.setAnimation(manimation);
		manimation.start();
		// The hide is delayed by the same 200 ms as the animation, so the slide-out plays before
		// the bar becomes GONE.
		no_flight_meeting.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!open)
					no_flight_meeting.setVisibility(View.GONE);
			}
		}, 200);
	}

	private AutoCompleteEditText currentTextViewFocused;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus updates the field, so losing focus keeps the last one.
		if (hasFocus) {
			try {
				// the focused text field sits three levels inside its AutoCompleteEditText
				currentTextViewFocused = (AutoCompleteEditText) v.getParent().getParent().getParent();
			} catch (Exception ignore) {
				Log.d("AddTravelHood-onFocusChanges", ignore.getMessage());
			}
		}
	}
}
