/*
 * Builds the create-or-edit trip screen and carries a save across many server round trips.
 * onCreateView fills the form and, on the first creation of this instance only, requests friends
 * and, in edit mode, the trip's segments, invitations and users. Every server reply arrives in
 * onResponse or onErrorResponse and is routed by its method code. A save first validates the form,
 * then creates or updates the trip. The create or update reply builds queue, and next() sends one
 * step per reply until the queue is empty. Removals send a single request, whose target waits in
 * removing until the reply.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.MeetingAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PhoneContact;
import com.evdelix.db.SocialFriends;
import com.evdelix.db.SocialFriendItem;
import com.evdelix.db.Trip;
import com.evdelix.db.TripInvitation;
import com.evdelix.db.TripInvitations;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.User;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.TravelHoodsAdapter;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;
import com.evdelix.validators.TravelHoodsValidator;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates a trip (trip null) or edits the one openEditTrip set: name, description, privacy, its
 * segments (those already attached and pendingMeetings, queued by AddTravelHoodFragment and
 * MeetingHome) and the people invited as participants or followers. Save creates or updates the
 * trip, then attaches the pending segments and sends the new invitations one request at a time,
 * and opens the trip. In edit mode a tap on a segment or a person removes it at once on the server.
 */
public class AddTripFragment extends BaseNextToFragment implements CallBackInterface, IValidationCallback {

	/**
	 * Read in onCreateView to pick create or edit mode, and used by every edit request; whenever
	 * it is set, its id wins over tripId.
	 */
	public static Trip trip;
	/**
	 * Static, so it outlives this fragment; entries leave one at a time as each attach succeeds,
	 * and the list is cleared only after a finished save or a deleted trip.
	 */
	public static ArrayList<MeetingItem> pendingMeetings = new ArrayList<MeetingItem>();
	/**
	 * Read once in onCreateView and reset to false before the prompt is posted; when both are set,
	 * the place prompt is shown.
	 */
	public static boolean showPlaceAdd, showFlightAdd;

	/**
	 * Each value serves three roles: the invitation type sent to the server, the first element of
	 * a queued invite step, and the key compared with TripInvitation.type and with data1 when
	 * members load.
	 */
	private static final String PARTICIPANT = "participant";
	private static final String FOLLOWER = "follower";

	/**
	 * Checked before the segment list (order 1); validationComplete reports only the first
	 * failure.
	 */
	@NotEmpty(messageId = R.string.add_trip_no_title_error, order = 1)
	private EditText trip_name;
	private EditText trip_desc;
	private RadioButton option_public;
	private RadioButton option_provate;
	/**
	 * The segment list is validated by TravelHoodsValidator after the name (order 2).
	 */
	@Custom(value = TravelHoodsValidator.class, messageId = R.string.add_trip_no_th_error, order = 2)
	private ListView travel_hoods_list;
	private ListView particepents_list;
	private ListView followers_list;
	private View view;
	/**
	 * Non-null while the invite popup is open; doBack and the popup's buttons reset it to null
	 * after dismissing.
	 */
	private PopupWindow pw;
	private ContactsAdapter popupAdapter;
	private ProgressBar search_progress;

	/** Segments already attached to the edited trip. */
	private ArrayList<MeetingItem> attached = new ArrayList<MeetingItem>();
	/**
	 * Invitees per list: User (member) and TripInvitation (sent invitation) come from the server in
	 * edit mode; FriendItem, PhoneContact and SocialFriendItem are new and invited on save.
	 */
	private ArrayList<Object> particepents = new ArrayList<Object>();
	private ArrayList<Object> followers = new ArrayList<Object>();
	/** Rows the invite popup offers: friends and phone contacts; found holds search results. */
	private ArrayList<Object> candidates;
	/**
	 * Server search results for the current query; cleared when the popup opens and on every
	 * keystroke.
	 */
	private ArrayList<Object> found = new ArrayList<Object>();
	/**
	 * Recreated for each popup; its done(method) decides whether a search reply is still current.
	 */
	private PeopleSearch peopleSearch;
	/**
	 * Rows behind popupAdapter, rebuilt by filterCandidates from candidates plus found.
	 */
	private ArrayList<Object> shown = new ArrayList<Object>();
	/** Save steps still to send: a MeetingItem to attach, or {type, invitee}. */
	private LinkedList<Object> queue;
	/**
	 * The step last taken by next(); the attach and invite replies read it to know what just
	 * succeeded.
	 */
	private Object current;
	/** What a removal request in flight removes (segment or person). */
	private Object removing;
	/** SMS or share text (with the invitation url) -> phone numbers joined by ";" ("" = share). */
	private LinkedHashMap<String, String> sends = new LinkedHashMap<String, String>();
	/**
	 * Zero until the first create or update reply, then kept for this instance, so a retried save
	 * updates instead of creating again.
	 */
	private int tripId;
	/**
	 * loaded limits the server loads to one per instance; saving blocks a second save while one is
	 * running.
	 */
	private boolean loaded, saving;
	/**
	 * Used to leave the signed-in user out of members and search results.
	 */
	private User myUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_trip_fragment, null, false);
		myUser = DB.getInstance(myActivity).getUser();
		// A null trip means create mode, which sets the title here, hides the delete button and
		// makes a finished save open the new trip.
		screenName = getString(trip == null ? R.string.add_trip_screen_name : R.string.edit_trip_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);

		trip_name = (EditText) view.findViewById(R.id.trip_name);
		trip_desc = (EditText) view.findViewById(R.id.trip_desc);
		option_public = (RadioButton) view.findViewById(R.id.option_public);
		option_provate = (RadioButton) view.findViewById(R.id.option_provate);
		travel_hoods_list = (ListView) view.findViewById(R.id.travel_hoods_list);
		particepents_list = (ListView) view.findViewById(R.id.particepents_list);
		followers_list = (ListView) view.findViewById(R.id.followers_list);
		// The four segment-type buttons share one parent, and add_new_hood_but shows or hides that
		// whole row.
		final View hood_buttons = (View) view.findViewById(R.id.flight_but).getParent();

		view.findViewById(R.id.add_new_hood_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hood_buttons.setVisibility(hood_buttons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// Each button opens AddTravelHoodFragment with its segment type.
		hoodButton(R.id.flight_but, AddTravelHoodFragment.JOIN_CREATE_MEET_FLIGHT);
		hoodButton(R.id.train_but, AddTravelHoodFragment.JOIN_CREATE_MEET_TRAIN);
		hoodButton(R.id.cruise_but, AddTravelHoodFragment.JOIN_CREATE_MEET_CRUESE);
		hoodButton(R.id.place_but, AddTravelHoodFragment.JOIN_CREATE_MEET_PLACE);

		view.findViewById(R.id.invite_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInvitePopup(PARTICIPANT);
			}
		});
		view.findViewById(R.id.invite_f_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInvitePopup(FOLLOWER);
			}
		});

		// A tap is the only way to remove a row; removeHood decides whether the server is
		// involved.
		travel_hoods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				removeHood((MeetingItem) parent.getItemAtPosition(position));
			}
		});
		AdapterView.OnItemClickListener removePerson = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// One listener serves both lists; it picks the backing list by comparing the
				// tapped AdapterView with particepents_list.
				removePerson(parent == particepents_list ? particepents : followers, parent.getItemAtPosition(position));
			}
		};
		particepents_list.setOnItemClickListener(removePerson);
		followers_list.setOnItemClickListener(removePerson);

		// Delete exists only in edit mode; its reply clears the pending segments and pops the
		// trip's screen.
		if (trip != null) {
			View delete_but = view.findViewById(R.id.delete_but);
			delete_but.setVisibility(View.VISIBLE);
			delete_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm(getString(R.string.add_trip_delete_title), getString(R.string.add_trip_delete_content), new Runnable() {
						@Override
						public void run() {
							myActivity.getMyActionBar().showProgress();
							TripsAPI.getInstance(myActivity).deleteTrip(trip.id, AddTripFragment.this);
						}
					});
				}
			});
		}

		// The instance outlives its view while AddTravelHoodFragment is on top, so the edited
		// trip is read from the server only once.
		if (!loaded) {
			loaded = true;
			// Friends are fetched once, up to 1000 on one page, to fill the invite popup's
			// candidates.
			ProfileAPI.getInstance(myActivity).getFriends(myUser.id, 1, 1000, this);
			if (trip != null) {
				trip_name.setText(trip.title);
				trip_desc.setText(trip.description);
				// Only the exact string "Private" selects private; any other value, null included,
				// checks public.
				option_provate.setChecked("Private".equals(trip.privacy));
				option_public.setChecked(!"Private".equals(trip.privacy));
				// Segments that came inside the trip are used directly; otherwise up to 100 are
				// fetched, and the reply adds them to attached.
				if (trip.tripMeetings != null && trip.tripMeetings.items != null) {
					attached.addAll(trip.tripMeetings.items);
				} else {
					TripsAPI.getInstance(myActivity).getTripMeetings(trip.id, 1, 100, -1, trip.type, this);
				}
				// Three loads that add rows to particepents and followers, where they appear as
				// sent invitations or as members.
				TripsAPI.getInstance(myActivity).getTripInvitations(trip.id, this);
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, PARTICIPANT, this);
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, FOLLOWER, this);
			}
		}
		// Runs on every view creation, because the lists live in fields while the adapters belong
		// to the new view.
		showHoods();
		showInvitees();

		myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during a running save is ignored; saving is cleared only by an error or by
				// the end of the queue.
				if (!saving) {
					hideKeyboard(trip_name);
					// FormValidator checks the annotated fields and reports back through
					// validationComplete.
					FormValidator.validate(AddTripFragment.this, AddTripFragment.this);
				}
			}
		});
		myActivity.getMyActionBar().showActionBut(getString(R.string.action_bar_action_save), R.drawable.action_save_but);

		// Set by AddTravelHoodFragment after a segment was added: offer the next likely one.
		if (showPlaceAdd || showFlightAdd) {
			final boolean place = showPlaceAdd;
			showPlaceAdd = showFlightAdd = false;
			// Posting waits until the view is attached before the dialog is shown.
			view.post(new Runnable() {
				@Override
				public void run() {
					confirm(getString(place ? R.string.th_addnew_addplace_popup_title : R.string.th_addnew_addflight_popup_title),
							getString(place ? R.string.th_addnew_addplace_popup_content : R.string.th_addnew_addflight_popup_content),
							new Runnable() {
								@Override
								public void run() {
									myActivity.openAddTravelHood(place ? AddTravelHoodFragment.JOIN_CREATE_MEET_PLACE
											: AddTravelHoodFragment.JOIN_CREATE_MEET_FLIGHT);
								}
							});
				}
			});
		}
		return view;
	}

	/**
	 * Called by BaseNextToActivity on Back while this screen is on top: closes the invite popup and
	 * the save button. Returns true once the trip was saved, so nothing is left to confirm.
	 */
	public boolean doBack() {
		// Closes an open invite popup so Back does not leave it over the previous screen.
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		myActivity.getMyActionBar().hideActionBut();
		// tripId is non-zero after any create or update reply, and queue is null when no steps are
		// left to send.
		return tripId != 0 && queue == null;
	}

	private void hoodButton(int id, final String type) {
		// Segments added on the opened screen come back through pendingMeetings when this view is
		// created again.
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.openAddTravelHood(type);
			}
		});
	}

	/**
	 * A yes/no warning dialog; onYes runs only on confirm, after the dialog is dismissed.
	 */
	private void confirm(String title, String content, final Runnable onYes) {
		new SweetAlertDialog(myActivity, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.setCancelText(getString(R.string.dialog_no))
				.setConfirmText(getString(R.string.dialog_yes))
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						onYes.run();
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();
	}

	private void showHoods() {
		// A fresh list of attached segments followed by pending ones, so the adapter never holds
		// either source list.
		Meetings hoods = new Meetings();
		hoods.items = new ArrayList<MeetingItem>(attached);
		hoods.items.addAll(pendingMeetings);
		travel_hoods_list.setAdapter(new TravelHoodsAdapter(myActivity, hoods, this));
		UiUtils.setListViewHeightBasedOnChildren(travel_hoods_list);
	}

	private void showInvitees() {
		particepents_list.setAdapter(new ContactsAdapter(myActivity, particepents, null));
		followers_list.setAdapter(new ContactsAdapter(myActivity, followers, null));
		UiUtils.setListViewHeightBasedOnChildren(particepents_list);
		UiUtils.setListViewHeightBasedOnChildren(followers_list);
	}

	/** A pending segment just leaves the queue; an attached one is detached (left, if joined). */
	private void removeHood(final MeetingItem item) {
		// remove returns true only when the item was still pending, so nothing is sent to the
		// server for it.
		if (pendingMeetings.remove(item)) {
			showHoods();
		} else if (attached.size() + pendingMeetings.size() <= 1) {
			myActivity.getMyActionBar().showErrors(getString(R.string.add_trip_remove_th_edit_error));
		} else {
			confirm(getString(item.joined ? R.string.meeting_home_leave_title : R.string.dialog_sure),
					item.joined ? getString(R.string.meeting_home_leave_content) : "", new Runnable() {
						@Override
						public void run() {
							// Kept until the reply, which takes this item out of attached.
							removing = item;
							myActivity.getMyActionBar().showProgress();
							if (item.joined) {
								// trip.id in edit mode; in create mode, the id that an earlier,
								// unfinished save produced.
								MeetingAPI.getInstance(myActivity).leaveMeetingAndTrip(trip != null ? trip.id : tripId, item.id, AddTripFragment.this);
							} else {
								TripsAPI.getInstance(myActivity).detachMeetingFromTrip(trip != null ? trip.id : tripId, item.id, AddTripFragment.this);
							}
						}
					});
		}
	}

	/** A new invitee just leaves the list; a member or a sent invitation is removed on the server. */
	private void removePerson(ArrayList<Object> list, final Object o) {
		// Friends, phone contacts and social-network friends not yet invited exist only locally.
		if (!(o instanceof User) && !(o instanceof TripInvitation)) {
			list.remove(o);
			showInvitees();
			return;
		}
		String name = o instanceof User ? ((User) o).fname + " " + ((User) o).lname : ((TripInvitation) o).name;
		confirm(getString(R.string.dialog_sure), name, new Runnable() {
			@Override
			public void run() {
				removing = o;
				myActivity.getMyActionBar().showProgress();
				if (o instanceof User) {
					// Users enter the lists only through getTripUsers, which runs in edit mode, so
					// trip is set here.
					TripsAPI.getInstance(myActivity).removeUser(trip.id, ((User) o).id, AddTripFragment.this);
				} else {
					TripsAPI.getInstance(myActivity).removeTripInvitation(((TripInvitation) o).id, AddTripFragment.this);
				}
			}
		});
	}

	/**
	 * Friends and phone contacts to pick from, checked when already in the list; the search field
	 * filters them and also looks up users and social-network friends on the server.
	 */
	private void showInvitePopup(final String type) {
		// A second tap while the popup shows is ignored.
		if (pw != null && pw.isShowing()) {
			return;
		}
		// The friends reply may already have built this list and prepended the friends.
		if (candidates == null) {
			candidates = new ArrayList<Object>(TravelFriendsFragmnt.readPhoneContacts(myActivity).values());
		}
		final ArrayList<Object> target = type.equals(FOLLOWER) ? followers : particepents;
		// Picks go into a copy, so closing without the select button leaves the target list
		// unchanged.
		final ArrayList<Object> selected = new ArrayList<Object>(target);
		found.clear();
		View inviteview = ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.invite_popup, null, false);
		((TextView) inviteview.findViewById(R.id.title)).setText(getString(type.equals(FOLLOWER)
				? R.string.invite_followers_trip_title : R.string.invite_to_trip_title));
		final EditText search = (EditText) inviteview.findViewById(R.id.search);
		search.setHint(R.string.invite_search_hint);
		search_progress = (ProgressBar) inviteview.findViewById(R.id.search_progress);
		search_progress.setVisibility(View.GONE);
		peopleSearch = new PeopleSearch(myActivity, this, search_progress);
		ListView contacts = (ListView) inviteview.findViewById(R.id.contacts);
		Button invite_select_but = (Button) inviteview.findViewById(R.id.invite_select_but);
		invite_select_but.setText(R.string.invite_select_but);

		popupAdapter = new ContactsAdapter(myActivity, shown, selected);
		contacts.setAdapter(popupAdapter);
		// An empty query matches every candidate, because contains("") is always true.
		filterCandidates("");
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change clears old server results, refilters locally at once and starts a
				// new server search, whose results are appended later.
				String q = s.toString().trim();
				found.clear();
				filterCandidates(q);
				peopleSearch.type(q);
			}
		});
		contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object o = shown.get(position);
				// A row that matches a member or a sent invitation stays as it is.
				if (!selected.remove(o) && !popupAdapter.sameObj(o)) {
					selected.add(o);
				}
				popupAdapter.notifyDataSetChanged();
			}
		});
		invite_select_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list is replaced by the selection, which began as a copy of it, so
				// members and sent invitations stay in place.
				target.clear();
				target.addAll(selected);
				pw.dismiss();
				pw = null;
				showInvitees();
			}
		});
		inviteview.findViewById(R.id.close_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw = null;
			}
		});
		pw = new PopupWindow(inviteview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		// The background drawable lets the outside-touch setting dismiss the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.popupanimation);
		pw.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	private void filterCandidates(String q) {
		shown.clear();
		for (Object o : candidates) {
			// Candidates are cast to FriendItem or PhoneContact, so any other type in this list
			// would throw here.
			String name = o instanceof FriendItem ? ((FriendItem) o).fname + " " + ((FriendItem) o).lname
					: ((PhoneContact) o).fname + " " + ((PhoneContact) o).lname;
			// Case-insensitive substring match on "first last"; for example, "an" matches "Anna
			// Smith".
			if (name.toLowerCase().contains(q.toLowerCase())) {
				shown.add(o);
			}
		}
		// Server results follow the local matches whatever the query.
		shown.addAll(found);
		if (popupAdapter != null) {
			popupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations) {
		if (!result) {
			// Only the first failure is shown: a shake and inline error on a text field, or an
			// action-bar error otherwise.
			FormValidator.ValidationFail fail = failedValidations.get(0);
			if (fail.view instanceof TextView) {
				fail.view.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
				((TextView) fail.view).setError(fail.message);
			} else {
				myActivity.getMyActionBar().showErrors(fail.message);
			}
			return;
		}
		saving = true;
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
		// Exactly the two strings the edit screen reads back; "Private" only when that option is
		// checked.
		String privacy = option_provate.isChecked() ? "Private" : "Public";
		String title = trip_name.getText().toString().trim();
		String description = trip_desc.getText().toString().trim();
		// A trip created by an earlier save whose later steps failed is updated, not made twice.
		if (trip == null && tripId == 0) {
			TripsAPI.getInstance(myActivity).createTrip(title, description, privacy, this);
		} else {
			// trip.id in edit mode, otherwise the id from an earlier create.
			TripsAPI.getInstance(myActivity).updateTrip(trip != null ? trip.id : tripId, title, description, privacy, this);
		}
	}

	/** Sends the next save step, or ends the save when none is left. */
	private void next() {
		// poll returns null on an empty queue, which leads to the final branch.
		current = queue.poll();
		if (current instanceof MeetingItem) {
			TripsAPI.getInstance(myActivity).attachTripToMeeting(tripId, ((MeetingItem) current).id, this);
		} else if (current != null) {
			String type = (String) ((Object[]) current)[0];
			Object o = ((Object[]) current)[1];
			// Exactly one of userId, email and custom is set: the id for a friend, the email for a
			// contact that has one, the phone number for one that does not, and the profile for a
			// social-network friend.
			String userId = null, email = null, custom = null, name;
			if (o instanceof FriendItem) {
				userId = "" + ((FriendItem) o).id;
				name = ((FriendItem) o).fname + " " + ((FriendItem) o).lname;
			} else if (o instanceof PhoneContact) {
				email = ((PhoneContact) o).email;
				custom = email == null ? ((PhoneContact) o).phoneNumber : null;
				// trim drops the space when the first or last name is empty.
				name = (((PhoneContact) o).fname + " " + ((PhoneContact) o).lname).trim();
			} else {
				custom = ((SocialFriendItem) o).profile;
				name = ((SocialFriendItem) o).name;
			}
			TripsAPI.getInstance(myActivity).inviteToTrip(tripId, type, userId, email, custom, name, this);
		} else {
			// Every step has been sent: the save state is reset and the pending segments are
			// dropped.
			queue = null;
			saving = false;
			pendingMeetings.clear();
			myActivity.getMyActionBar().hideProgress();
			myActivity.getMyActionBar().hideActionBut();
			// One intent per message: an empty value opens a share chooser, otherwise one SMS goes
			// to all numbers, for example "111;222".
			for (Map.Entry<String, String> send : sends.entrySet()) {
				Intent intent;
				if (send.getValue().equals("")) {
					intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, send.getKey());
				} else {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + send.getValue())).putExtra("sms_body", send.getKey());
				}
				// A failure to start one intent does not stop the others.
				try {
					startActivity(intent);
				} catch (Exception e) {
				}
			}
			sends.clear();
			myActivity.refreshTrips(1);
			// A new trip replaces this screen with the trip's own screen.
			if (trip == null) {
				myActivity.clearSpecificFragment(AddTripFragment.class.getSimpleName());
				myActivity.openTrip(tripId);
			} else {
				// Back to TripHome, which reloads the trip.
				myActivity.onBackPressed();
			}
		}
	}

	/** Keeps the invitation url of a phone or social-network invitee for the SMS or share text. */
	private void keepInviteUrl(JSONObject response) {
		// current is the invite step that has just succeeded.
		Object o = ((Object[]) current)[1];
		boolean follower = FOLLOWER.equals(((Object[]) current)[0]);
		// A reply without a url keeps nothing, so that invitee gets no SMS or share.
		String url = response.optString("url", "");
		if (url.equals("")) {
			return;
		}
		// Contacts with an email get no SMS; numbers are grouped by text, so participants and
		// followers each get one SMS with their own url.
		if (o instanceof PhoneContact && ((PhoneContact) o).email == null) {
			String text = getString(follower ? R.string.add_trip_sms_invite_message_fl : R.string.add_trip_sms_invite_message_par) + " " + url;
			String numbers = sends.get(text);
			sends.put(text, numbers == null ? ((PhoneContact) o).phoneNumber : numbers + ";" + ((PhoneContact) o).phoneNumber);
		} else if (o instanceof SocialFriendItem) {
			// Each social-network invite gets its own share text, marked by an empty value.
			sends.put(getString(follower ? R.string.add_trip_sc_invite_message_fl : R.string.add_trip_sc_invite_message_par) + " " + url, "");
		}
	}

	/**
	 * The id comes from a nested trip object if present, otherwise from a top-level id.
	 */
	private static int readTripId(JSONObject response) throws Exception {
		if (response.has("trip")) {
			return JsonUtils.jsonToTrip(response.getString("trip")).id;
		}
		return response.getInt("id");
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		// For 11, 54 and 9 the action-bar progress is left alone and errors are dropped; every
		// other reply ends the progress shown.
		if (method != 11 && method != 54 && method != 9) {
			myActivity.getMyActionBar().hideProgress();
		}
		// 11 and 54 feed the popup search; a reply that peopleSearch.done rejects is dropped
		// before any parsing.
		if (method == 11 || method == 54) {
			search_progress.setVisibility(View.GONE);
			if (!peopleSearch.done(method)) {
				return;
			}
		}
		// An error aborts any running save and any removal, so the user can retry.
		if (response.has("errors")) {
			if (method != 11 && method != 54 && method != 9) {
				saving = false;
				queue = null;
				removing = null;
				myActivity.getMyActionBar().showErrors(response.optString("errors"));
			}
			return;
		}
		try {
			if (method == 37 || method == 38) {
				// The id comes from the edited trip, or a trip created by an earlier save, or the
				// reply to this create.
				tripId = trip != null ? trip.id : tripId != 0 ? tripId : readTripId(response);
				// Steps run in this order: pending segments, then new participants, then new
				// followers; members and sent invitations are skipped.
				queue = new LinkedList<Object>(pendingMeetings);
				for (Object o : particepents) {
					if (!(o instanceof User) && !(o instanceof TripInvitation)) {
						queue.add(new Object[] {PARTICIPANT, o});
					}
				}
				for (Object o : followers) {
					if (!(o instanceof User) && !(o instanceof TripInvitation)) {
						queue.add(new Object[] {FOLLOWER, o});
					}
				}
				myActivity.getMyActionBar().showProgress();
				next();
			} else if (method == 43) {
				// Attached: it moves from the pending list to the trip's segments.
				pendingMeetings.remove(current);
				attached.add((MeetingItem) current);
				next();
			} else if (method == 39) {
				keepInviteUrl(response);
				Object[] step = (Object[]) current;
				ArrayList<Object> list = step[0].equals(FOLLOWER) ? followers : particepents;
				// Invited: the row stays, as a sent invitation, so a later save does not resend it.
				TripInvitation sent = new TripInvitation();
				// optInt gives 0 when the reply has no id.
				sent.id = response.optInt("id");
				sent.type = (String) step[0];
				sent.name = step[1] instanceof SocialFriendItem ? ((SocialFriendItem) step[1]).name
						: ((com.evdelix.db.BaseContact) step[1]).fname + " " + ((com.evdelix.db.BaseContact) step[1]).lname;
				sent.to_type = step[1] instanceof FriendItem ? "user_id" : "custom";
				sent.to_value = step[1] instanceof FriendItem ? "" + ((FriendItem) step[1]).id : "";
				// The new invitee's row is replaced in place; indexOf finds it by equality.
				list.set(list.indexOf(step[1]), sent);
				next();
			} else if (method == 68) {
				pendingMeetings.clear();
				myActivity.getMyActionBar().hideActionBut();
				myActivity.refreshTrips(1);
				// Cleared so the trip's screen does not show the deleted trip again.
				TripHome.trip = null;
				// Pops the trip's screen and this one above it.
				myActivity.clearSpecificFragment(TripHome.class.getSimpleName());
				// With nothing left in the back stack, home is opened so the screen is not empty.
				if (myActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					myActivity.openHome();
				}
			} else if (method == 44 || method == 61) {
				// A segment removal: the confirmed item leaves attached.
				attached.remove(removing);
				removing = null;
				showHoods();
			} else if (method == 62 || method == 82) {
				// Removed from both lists, because only the one that holds it changes.
				particepents.remove(removing);
				followers.remove(removing);
				removing = null;
				showInvitees();
			} else if (method == 45) {
				Meetings meetings = JsonUtils.jsonToMeetings(response.toString());
				if (meetings != null && meetings.items != null) {
					attached.addAll(meetings.items);
				}
				showHoods();
			} else if (method == 81) {
				TripInvitations invitations = JsonUtils.JsonToTripInvitations(response.toString());
				// Each invitation goes to followers or particepents by its type.
				for (TripInvitation invitation : invitations.items) {
					(FOLLOWER.equals(invitation.type) ? followers : particepents).add(invitation);
				}
				showInvitees();
			} else if (method == 42) {
				TripParticepents parts = JsonUtils.JsonToTripParticepents(response.toString());
				for (User user : parts.items) {
					// The signed-in user is not listed as a member to invite or remove.
					if (user.id != myUser.id) {
						(FOLLOWER.equals(data1) ? followers : particepents).add(user);
					}
				}
				showInvitees();
			} else if (method == 9) {
				Friends friends = JsonUtils.jsonToFriends(response.toString());
				if (candidates == null) {
					candidates = new ArrayList<Object>(TravelFriendsFragmnt.readPhoneContacts(myActivity).values());
				}
				// Friends are placed ahead of the phone contacts in the popup.
				candidates.addAll(0, friends.items);
			} else if (method == 11 || method == 54) {
				if (method == 11) {
					for (FriendItem f : JsonUtils.jsonToFriends(response.toString()).items) {
						if (f.id != myUser.id) {
							found.add(f);
						}
					}
				} else {
					SocialFriends socialFriends = JsonUtils.jsonToSocialFreinds(response.toString());
					found.addAll(socialFriends.items);
				}
				// removeAll then addAll keeps each result once, at the end of the rows.
				shown.removeAll(found);
				shown.addAll(found);
				popupAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// During a save, a reply that fails to parse moves on to the next step instead of
			// stalling; otherwise only the save flag is reset.
			if (queue != null) {
				next();
			} else {
				saving = false;
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		// The action-bar progress is always hidden here, even for searches.
		myActivity.getMyActionBar().hideProgress();
		if (method == 11 || method == 54) {
			search_progress.setVisibility(View.GONE);
			// Lets peopleSearch know this search has finished.
			peopleSearch.done(method);
		} else if (method != 9) {
			saving = false;
			queue = null;
			removing = null;
			myActivity.getMyActionBar().showInternetERROR();
		}
	}
}
