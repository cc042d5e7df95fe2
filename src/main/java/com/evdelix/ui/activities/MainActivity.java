/*
 * Hosts the whole app around two drawers. The left drawer opens screens; the right one lists the
 * user's trips, split into past, ongoing and future, both as participant and as follower. Backend
 * answers all come back to onResponse, told apart by request code: 2 brings the user after a
 * connect, 55 the plan lists, 45 a trip's meetings, and the rest finish links and the password
 * reset. startSession chooses between login and a running session, while pendingLink and
 * homePending hold work until the first connect answers.
 */
package com.evdelix.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.applidium.headerlistview.HeaderListView;
import com.google.android.gcm.GCMRegistrar;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.LoginAPI;
import com.evdelix.api.RegisterAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Trip;
import com.evdelix.db.TripMeetings;
import com.evdelix.db.Trips;
import com.evdelix.db.User;
import com.evdelix.ui.LeftMenu;
import com.evdelix.ui.MenuTripsAdapter;
import com.evdelix.ui.RightMenu;
import com.evdelix.ui.fragments.BaseNextToFragment;
import com.evdelix.ui.fragments.LoginFragment;
import com.evdelix.ui.fragments.MeetingHome;
import com.evdelix.ui.fragments.ProfileFragment;
import com.evdelix.ui.fragments.SettingsFragment;
import com.evdelix.ui.fragments.TripHome;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's one activity: starts the session (log in, or connect with the stored token), registers
 * for push, wires both drawer menus to their screens and handles the intents and results that
 * come back to it.
 */
public class MainActivity extends BaseNextToActivity implements CallBackInterface {

	/** An image shared into the app; while set, posting it or Back ends the activity. */
	public static Uri sharImageUri;
	/** Where the camera of the image chooser (request 11111) writes its photo. */
	public static Uri outputFileUri;
	/** Set by log out: GCMIntentService wipes the local data once the device is removed. */
	public static boolean do_logout = false;
	/** Broadcast by GCMIntentService after every push: the counters are fetched again. */
	public static final String REFRESH_CONNECT = "com.evdelix.REFRESH_CONNECT";

	/** The backend's GCM project number. */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * The index, 0 or 1, is the plans group; the string is sent to getTrips and keys the cached
	 * lists in DB.
	 */
	private static final String[] PLAN_TYPES = {"participant", "follower"};
	/**
	 * Parallel to TOUR_IMAGES: tour step i shows TOUR_IMAGES[i] with TOUR_HELP[i], so both arrays
	 * must keep the same length.
	 */
	private static final int[] TOUR_HELP = {R.string.tour_help_1, R.string.tour_help_2, R.string.tour_help_3,
			R.string.tour_help_4, R.string.tour_help_5, R.string.tour_help_6, R.string.tour_help_7, R.string.tour_help_8,
			R.string.tour_help_9, R.string.tour_help_10, R.string.tour_help_11, R.string.tour_help_12,
			R.string.tour_help_13, R.string.tour_help_14, R.string.tour_help_15, R.string.tour_help_16};
	private static final int[] TOUR_IMAGES = {R.drawable.tour_feed_page, R.drawable.tour_feed_page2,
			R.drawable.tour_feed_page3, R.drawable.tour_feed_page4, R.drawable.tour_feed_page5, R.drawable.tour_feed_page6,
			R.drawable.tour_feed_page7, R.drawable.tour_feed_page8, R.drawable.tour_feed_page9, R.drawable.tour_feed_page10,
			R.drawable.tour_feed_page11, R.drawable.tour_feed_page12, R.drawable.tour_feed_page13,
			R.drawable.tour_feed_page14, R.drawable.tour_feed_page15, R.drawable.tour_feed_page16};

	/** The right menu's trips: [0 participant, 1 follower][MenuTripsAdapter type: 0 past, 1 ongoing, 2 future]. */
	@SuppressWarnings("unchecked")
	private ArrayList<Trip>[][] plans = new ArrayList[2][3];
	/** The trip whose meetings (code 45) are being loaded into its row. */
	private Trip pendingTrip;
	/** Home waits for the user a first connect brings. */
	private boolean homePending;
	/** An invitation link opened while logged out; handled once connected. */
	private Uri pendingLink;

	/**
	 * doConnect(false) reconnects without WriteEvent; its answer refreshes the user and menus but
	 * is not the POST case, so plans and home are left alone.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doConnect(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenus();
		// Paired with the unregister in onDestroy; unregistering a receiver that was never
		// registered would throw there.
		registerReceiver(refreshReceiver, new IntentFilter(REFRESH_CONNECT));
		// A restored activity gets its screens back from the fragment manager.
		if (savedInstanceState == null) {
			startSession();
			// A restored activity does not handle its intent again, so a link is acted on only
			// once.
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent just handled.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * Without a token the login screen; with one the session is connected (a refused token goes
	 * back to login) and push is registered. A stored user and plans show at once, with home; after
	 * a new log in (no user yet) home opens once the connect has brought the user.
	 * LoginFragment calls it when it has stored a new token.
	 */
	public void startSession() {
		if (DB.getInstance(this).getToken().equals("")) {
			clearBackStak();
			openLogin();
			return;
		}
		// Trips cached from earlier runs fill the right menu before the network answers; a type
		// with nothing cached keeps its lists as they are.
		for (int g = 0; g < 2; g++) {
			Trips cached = DB.getInstance(this).getTrips(PLAN_TYPES[g]);
			if (cached != null)
				splitPlans(g, cached);
		}
		showPlans(true);
		// POST marks the session start (WriteEvent); onResponse loads the plans for it.
		doConnect(true);
		registerPush();
		User user = DB.getInstance(this).getUser();
		// With no stored user, the spinner runs until the code 2 answer clears homePending and
		// opens home.
		homePending = user == null;
		if (homePending) {
			getMyActionBar().showProgress();
		} else {
			clearBackStak();
			init(user);
			openHome();
		}
	}

	public void init(User user) {
		getLeftMenu().updateData();
		// Without a remote image URL the left menu's picture is left unchanged.
		if (user.image == null || user.image.remote == null || user.image.remote.equals(""))
			return;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loader is set up on first use with default settings, so later loads and
		// MemoryBoss find it ready.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.loadImage(user.image.remote, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				getLeftMenu().setUserImage(loadedImage);
			}
		});
	}

	public void doConnect(boolean writeEvent) {
		// Without a token there is nothing to connect, and the call is skipped silently.
		if (!DB.getInstance(this).getToken().equals(""))
			LoginAPI.getInstance(this).connect(writeEvent, this);
	}

	/** Reloads both plan lists of the right menu (UserTrips, code 55). */
	public void refreshTrips(int page) {
		User me = DB.getInstance(this).getUser();
		if (me == null)
			return;
		// Two calls, one per type, each for up to 300 trips; their code 55 answers arrive
		// separately, and each fills its own group.
		for (String type : PLAN_TYPES)
			TripsAPI.getInstance(this).getTrips(type, me.id, page, 300, this);
	}

	/** Applies the app language ("en", "ru") and relabels both menus; the open screen relabels itself. */
	@SuppressWarnings("deprecation")
	public void changeLanguage(String language) {
		Locale locale = new Locale(language);
		// Sets the process default as well as the resources, so formatting that reads
		// Locale.getDefault also follows the app language.
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		getLeftMenu().updateLanguage();
		getRightMenu().updateLanguage();
	}

	public void meetingItemClicked(MeetingItem item) {
		openMeeting(item);
	}

	/** Opens a trip the user may see (joined, followed, own or public); any other gets a dialog. */
	public void tripTitleClicked(Trip trip) {
		User me = DB.getInstance(this).getUser();
		// created_by is checked for null and the current user may be missing; a trip lacking
		// either passes only through the other three tests.
		if (trip.joined || trip.isFollowing || (me != null && trip.created_by != null && trip.created_by.id == me.id)
				|| "Public".equals(trip.privacy)) {
			openTrip(trip);
		} else {
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText(getString(R.string.profile_friend_tp))
					.setContentText(getString(R.string.profile_private_trip)).setConfirmText(getString(R.string.dialog_ok))
					.show();
		}
	}

	/** Expands a trip row with its meetings (TripMeetings, code 45), or folds it again. */
	public void tripItemClicked(Trip trip, int listType) {
		// Folding drops the meetings, so opening the row again always fetches them anew.
		if (trip.menu_opened) {
			trip.menu_opened = false;
			trip.tripMeetings = null;
		} else {
			trip.menu_opened = true;
			trip.menu_show_loading = true;
			// Only the last opened row is remembered, and the code 45 answer is written into it.
			pendingTrip = trip;
			TripsAPI.getInstance(this).getTripMeetings(trip.id, 1, 100, listType, trip.type, this);
		}
		// false keeps each list's visibility and only redraws the rows, now with the opened or
		// folded row.
		showPlans(false);
	}

	private void initMenus() {
		final LeftMenu menu = getLeftMenu();
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClicked(v.getId());
			}
		};
		// All these buttons share one listener that switches on the view id in menuClicked, so a
		// new item needs an entry in both places.
		View[] items = {menu.getHomeBut(), menu.getUserBut(), menu.getMessagesBut(), menu.getNotificationsBut(),
				menu.getAccountBut(), menu.getSettingsBut(), menu.getReportBut(), menu.getFriendsBut(), menu.getTourBut(),
				menu.getVideoBut(), menu.getTermsBut(), menu.getHelpBut(), menu.getAboutBut(), menu.getLogoutBut()};
		for (View item : items)
			item.setOnClickListener(click);

		RightMenu plansMenu = getRightMenu();
		plansMenu.init();
		plansMenu.getAddBut().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddTrip();
			}
		});
	}

	private void menuClicked(int id) {
		switch (id) {
		case R.id.home_but: openHome(); break;
		case R.id.user_but: openProfile(); break;
		case R.id.messages_but: openMessages(); break;
		case R.id.notifications_but: openNotifications(); break;
		case R.id.settings_but: openSettings(); break;
		case R.id.report_but: openFeedBack(); break;
		case R.id.friends_but: openTravelFriends(); break;
		case R.id.video_but: openMovie(); break;
		case R.id.terms_but: openTerms(); break;
		case R.id.help_but: openFAQ(); break;
		case R.id.about_but: openAbout(); break;
		case R.id.tour_but:
			mDrawerLayout.closeDrawers();
			showTour();
			break;
		case R.id.logout_but: logout(); break;
		// Toggles the account sub-menu in place instead of opening a screen.
		case R.id.account_but:
			View sub = getLeftMenu().getAccountSubMenu();
			sub.setVisibility(sub.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	/**
	 * Removing the device from push makes GCMIntentService send DeviceRemove and, as do_logout is
	 * set, wipe the session and the local data. A device never registered has nothing to remove,
	 * so its session is dropped here.
	 */
	private void logout() {
		// Set before unregistering, so GCMIntentService sees it when the removal completes.
		do_logout = true;
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			do_logout = false;
			DB.getInstance(this).setToken(null);
			DB.getInstance(this).setUser(null);
		} else {
			GCMRegistrar.unregister(this);
		}
		// The login screen shows at once, before any push removal finishes.
		clearBackStak();
		openLogin();
	}

	private void registerPush() {
		// Registers only once; an existing registration id is kept across sessions.
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, GCM_SENDER_ID);
	}

	private void handleIntent(Intent intent) {
		// && binds before ||: this returns for no intent, or for a logged-out intent without a
		// link. Links still pass, so activation and reset work before login.
		if (intent == null || DB.getInstance(this).getToken().equals("") && intent.getData() == null)
			return;
		if ("PUSHNOTIFICATION".equals(intent.getAction())) {
			// Any exception while opening the given notification falls back to the plain
			// notification list.
			try {
				openNotifications(intent.getStringExtra("NOTIFICATION"));
			} catch (Exception e) {
				openNotifications();
			}
		} else if (intent.getData() != null) {
			handleLink(intent.getData());
		}
	}

	/**
	 * The links of the mails: ?activate=, ?reset=, ?invitation= or .../trip-invitation/<code>, on
	 * the evdelix: scheme. Invitations need a session, so before log in they wait for the connect.
	 */
	private void handleLink(Uri link) {
		LoginAPI api = LoginAPI.getInstance(this);
		String code;
		try {
			// Activation and reset come before the token test, as they work without a session,
			// while the invitations below it need one. The first parameter present wins.
			if ((code = link.getQueryParameter("activate")) != null) {
				api.activateEmail(code, this);
			} else if ((code = link.getQueryParameter("reset")) != null) {
				api.passwordResetConfirm(code, this);
			} else if (DB.getInstance(this).getToken().equals("")) {
				pendingLink = link;
			} else if ((code = link.getQueryParameter("invitation")) != null) {
				api.inviteUserHandle(code, this);
			} else if (link.toString().contains("trip-invitation/")) {
				// For a link ending in trip-invitation/abc, the code sent is abc.
				api.inviteUserToTripHandle(link.getLastPathSegment(), this);
			}
		} catch (UnsupportedOperationException e) {
			// Not a hierarchical link: nothing to do.
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11111 is the image chooser's request; a cancelled choice also arrives here and is
		// ignored.
		if (requestCode != 11111 || resultCode != RESULT_OK)
			return;
		// A gallery pick returns the image's uri; a camera writes to outputFileUri instead.
		Uri uri = data != null && data.getData() != null ? data.getData() : outputFileUri;
		try {
			// The image goes to whichever screen is in front: the profile opens it large, and trip
			// and meeting screens take it. Any other screen drops it, and a failed read is only
			// printed.
			Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			BaseNextToFragment active = getActiveFragment();
			if (active instanceof ProfileFragment)
				openProfileLargeImage(image);
			else if (active instanceof TripHome)
				((TripHome) active).handleImage(image);
			else if (active instanceof MeetingHome)
				((MeetingHome) active).handleImage(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		getMyActionBar().hideProgress();
		// An answer that has an errors field counts as failed, just like a missing answer.
		boolean failed = response == null || response.has("errors");
		try {
			// Code 2 is the connect; a failed connect means the token was refused.
			if (method == 2) {
				if (failed) {
					sessionRefused();
					return;
				}
				User user = JsonUtils.jsonToUser(response.toString());
				DB.getInstance(this).setUser(user);
				init(user);
				SettingsFragment.showEmailValidationPOP = user.email_activation_expired;
				// Switches only when the user's language is set and differs from the current one,
				// so a repeated connect does not relabel the menus.
				if (user.app_language != null && !user.app_language.equals("")
						&& !user.app_language.equals(getResources().getConfiguration().locale.getLanguage()))
					changeLanguage(user.app_language);
				// Only an answer whose data equals POST (the session-start connect, per
				// startSession) loads plans, opens a pending home and replays a waiting link.
				if (data == Request.Method.POST) {
					refreshTrips(1);
					if (homePending) {
						homePending = false;
						clearBackStak();
						openHome();
					}
					if (pendingLink != null) {
						// The token is set by now, so the stored link reaches the invitation
						// branches.
						handleLink(pendingLink);
						pendingLink = null;
					}
				}
			} else if (failed) {
				// Errors of code 53 stay silent, as in onErrorResponse; a null answer has no text
				// to show.
				if (method != 53 && response != null)
					getMyActionBar().showErrors(response.getString("errors"));
			} else if (method == 55) {
				Trips trips = JsonUtils.jsonToTrips(response.toString());
				// The answer names its own type, so the two parallel requests may land in either
				// order.
				int group = "follower".equals(trips.info.type) ? 1 : 0;
				// Stored raw under its type, then split and shown, with list visibility updated.
				DB.getInstance(this).setMenuTrips(PLAN_TYPES[group], response.toString());
				splitPlans(group, trips);
				showPlans(true);
			} else if (method == 45 && pendingTrip != null) {
				// Replaces the row's loading state with the meetings; showPlans(false) redraws it.
				pendingTrip.tripMeetings = new TripMeetings();
				pendingTrip.tripMeetings.items = JsonUtils.jsonToMeetings(response.toString()).items;
				pendingTrip.menu_show_loading = false;
				showPlans(false);
			} else if (method == 73) {
				new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.activate_email_p_title))
						.setContentText(getString(R.string.activate_email_p_message)).setConfirmText(getString(R.string.dialog_ok))
						.show();
				// Reconnects, which brings the user again through code 2.
				doConnect(false);
			} else if (method == 74) {
				// The reset link signs the user in; the new password is asked for right away.
				DB.getInstance(this).setToken(response.getString("UserToken"));
				askNewPassword();
			} else if (method == 88) {
				DB.getInstance(this).setToken(response.getString("UserToken"));
				// With the new token stored, startSession takes the session branch and connects.
				startSession();
			} else if (method == 77) {
				// The inviter is a friend now.
				doConnect(false);
			} else if (method == 78) {
				refreshTrips(1);
				// Plans are reloaded, and the trip in the answer's trip field opens at once.
				openTrip(JsonUtils.jsonToTrip(response.getString("trip")));
			}
		} catch (Exception e) {
			// Any parse or missing-field error ends handling of that answer, and the printed stack
			// trace is the only sign of it.
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		getMyActionBar().hideProgress();
		// Code 53 fails silently on both paths; every other failure shows the connection error.
		if (method != 53)
			getMyActionBar().showInternetERROR();
	}

	/** The server refused the stored token: back to login, with a word why. */
	private void sessionRefused() {
		// The token is cleared before startSession, so that it takes the login branch.
		DB.getInstance(this).setToken("");
		DB.getInstance(this).setUser(null);
		startSession();
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.force_logout_pop_title))
				.setContentText(getString(R.string.force_logout_pop_content)).setConfirmText(getString(R.string.dialog_ok))
				.show();
	}

	/** The new password after a reset link (UserUpdatePassword with ForceUpdate, code 88). */
	private void askNewPassword() {
		// Close keeps the token the reset link gave and starts the session. Save checks the
		// password against LoginFragment.PASSWORD, then against the repeat field, and only then
		// sends it.
		final Dialog popup = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		popup.setContentView(R.layout.social_password_popup);
		((TextView) popup.findViewById(R.id.title)).setText(R.string.activate_pass_p_title);
		((TextView) popup.findViewById(R.id.message)).setText(R.string.activate_pass_p_message);
		popup.findViewById(R.id.myuser_name).setVisibility(View.GONE);
		final EditText password = (EditText) popup.findViewById(R.id.m_password_input);
		final EditText again = (EditText) popup.findViewById(R.id.m_password_input_again);
		popup.findViewById(R.id.close_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The reset link's token is still stored, so this starts a normal session.
				startSession();
			}
		});
		popup.findViewById(R.id.password_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = password.getText().toString();
				if (!value.matches(LoginFragment.PASSWORD)) {
					password.setError(getString(R.string.login_password_not_valid));
				} else if (!value.equals(again.getText().toString())) {
					again.setError(getString(R.string.login_pw_confirm_error));
				} else {
					popup.dismiss();
					getMyActionBar().showProgress();
					// The answer comes back as code 88, which stores the new token and starts the
					// session.
					RegisterAPI.getInstance(MainActivity.this).updatePassword2(value, MainActivity.this);
				}
			}
		});
		popup.show();
	}

	/** The app tour: a welcome page, then a page per step with its help text; Back and Next move. */
	private void showTour() {
		final Dialog tour = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		tour.setContentView(R.layout.tour_popup);
		final View welcome = tour.findViewById(R.id.tour_welcome_page);
		final View steps = tour.findViewById(R.id.tour_steps);
		// A one-element array, so the listener can change the step.
		final int[] step = {0};
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Skip always closes; Next on the last step (step 15, with 16 pages) closes too.
				if (id == R.id.skip_but || (id == R.id.tour_next_but && step[0] == TOUR_HELP.length - 1)) {
					tour.dismiss();
					return;
				}
				// Back on the first step returns to the welcome page, leaving step at 0.
				if (id == R.id.tour_back_but && step[0] == 0) {
					steps.setVisibility(View.GONE);
					welcome.setVisibility(View.VISIBLE);
					return;
				}
				// Next adds 1, Back subtracts 1 and take_but adds 0, so take_but shows the current
				// step, which is step 0 when coming from the welcome page.
				step[0] += id == R.id.tour_next_but ? 1 : id == R.id.tour_back_but ? -1 : 0;
				welcome.setVisibility(View.GONE);
				steps.setVisibility(View.VISIBLE);
				showTourStep(tour, step[0]);
			}
		};
		for (int id : new int[] {R.id.take_but, R.id.skip_but, R.id.tour_back_but, R.id.tour_next_but})
			tour.findViewById(id).setOnClickListener(click);
		tour.show();
	}

	private void showTourStep(Dialog tour, int step) {
		((ImageView) tour.findViewById(R.id.tour_bg_image)).setImageResource(TOUR_IMAGES[step]);
		((TextView) tour.findViewById(R.id.tour_help_text)).setText(TOUR_HELP[step]);
		// The step icons are the children of step_icon_1's parent; icons beyond the number of
		// steps are hidden, and only the current one is white.
		ViewGroup icons = (ViewGroup) tour.findViewById(R.id.step_icon_1).getParent();
		for (int i = 0; i < icons.getChildCount(); i++) {
			icons.getChildAt(i).setVisibility(i < TOUR_HELP.length ? View.VISIBLE : View.GONE);
			icons.getChildAt(i).setBackgroundColor(i == step ? Color.WHITE : Color.GRAY);
		}
	}

	/**
	 * Splits a plan list into past, ongoing and future: future when start and end are after today,
	 * ongoing when start <= today <= end, past otherwise. Trips with unreadable dates are left out.
	 */
	@SuppressWarnings("deprecation")
	private void splitPlans(int group, Trips trips) {
		// The group's three lists are replaced first, so a reply without items empties them.
		for (int t = 0; t < 3; t++)
			plans[group][t] = new ArrayList<Trip>();
		// Today, from midnight local time, is the reference.
		Date today = new Date();
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);
		if (trips.items == null)
			return;
		for (Trip trip : trips.items) {
			try {
				// Start holds a date only, end a date with a time; a trip whose dates fail to
				// parse is skipped by the catch below.
				Date start = new SimpleDateFormat("yyyy-MM-dd").parse(trip.dates.start);
				Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trip.dates.end);
				// Example with today at midnight T: start T+1 and end T+3 is future; start T-2 and
				// end T+1 is ongoing; start T-5 and end T-1 is past.
				int type = start.after(today) && end.after(today) ? MenuTripsAdapter.FUTURE_TRIPS
						: !today.before(start) && !today.after(end) ? MenuTripsAdapter.ONGOING_TRIPS : MenuTripsAdapter.PAST_TRIPS;
				plans[group][type].add(trip);
			} catch (Exception e) {
			}
		}
	}

	/** Fills the six lists of the right menu; newData also shows or hides each by its content. */
	private void showPlans(boolean newData) {
		RightMenu menu = getRightMenu();
		HeaderListView[][] lists = {
				{menu.getPastPlansList(), menu.getOngoingPlansList(), menu.getFuturePlansList()},
				{menu.getPastFollowPlansList(), menu.getOngoingFollowPlansList(), menu.getFutureFollowPlansList()}};
		for (int g = 0; g < 2; g++) {
			for (int t = 0; t < 3; t++) {
				// Lists never split yet (still null) show as empty.
				ArrayList<Trip> trips = plans[g][t] == null ? new ArrayList<Trip>() : plans[g][t];
				int shown = trips.size() > 0 ? View.VISIBLE : View.GONE;
				if (newData) {
					lists[g][t].setVisibility(shown);
					// g*3+t numbers the six lists: follower ongoing is 1*3+1 = 4, which maps to
					// setOngoingFollowPlansBottom.
					setPlansBottom(menu, g * 3 + t, shown);
				}
				// A new adapter on every call, with t as its list type (0 past, 1 ongoing, 2
				// future).
				lists[g][t].setAdapter(new MenuTripsAdapter(this, trips, null, t));
				UiUtils.setListViewHeightBasedOnChildren2(lists[g][t].getListView());
			}
		}
	}

	/**
	 * Index 5, the follower future list, is the default case.
	 */
	private static void setPlansBottom(RightMenu menu, int list, int flag) {
		switch (list) {
		case 0: menu.setPastPlansBottom(flag); break;
		case 1: menu.setOngoingPlansBottom(flag); break;
		case 2: menu.setFuturePlansBottom(flag); break;
		case 3: menu.setPastFollowPlansBottom(flag); break;
		case 4: menu.setOngoingFollowPlansBottom(flag); break;
		default: menu.setFutureFollowPlansBottom(flag); break;
		}
	}
}
