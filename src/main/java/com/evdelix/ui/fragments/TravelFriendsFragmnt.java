/*
 * Builds one list, shown, from three sources. These are the friends from getFriends (9), the phone
 * contacts read once in onCreateView and marked by UserExistsStatus (79), and found, the server
 * search results (11 for users, 54 for social friends). filter rebuilds shown after every change,
 * and ContactsAdapter draws it with selected as the checked set. invite sends the selection (72),
 * and sendInvitations opens the SMS or share screen from the report. onResponse routes each answer
 * by request code, letting PeopleSearch drop stale search answers first.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.LoginAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.RegisterAPI;
import com.evdelix.db.ContactInviteReport;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.NextToInvite;
import com.evdelix.db.NextToInviteContact;
import com.evdelix.db.PhoneContact;
import com.evdelix.db.SocialFriendItem;
import com.evdelix.db.User;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.utils.ContactsUtils;
import com.evdelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The user's friends and phone contacts, each contact marked as a member or not (UserExistsStatus,
 * shown first from Volley's cache of the last answer). The search field filters the list and
 * also finds users and social-network friends on the server. Contacts that are not members and
 * social friends can be selected (or all contacts at once) and invited; invitations to phone
 * numbers go out as an SMS with the server's invitation url.
 */
public class TravelFriendsFragmnt extends BaseNextToFragment implements CallBackInterface {

	/** Set by openTravelFriendsInvite: the invite popup shows once, then this is cleared. */
	public static boolean showInvitePopup = false;

	private View view;
	private EditText search;
	private ProgressBar search_progress;
	private ListView friends_list;
	private ContactsAdapter adapter;
	private PopupWindow pw;
	private User myUser;
	private LinkedHashMap<Long, PhoneContact> contacts;
	private ArrayList<Object> friends = new ArrayList<Object>();
	private ArrayList<Object> found = new ArrayList<Object>();
	private ArrayList<Object> shown = new ArrayList<Object>();
	private ArrayList<Object> selected = new ArrayList<Object>();
	private PeopleSearch peopleSearch;

	/**
	 * The phone's contacts with an email address or a phone number, one per contact id (email
	 * preferred for inviting). Empty when the contacts cannot be read.
	 */
	public static LinkedHashMap<Long, PhoneContact> readPhoneContacts(Context context) {
		// Makes two passes, emails then phone numbers, each closing its cursor in finally, so a
		// failing pass is printed and the other still runs. Contacts are keyed by column 0, take
		// their name from column 1 and their value from column 2, and blank values are skipped.
		// The first email and the first number of a contact win, and the map keeps email contacts
		// first, followed by phone-only ones in name order.
		LinkedHashMap<Long, PhoneContact> contacts = new LinkedHashMap<Long, PhoneContact>();
		for (int kind = 0; kind < 2; kind++) {
			Cursor cursor = null;
			try {
				cursor = kind == 0 ? ContactsUtils.getInternalEmailContacts(context)
						: context.getContentResolver().query(Phone.CONTENT_URI, ContactsUtils.PROJECTION_PHONE,
								null, null, Phone.DISPLAY_NAME + " ASC");
				while (cursor != null && cursor.moveToNext()) {
					String value = cursor.getString(2);
					if (value == null || value.trim().equals("")) {
						continue;
					}
					PhoneContact contact = contacts.get(cursor.getLong(0));
					if (contact == null) {
						contact = new PhoneContact();
						// A contact with no name uses its value as the name, which then splits at
						// the first space like any other name.
						String name = cursor.getString(1) == null ? value : cursor.getString(1).trim();
						int space = name.indexOf(' ');
						contact.fname = space < 0 ? name : name.substring(0, space);
						contact.lname = space < 0 ? "" : name.substring(space + 1);
						contacts.put(cursor.getLong(0), contact);
					}
					if (kind == 0 && contact.email == null) {
						contact.email = value.trim();
					} else if (kind == 1 && contact.phoneNumber == null) {
						contact.phoneNumber = value.trim();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.travel_friends, null, false);
		myUser = DB.getInstance(myActivity).getUser();
		screenName = getString(R.string.tf_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);

		search = (EditText) view.findViewById(R.id.search);
		search_progress = (ProgressBar) view.findViewById(R.id.search_progress);
		peopleSearch = new PeopleSearch(myActivity, this, search_progress);
		friends_list = (ListView) view.findViewById(R.id.friends_list);

		// The cached UserExistsStatus answer marks members before the fresh one arrives; a missing
		// or unparsable cache is ignored.
		contacts = readPhoneContacts(myActivity);
		try {
			String cached = LoginAPI.getInstance(myActivity).userExistStatusCache();
			if (cached != null) {
				markMembers(new JSONObject(cached));
			}
		} catch (Exception e) {
		}
		adapter = new ContactsAdapter(myActivity, shown, selected);
		friends_list.setAdapter(adapter);
		filter();

		myActivity.getMyActionBar().showProgress();
		// Friends are fetched as one page of up to 1000. Both this answer and the member status
		// answer land in onResponse and refresh the list through filter.
		ProfileAPI.getInstance(myActivity).getFriends(myUser.id, 1, 1000, this);
		LoginAPI.getInstance(myActivity).userExistStatus(false, contacts, this);

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// New text drops the old server results at once. filter then shows the local
				// matches, and PeopleSearch may send new searches.
				found.clear();
				filter();
				peopleSearch.type(s.toString().trim());
			}
		});

		friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A friend opens its profile. Any other row that is not a member contact toggles
				// in selected: remove returns false when the row was absent, so it is added
				// instead.
				Object o = shown.get(position);
				if (o instanceof FriendItem) {
					myActivity.openProfile(((FriendItem) o).id, ((FriendItem) o).fname + " " + ((FriendItem) o).lname);
				} else if (!(o instanceof PhoneContact) || !((PhoneContact) o).exists) {
					if (!selected.remove(o)) {
						selected.add(o);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		view.findViewById(R.id.select_all_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		view.findViewById(R.id.invite_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});

		if (showInvitePopup) {
			showInvitePopup = false;
			// post defers the popup until the view is attached, because showAtLocation needs the
			// view's window.
			view.post(new Runnable() {
				@Override
				public void run() {
					showPopup();
				}
			});
		}
		return view;
	}

	private void showPopup() {
		View popup = ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.invitation_pop_layout, null, false);
		popup.findViewById(R.id.close_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		popup.findViewById(R.id.select_all_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				selectAll();
			}
		});
		// The popup fills the screen and takes focus; the background drawable is what lets an
		// outside touch dismiss it.
		pw = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.popupanimation);
		pw.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	/** Friends, then the contacts that are not friends, then search results, as the search field filters. */
	private void filter() {
		// Matching is a lowercase substring test on "fname lname", so an empty query matches
		// everything. Contacts marked as friends are skipped because they already appear as
		// friends, and found is appended unfiltered because the server already did the matching.
		String q = search.getText().toString().trim().toLowerCase();
		shown.clear();
		for (Object o : friends) {
			if ((((FriendItem) o).fname + " " + ((FriendItem) o).lname).toLowerCase().contains(q)) {
				shown.add(o);
			}
		}
		for (PhoneContact contact : contacts.values()) {
			if (!contact.friends && (contact.fname + " " + contact.lname).toLowerCase().contains(q)) {
				shown.add(contact);
			}
		}
		shown.addAll(found);
		adapter.notifyDataSetChanged();
	}

	/** Selects every contact shown that is not a member; when they all are selected already, none. */
	private void selectAll() {
		ArrayList<Object> all = new ArrayList<Object>();
		for (Object o : shown) {
			if (o instanceof PhoneContact && !((PhoneContact) o).exists) {
				all.add(o);
			}
		}
		// For example, with 3 non-member contacts shown and 1 of them selected, not all are
		// contained, so all 3 become selected; removing them first keeps any from being listed
		// twice. Pressing again clears the 3, and selections outside the shown list remain.
		if (selected.containsAll(all)) {
			selected.removeAll(all);
		} else {
			selected.removeAll(all);
			selected.addAll(all);
		}
		adapter.notifyDataSetChanged();
	}

	private void invite() {
		if (selected.size() == 0) {
			return;
		}
		NextToInvite invites = new NextToInvite();
		invites.contacts = new ArrayList<NextToInviteContact>();
		for (Object o : selected) {
			NextToInviteContact c = new NextToInviteContact();
			// A contact is invited by email when it has one, otherwise by its number; a social
			// friend is invited by its type and profile.
			if (o instanceof PhoneContact) {
				c.type = ((PhoneContact) o).email != null ? "email" : "mobile";
				c.value = ((PhoneContact) o).email != null ? ((PhoneContact) o).email : ((PhoneContact) o).phoneNumber;
			} else {
				c.type = ((SocialFriendItem) o).type;
				c.value = ((SocialFriendItem) o).profile;
			}
			invites.contacts.add(c);
		}
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
		RegisterAPI.getInstance(myActivity).inviteContacts(invites, this);
	}

	/** Marks the contacts the answer of UserExistsStatus names as members (and as friends). */
	private void markMembers(JSONObject response) throws Exception {
		// Each answer entry matches contacts by an equal email or an equal number. A contact that
		// turns out to be a member is dropped from selected, because members cannot be chosen.
		for (PhoneContact answer : JsonUtils.jsonToInviteContactList(response.getString("items"))) {
			for (PhoneContact contact : contacts.values()) {
				if ((answer.email != null && answer.email.equals(contact.email))
						|| (answer.phoneNumber != null && answer.phoneNumber.equals(contact.phoneNumber))) {
					contact.exists = answer.exists;
					contact.friends = answer.friends;
					if (contact.exists) {
						selected.remove(contact);
					}
				}
			}
		}
	}

	/** One SMS to every invited phone number, and a share of the text for social-network invitees. */
	private void sendInvitations(ArrayList<ContactInviteReport> reports) {
		// Only reports with the sent result and a url count. Numbers join with ";" into one smsto
		// address, so two numbers A and B give smsto:A;B, and the body uses the last mobile url
		// seen. Email invitations need nothing further here, and any exception from starting the
		// activities is ignored.
		String numbers = "", url = null, shareUrl = null;
		for (ContactInviteReport report : reports) {
			if (!ContactInviteReport.ResultTypeSent.equals(report.result) || report.url == null) {
				continue;
			}
			if ("mobile".equals(report.type)) {
				numbers += (numbers.equals("") ? "" : ";") + report.value;
				url = report.url;
			} else if (!"email".equals(report.type)) {
				shareUrl = report.url;
			}
		}
		try {
			if (url != null) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers))
						.putExtra("sms_body", getString(R.string.tf_sms_invite_message_par) + " " + url));
			}
			if (shareUrl != null) {
				startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, getString(R.string.tf_sms_invite_message_par) + " " + shareUrl));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		// Search answers hide only the search spinner, while other answers hide the action bar
		// progress. A search answer whose query has left the field is discarded after PeopleSearch
		// has resent the current text.
		if (method == 11 || method == 54) {
			search_progress.setVisibility(View.GONE);
		} else {
			myActivity.getMyActionBar().hideProgress();
		}
		if ((method == 11 || method == 54) && !peopleSearch.done(method)) {
			return;
		}
		// An error answer is shown only for the invite; for other requests the list stays as it
		// was.
		if (response.has("errors")) {
			if (method == 72) {
				myActivity.getMyActionBar().showErrors(response.optString("errors"));
			}
			return;
		}
		try {
			if (method == 9) {
				friends.clear();
				friends.addAll(JsonUtils.jsonToFriends(response.toString()).items);
			} else if (method == 79) {
				markMembers(response);
			} else if (method == 11) {
				for (FriendItem f : JsonUtils.jsonToFriends(response.toString()).items) {
					// The user's own account is left out of the search results.
					if (f.id != myUser.id) {
						found.add(f);
					}
				}
			} else if (method == 54) {
				found.addAll(JsonUtils.jsonToSocialFreinds(response.toString()).items);
			} else if (method == 72) {
				sendInvitations(JsonUtils.jsonToContactsReport(response.getString("items")));
				// The selection is cleared only after an invite succeeds.
				selected.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		filter();
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		// A failed search still goes through done, so its kind is freed and a newer query can go
		// out. Failed loading requests stay silent; only the invite shows a connection error.
		if (method == 11 || method == 54) {
			search_progress.setVisibility(View.GONE);
			peopleSearch.done(method);
		} else {
			myActivity.getMyActionBar().hideProgress();
			if (method == 72) {
				myActivity.getMyActionBar().showInternetERROR();
			}
		}
	}
}
