/*
 * Shows one user's profile, and for the signed-in user it also lets each field be edited in place
 * and its privacy be set. onCreateView finds the views and calls getProfile, which hides the
 * screen and asks ProfileAPI for the user. onResponse then fills myUser and calls updateScreen to
 * redraw the rows and wire their handlers. On the own profile in edit mode, a tap calls editField,
 * which puts an editor and a save button where the row was and sends the changed field through
 * ProfileAPI.updateProfile. Privacy radio groups send updatePrivacy, and manual_check keeps the
 * restoring of saved choices from sending anything. On another user's profile the screen offers
 * friend actions and popups, held in pw, for a paged friends list and for trips split into future,
 * ongoing and past lists.
 */
package com.evdelix.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.VolleyError;
import com.applidium.headerlistview.HeaderListView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView.TokenListener;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.NotificationsAPI;
import com.evdelix.api.PlacesAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.GooglePlaces.GooglePlacesPlaceType;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.ImageReturn;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.Trip;
import com.evdelix.db.TripMeetings;
import com.evdelix.db.Trips;
import com.evdelix.db.User;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.DatePickerEditText;
import com.evdelix.ui.LanguagesCompletionView;
import com.evdelix.ui.MenuTripsAdapter;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.ScalingUtilities;
import com.evdelix.utils.UiUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for one user, either the signed-in user or another user whose id and name arrive
 * as fragment arguments. It binds the header, the editable detail rows and the privacy settings
 * rows, and it lets the user change the profile photo from the camera or the gallery.
 * It also opens popups for that user's friends and trips. Every API reply reaches onResponse, and
 * the branch is picked by the integer method code the request was made with. The trip lists use
 * list type 0 for past trips, 1 for ongoing trips and 2 for future trips.
 */
public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {

	// Views
	private CircleImageView profile_image;
	private TextView profile_name;
	private LinearLayout title_layout;
	private TextView profile_title;
	private ImageView edit_title_but;
	private LinearLayout profiles_layout;
	private RelativeLayout profile_facebook_but;
	private RelativeLayout profile_linkedin_but;
	/**
	 * Used only on another user's profile. updateScreen sets its text, icon, background and click
	 * handler from isFriend, friendRequest and friendRequestSentByMe, so the same view can send a
	 * request, withdraw a friendship, or answer a request.
	 */
	private RelativeLayout friend_action;
	private RelativeLayout me_send_message;
	/**
	 * Opens the shown user's trips popup. updateScreen first makes it visible, then shows or hides
	 * it by that user's trips privacy and whether the two are friends.
	 */
	private RelativeLayout profile_tp_but;
	private TextView profile_tp_text;
	/**
	 * Opens the shown user's friends popup. Its visibility follows the same privacy rule as the
	 * trips button, applied to the friends privacy value.
	 */
	private RelativeLayout profile_friends_but;
	private TextView profile_fr_text;
	private LinearLayout my_settings;
	/**
	 * The preference row. A tap toggles prefrence_options, and the checked option is written to
	 * myUser.preferences and sent as one of the keys business, travel or business+travel.
	 */
	private RelativeLayout prefrences_layout;
	private TextView prefrences_value;
	private RadioGroup prefrence_options;
	/**
	 * Privacy rows in my_settings. Each one has a layout that opens or closes its RadioGroup, an
	 * arrow icon that shows whether it is open, a value TextView that shows the chosen visibility,
	 * and the RadioGroup itself, whose change sends updatePrivacy.
	 */
	private TextView gender_value;
	private TextView birthday_value;
	private TextView marital_status_value;
	private TextView address_value;
	private TextView work_value;
	private TextView education_value;
	private TextView religion_value;
	private TextView hobbies_value;
	private TextView languages_value;
	private TextView description_value;
	private TextView profile_friends_value;
	private TextView profile_trips_value;
	private RelativeLayout gender_layout;
	private RelativeLayout birthday_layout;
	private RelativeLayout marital_status_layout;
	private RelativeLayout address_layout;
	private RelativeLayout work_layout;
	private RelativeLayout education_layout;
	private RelativeLayout religion_layout;
	private RelativeLayout hobbies_layout;
	private RelativeLayout languages_layout;
	private RelativeLayout description_layout;
	private RelativeLayout profile_friends_layout;
	private RelativeLayout profile_trips_layout;
	private ImageView friend_action_icon;
	private ImageView gender_arrow;
	private ImageView birthday_arrow;
	private ImageView marital_status_arrow;
	private ImageView address_arrow;
	private ImageView work_arrow;
	private ImageView education_arrow;
	private ImageView religion_arrow;
	private ImageView hobbies_arrow;
	private ImageView languages_arrow;
	private ImageView description_arrow;
	private ImageView profile_friends_arrow;
	private ImageView profile_trips_arrow;
	private RadioGroup gender_options;
	private RadioGroup birthday_options;
	private RadioGroup marital_status_options;
	private RadioGroup address_options;
	private RadioGroup work_options;
	private RadioGroup education_options;
	private RadioGroup religion_options;
	private RadioGroup hobbies_options;
	private RadioGroup languages_options;
	private RadioGroup description_options;
	private RadioGroup profile_friends_options;
	private RadioGroup profile_trips_options;
	private TextView friend_action_text;
	private TextView profile_sex;
	private TextView profile_age;
	private TextView profile_live_in;
	private TextView profile_status;
	private TextView profile_work;
	private TextView profile_education;
	private TextView profile_religion;
	private TextView profile_languages;
	private TextView profile_hobbies;
	/**
	 * Each detail row has four parts: a TableRow that takes clicks in edit mode and is hidden in
	 * view mode when its value is empty, a TextView with prefix plus value, a LinearLayout that
	 * editField adds its editor into, and an edit icon. editField hides the TextView and the icon
	 * while the editor is open.
	 */
	private TableRow edit_profile_sex;
	private ImageView edit_profile_sex_img;
	private LinearLayout profile_sex_layout;
	private TableRow profile_age_edit;
	private LinearLayout profile_age_layout;
	private ImageView profile_age_edit_img;
	private TableRow profile_live_in_edit;
	private LinearLayout profile_live_in_layout;
	private ImageView profile_live_in_img;
	private TableRow profile_status_edit;
	private LinearLayout profile_status_layout;
	private ImageView profile_status_edit_img;
	private TableRow profile_work_edit;
	private LinearLayout profile_work_edit_layout;
	private ImageView profile_work_edit_img;
	private TableRow profile_education_edit;
	private LinearLayout profile_education_layout;
	private ImageView profile_education_edit_img;
	private TableRow profile_religion_edit;
	private LinearLayout profile_religion_layout;
	private ImageView profile_religion_edit_img;
	private TableRow profile_languages_edit;
	private LinearLayout profile_languages_layout;
	private ImageView profile_languages_edit_img;
	private TableRow profile_hobbies_edit;
	private LinearLayout profile_hobbies_layout;
	private ImageView profile_hobbies_edit_img;

	/**
	 * Progress bar inside the friends popup. It is shown while a further page is being fetched and
	 * hidden when showUserFriends rebuilds the list.
	 */
	private ProgressBar search_progress;

	// User Id
	private int user_id;
	// Data
	private User myUser;

	// Popup
	private PopupWindow pw;

	/**
	 * Table that holds the hobbies and languages rows. In view mode it is hidden when both rows
	 * are hidden, and in edit mode it is always shown.
	 */
	private TableLayout second_tbl;
	private ImageView edit_name_but;
	/**
	 * Container for the name. The name editor adds two EditTexts and a save button into it, and
	 * moveToView takes them out again when editing stops without a save.
	 */
	private LinearLayout name_layout;
	/**
	 * Value that the open editor will save. Each editField call resets it to empty, and it is
	 * filled by text watchers, by the spinner selection, by a picked place suggestion, or by the
	 * name check. Most save paths send nothing while it is still empty.
	 */
	private String updatedText;
	/**
	 * Place suggestions built from the last place search reply. The dropdown click handler reads
	 * them by position, so they must be in the same order as the adapter's rows.
	 */
	private Places places;
	private GooglePlaces googlePlaces;
	/**
	 * Friends shown in the popup, as a list of Object in adapter order, so popupContactsClick can
	 * turn a tapped row position back into a FriendItem.
	 */
	private ArrayList<Object> particepents;
	/**
	 * Language list used by the token editor. When it is null or empty, editField fetches it
	 * again, and the reply branch replaces it and installs a new adapter.
	 */
	private Languages returnedLangs;
	/**
	 * Static, so the value outlives this fragment instance. The action button on the own profile
	 * sets it to true. When it is true and user_name_text is null, updateScreen draws the edit
	 * layout. This file only ever sets it to true.
	 */
	public static boolean profileEditMode = false;
	/**
	 * Editor that editField opened last; for the name this is name_layout itself. moveToView, the
	 * language reply and the place reply cast it to the type they expect, so each reply must match
	 * the editor that is open.
	 */
	private View all_edit;
	/**
	 * Save button of the editor that is open now. moveToView removes it from the name container
	 * when name editing is dropped.
	 */
	private ImageButton saveBut;
	/**
	 * Root view of the layout. It is used for radio button lookups in updateScreen, as the anchor
	 * for popups, and to hide the screen while it loads.
	 */
	private View view;

	/**
	 * meTyped guards the place search against text set by code. editMode is true while an inline
	 * editor is open.
	 * meTyped is set back to true in moveToView when the edit view is an AutoCompleteSearchBox.
	 */
	private boolean meTyped = true;
	/**
	 * Set to false while updateScreen checks radio buttons to match saved privacy values, so the
	 * change listeners skip their updatePrivacy call. A listener that finds it false sets it back
	 * to true for the next event.
	 */
	private boolean manual_check = true;

	private boolean editMode = false;
	/**
	 * Adapter that filters language suggestions. It is rebuilt both in editField and when the
	 * language list arrives.
	 */
	private ArrayAdapter<LangItem> languagesAdapter;

	/**
	 * Codes for the kind of value a field edit handles. Each must stay distinct because the kinds
	 * are told apart only by these numbers.
	 * They are passed as the last argument of editField.
	 * These type codes are compared with ==. Any other value uses the plain text editor.
	 */
	private static int TextType = 1;
	private static int DateType = 2;
	private static int SexType = 3;
	private static int StatusType = 4;
	private static int LanguagesType = 5;
	private static int PlaceType = 6;
	private static int NameType = 7;

	// Indicate if we open our own profile or other user public profile.
	private String user_name_text = null;

	// Listview elements.
	private HeaderListView ongoing_plans_list;
	/**
	 * The three lists inside the trips popup. Each is given a new MenuTripsAdapter whenever a trip
	 * row is opened or closed, or when its meetings arrive, and then its height is set again to
	 * fit its children.
	 */
	private HeaderListView past_plans_list;
	private HeaderListView future_plans_list;
	/**
	 * Id of the trip whose meetings were requested last. The meetings reply finds its trip by this
	 * id, so a tap on another trip before the reply arrives changes which trip the reply fills.
	 */
	private int pendingTripID;
	/**
	 * Set by the place search watcher when it interrupts a waiting search thread. The thread
	 * checks it after its one-second sleep and returns without searching when it is set.
	 */
	private boolean threadKill = false;

	/**
	 * Friends pages gathered so far. The reply for page 1 replaces the object; later pages add
	 * their items to it and take over the newer info, which holds the page count.
	 */
	private Friends friends;
	/**
	 * List view inside the friends popup. showUserFriends gives it a new adapter for each page
	 * that arrives.
	 */
	private ListView contacts;
	// Data elements.
	private ArrayList<Trip> futureTrips;
	/**
	 * The shown user's trips, split by date in showUserPlans. tripItemClicked and the meetings
	 * reply look trips up in them by id.
	 */
	private ArrayList<Trip> pastTrips;
	private ArrayList<Trip> ongoingTrips;
	/**
	 * Thread that waits before a place search. The watcher keeps only the newest one and
	 * interrupts any older thread that is still alive.
	 */
	private Thread searchThread;
	/**
	 * Map reused for Flurry events. Each save path clears it and puts a single Status entry in it
	 * before logging.
	 */
	private Map<String, String> p_f_params = new HashMap<String, String>();
	/**
	 * Item count at the moment a further friends page was requested. After the adapter is rebuilt,
	 * the list scrolls to that row, and the value goes back to 0 after 200 ms.
	 */
	private int lastScrollPosition = 0;
	/**
	 * Pages are 1-based, and page 1 is what first fills the popup. The index is bumped before each
	 * next-page request.
	 * Page 1 replaces the friends list and any later page appends to it, so this must be 1 for a
	 * fresh load.
	 */
	private int friendsPageIndex = 1;

	/**
	 * Sends a screen view named PROFILE to the analytics tracker, but only when the application
	 * has a tracker set up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("PROFILE");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder()
					.build());
		}
	}

	/**
	 * Inflates the layout, reads USER_ID and USER_NAME from the arguments, sets the action bar
	 * title, finds every view and starts a profile load. Without USER_NAME this is the own
	 * profile: updateScreen draws the stored user at once, then getProfile loads fresh data. The
	 * screen stays invisible until onResponse shows it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. The root is kept in view for later radio button lookups and as
		// the anchor for popups.
		view = inflater.inflate(R.layout.profile_fragment, null, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// String.valueOf on a literal gives the same key. A missing USER_ID reads as 0,
				// and a missing USER_NAME leaves user_name_text null, which means the own profile.
				// Any exception here is swallowed, and the fields keep their earlier values.
				user_id = bundle.getInt(String.valueOf("USER_ID"));
				user_name_text = bundle.getString(String.valueOf("USER_NAME"));
			} catch (Exception e) {

			}
		}

		screenName = myActivity.getResources().getString(
				R.string.profile_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);

		name_layout = (LinearLayout) view.findViewById(R.id.name_layout);
		edit_name_but = (ImageView) view.findViewById(R.id.edit_name_but);

		profile_image = (CircleImageView) view
				.findViewById(R.id.profile_image);
		profile_name = (TextView) view.findViewById(R.id.profile_name);
		title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
		profile_title = (TextView) view.findViewById(R.id.profile_title);
		edit_title_but = (ImageView) view.findViewById(R.id.edit_title_but);
		name_layout.setFocusable(true);

		profile_sex = (TextView) view.findViewById(R.id.profile_sex);
		edit_profile_sex = (TableRow) view.findViewById(R.id.edit_profile_sex);
		profile_sex_layout = (LinearLayout) view
				.findViewById(R.id.profile_sex_layout);
		edit_profile_sex_img = (ImageView) view
				.findViewById(R.id.edit_profile_sex_img);

		profile_age = (TextView) view.findViewById(R.id.profile_age);
		profile_age_edit = (TableRow) view
				.findViewById(R.id.profile_age_edit);
		profile_age_layout = (LinearLayout) view
				.findViewById(R.id.profile_age_layout);
		profile_age_edit_img = (ImageView) view
				.findViewById(R.id.profile_age_edit_img);

		profile_live_in = (TextView) view.findViewById(R.id.profile_live_in);
		profile_live_in_edit = (TableRow) view.findViewById(R.id.profile_live_in_edit);
		profile_live_in_layout = (LinearLayout) view
				.findViewById(R.id.profile_live_in_layout);
		profile_live_in_img = (ImageView) view
				.findViewById(R.id.profile_live_in_img);

		profile_status = (TextView) view.findViewById(R.id.profile_status);
		profile_status_edit = (TableRow) view.findViewById(R.id.profile_status_edit);
		profile_status_layout = (LinearLayout) view
				.findViewById(R.id.profile_status_layout);
		profile_status_edit_img = (ImageView) view
				.findViewById(R.id.profile_status_edit_img);

		profile_work = (TextView) view.findViewById(R.id.profile_work);
		profile_work_edit = (TableRow) view.findViewById(R.id.profile_work_edit);
		profile_work_edit_layout = (LinearLayout) view
				.findViewById(R.id.profile_work_edit_layout);
		profile_work_edit_img = (ImageView) view
				.findViewById(R.id.profile_work_edit_img);

		profile_education = (TextView) view
				.findViewById(R.id.profile_education);
		profile_education_edit = (TableRow) view
				.findViewById(R.id.profile_education_edit);
		profile_education_layout = (LinearLayout) view
				.findViewById(R.id.profile_education_layout);
		profile_education_edit_img = (ImageView) view
				.findViewById(R.id.profile_education_edit_img);

		profile_religion = (TextView) view
				.findViewById(R.id.profile_religion);
		profile_religion_edit = (TableRow) view
				.findViewById(R.id.profile_religion_edit);
		profile_religion_layout = (LinearLayout) view
				.findViewById(R.id.profile_religion_layout);
		profile_religion_edit_img = (ImageView) view
				.findViewById(R.id.profile_religion_edit_img);

		second_tbl = (TableLayout) view.findViewById(R.id.second_tbl);

		profile_languages = (TextView) view
				.findViewById(R.id.profile_languages);
		profile_languages_edit = (TableRow) view
				.findViewById(R.id.profile_languages_edit);
		profile_languages_layout = (LinearLayout) view
				.findViewById(R.id.profile_languages_layout);
		profile_languages_edit_img = (ImageView) view
				.findViewById(R.id.profile_languages_edit_img);

		profile_hobbies = (TextView) view.findViewById(R.id.profile_hobbies);
		profile_hobbies_edit = (TableRow) view
				.findViewById(R.id.profile_hobbies_edit);
		profile_hobbies_layout = (LinearLayout) view
				.findViewById(R.id.profile_hobbies_layout);
		profile_hobbies_edit_img = (ImageView) view
				.findViewById(R.id.profile_hobbies_edit_img);

		profiles_layout = (LinearLayout) view
				.findViewById(R.id.profiles_layout);

		profile_facebook_but = (RelativeLayout) view
				.findViewById(R.id.profile_facebook_but);
		profile_linkedin_but = (RelativeLayout) view
				.findViewById(R.id.profile_linkedin_but);
		friend_action = (RelativeLayout) view.findViewById(R.id.friend_action);
		friend_action_text = (TextView) view
				.findViewById(R.id.friend_action_text);
		friend_action_icon = (ImageView) view
				.findViewById(R.id.friend_action_icon);
		me_send_message = (RelativeLayout) view
				.findViewById(R.id.me_send_message);

		profile_tp_but = (RelativeLayout) view
				.findViewById(R.id.profile_tp_but);
		profile_tp_text = (TextView) view
				.findViewById(R.id.profile_tp_text);
		profile_friends_but = (RelativeLayout) view
				.findViewById(R.id.profile_friends_but);
		profile_fr_text = (TextView) view
				.findViewById(R.id.profile_fr_text);
		my_settings = (LinearLayout) view.findViewById(R.id.my_settings);
		prefrences_layout = (RelativeLayout) view
				.findViewById(R.id.prefrences_layout);
		prefrences_value = (TextView) view
				.findViewById(R.id.prefrences_value);
		prefrence_options = (RadioGroup) view
				.findViewById(R.id.prefrence_options);
		gender_layout = (RelativeLayout) view
				.findViewById(R.id.gender_layout);
		gender_arrow = (ImageView) view.findViewById(R.id.gender_arrow);
		gender_value = (TextView) view.findViewById(R.id.gender_value);
		gender_options = (RadioGroup) view
				.findViewById(R.id.gender_options);
		birthday_layout = (RelativeLayout) view
				.findViewById(R.id.birthday_layout);
		birthday_arrow = (ImageView) view.findViewById(R.id.birthday_arrow);
		birthday_value = (TextView) view.findViewById(R.id.birthday_value);
		birthday_options = (RadioGroup) view
				.findViewById(R.id.birthday_options);
		marital_status_layout = (RelativeLayout) view
				.findViewById(R.id.marital_status_layout);
		marital_status_arrow = (ImageView) view
				.findViewById(R.id.marital_status_arrow);
		marital_status_value = (TextView) view
				.findViewById(R.id.marital_status_value);
		marital_status_options = (RadioGroup) view
				.findViewById(R.id.marital_status_options);
		address_layout = (RelativeLayout) view
				.findViewById(R.id.address_layout);
		address_arrow = (ImageView) view.findViewById(R.id.address_arrow);
		address_value = (TextView) view.findViewById(R.id.address_value);
		address_options = (RadioGroup) view
				.findViewById(R.id.address_options);
		work_layout = (RelativeLayout) view.findViewById(R.id.work_layout);
		work_arrow = (ImageView) view.findViewById(R.id.work_arrow);
		work_value = (TextView) view.findViewById(R.id.work_value);
		work_options = (RadioGroup) view.findViewById(R.id.work_options);
		education_layout = (RelativeLayout) view
				.findViewById(R.id.education_layout);
		education_arrow = (ImageView) view.findViewById(R.id.education_arrow);
		education_value = (TextView) view.findViewById(R.id.education_value);
		education_options = (RadioGroup) view
				.findViewById(R.id.education_options);
		religion_layout = (RelativeLayout) view
				.findViewById(R.id.religion_layout);
		religion_arrow = (ImageView) view.findViewById(R.id.religion_arrow);
		religion_value = (TextView) view.findViewById(R.id.religion_value);
		religion_options = (RadioGroup) view
				.findViewById(R.id.religion_options);
		hobbies_layout = (RelativeLayout) view
				.findViewById(R.id.hobbies_layout);
		hobbies_arrow = (ImageView) view.findViewById(R.id.hobbies_arrow);
		hobbies_value = (TextView) view.findViewById(R.id.hobbies_value);
		hobbies_options = (RadioGroup) view
				.findViewById(R.id.hobbies_options);
		languages_layout = (RelativeLayout) view
				.findViewById(R.id.languages_layout);
		languages_arrow = (ImageView) view.findViewById(R.id.languages_arrow);
		languages_value = (TextView) view.findViewById(R.id.languages_value);
		languages_options = (RadioGroup) view
				.findViewById(R.id.languages_options);
		description_layout = (RelativeLayout) view
				.findViewById(R.id.description_layout);
		description_arrow = (ImageView) view
				.findViewById(R.id.description_arrow);
		description_value = (TextView) view
				.findViewById(R.id.description_value);
		description_options = (RadioGroup) view
				.findViewById(R.id.description_options);
		profile_friends_layout = (RelativeLayout) view
				.findViewById(R.id.profile_friends_layout);
		profile_friends_arrow = (ImageView) view
				.findViewById(R.id.profile_friends_arrow);
		profile_friends_value = (TextView) view
				.findViewById(R.id.profile_friends_value);
		profile_friends_options = (RadioGroup) view
				.findViewById(R.id.profile_friends_options);
		profile_trips_layout = (RelativeLayout) view
				.findViewById(R.id.profile_trips_layout);
		profile_trips_arrow = (ImageView) view
				.findViewById(R.id.profile_trips_arrow);
		profile_trips_value = (TextView) view
				.findViewById(R.id.profile_trips_value);
		profile_trips_options = (RadioGroup) view
				.findViewById(R.id.profile_trips_options);
		// Own profile: the screen is hidden and updateScreen draws from myUser. When myUser is
		// null, updateScreen takes the stored user from DB, which getProfile then needs for its
		// id.
		if (user_name_text == null) {
			view.setVisibility(View.INVISIBLE);
			updateScreen();
		}
		// For the own profile getProfile reads myUser.id, so on that path myUser must already be
		// set, and updateScreen just above does that. For another user the id comes from the
		// arguments.
		getProfile();
		return view;
	}

	/**
	 * Small popup under the profile image, 270 dp wide, with two actions: show the large image, or
	 * choose a new one through openImageIntent. The empty BitmapDrawable background together with
	 * outside touch lets a tap outside the popup close it.
	 */
	@SuppressLint("InflateParams") private void openImageMenu() {
		LayoutInflater inflater = (LayoutInflater) myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview = inflater.inflate(R.layout.profile_image_menu, null,
				false);
		final PopupWindow mpw = new PopupWindow(menuview,
				BitmapUtils.dpToPx(myActivity, 270),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView open_large_but = (TextView) menuview
				.findViewById(R.id.open_large_but);
		TextView upload_but = (TextView) menuview
				.findViewById(R.id.upload_but);
		open_large_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpw.dismiss();
				// Needs myUser.image_large. It shows the large remote image in a popup over the
				// fragment's root view.
				UiUtils.openImagePopup(myActivity,
						myUser.image_large.remote, view);
			}
		});
		upload_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpw.dismiss();
				openImageIntent();

			}
		});
		mpw.setBackgroundDrawable(new BitmapDrawable());
		mpw.setOutsideTouchable(true);
		mpw.showAsDropDown(profile_image, 0, 0);

	}

	/**
	 * Builds a chooser whose target is a gallery pick, with one extra camera entry for each
	 * installed camera activity. Every camera entry is told to write to a new file in the public
	 * Pictures folder. The file's Uri is stored in the static MainActivity.outputFileUri, and the
	 * result goes to the activity under the request code passed below, not to this fragment.
	 */
	private void openImageIntent() {

		final File root = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + File.separator);
		// The current epoch time in milliseconds makes a new file name for each capture, in the
		// form img_ followed by those digits and .jpg.
		final String fname = "img_" + System.currentTimeMillis() + ".jpg";
		final File sdImageMainDirectory = new File(root, fname);
		MainActivity.outputFileUri = Uri.fromFile(sdImageMainDirectory);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = myActivity.getPackageManager();
		final List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		// One explicit intent per camera activity, with both component and package set and the
		// output Uri attached, so each one shows as its own entry in the chooser.
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					MainActivity.outputFileUri);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);

		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				myActivity.getResources().getString(
						R.string.profile_select_image));
		// The camera intents are added as extra starting choices next to the gallery target of the
		// chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		myActivity.startActivityForResult(chooserIntent, 11111);
	}

	/**
	 * Opens an editor for one field inside gruopToAddView. It hides viewsToHide, adds an editor
	 * picked by type and a save button, and keeps both in all_edit and saveBut. Saving removes
	 * them, shows the hidden views again, writes the value by reflection to the public User field
	 * named fieldToSave, sets fieldToUpdate to prefix plus value and sends updateProfile. hint is
	 * the row's current text and may start with prefix. Callers check editMode first, so only one
	 * editor is open at a time.
	 */
	public void editField(final ViewGroup gruopToAddView, final TextView fieldToUpdate, final String hint, final String prefix, final int maxChars,
			final int maxWidth, final ArrayList<View> viewsToHide, final String fieldToSave, final int type){
		
		// Cleared so that a save with no change sends nothing on the paths that test for an empty
		// value.
		updatedText = "";
		// Callers test this flag before they open another editor. Each save, and each loss of
		// focus where viewsToHide is not null, clears it again.
		editMode = true;
		
		
		// The name uses two EditTexts and saves fname and lname as two separate requests. It does
		// not use the fieldToSave reflection that the other types use.
		if(type == NameType){
			final EditText edit_text_f = new EditText(myActivity);
			edit_text_f.setBackgroundResource(R.drawable.field);
			edit_text_f.setGravity(Gravity.LEFT);
			edit_text_f.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			// A weight of 0.8 with zero width lets the field take the row's free space next to the
			// wrap-content save button.
			LinearLayout.LayoutParams editLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			editLP.gravity = Gravity.CENTER_VERTICAL;
			edit_text_f.setLayoutParams(editLP);
			edit_text_f.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			edit_text_f.setTag("edit_text1");
			edit_text_f.setMaxWidth(maxWidth);
			// maxChars limits typing, and name callers pass 20. The save check below also rejects
			// fewer than 2 or more than 20 characters.
			edit_text_f.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text_f.setHint(myActivity.getResources().getString(R.string.login_f_name));
			edit_text_f.setText(myUser.fname);
			
			final EditText edit_text_l = new EditText(myActivity);
			edit_text_l.setBackgroundResource(R.drawable.field);
			edit_text_l.setGravity(Gravity.LEFT);
			edit_text_f.setTag("edit_text2");
			edit_text_l.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			LinearLayout.LayoutParams editLP_l = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP_l.gravity = Gravity.CENTER_VERTICAL;
			edit_text_l.setLayoutParams(editLP_l);
			edit_text_l.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			edit_text_l.setMaxWidth(maxWidth);
			edit_text_l.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text_l.setHint(myActivity.getResources().getString(R.string.login_l_name));
			edit_text_l.setText(myUser.lname);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After 100 ms the keyboard is toggled with SHOW_IMPLICIT.
					// toggleSoftInputFromWindow flips the keyboard's state, so it closes if it is
					// showing.
					save.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( save.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
							
						}
					},100L);
					
					// The checks run in order: first name length, first name characters, last name
					// length, last name characters. Only the first failure gets an error message
					// and the shake animation, and isReady becomes true only when every check
					// passes.
					boolean isReady = false;
					if(edit_text_f.getText().toString().length() < 2){
						isReady = false;
						edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_min));
						edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					}
					else if(edit_text_f.getText().toString().length() > 20){
						isReady = false;
						edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_max));
						edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					}
					else{
						// The pattern accepts letters of any script, spaces, apostrophes, hyphens
						// and dots, but the contains check then rejects any dot. So O'Neil-Smith
						// passes, while J.R. fails even though it matches the pattern.
						Pattern mPattern = Pattern.compile("^[\\p{L} .'-]+$");
						Matcher mMatcher = mPattern.matcher(edit_text_f.getText().toString());
						if (!((mMatcher.matches()) && (!edit_text_f.getText().toString().contains(".")))){
							isReady = false;
							edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_illigal));
							edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
						}
						else{
							if(edit_text_l.getText().toString().length() < 2){
								isReady = false;
								edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_min));
								edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
							}
							else if(edit_text_l.getText().toString().length() > 20){
								isReady = false;
								edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_max));
								edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
							}
							else{
								Pattern mPattern2 = Pattern.compile("^[\\p{L} .'-]+$");
								Matcher mMatcher2 = mPattern2.matcher(edit_text_l.getText().toString());
								if (!((mMatcher2.matches()) && (!edit_text_l.getText().toString().contains(".")))){
									isReady = false;
									edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_illigal));
									edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
								} 
								else{
									isReady = true;
								}
							}
						}
					}
					
					// The model is updated first, so the header text below comes from the saved
					// values: the two names joined by a single space.
					if(isReady){
						myUser.fname = edit_text_f.getText().toString();
						myUser.lname = edit_text_l.getText().toString();
						updatedText = myUser.fname + " " + myUser.lname;
						
						
						// Each removal has its own try block, so an exception while removing one
						// view does not stop the rest of the save.
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text_f);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text_l);}catch(Exception e){}
						
						
						
						// The name and the edit icon come back only on a valid save. While a check
						// fails, the editor stays open for another try.
						if(viewsToHide != null)
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						
						editMode = false;
						
						profile_name.setText(updatedText);
						
						// The progress shown here is hidden again when onResponse or
						// onErrorResponse runs for the request.
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
						NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", "name " + updatedText, null).build());
						
						// Two requests, one for each name field. Each reply comes back separately
						// through onResponse.
						ProfileAPI.getInstance(myActivity).updateProfile("fname", myUser.fname, ProfileFragment.this);
						ProfileAPI.getInstance(myActivity).updateProfile("lname", myUser.lname, ProfileFragment.this);
					}
				}
			});
			
			// The row's own views are hidden while the editor is open. The save handler shows them
			// again.
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			gruopToAddView.addView(edit_text_f);
			gruopToAddView.addView(edit_text_l);
			gruopToAddView.addView(save);
			edit_text_f.requestFocus();
			
			// After 50 ms the keyboard is toggled open with the window token of all_edit. all_edit
			// is assigned just below, and the runnable runs after that, so it reads name_layout.
			edit_text_f.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			// For the name, all_edit is the container itself. moveToView recognises this by its
			// LinearLayout type and removes the two EditTexts and saveBut from it.
			all_edit = name_layout;
			saveBut = save;
			
		}
		else if(type == SexType || type == StatusType){
			
				final Spinner edit_text = new Spinner(myActivity);
				edit_text.setFocusableInTouchMode(true);
				edit_text.setGravity(Gravity.LEFT);
				edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
				LinearLayout.LayoutParams spLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
				spLP.gravity = Gravity.CENTER_VERTICAL;
				spLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
				edit_text.setLayoutParams(spLP);
				edit_text.setBackgroundResource(R.drawable.field);
				
				// The row text is prefix plus label, so cutting prefix.length() characters leaves
				// the label. The label decides which spinner item is selected at the start.
				final String selectedText = fieldToUpdate.getText().toString().substring(prefix.length());
				
				List<String> list = new ArrayList<String>();
				if(type == SexType){
					list.add(myActivity.getResources().getString(R.string.profile_sex_male));
					list.add(myActivity.getResources().getString(R.string.profile_sex_female));
				}
				else{
					list.add(myActivity.getResources().getString(R.string.profile_status_single));
					list.add(myActivity.getResources().getString(R.string.profile_status_inrelation));
					list.add(myActivity.getResources().getString(R.string.profile_status_engaged));
					list.add(myActivity.getResources().getString(R.string.profile_status_married));
					list.add(myActivity.getResources().getString(R.string.profile_status_divorce));
					list.add(myActivity.getResources().getString(R.string.profile_status_widower));
					list.add(myActivity.getResources().getString(R.string.profile_status_complicated));
				}
				
				// The spinner shows the translated labels, which were added in the same order the
				// position switch below expects.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_item, list);
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        edit_text.setAdapter(dataAdapter);
		        // Turns the spinner position into the English key sent to the server. The
		        // positions follow the order in which the labels were added above, so the two
		        // lists must change together. For example, position 3 of the status list gives
		        // Married.
		        edit_text.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(type == SexType){
							if(position == 0)
								updatedText = "male"; 
							else
								updatedText = "female"; 
						}
						else{
							switch (position) {
							case 0:
								updatedText = "Single";
								break;
							case 1:
								updatedText = "In a relationship";
								break;
							case 2:
								updatedText = "Engaged";
								break;
							case 3:
								updatedText = "Married";
								break;
							case 4:
								updatedText = "Divorce";
								break;
							case 5:
								updatedText = "Widower";
								break;
							case 6:
								updatedText = "It's complicated";
								break;
							default:
								break;
							}
						}
						
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		        
		        // The current gender label is compared without regard to case, and any text other
		        // than the male label selects female. For status, text that matches none of the
		        // first six labels selects the last item.
		        if(type == SexType){
					String s = myActivity.getResources().getString(R.string.profile_sex_male);
					if(selectedText.toLowerCase().equals(s.toLowerCase())){
						edit_text.setSelection(0);
					}
					else
						edit_text.setSelection(1);
		        }
		        else{
					if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_single)))
						edit_text.setSelection(0);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_inrelation)))
						edit_text.setSelection(1);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_engaged)))
						edit_text.setSelection(2);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_married)))
						edit_text.setSelection(3);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_divorce)))
						edit_text.setSelection(4);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_widower)))
						edit_text.setSelection(5);
					else
						edit_text.setSelection(6);
		        }
				
				final ImageButton save = new ImageButton(myActivity);
				LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				butLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
				save.setLayoutParams(butLP);
				save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
				save.setBackgroundResource(R.drawable.profile_edit_but_shape);
				save.setImageResource(R.drawable.profile_save_icon);
				
				// Save first removes the spinner and the button and shows the row again, whatever
				// value was chosen.
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						
						if(viewsToHide != null)
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						
						editMode = false;
						
						// An empty updatedText means no item was ever selected, and then nothing
						// is written or sent.
						if(!updatedText.equals("")){
							String label = "";
							// The row shows the translated label for the saved key. An unknown
							// status key shows the marital status placeholder instead, and any
							// exception while matching falls back to the single label.
							if(type == SexType){
								if(updatedText.toLowerCase().equals("male"))
									label = myActivity.getResources().getString(R.string.profile_sex_male);
								else
									label = myActivity.getResources().getString(R.string.profile_sex_female);
							}
							else if(type == StatusType){
								try{
									if(updatedText == null || updatedText.toLowerCase().equals("single"))
										label = myActivity.getResources().getString(R.string.profile_status_single);
									else if(updatedText.toLowerCase().equals("engaged"))
										label = myActivity.getResources().getString(R.string.profile_status_engaged);
									else if(updatedText.toLowerCase().equals("married"))
										label = myActivity.getResources().getString(R.string.profile_status_married);
									else if(updatedText.toLowerCase().equals("divorce"))
										label = myActivity.getResources().getString(R.string.profile_status_divorce);
									else if(updatedText.toLowerCase().equals("widower"))
										label = myActivity.getResources().getString(R.string.profile_status_widower);
									else if(updatedText.toLowerCase().equals("it's complicated"))
										label = myActivity.getResources().getString(R.string.profile_status_complicated);
									else if(updatedText.toLowerCase().equals("in a relationship"))
										label = myActivity.getResources().getString(R.string.profile_status_inrelation);
									else
										label = myActivity.getResources().getString(R.string.profile_edit_marital_status);
								}
								catch(Exception e){
									label = myActivity.getResources().getString(R.string.profile_status_single);	
								}
							}
							
							fieldToUpdate.setText(prefix + label);
							
							// the user field to update is chosen by name
							try {
								// fieldToSave must name a public field of User, because getField
								// finds only public ones. A wrong name is only logged, and myUser
								// stays unchanged while the request below is still sent.
								Class<User> cls = User.class;
							    Field field = cls.getField(fieldToSave);
							    field.set(myUser, updatedText);  

							} catch (IllegalAccessException e) {
							    e.printStackTrace();
							} catch (IllegalArgumentException e) {
							    e.printStackTrace();
							} catch (NoSuchFieldException e) {
							    e.printStackTrace();
							}
							
							myActivity.getMyActionBar().showProgress();
							
							p_f_params.clear();
		    				p_f_params.put("Status", "SAVED");
		    				FlurryAgent.logEvent("Profile", p_f_params);
		    				
							// The event label is the numeric type code, then a space, then the
							// translated label.
							NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + label, null).build());
							
							// The server gets the English key, not the translated label shown in
							// the row.
							ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText, ProfileFragment.this);
						}
					}
				});
				
				if(viewsToHide != null)
					for (int i = 0; i < viewsToHide.size(); ++i) {
						viewsToHide.get(i).setVisibility(View.GONE);
					}
				
				gruopToAddView.addView(edit_text);
				gruopToAddView.addView(save);
				edit_text.requestFocus();
				// performClick opens the spinner's dropdown straight away, so one tap on the row
				// both opens the editor and shows the choices.
				edit_text.performClick();
				
				// When the spinner loses focus without a save, the editor is removed and the row
				// shown again. editMode is cleared only when viewsToHide is not null.
				edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							try{gruopToAddView.removeView(save);}catch(Exception e){}
							try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
							if(viewsToHide != null){
								editMode = false;
								for (int i = 0; i < viewsToHide.size(); ++i) {
									viewsToHide.get(i).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
				
				// all_edit is the spinner here, so moveToView clears its focus, and this focus
				// listener then removes the editor.
				all_edit = edit_text;
				saveBut = save;
		}
		else if(type == LanguagesType){
			// Holds the tokens that the token listener reports as added or removed. Save sends
			// exactly the names in this list.
			final ArrayList<LangItem> listToSend = new ArrayList<LangItem>();
			
			// The full language list, page 1 with up to 1000 entries, is fetched when none is
			// cached. The reply branch sets its adapter on all_edit, which is set to this token
			// view before this method returns.
			if(returnedLangs == null){
				returnedLangs = new Languages();
				returnedLangs.items = new ArrayList<LangItem>();
				
				myActivity.getMyActionBar().showProgress();
				ProfileAPI.getInstance(myActivity).getLanguages(1, 1000, this);
			}
			else{
				if(returnedLangs.items.size() == 0){
					myActivity.getMyActionBar().showProgress();
					ProfileAPI.getInstance(myActivity).getLanguages(1, 1000, this);
				}
			}
			
			final LanguagesCompletionView edit_text = new LanguagesCompletionView(myActivity);
			edit_text.setBackgroundResource(R.drawable.field);
			edit_text.setGravity(Gravity.LEFT);
			edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4));
			LinearLayout.LayoutParams lplp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			lplp.gravity = Gravity.CENTER_VERTICAL;
			edit_text.setLayoutParams(lplp);
			edit_text.setMaxWidth(maxWidth);
			edit_text.allowDuplicates(false);
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().length() > 1){
						String realStr = s.toString().trim().replaceAll(",","").replaceAll(" ","");
						if(realStr.length() > 1){
							edit_text.showDropDown();
						}
					}
					
				}
			};
			
			// Each existing language becomes a token whose name and value are the same string.
			// With no languages, the placeholder becomes the hint, but only when the row still
			// shows that placeholder.
			if(myUser.languages != null && myUser.languages.size() > 0){
				for(int i = 0; i < myUser.languages.size(); i++){
					String l = myUser.languages.get(i);
					LangItem item = new LangItem();
					item.name = l;
					item.value = l;
					edit_text.addObject(item);
				}
			}
			else{
				if(hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_languages))){
					edit_text.setHint(hint.replace(prefix, ""));
				}
			}
			// A suggestion is kept when the language name starts with the typed text, ignoring
			// case. For example, typing sp keeps Spanish.
			languagesAdapter = new FilteredArrayAdapter<LangItem>(myActivity, R.layout.simple_string_item, returnedLangs.items) {
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent) {
			        if (convertView == null) {
			            LayoutInflater l = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			            convertView = l.inflate(R.layout.simple_string_item, parent, false);
			        }

			        LangItem item = getItem(position);
			        ((TextView)convertView.findViewById(R.id.parameter)).setText(item.name);

			        return convertView;
			    }

			    @Override
			    protected boolean keepObject(LangItem obj, String mask) {
			        mask = mask.toLowerCase();
			        return obj.name.toLowerCase().startsWith(mask);
			    }
			};

			// Tokens added or removed from here on are mirrored in listToSend by identity of the
			// LangItem object.
			edit_text.setTokenListener(new TokenListener() {
				
				@Override
				public void onTokenRemoved(Object token) {
					listToSend.remove((LangItem) token);
				}
				
				@Override
				public void onTokenAdded(Object token) {
					listToSend.add((LangItem) token);
					
				}
			});
			
			// With an empty list the adapter is not set here. The reply branch for the language
			// list sets one later.
			if(returnedLangs.items.size() > 0)
				edit_text.setAdapter(languagesAdapter);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					// Nothing is written or sent when the token list is empty, so the row keeps
					// its old text.
					if(!listToSend.isEmpty()){
						
						// Builds the list stored in myUser and, at the same time, a comma-joined
						// string. The tokens English and French give English,French once the
						// trailing comma is cut, and the request wraps that in brackets:
						// [English,French].
						ArrayList<String> updatedLangs = new ArrayList<String>();
						for(int i = 0; i < listToSend.size(); i++){
							updatedLangs.add((listToSend.get(i)).name);
							updatedText = updatedText 
								+ ((listToSend.get(i)).name)
								+ ",";
						}
						updatedText = updatedText.substring(0,  (updatedText.length()-1));
						
						fieldToUpdate.setText(prefix + updatedText);
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    // A list is assigned here, so fieldToSave must name a User field that
						    // can hold an ArrayList of String.
						    field.set(myUser, updatedLangs);  
	
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, "["+updatedText+"]", ProfileFragment.this);
					}
				}
				
			});
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			
			edit_text.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			// Losing focus without a save removes the token editor, as for the other editor types.
			edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else if(type == PlaceType){
			// The address uses a search box that asks PlacesAPI for cities once typing pauses, and
			// saves the text of the suggestion the user picks.
			final AutoCompleteSearchBox edit_text = new AutoCompleteSearchBox(myActivity);
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				// Starts a delayed search when the text is longer than two characters and came
				// from typing. An older search thread that is still alive is flagged and
				// interrupted, so only the newest keystroke leads to a request.
				@Override
				public void afterTextChanged(final Editable s) {
					
					if(s.toString().length() > 2 
							&& meTyped 
							){
						if(searchThread != null){
							if(searchThread.isAlive()){
								threadKill = true;
								searchThread.interrupt();
								searchThread = null;
							}
							else{
								searchThread = null;
							}
						}
						
						// waits a second before searching; a newer keystroke cancels this search
						searchThread = new Thread(new Runnable() {
							@Override
							public void run() {
								
								threadKill = false;
								
								try {
									// An interrupt ends the sleep early. Its stack trace is
									// printed, and the flag check below decides whether to go on.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								if(threadKill)
									return;
								
								// The length is checked again because the text may have changed
								// during the one-second wait.
								if(s.toString().length() > 2){
									// The box's progress indicator is a view, so it is shown on
									// the UI thread. The search call itself is made from this
									// background thread.
									myActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											edit_text.showProgress();
										}
									});
									
									// Results come back in onResponse. Its place branch builds
									// places and puts an adapter on the AutoCompleteTextView that
									// has focus.
									PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(), GooglePlacesPlaceType.city.getName(), ProfileFragment.this);
								}
							}
						});
						searchThread.start();
						
					}
				}
			};
			
			edit_text.getMainLayout().setBackgroundResource(R.drawable.field);
			edit_text.getAutoCompleteTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			plp.gravity = Gravity.CENTER_VERTICAL;
			plp.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			edit_text.setLayoutParams(plp);
			edit_text.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			
			edit_text.setHint(hint.replace(prefix, ""));
			
			edit_text.getAutoCompleteTextView().setMaxWidth(maxWidth);
			edit_text.getAutoCompleteTextView().setTextAppearance(myActivity, R.style.TextAppearance_OpenSansRegular);
			edit_text.getAutoCompleteTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			edit_text.getAutoCompleteTextView().setTextColor(Color.BLACK);
			
			edit_text.getAutoCompleteTextView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text.getAutoCompleteTextView().addTextChangedListener(textWatcher);
			// The clicked position is an index into places.items, so this only works while the
			// adapter was built from that same list. Any exception, for example when places is
			// null, is ignored.
			edit_text.getAutoCompleteTextView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						PlaceItem item = places.items.get(position);
						// name plus comma plus description, e.g. Paris with the description France
						// gives Paris, France. The text is set with meTyped false so that it does
						// not start a new search.
						updatedText = item.name + ", " + item.description;
						meTyped = false;
						edit_text.getAutoCompleteTextView().setText(updatedText);
						
					}
					catch(Exception e){
					}
				}
			});
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			save.setImageResource(R.drawable.profile_save_icon);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					// meTyped is turned back on so the next place editor searches as the user
					// types.
					meTyped = true;
					
					// Text that was only typed is never saved. In this editor, updatedText is
					// filled only when a suggestion is picked.
					if(!updatedText.equals("")){
						fieldToUpdate.setText(prefix + updatedText);
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    field.set(myUser, updatedText);
						    
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						// This path starts the action bar's progressive progress bar directly
						// instead of calling showProgress.
						myActivity.getMyActionBar().getProgressBar().progressiveStart();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText , ProfileFragment.this);
					}
				}
				
			});
			
			if(viewsToHide != null) 
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			edit_text.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			edit_text.getAutoCompleteTextView().setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						// meTyped is turned back on before the editor is removed, so a box left
						// after a picked suggestion does not block the next search.
						meTyped = true;
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else if(type == DateType){
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					updatedText = s.toString();
				}
			};	
			
			final DatePickerEditText edit_text = new DatePickerEditText(myActivity);
			edit_text.getMainView().setBackgroundResource(R.drawable.field);
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			edit_text.setLayoutParams(dlp);
			
			
			edit_text.getDateEditText().setMaxWidth(maxWidth);
			edit_text.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4));
			// hint is null when no birthday is stored, and then the field starts empty.
			if(hint != null)
				edit_text.getDateEditText().setText(hint.replace(prefix, ""));
			
			
			// The watcher is added after the starting text is set, so a start date alone leaves
			// updatedText empty, and saving without picking a date sends nothing.
			edit_text.getDateEditText().addTextChangedListener(textWatcher);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					edit_text.getDateEditText().postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( edit_text.getDateEditText().getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
						}
					}, 100L);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					// Only a date changed while the editor was open is saved. Otherwise the editor
					// just closes.
					if(!updatedText.equals("")){
						
						try{
							fieldToUpdate.setText(prefix + updatedText);
						}
						catch(Exception e){
							Log.d("ProfileFragment-updateScreen-profile_age", e.getMessage());
						}
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    // Both the model and the request get the converted form, while the row
						    // keeps the form the user sees.
						    field.set(myUser, DateUtils.getBDInPHPFormat(myActivity, updatedText));
	
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, DateUtils.getBDInPHPFormat(myActivity, updatedText), ProfileFragment.this);
					}
				}
			});
			
			
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			
			edit_text.getDateEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else{
			// Any other type code, TextType included, gets a single-line EditText with capitalised
			// words. This path saves whatever the field holds, even an empty value.
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					updatedText = s.toString();
				}
			};	
			
			final EditText edit_text = new EditText(myActivity);
			edit_text.setBackgroundResource(R.drawable.field);
			edit_text.setGravity(Gravity.LEFT);
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			LinearLayout.LayoutParams editLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP.gravity = Gravity.CENTER_VERTICAL;
			edit_text.setLayoutParams(editLP);
			edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			
			
			edit_text.setMaxWidth(maxWidth);
			edit_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			// The watcher is added before the starting text below, so setText fills updatedText
			// with the current value and an unchanged save sends it again. When only a hint is
			// set, updatedText stays empty, and saving writes an empty value.
			edit_text.addTextChangedListener(textWatcher);
			
			// placeholder texts become hints, real values become the text
			if (    (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_work)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_education)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_hobbies)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_religion)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_birthday)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_title))) ){
				
				edit_text.setHint(hint.replace(prefix, ""));
				
			}
			else{
				edit_text.setText(hint.replace(prefix, ""));
			}
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The keyboard toggle is posted so it runs after this click handler has
					// finished.
					edit_text.post(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
							
						}
					});
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					
					fieldToUpdate.setText(prefix + updatedText);
					
					try {
						Class<User> cls = User.class;
					    Field field = cls.getField(fieldToSave);
					    field.set(myUser, updatedText);  

					} catch (IllegalAccessException e) {
					    e.printStackTrace();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (NoSuchFieldException e) {
					    e.printStackTrace();
					}
					
					myActivity.getMyActionBar().showProgress();
					
					p_f_params.clear();
    				p_f_params.put("Status", "SAVED");
    				FlurryAgent.logEvent("Profile", p_f_params);
    				
    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
			
					ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText, ProfileFragment.this);
				}
			});
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			if(type != DateType){
				edit_text.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
						
					}
				},50L);
			}
			else{
				edit_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			
			edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
	}

	/**
	 * Switches back to the signed-in user: takes the stored user from DB, hides the actions meant
	 * for other users and reloads. The edit action button calls this after setting
	 * profileEditMode, so the reply draws the edit layout.
	 */
	public void setProfileFromMenu(){
		user_id = -1;
		user_name_text = null;
		myUser = DB.getInstance(myActivity).getUser();
		me_send_message.setVisibility(View.GONE);
		friend_action.setVisibility(View.GONE);
		profiles_layout.setVisibility(View.GONE);
		profile_tp_but.setVisibility(View.GONE);
		profile_friends_but.setVisibility(View.GONE);
		getProfile();
	}

	/**
	 * Switches to another user. A name that is not null marks the profile as someone else's, so
	 * getProfile requests this id and the reply is not saved to DB.
	 */
	public void setProfileFromMenu(int id, String name){
		user_id = id;
		user_name_text = name;
		getProfile();
	}

    /**
     * Redraws the screen from myUser and sets its handlers, but only while the fragment is
     * attached. There are three modes: own profile in edit mode, with editors and privacy rows;
     * another user's profile, with friend actions and buttons that follow privacy; and own profile
     * in view mode, with an edit action button. setOnClickListener replaces any earlier handler,
     * so repeated calls do not stack handlers.
     */
    private void updateScreen() {
        if (isAdded()){
            if (myUser==null){
                // A null myUser falls back to the signed-in user stored in DB.
                myUser=DB.getInstance(myActivity).getUser();
            }
            //////če omogočen edit in je profil onda dražim onclick dogodke.
            if (user_name_text==null && profileEditMode){
                //////če edit profil menja haide akcijo, trips, frieds na vrednost GONE
                friend_action.setVisibility(View.GONE);
                profile_tp_but.setVisibility(View.GONE);
                profile_friends_but.setVisibility(View.GONE);
                // In edit mode, a tap on the image goes straight to the image chooser, without the
                // view or upload menu.
                profile_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       openImageIntent();
                    }
                });
                //onClick dogodek na polje name. Odpre funkcijo za urejanje polja.
                profile_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_name_but);//dodaj gumb
                            viewsToHide.add(profile_name);//to polje fukcija ureja
                            // Name editor, with at most 20 characters and 190 dp wide. The name
                            // path saves fname and lname itself rather than through the field name
                            // passed here.
                            editField(name_layout, profile_name, profile_name.getText().toString(), "", 20, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "name", NameType);
                        }
                    }
                });
                edit_name_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_name_but);
                            viewsToHide.add(profile_name);
                            editField(name_layout, profile_name, profile_name.getText().toString(), "", 20, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "name", NameType);
                        }
                    }
                });
                profile_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_title_but);//DODAJ GUMB
                            viewsToHide.add(profile_title);//DODAJ TA OBJEKT, KI GA FUNKCIJA UREJA
                            // The title row edits the User field description and allows at most 30
                            // characters.
                            editField(title_layout, profile_title, profile_title.getText().toString(), "", 30, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "description",TextType);
                        }
                    }
                });
                edit_title_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_title_but);
                            viewsToHide.add(profile_title);
                            editField(title_layout, profile_title, profile_title.getText().toString(), "", 30, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "description",TextType);
                        }
                    }
                });
                profile_age_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_age);
                            viewsToHide.add(profile_age_edit_img);
                            // With a stored birthdate, the editor starts from that date in the
                            // user's format. Without one, hint is null and the date field starts
                            // empty.
                            if (myUser.birthdate!=null && !myUser.birthdate.equals("")){
                                editField(profile_age_layout, profile_age,DateUtils.getDateInUserFormat(myActivity, myUser.birthdate), myActivity.getResources().getString(R.string.profile_birthday) + ": ", 30, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "birthdate", DateType);
                            }
                            else {
                                editField(profile_age_layout, profile_age, null, myActivity.getResources().getString(R.string.profile_birthday) + ": ", 30, BitmapUtils.dpToPx(myActivity, 250), viewsToHide, "birthdate", DateType);
                            }
                        }
                    }
                });
                profile_work_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_work);
                            viewsToHide.add(profile_work_edit_img);
                            // Text rows allow at most 255 characters and pass the row's current
                            // text as hint, so editField can tell a placeholder from a real value.
                            editField(profile_work_edit_layout, profile_work, profile_work.getText().toString(), myActivity.getResources().getString(R.string.profile_work) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "work",TextType);
                        }
                    }
                });
                profile_education_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_education);
                            viewsToHide.add(profile_education_edit_img);
                            editField(profile_education_layout, profile_education, profile_education.getText().toString(), myActivity.getResources().getString(R.string.profile_education) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "education",TextType);
                        }
                    }
                });
                profile_religion_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_religion);
                            viewsToHide.add(profile_religion_edit_img);
                            editField(profile_religion_layout, profile_religion, profile_religion.getText().toString(), myActivity.getResources().getString(R.string.profile_religion) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "religion",TextType);
                        }
                    }
                });
                profile_hobbies_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_hobbies);
                            viewsToHide.add(profile_hobbies_edit_img);
                            editField(profile_hobbies_layout, profile_hobbies, profile_hobbies.getText().toString(), myActivity.getResources().getString(R.string.profile_hobbies) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "hobbies",TextType);
                        }
                    }
                });
                edit_profile_sex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_sex);
                            viewsToHide.add(edit_profile_sex_img);
                            editField(profile_sex_layout, profile_sex, profile_sex.getText().toString(), myActivity.getResources().getString(R.string.profile_gender) + ": ", 10, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "gender",SexType);
                        }
                    }
                });
                profile_status_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_status);
                            viewsToHide.add(profile_status_edit_img);
                            editField(profile_status_layout, profile_status, profile_status.getText().toString(), myActivity.getResources().getString(R.string.profile_marital_status) + ": ", 10, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "marital_status",StatusType);
                        }
                    }
                });
                profile_languages_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_languages);
                            viewsToHide.add(profile_languages_edit_img);
                            // Languages allow at most 100 characters and use the token editor,
                            // which saves a list.
                            editField(profile_languages_layout, profile_languages, profile_languages.getText().toString(), myActivity.getResources().getString(R.string.profile_languages) + ": ", 100, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "languages" ,LanguagesType);
                        }
                    }
                });
                profile_live_in_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_live_in);
                            viewsToHide.add(profile_live_in_img);
                            // The address row uses the place search editor and stores the picked
                            // suggestion's text in address.
                            editField(profile_live_in_layout, profile_live_in, profile_live_in.getText().toString(), myActivity.getResources().getString(R.string.profile_address) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "address",PlaceType);
                        }
                    }
                });
            }
			else {
				// Outside edit mode, an id that differs from the stored user's id means someone
				// else's profile. An equal id means the own profile in view mode.
				if (myUser.id != DB.getInstance(myActivity).getUser().id){
					friend_action.setVisibility(View.VISIBLE);
					me_send_message.setVisibility(View.VISIBLE);
					myActivity.getMyActionBar().hideActionBut();
					// The captions are the user's first and last name in upper case, followed by
					// 'S and the translated text.
					profile_tp_text.setText(new StringBuilder().append(myUser.fname.toUpperCase()).append(" ").append(myUser.lname.toUpperCase()).append("'S ").append(myActivity.getResources().getString(R.string.profile_friend_tp)).toString());
					profile_fr_text.setText(new StringBuilder().append(myUser.fname.toUpperCase()).append(" ").append(myUser.lname.toUpperCase()).append("'S ").append(myActivity.getResources().getString(R.string.profile_friend_friends)).toString());
					profile_friends_but.setVisibility(View.VISIBLE);
					profile_tp_but.setVisibility(View.VISIBLE);
					profile_friends_but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.getMyActionBar().showProgress();
							// A fresh open starts again at page 1, so the reply replaces any
							// earlier list instead of adding to it.
							friendsPageIndex = 1;
							ProfileAPI.getInstance(myActivity).getFriends(myUser.id, 1, Defines.PAGE_MAXIMUM_ITEMS, ProfileFragment.this);
						}
					});
					profile_tp_but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.getMyActionBar().showProgress();
							// Asks for trips where this user is a participant, page 1 with up to
							// 300 items. A non-empty reply opens the trips popup.
							TripsAPI.getInstance(myActivity).getTrips("participant",myUser.id,1,300,ProfileFragment.this);
						}
					});
					me_send_message.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.openComposeMessage(myUser);
						}
					});
					// A friend sees the unfriend action, behind a yes or no dialog. Someone who is
					// not a friend sees a send, sent or received request state, set from
					// friendRequest and friendRequestSentByMe.
					if (myUser.isFriend){
						friend_action_text.setText(myActivity.getResources().getString(R.string.profile_unfriend));
						friend_action_icon.setImageResource(R.drawable.unfriend_icon);
						friend_action.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
										.setTitleText(myActivity.getResources().getString(R.string.profile_unfriend))
										.setContentText(myActivity.getResources().getString(R.string.dialog_sure))
										.setConfirmText(myActivity.getResources().getString(R.string.dialog_yes))
										.setCancelText(myActivity.getResources().getString(R.string.dialog_no))
										.showCancelButton(true)
										.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
											}
										})
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												myActivity.getMyActionBar().showProgress();
												NotificationsAPI.getInstance(myActivity).unFriend(myUser.id, ProfileFragment.this);
											}
										})
										.show();
							}
						});

						// These checks run after the buttons were made visible above, so privacy
						// decides the final visibility. A friend sees the buttons for Friends or
						// Public, and anyone else only for Public.
						if (myUser.privacy.trips.equals("Friends") || myUser.privacy.trips.equals("Public")){
							profile_tp_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_tp_but.setVisibility(View.GONE);
						}
						if (myUser.privacy.friends.equals("Friends") || myUser.privacy.friends.equals("Public")){
							profile_friends_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_friends_but.setVisibility(View.GONE);
						}
					}
					else{
						if (myUser.privacy.trips.equals("Public")){
							profile_tp_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_tp_but.setVisibility(View.GONE);
						}
						if (myUser.privacy.friends.equals("Public")){
							profile_friends_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_friends_but.setVisibility(View.GONE);
						}

						// With no request yet the action sends one. A request sent by me shows a
						// sent state with no background and no click handler. A received request
						// opens a dialog to approve or cancel, using the request's notification
						// id.
						if (!myUser.friendRequest){
							friend_action_text.setText(myActivity.getResources().getString(R.string.profile_send_f_request));
							friend_action_icon.setImageResource(R.drawable.friend_request_icon);
							friend_action.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myActivity.getMyActionBar().showProgress();
									NotificationsAPI.getInstance(myActivity).friendRequest(myUser.id, ProfileFragment.this);
								}
							});
						}
						else{
							if (myUser.friendRequestSentByMe){
								friend_action_text.setText(myActivity.getResources().getString(R.string.profile_f_request_sent));
								friend_action_text.setTextColor(Color.parseColor("#383a4c"));
								friend_action_icon.setImageResource(R.drawable.request_sent_icon);
								friend_action.setBackgroundDrawable(null);
								friend_action.setOnClickListener(null);
							}
							else{
								friend_action_text.setText(myActivity.getResources().getString(R.string.profile_f_request_rec));
								friend_action_icon.setImageResource(R.drawable.friend_request_icon);
								friend_action.setBackgroundResource(R.drawable.profile_action_but);

								friend_action.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
												.setTitleText(myActivity.getResources().getString(R.string.profile_f_request_rec))
												.setContentText("")
												.setConfirmText(myActivity.getResources().getString(R.string.notifications_accept_action))
												.setCancelText(myActivity.getResources().getString(R.string.notifications_declline_action))
												.showCancelButton(true)
												.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog.dismiss();
														myActivity.getMyActionBar().showProgress();
														NotificationsAPI.getInstance(myActivity).cancelNotification(myUser.friendRequestNotificationId, ProfileFragment.this);
													}
												})
												.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog.dismiss();
														myActivity.getMyActionBar().showProgress();
														NotificationsAPI.getInstance(myActivity).approveNotification(myUser.friendRequestNotificationId, ProfileFragment.this);
													}
												})
												.show();
									}
								});
							}
						}
					}

					if (myUser.accounts!=null){
						if (myUser.accounts.size()>0 && !myUser.accounts.get(0).url.equals("")){
							profiles_layout.setVisibility(View.GONE);
						}
						else{
							profiles_layout.setVisibility(View.GONE);
						}
					}
					else{
						profiles_layout.setVisibility(View.GONE);
					}
				}
				else{
		    		// Own profile in view mode: actions meant for other users are hidden, and the
		    		// action bar shows an edit button.
		    		friend_action.setVisibility(View.GONE);
		    		me_send_message.setVisibility(View.GONE);
		    		profile_friends_but.setVisibility(View.GONE);
					profile_tp_but.setVisibility(View.GONE);
					// The button sets the static edit flag and reloads the own profile, so the
					// updateScreen after the reply takes the edit branch.
					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
	                        ///ter nastavi profileEditMode=true. s tem se sprožijo on click dogodki polj, ki se lahko urejajo.
		    				profileEditMode=true;
							setProfileFromMenu();
		    			}
		    		});
		    		myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.action_bar_action_edit), R.drawable.action_edit_but);
				}
	            ////open profile picture popup.
	            profile_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing when the user has no large image. Outside edit mode a tap
						// only shows the image and never starts an upload.
						if (myUser.image_large!=null){
							UiUtils.openImagePopup(myActivity, myUser.image_large.remote, ProfileFragment.this.view);
						}
					}
				});
				///////nastavim da polja nimajo on click dogodkov. View za prikazovanje lahko ni edit mode.
				profile_name.setOnClickListener(null);
				edit_name_but.setOnClickListener(null);
				profile_title.setOnClickListener(null);
				edit_title_but.setOnClickListener(null);
				profile_work_edit.setOnClickListener(null);
				profile_education_edit.setOnClickListener(null);
				profile_hobbies_edit.setOnClickListener(null);
				edit_profile_sex.setOnClickListener(null);
				profile_status_edit.setOnClickListener(null);
				profile_languages_edit.setOnClickListener(null);
				profile_age_edit.setOnClickListener(null);
				profile_religion_edit.setOnClickListener(null);
				profile_live_in_edit.setOnClickListener(null);
			}

			// Both names go through capitalizeFirstLetter and are joined by one space.
			profile_name.setText(new StringBuilder().append(UiUtils.capitalizeFirstLetter(myUser.fname)).append(" ").append(UiUtils.capitalizeFirstLetter(myUser.lname)).toString());
			// An empty description hides the title on someone else's profile. On the own profile
			// it shows the placeholder instead, which the title editor treats as a hint.
			if (!TextUtils.isEmpty(myUser.description)){
				title_layout.setVisibility(View.VISIBLE);
				profile_title.setText(UiUtils.capitalizeFirstLetter(myUser.description));
			}
			else{
				if (user_name_text!=null){
					title_layout.setVisibility(View.GONE);
				}
				else{
					profile_title.setText(myActivity.getResources().getString(R.string.profile_edit_title));
				}
			}


			// Comma-joined languages, built in whichever branch below runs.
			String langs="";
			//////vidim če sem na profilu.
			if (user_name_text == null && profileEditMode) {
				////nastavim da figo action v actionbaru ni viden.
				myActivity.getMyActionBar().hideActionBut();
				////----------------icons-----------------
				edit_name_but.setVisibility(View.VISIBLE);
				edit_title_but.setVisibility(View.VISIBLE);
				edit_profile_sex_img.setVisibility(View.VISIBLE);
				profile_age_edit_img.setVisibility(View.VISIBLE);
				profile_education_edit_img.setVisibility(View.VISIBLE);
				profile_hobbies_edit_img.setVisibility(View.VISIBLE);
				profile_languages_edit_img.setVisibility(View.VISIBLE);
				profile_live_in_img.setVisibility(View.VISIBLE);
				profile_status_edit_img.setVisibility(View.VISIBLE);
				profile_work_edit_img.setVisibility(View.VISIBLE);
				profile_religion_edit_img.setVisibility(View.VISIBLE);
				/////-----------------------------------
				profile_status_edit.setVisibility(View.VISIBLE);
				profile_age_edit.setVisibility(View.VISIBLE);
				profile_live_in_edit.setVisibility(View.VISIBLE);
				profile_status_edit.setVisibility(View.VISIBLE);
				profile_work_edit.setVisibility(View.VISIBLE);
				profile_education_edit.setVisibility(View.VISIBLE);
				profile_religion_edit.setVisibility(View.VISIBLE);
				profile_hobbies_edit.setVisibility(View.VISIBLE);
				profile_languages_edit.setVisibility(View.VISIBLE);
				second_tbl.setVisibility(View.VISIBLE);//tudi temu de visible
				///////izpišem vrednosti, ki so vidne na profilu.

				String myGender;
				// In edit mode any value other than male, null included, shows the female label.
				// The view mode branch instead treats null as male.
				if ("male".equalsIgnoreCase(myUser.gender)) {
					myGender = myActivity.getResources().getString(R.string.profile_sex_male);
				} else {
					myGender = myActivity.getResources().getString(R.string.profile_sex_female);
				}

				profile_sex.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_gender)).append(": ").append(myGender).toString());
				// Each empty value shows its translated placeholder after the prefix. editField
				// later compares the row text with these same placeholders to decide between hint
				// and text.
				if (TextUtils.isEmpty(myUser.birthdate))
					profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_birthday)).toString());
				else {
					try {
						// A birthdate that fails to format only logs, and the row keeps its
						// earlier text.
						profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(DateUtils.getDateInUserFormat(myActivity, myUser.birthdate)).toString());
					} catch (Exception e1) {
						Log.d("ProfileFragment-updateScreen-profile_age", e1.getMessage());
					}
				}
				if (TextUtils.isEmpty(myUser.address))
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_live_in)).toString());
				else
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myUser.address).toString());
				if (TextUtils.isEmpty(myUser.marital_status))
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_marital_status)).toString());
				else {
					String myStatus;
					// Keys are compared in lower case, so Married and MARRIED both map to the
					// married label. An unknown key shows the marital status placeholder.
					if (myUser.marital_status.toLowerCase().equals("single"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_single);
					else if (myUser.marital_status.toLowerCase().equals("engaged"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_engaged);
					else if (myUser.marital_status.toLowerCase().equals("married"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_married);
					else if (myUser.marital_status.toLowerCase().equals("divorce"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_divorce);
					else if (myUser.marital_status.toLowerCase().equals("widower"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_widower);
					else if (myUser.marital_status.toLowerCase().equals("it's complicated"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_complicated);
					else if (myUser.marital_status.toLowerCase().equals("in a relationship"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_inrelation);
					else
						myStatus = myActivity.getResources().getString(R.string.profile_edit_marital_status);
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myStatus).toString());
				}

				if (TextUtils.isEmpty(myUser.work))
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_work)).toString());
				else
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myUser.work).toString());

				if (TextUtils.isEmpty(myUser.education))
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_education)).toString());
				else
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myUser.education).toString());

				if (TextUtils.isEmpty(myUser.hobbies))
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_hobbies)).toString());
				else
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myUser.hobbies).toString());

				if (TextUtils.isEmpty(myUser.religion))
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_religion)).toString());
				else
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myUser.religion).toString());


				// The languages are joined with commas and the last comma is cut, e.g. English and
				// German give English,German. The length check before it avoids cutting an empty
				// string.
				if (myUser.languages != null) {
					if (!myUser.languages.isEmpty()) {
						for (int i = 0; i < myUser.languages.size(); i++) {
							langs += myUser.languages.get(i) + ",";
						}
						langs = langs.substring(0, langs.length() - 1);
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(langs).toString());
					}
					else {
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_languages)).toString());
					}
				}
				else
					profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_languages)).toString());
				// The privacy settings block is shown only on the own profile in edit mode.
				my_settings.setVisibility(View.VISIBLE);
				//////////prefrenceses
				if (TextUtils.isEmpty(myUser.preferences))
					prefrences_value.setText(myActivity.getResources().getString(R.string.profile_edit_yours));
				else {
					// The saved preference is matched against the stored option keys. A
					// value matching neither checks the combined button.
					prefrence_options.setOnCheckedChangeListener(null);
					if (myUser.preferences.equals("business")) {
						prefrence_options.check(R.id.prefrence_options_b);
					}
					else if (myUser.preferences.equals("travel")) {
						prefrence_options.check(R.id.prefrence_options_t);
					}
					else {
						prefrence_options.check(R.id.prefrence_options_bt);
					}
					// The label comes from getPrefrenceText and follows the saved key.
					prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(getPrefrenceText(myUser.preferences)).toString());
				}
				// A tap on the preference row opens or closes its options.
				prefrences_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (prefrence_options.getVisibility() == View.GONE)
						{
							prefrence_options.setVisibility(View.VISIBLE);
						}
						else
						{
							prefrence_options.setVisibility(View.GONE);
						}
					}
				});

				// Attached only after the saved option is checked, and the old listener was
				// removed before that, so restoring the saved choice sends nothing. From here on,
				// each choice updates myUser, sends its key, updates the label and closes the
				// options.
				prefrence_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (checkedId == R.id.prefrence_options_b) {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_biz)).toString());
							myUser.preferences = "business";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "business", ProfileFragment.this);
						} else if (checkedId == R.id.prefrence_options_t) {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_travel)).toString());
							myUser.preferences = "travel";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "travel", ProfileFragment.this);
						} else {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_biztravel)).toString());
							myUser.preferences = "business+travel";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "business+travel", ProfileFragment.this);
						}
						prefrence_options.setVisibility(View.GONE);
					}
				});

				///////////////////gender

				gender_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each privacy row opens or closes its options and swaps the arrow between
						// right for closed and up for open. The rows below repeat this pattern
						// with their own views.
						if (gender_options.getVisibility() == View.VISIBLE) {
							gender_options.setVisibility(View.GONE);
							gender_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							gender_options.setVisibility(View.VISIBLE);
							gender_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				// Each privacy listener picks one of three translated strings by radio id:
				// private, friends, or public for any other id. It sends that string under the
				// row's server key, and the restore code below compares saved values with these
				// same strings.
				gender_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						// False means the event came from updateScreen restoring a saved choice.
						// Then nothing is sent, and the flag is set back for the next event.
						if (manual_check) {
							String value;
							if (checkedId == R.id.gender_dont_show) {
								value = myActivity.getResources().getString(R.string.profile_private);
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							} else if (checkedId == R.id.gender_only_friends) {
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("gender", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////birthday

				birthday_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (birthday_options.getVisibility() == View.VISIBLE) {
							birthday_options.setVisibility(View.GONE);
							birthday_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							birthday_options.setVisibility(View.VISIBLE);
							birthday_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				birthday_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.birthday_dont_show) {
								value = myActivity.getResources().getString(R.string.profile_private);
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							} else if (checkedId == R.id.birthday_only_friends) {
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// The birthday row sends its privacy under the key birthdate, which is
							// the name of the User field, not the row's view name.
							ProfileAPI.getInstance(myActivity).updatePrivacy("birthdate", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////marital_status

				marital_status_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (marital_status_options.getVisibility() == View.VISIBLE) {
							marital_status_options.setVisibility(View.GONE);
							marital_status_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							marital_status_options.setVisibility(View.VISIBLE);
							marital_status_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				marital_status_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.marital_status_dont_show) {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.marital_status_only_friends) {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Marital status privacy is sent under the key marital_status.
							ProfileAPI.getInstance(myActivity).updatePrivacy("marital_status", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////address

				address_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (address_options.getVisibility() == View.VISIBLE) {
							address_options.setVisibility(View.GONE);
							address_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							address_options.setVisibility(View.VISIBLE);
							address_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				address_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.address_dont_show) {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.address_only_friends) {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Address privacy is sent under the key address, the field the place
							// editor saves to.
							ProfileAPI.getInstance(myActivity).updatePrivacy("address", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////work

				work_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (work_options.getVisibility() == View.VISIBLE) {
							work_options.setVisibility(View.GONE);
							work_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							work_options.setVisibility(View.VISIBLE);
							work_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				work_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.work_dont_show) {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.work_only_friends) {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Work privacy is sent under the key work.
							ProfileAPI.getInstance(myActivity).updatePrivacy("work", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////education

				education_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (education_options.getVisibility() == View.VISIBLE) {
							education_options.setVisibility(View.GONE);
							education_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							education_options.setVisibility(View.VISIBLE);
							education_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				education_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.education_dont_show) {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.education_only_friends) {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Education privacy is sent under the key education.
							ProfileAPI.getInstance(myActivity).updatePrivacy("education", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////religion

				religion_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (religion_options.getVisibility() == View.VISIBLE) {
							religion_options.setVisibility(View.GONE);
							religion_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							religion_options.setVisibility(View.VISIBLE);
							religion_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				religion_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.religion_dont_show) {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.religion_only_friends) {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Religion privacy is sent under the key religion.
							ProfileAPI.getInstance(myActivity).updatePrivacy("religion", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////hobbies

				hobbies_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hobbies_options.getVisibility() == View.VISIBLE) {
							hobbies_options.setVisibility(View.GONE);
							hobbies_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							hobbies_options.setVisibility(View.VISIBLE);
							hobbies_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				hobbies_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.hobbies_dont_show) {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.hobbies_only_friends) {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Hobbies privacy is sent under the key hobbies.
							ProfileAPI.getInstance(myActivity).updatePrivacy("hobbies", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				/////////////------------languages

				languages_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (languages_options.getVisibility() == View.VISIBLE) {
							languages_options.setVisibility(View.GONE);
							languages_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							languages_options.setVisibility(View.VISIBLE);
							languages_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				languages_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.languages_dont_show) {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.languages_only_friends) {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Languages privacy is sent under the key languages.
							ProfileAPI.getInstance(myActivity).updatePrivacy("languages", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////------description

				description_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (description_options.getVisibility() == View.VISIBLE) {
							description_options.setVisibility(View.GONE);
							description_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							description_options.setVisibility(View.VISIBLE);
							description_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				description_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.description_dont_show) {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.description_only_friends) {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// Description privacy, which covers the title text, is sent under the
							// key description.
							ProfileAPI.getInstance(myActivity).updatePrivacy("description", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				///////////------friends

				profile_friends_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (profile_friends_options.getVisibility() == View.VISIBLE) {
							profile_friends_options.setVisibility(View.GONE);
							profile_friends_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							profile_friends_options.setVisibility(View.VISIBLE);
							profile_friends_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				profile_friends_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.profile_friends_dont_show) {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.profile_friends_only_friends) {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// On other users' profiles, the same friends value decides whether the
							// friends button is shown.
							ProfileAPI.getInstance(myActivity).updatePrivacy("friends", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				///////////------trips

				profile_trips_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (profile_trips_options.getVisibility() == View.VISIBLE) {
							profile_trips_options.setVisibility(View.GONE);
							profile_trips_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							profile_trips_options.setVisibility(View.VISIBLE);
							profile_trips_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				profile_trips_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.profile_trips_dont_show) {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.profile_trips_only_friends) {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							// On other users' profiles, the trips value decides whether the trips
							// button is shown.
							ProfileAPI.getInstance(myActivity).updatePrivacy("trips", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				if (myUser.privacy!=null){
					if (!TextUtils.isEmpty(myUser.privacy.birthdate)){
						// Restoring a row: the flag is cleared before the check. If the check
						// changes the button, the listener fires, skips the request and sets the
						// flag back, so each row clears the flag again before its own check. A
						// value that matches neither private nor friends checks show all.
						manual_check = false;
						if (myUser.privacy.birthdate.equals(myActivity.getResources().getString(R.string.profile_private))){
							((RadioButton) view.findViewById(R.id.birthday_dont_show)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
						}
						else if (myUser.privacy.birthdate.equals(myActivity.getResources().getString(R.string.profile_friends))){
							((RadioButton) view.findViewById(R.id.birthday_only_friends)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
						}
						else{
							((RadioButton) view.findViewById(R.id.birthday_show_all)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.gender)){
						// The same restore step for gender. Here the label is set before the check
						// in the friends and public cases, which gives the same result.
						manual_check = false;
						if (myUser.privacy.gender.equals(myActivity.getResources().getString(R.string.profile_private))){
							((RadioButton) view.findViewById(R.id.gender_dont_show)).setChecked(true);
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
						}
						else if (myUser.privacy.gender.equals(myActivity.getResources().getString(R.string.profile_friends))){
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.gender_only_friends)).setChecked(true);
						}
						else
						{
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.gender_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.marital_status)){
						manual_check = false;
						if (myUser.privacy.marital_status.equals(myActivity.getResources().getString(R.string.profile_private))){
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.marital_status_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.marital_status.equals(myActivity.getResources().getString(R.string.profile_friends))){
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.marital_status_only_friends)).setChecked(true);
						}
						else
						{
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.marital_status_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.address)){
						manual_check = false;
						if (myUser.privacy.address.equals(myActivity.getResources().getString(R.string.profile_private))){
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.address_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.address.equals(myActivity.getResources().getString(R.string.profile_friends))){
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.address_only_friends)).setChecked(true);
						}
						else
						{
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.address_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.work)){
						manual_check = false;
						if (myUser.privacy.work.equals(myActivity.getResources().getString(R.string.profile_private))){
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.work_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.work.equals(myActivity.getResources().getString(R.string.profile_friends))){
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.work_only_friends)).setChecked(true);
						}
						else
						{
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.work_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.education)){
						manual_check = false;
						if (myUser.privacy.education.equals(myActivity.getResources().getString(R.string.profile_private))){
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.education_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.education.equals(myActivity.getResources().getString(R.string.profile_friends))){
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.education_only_friends)).setChecked(true);
						}
						else
						{
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.education_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.religion)){
						manual_check = false;
						if (myUser.privacy.religion.equals(myActivity.getResources().getString(R.string.profile_private))){
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.religion_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.religion.equals(myActivity.getResources().getString(R.string.profile_friends))){
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.religion_only_friends)).setChecked(true);
						}
						else
						{
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.religion_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.hobbies)){
						manual_check = false;
						if (myUser.privacy.hobbies.equals(myActivity.getResources().getString(R.string.profile_private))){
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.hobbies_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.hobbies.equals(myActivity.getResources().getString(R.string.profile_friends))){
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.hobbies_only_friends)).setChecked(true);
						}
						else
						{
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.hobbies_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.languages)){
						manual_check = false;
						if (myUser.privacy.languages.equals(myActivity.getResources().getString(R.string.profile_private))){
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.languages_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.languages.equals(myActivity.getResources().getString(R.string.profile_friends))){
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.languages_only_friends)).setChecked(true);
						}
						else
						{
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.languages_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.description)){
						manual_check = false;
						if (myUser.privacy.description.equals(myActivity.getResources().getString(R.string.profile_private))){
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.description_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.description.equals(myActivity.getResources().getString(R.string.profile_friends))){
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.description_only_friends)).setChecked(true);
						}
						else
						{
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.description_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.friends)){
						manual_check = false;
						if (myUser.privacy.friends.equals(myActivity.getResources().getString(R.string.profile_private))){
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.profile_friends_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.friends.equals(myActivity.getResources().getString(R.string.profile_friends))){
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.profile_friends_only_friends)).setChecked(true);
						}
						else
						{
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.profile_friends_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.trips)){
						manual_check = false;
						if (myUser.privacy.trips.equals(myActivity.getResources().getString(R.string.profile_private))){
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.profile_trips_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.trips.equals(myActivity.getResources().getString(R.string.profile_friends))){
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.profile_trips_only_friends)).setChecked(true);
						}
						else
						{
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.profile_trips_show_all)).setChecked(true);
						}
					}
					// A button checked already fires no event, which would leave the flag false for the next user choice.
					manual_check = true;
				}
			}
			else
			{//////ni edit mode: prikažem samo izpolnjena polja.
				// View mode hides every edit icon and, for fields with no value, the whole row, so
				// only filled fields appear.
				edit_name_but.setVisibility(View.GONE);
				edit_title_but.setVisibility(View.GONE);
				edit_profile_sex_img.setVisibility(View.GONE);
				profile_age_edit_img.setVisibility(View.GONE);
				profile_education_edit_img.setVisibility(View.GONE);
				profile_hobbies_edit_img.setVisibility(View.GONE);
				profile_languages_edit_img.setVisibility(View.GONE);
				profile_live_in_img.setVisibility(View.GONE);
				profile_status_edit_img.setVisibility(View.GONE);
				profile_work_edit_img.setVisibility(View.GONE);
				profile_religion_edit_img.setVisibility(View.GONE);

				String myGender;
				// Here a null gender reads as male, but the row is hidden anyway when gender is
				// empty.
				if (myUser.gender==null||myUser.gender.toLowerCase().equals("male")) {
					myGender = myActivity.getResources().getString(R.string.profile_sex_male);
				} else {
					myGender = myActivity.getResources().getString(R.string.profile_sex_female);
				}
				if (!TextUtils.isEmpty(myUser.gender))
				{
					edit_profile_sex.setVisibility(View.VISIBLE);
					profile_sex.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_gender)).append(": ").append(myGender).toString());
				}
				else
					edit_profile_sex.setVisibility(View.GONE);

				// The row is made visible before the date is formatted, so if formatting throws,
				// the row stays visible with whatever text it had.
				if (!TextUtils.isEmpty(myUser.birthdate)) {
					try {
						profile_age_edit.setVisibility(View.VISIBLE);
						profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(DateUtils.getDateInUserFormat(myActivity, myUser.birthdate)).toString());
					} catch (Exception e1) {
						Log.d("ProfileFragment-updateScreen-profile_age", e1.getMessage());
					}
				}
				else
					profile_age_edit.setVisibility(View.GONE);

				// The address row shows only when an address is stored, with the address text as
				// it is.
				if (!TextUtils.isEmpty(myUser.address))
				{
					profile_live_in_edit.setVisibility(View.VISIBLE);
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myUser.address).toString());
				}
				else
					profile_live_in_edit.setVisibility(View.GONE);

				// The status is matched in lower case as in edit mode, and an unknown key shows
				// the marital status placeholder.
				if (!TextUtils.isEmpty(myUser.marital_status))
				{
					profile_status_edit.setVisibility(View.VISIBLE);
					String myStatus;
					if (myUser.marital_status.toLowerCase().equals("single"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_single);
					else if (myUser.marital_status.toLowerCase().equals("engaged"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_engaged);
					else if (myUser.marital_status.toLowerCase().equals("married"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_married);
					else if (myUser.marital_status.toLowerCase().equals("divorce"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_divorce);
					else if (myUser.marital_status.toLowerCase().equals("widower"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_widower);
					else if (myUser.marital_status.toLowerCase().equals("it's complicated"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_complicated);
					else if (myUser.marital_status.toLowerCase().equals("in a relationship"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_inrelation);
					else
						myStatus = myActivity.getResources().getString(R.string.profile_edit_marital_status);
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myStatus).toString());
				}
				else
					profile_status_edit.setVisibility(View.GONE);

				// Work, education, religion and hobbies follow one rule: show the row with the
				// stored text when it is not empty, and hide it otherwise.
				if (!TextUtils.isEmpty(myUser.work))
				{
					profile_work_edit.setVisibility(View.VISIBLE);
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myUser.work).toString());
				}
				else
					profile_work_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.education))
				{
					profile_education_edit.setVisibility(View.VISIBLE);
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myUser.education).toString());
				}
				else
					profile_education_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.religion))
				{
					profile_religion_edit.setVisibility(View.VISIBLE);
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myUser.religion).toString());
				}
				else
					profile_religion_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.hobbies))
				{
					profile_hobbies_edit.setVisibility(View.VISIBLE);
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myUser.hobbies).toString());
				}
				else
					profile_hobbies_edit.setVisibility(View.GONE);


				// A null or empty list hides the languages row, and that in turn can hide the
				// second table below.
				if (myUser.languages!=null)
				{
					if (!myUser.languages.isEmpty())
					{
						profile_languages_edit.setVisibility(View.VISIBLE);
						for (int i=0;i<myUser.languages.size();i++)
						{
							langs+=myUser.languages.get(i)+",";
						}
						langs = langs.substring(0, langs.length()-1);
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(langs).toString());
					}
					else
						profile_languages_edit.setVisibility(View.GONE);
				}
				else
					profile_languages_edit.setVisibility(View.GONE);

				// The second table holds only hobbies and languages, so it is hidden when both of
				// them are.
				if (profile_hobbies_edit.getVisibility()==View.GONE && profile_languages_edit.getVisibility()==View.GONE){
					second_tbl.setVisibility(View.GONE);
				}
				else{
					second_tbl.setVisibility(View.VISIBLE);
				}

	            // Privacy settings are never shown in view mode.
	            my_settings.setVisibility(View.GONE);
			}

			// false: the image is loaded without refreshing the side menu or trips.
			setUserImage(myUser,false);
		}
	}

	// Get the text for the different prefrence type we have.
	private String getPrefrenceText(String preferences) {
		// Maps a saved key to its label. travel and business+travel have their own labels, and any
		// other value, including an unknown one, reads as business. A null value throws, so
		// callers pass a value that is not empty.
		String retVal = myActivity.getResources().getString(R.string.profile_intrested_in_biz);
		if (preferences.equals("travel")) {
			retVal = myActivity.getResources().getString(R.string.profile_intrested_in_travel);
		} else if (preferences.equals("business+travel")) {
			retVal = myActivity.getResources().getString(R.string.profile_intrested_in_biztravel);
		}
		return retVal;
	}

	/**
	 * Get profile data from server API.
	 */
	private void getProfile() {
		// Hides the screen until onResponse makes it visible again. Both branches send their reply
		// to this fragment.
		this.view.setVisibility(View.INVISIBLE);
		this.myActivity.getMyActionBar().showProgress();

		// Get our profile data.
		if (user_name_text == null) {
			// The own profile is requested by myUser.id, so myUser must already be set. user_id is
			// used only for other users.
			ProfileAPI.getInstance(this.myActivity).getProfile(this.myUser.id, this);
		} else {
			// Get other user public profile data.
			ProfileAPI.getInstance(this.myActivity).getProfile(user_id, this);
		}

	}

	/**
	 * Send user data to API in order to update server.
	 * 
	 * @param user
	 *            The user data.
	 */
	private void updateProfile(User user) {
		// Sends the whole user in one request and shows progress until the reply arrives.
		this.myActivity.getMyActionBar().showProgress();
		ProfileAPI.getInstance(this.myActivity).updateProfile(user, this);
	}

	/**
	 * Load user image.
	 * 
	 * @param myUser
	 *            User data.
	 * @param updateTrips
	 *            try to refresh menu.
	 */
	private void setUserImage(User myUser, final boolean updateTrips) {
		// Any exception while starting the load, for example from a null image, is swallowed, and
		// the current picture stays.
		try {
			// Set the loading image vars.
			CircleImageView.myWidth = BitmapUtils.dpToPx(this.myActivity, 95);
			CircleImageView.myHeight = BitmapUtils.dpToPx(this.myActivity, 95);

			// Load user image.
			imageLoader.displayImage(myUser.image.remote, this.profile_image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// An out-of-memory failure asks for garbage collection. Other failures are
					// ignored.
					if (failReason.getType().name().equals("OUT_OF_MEMORY")) {
						System.gc();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {

					// Only the reply branch that stores new image data passes true. Then, for the
					// own profile only, the side menu gets the new bitmap and trips are refreshed
					// from page 1.
					if (updateTrips) {
						// Posted to the image view's queue so the menu is updated on the UI
						// thread, since the loader's callback may run elsewhere.
						profile_image.post(new Runnable() {
							@Override
							public void run() {
								if (user_name_text == null) {
									myActivity.getLeftMenu().setUserImage(loadedBitmap);
									myActivity.refreshTrips(1);
								}
							}
						});
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		} catch (Exception ex) {

		}
	}

	/**
	 * Return page mode. can be edit mode or display mode.
	 * 
	 * @return Edit mode or not.
	 */
	public boolean getEditMode() {
		return this.editMode;
	}

	/**
	 * Scale the image if it is too large and send it to server.
	 */
	public void handleImage(final Bitmap image) {

		// Encoding, the file write and the upload call run on a new thread. Failures are reported
		// on the UI thread by hiding progress and showing the exception message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Check if the image is more then 5MB
				if (UiUtils.sizeOf(image) > 5 * 1024 * 1024) {
					// resize image.
					Bitmap imgBitmap = ScalingUtilities.createScaledBitmap(image, 768, 1024,
							ScalingUtilities.ScalingLogic.FIT);

					// Bitmaps above 5 MB are first scaled by ScalingUtilities with FIT logic into
					// a 768 by 1024 box. Smaller ones are written unchanged.
					File f = null;
					try {
						// Both paths reuse the same cache file name, so each upload overwrites the
						// file before it. deleteOnExit removes it when the VM exits.
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();

						// Convert bitmap to byte array
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 has no effect on the output.
						imgBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();

						// write the bytes in file
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);

						// The upload reply returns through onResponse on this fragment.
						ProfileAPI.getInstance(myActivity).updateImage(f, ProfileFragment.this);
					} catch (final Exception ex) {
						// A failure deletes the partly written file before it is reported.
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(ex.getMessage());
							}
						});
					}

				} else {
					File f = null;
					try {
						Bitmap imgBitmap = image;
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();

						// Convert bitmap to byte array
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();

						// write the bytes in file
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);

						// Same upload path as above, for a bitmap that needed no scaling.
						ProfileAPI.getInstance(myActivity).updateImage(f, ProfileFragment.this);
					} catch (final Exception ex) {
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(ex.getMessage());
							}
						});
					}

				}
			}
		}).start();
	}

	/**
	 * Move to View mode.
	 */
	public void moveToView() {

		// Ends editing: editMode is cleared at once, and the rest runs from all_edit's queue.
		// Clearing focus makes the spinner, token, date and text editors remove themselves through
		// their focus listeners. A place box also turns search back on. The name container has its
		// two EditTexts and save button removed, and the name is shown again.
		this.editMode = false;

		if (this.all_edit != null) {
			this.all_edit.post(new Runnable() {
				@Override
				public void run() {

					try {
						all_edit.clearFocus();
					} catch (Exception ex) {
					}

					// Turning meTyped back on lets the next place editor search as the user types,
					// even if a pick had turned it off.
					if (all_edit instanceof AutoCompleteSearchBox) {
						meTyped = true;
						try {
							((AutoCompleteSearchBox) all_edit).getAutoCompleteTextView().clearFocus();
						} catch (Exception ex) {
						}
					} else if (all_edit instanceof LinearLayout) {
						// Collects the first two EditTexts among the container's children, which
						// are the first name and last name fields added by editField.
						EditText t1 = null;
						EditText t2 = null;
						for (int i = 0; i < name_layout.getChildCount(); i++) {
							View v = ((LinearLayout) all_edit).getChildAt(i);
							if (v instanceof EditText) {
								if (t1 == null) {
									t1 = (EditText) v;
								} else if (t2 == null) {
									t2 = (EditText) v;
								}
							}
						}
						try {
							((LinearLayout) all_edit).removeView(saveBut);
						} catch (Exception ex) {
						}
						try {
							((LinearLayout) all_edit).removeView(t1);
						} catch (Exception ex) {
						}
						try {
							((LinearLayout) all_edit).removeView(t2);
						} catch (Exception ex) {
						}

						profile_name.setVisibility(View.VISIBLE);
						edit_name_but.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Change to edit mode
	 */
	public void moveToEdit() {
		this.editMode = true;
	}

	/**
	 * Build user friends view
	 * 
	 * @param friends
	 *            Friends data.
	 */
	protected void showUserFriends(final Friends friends) {
		// The first page opens a full-screen popup with the list. While the popup is open, later
		// calls only rebuild the adapter from the longer list and scroll back to where loading
		// began. The dismiss listener sets the popup field to null, so the next open builds a new
		// one.
		if (this.pw == null) {
			final LayoutInflater inflater = (LayoutInflater) this.myActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View inviteview = inflater.inflate(R.layout.invite_popup, null, false);
			TextView text_title = (TextView) inviteview.findViewById(R.id.title);
			LinearLayout close_but = (LinearLayout) inviteview.findViewById(R.id.close_but);
			this.contacts = (ListView) inviteview.findViewById(R.id.contacts);
			EditText search = (EditText) inviteview.findViewById(R.id.search);
			this.search_progress = (ProgressBar) inviteview.findViewById(R.id.search_progress);
			Button invite_select_but = (Button) inviteview.findViewById(R.id.invite_select_but);
			contacts.setVisibility(View.VISIBLE);

			// Load the next page of friends when the list is scrolled to its end.
			this.contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					try {
						// Runs when the last row is fully on screen and the list holds at least a
						// full page. friends.info.pages limits the index: with 3 pages the
						// requests stop once page 3 has been asked for.
						if (contacts.getLastVisiblePosition() == contacts.getAdapter().getCount() - 1
								&& contacts.getChildAt(contacts.getChildCount() - 1).getBottom() <= contacts
										.getHeight() && totalItemCount >= Defines.PAGE_MAXIMUM_ITEMS) {
							if (friendsPageIndex < friends.info.pages) {

								// Remembers the row count so the rebuilt list can scroll back to
								// the first new row.
								lastScrollPosition = totalItemCount;
								friendsPageIndex++;
								search_progress.setVisibility(View.VISIBLE);
								ProfileAPI.getInstance(myActivity).getFriends(myUser.id, friendsPageIndex,
										Defines.PAGE_MAXIMUM_ITEMS, ProfileFragment.this);
							}
						}
					} catch (Exception e) {
					}
				}
			});

			search.setVisibility(View.GONE);

			text_title.setText(this.myUser.fname.toUpperCase() + "'S "
					+ this.myActivity.getResources().getString(R.string.profile_friend_friends));

			search.setVisibility(View.GONE);
			this.search_progress.setVisibility(View.GONE);

			invite_select_but.setText(this.myActivity.getResources().getString(
					R.string.trip_home_post_text_hint));

			close_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pw != null) {
						pw.dismiss();
					}
				}
			});

			// Copied into a list of Object for ContactsAdapter and kept in particepents, so a
			// tapped row can be turned back into a FriendItem.
			final ArrayList<Object> temp = new ArrayList<Object>();
			for (int i = 0; i < friends.items.size(); i++) {
				temp.add(friends.items.get(i));
			}

			this.particepents = temp;

			invite_select_but.setVisibility(View.INVISIBLE);

			// This static flag is set before each adapter is built.
			ContactsAdapter.showNextToRequestBut = false;
			ContactsAdapter cadapter = new ContactsAdapter(this.myActivity, temp, null, false);

			this.contacts.setAdapter(cadapter);

			// A full-screen, focusable popup. The empty drawable background allows closing it by
			// touching outside or pressing back.
			this.pw = new PopupWindow(inviteview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.pw.setFocusable(true);
			this.pw.setBackgroundDrawable(new BitmapDrawable());
			this.pw.setOutsideTouchable(true);
			this.pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(this.view, Gravity.TOP, 0, 0);

			// Clean up after popup finish Task.
			this.pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					pw = null;
				}
			});
		} else {
			final ArrayList<Object> temp = new ArrayList<Object>();
			for (int i = 0; i < friends.items.size(); i++) {
				temp.add(friends.items.get(i));
			}
			this.particepents = temp;
			search_progress.setVisibility(View.GONE);
			ContactsAdapter.showNextToRequestBut = false;
			ContactsAdapter cadapter = new ContactsAdapter(this.myActivity, temp, null, false);
			this.contacts.setAdapter(cadapter);
			// The scroll jumps to the first added row. The value goes back to 0 after 200 ms, so a
			// later rebuild does not jump.
			if (this.lastScrollPosition > 0) {
				contacts.setSelection(this.lastScrollPosition);
				contacts.postDelayed(new Runnable() {
					@Override
					public void run() {
						lastScrollPosition = 0;
					}
				}, 200);
			}
		}
	}

	/**
	 * Closes the popup and opens the tapped friend's profile. A position outside particepents, or
	 * an item that is not a FriendItem, is ignored.
	 */
	public void popupContactsClick(int position) {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}

		try {
			FriendItem fi = (FriendItem) this.particepents.get(position);
			this.setProfileFromMenu(fi.id, fi.fname + " " + fi.lname);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the trips popup. It sorts trips into future, ongoing and past by comparing start and
	 * end with today's midnight, fills each non-empty list and hides the empty ones. It then
	 * focuses the first non-empty list in the order ongoing, future, past, and shows the popup
	 * full screen.
	 */
	private void showUserPlans(Trips trips) {

		LayoutInflater inflater = (LayoutInflater) this.myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tpView = inflater.inflate(R.layout.friend_tp_popup, null, false);
		TextView text_title = (TextView) tpView.findViewById(R.id.title);
		LinearLayout close_but = (LinearLayout) tpView.findViewById(R.id.close_but);
		RelativeLayout future_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_future_plans_layout);
		final ImageView future_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_future_plans_expand_icon);
		RelativeLayout ongoing_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_ongoing_plans_layout);
		final ImageView ongoing_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_ongoing_plans_expand_icon);
		RelativeLayout past_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_past_plans_layout);
		final ImageView past_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_past_plans_expand_icon);

		this.future_plans_list = (HeaderListView) tpView.findViewById(R.id.f_future_plans_list);
		this.past_plans_list = (HeaderListView) tpView.findViewById(R.id.f_past_plans_list);
		this.ongoing_plans_list = (HeaderListView) tpView.findViewById(R.id.f_ongoing_plans_list);

		this.future_plans_list.setVerticalScrollBarEnabled(false);
		this.future_plans_list.setHorizontalScrollBarEnabled(false);

		this.ongoing_plans_list.setVerticalScrollBarEnabled(false);
		this.ongoing_plans_list.setHorizontalScrollBarEnabled(false);

		this.past_plans_list.setVerticalScrollBarEnabled(false);
		this.past_plans_list.setHorizontalScrollBarEnabled(false);

		text_title.setText(this.myUser.fname.toUpperCase() + "'S "
				+ this.myActivity.getResources().getString(R.string.profile_friend_tp_title));

		// Each section header opens or closes its list and swaps the open and closed icons.
		future_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (future_plans_list.getVisibility() == View.VISIBLE) {
					future_plans_list.setVisibility(View.GONE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					future_plans_list.setVisibility(View.VISIBLE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});
		ongoing_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ongoing_plans_list.getVisibility() == View.VISIBLE) {
					ongoing_plans_list.setVisibility(View.GONE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					ongoing_plans_list.setVisibility(View.VISIBLE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});
		past_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (past_plans_list.getVisibility() == View.VISIBLE) {
					past_plans_list.setVisibility(View.GONE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					past_plans_list.setVisibility(View.VISIBLE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});

		close_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null) {
					pw.dismiss();
				}
			}
		});

		// Fresh lists on every open, so the earlier popup's trips are dropped.
		this.ongoingTrips = new ArrayList<Trip>();
		this.futureTrips = new ArrayList<Trip>();
		this.pastTrips = new ArrayList<Trip>();

		// Today at 00:00:00 local time. The milliseconds stay, so a start date of today, parsed as
		// exact midnight, counts as before this value.
		Date today = new Date(System.currentTimeMillis());
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);

		for (int i = 0; i < trips.items.size(); i++) {
			try {
				Trip item = trips.items.get(i);
				// The start is parsed as a plain date and the end as a date with time. A trip
				// whose dates don't parse in these forms throws and is left out of every list.
				SimpleDateFormat smpStart = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = smpStart.parse(item.dates.start);
				SimpleDateFormat smpEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date endDate = smpEnd.parse(item.dates.end);
				// For example: a start tomorrow is future; a start yesterday with an end tonight
				// at 23:00 is ongoing; an end yesterday is past. A start after today with an end
				// before today also lands in past.
				if (startDate.after(today) && endDate.after(today)) {
					this.futureTrips.add(item);
				} else if ((today.after(startDate) || today.equals(startDate))
						&& (today.before(endDate) || today.equals(endDate))) {
					this.ongoingTrips.add(item);
				} else {
					this.pastTrips.add(item);
				}
			} catch (Exception ex) {

			}
		}

		if (this.futureTrips.size() > 0) {
			this.future_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter futureAdapter = new MenuTripsAdapter(this.myActivity, this.futureTrips, this, MenuTripsAdapter.FUTURE_TRIPS);
			this.future_plans_list.setAdapter(futureAdapter);
			this.future_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
				}
			}, 100);
		} else {
			this.future_plans_list.setVisibility(View.GONE);
		}
		if (this.ongoingTrips.size() > 0) {
			this.ongoing_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(this.myActivity, this.ongoingTrips, this, MenuTripsAdapter.ONGOING_TRIPS);
			this.ongoing_plans_list.setAdapter(ongoingAdapter);
			this.ongoing_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
				}
			}, 100);
		} else {
			this.ongoing_plans_list.setVisibility(View.GONE);
		}
		if (this.pastTrips.size() > 0) {
			this.past_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter pastAdapter = new MenuTripsAdapter(this.myActivity, this.pastTrips, this, MenuTripsAdapter.PAST_TRIPS);
			this.past_plans_list.setAdapter(pastAdapter);
			this.past_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
				}
			}, 100);
		} else {
			this.past_plans_list.setVisibility(View.GONE);
		}

		// Focus goes to the first non-empty section, checking ongoing, then future, then past.
		if (this.ongoingTrips.size() > 0) {
			this.ongoing_plans_list.requestFocus();
		} else if (this.futureTrips.size() > 0) {
			this.future_plans_list.requestFocus();
		} else if (this.pastTrips.size() > 0) {
			this.past_plans_list.requestFocus();
		}

		this.pw = new PopupWindow(tpView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.pw.setFocusable(true);
		this.pw.setBackgroundDrawable(new BitmapDrawable());
		this.pw.setOutsideTouchable(true);
		this.pw.setAnimationStyle(R.style.popupanimation);
		pw.showAtLocation(this.view, Gravity.TOP, 0, 0);

		// Clean up after popup finish Task.
		this.pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pw = null;
			}
		});
	}

    /**
     * Opens the trip when the signed-in user joined it, follows it or created it, or when it is
     * Public. Otherwise a dialog says the trip is private. The popup is closed first, and an
     * exception while closing it is ignored.
     */
    public void tripTitleClicked(Trip tripItem) {
        User myOwnUser = DB.getInstance(myActivity).getUser();
        if (tripItem.joined || tripItem.isFollowing || tripItem.created_by.id == myOwnUser.id || tripItem.privacy.equals("Public")) {
            try {
                pw.dismiss();
                pw = null;
            } catch (Exception e) {

            }
            myActivity.openTrip(tripItem);
        } else {
            new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE).setTitleText(myActivity.getResources().getString(R.string.profile_friend_tp)).setContentText(myActivity.getResources().getString(R.string.profile_private_trip)).setConfirmText(myActivity.getResources().getString(R.string.dialog_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                                                                                                                                                                                                                                                                           @Override
                                                                                                                                                                                                                                                                                                                                           public void onClick(SweetAlertDialog sDialog) {
                                                                                                                                                                                                                                                                                                                                               sDialog.dismiss();
                                                                                                                                                                                                                                                                                                                                           }
                                                                                                                                                                                                                                                                                                                                       }
            ).show();
        }
    }

    /**
     * Opens or closes a trip row's meetings. On the first open, with no tripMeetings, the row is
     * marked open and loading, redrawn, and up to 100 meetings are requested. Otherwise an open
     * row is closed and its meetings dropped, so the next open fetches them again, and a closed
     * row is opened.
     */
    public void tripItemClicked(Trip trip, int type) {
        pendingTripID = trip.id;
        if (type == MenuTripsAdapter.FUTURE_TRIPS) {
            // getTripIndexByID returns 0 when the id is missing, so an id not in the list acts on
            // the first trip.
            int index = getTripIndexByID(futureTrips, pendingTripID);
            if (futureTrips.get(index).tripMeetings == null) {
                futureTrips.get(index).menu_opened = true;
                futureTrips.get(index).menu_show_loading = true;
                MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, MenuTripsAdapter.FUTURE_TRIPS);
                try {
                    future_plans_list.setAdapter(futureAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
                // The list type is sent as the request's data, and the meetings reply branch
                // compares its data argument with the same list codes.
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (futureTrips.get(index).menu_opened) {
                    futureTrips.get(index).menu_opened = false;
                    futureTrips.get(index).tripMeetings = null;
                } else {
                    futureTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, MenuTripsAdapter.FUTURE_TRIPS);
                try {
                    future_plans_list.setAdapter(futureAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
            }
        } else if (type == MenuTripsAdapter.PAST_TRIPS) {
            int index = getTripIndexByID(pastTrips, pendingTripID);
            if (pastTrips.get(index).tripMeetings == null) {
                pastTrips.get(index).menu_opened = true;
                pastTrips.get(index).menu_show_loading = true;
                MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, MenuTripsAdapter.PAST_TRIPS);
                try {
                    past_plans_list.setAdapter(pastAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (pastTrips.get(index).menu_opened) {
                    pastTrips.get(index).menu_opened = false;
                    pastTrips.get(index).tripMeetings = null;
                } else {
                    pastTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, MenuTripsAdapter.PAST_TRIPS);
                try {
                    past_plans_list.setAdapter(pastAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
            }
        } else if (type == MenuTripsAdapter.ONGOING_TRIPS) {
            int index = getTripIndexByID(ongoingTrips, pendingTripID);
            if (ongoingTrips.get(index).tripMeetings == null) {
                ongoingTrips.get(index).menu_opened = true;
                ongoingTrips.get(index).menu_show_loading = true;
                MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, MenuTripsAdapter.ONGOING_TRIPS);
                try {
                    ongoing_plans_list.setAdapter(ongoingAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (ongoingTrips.get(index).menu_opened) {
                    ongoingTrips.get(index).menu_opened = false;
                    ongoingTrips.get(index).tripMeetings = null;
                } else {
                    ongoingTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, MenuTripsAdapter.ONGOING_TRIPS);
                try {
                    ongoing_plans_list.setAdapter(ongoingAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
            }
        }
    }

    /**
     * Linear search by id that stops at the first match. A missing id gives 0, not -1.
     */
    private int getTripIndexByID(ArrayList<Trip> trips, int tripid) {
        int index = 0;
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).id == tripid) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Closes the trips popup if one is open, then opens the meeting.
     */
    public void meetingItemClicked(MeetingItem item) {
        try {
            pw.dismiss();
            pw = null;
        } catch (Exception e) {

        }
        myActivity.openMeeting(item);
    }

    /**
     * Each reply first hides progress and errors on the UI thread and makes the screen visible.
     * The method code picks the branch. Most branches show errors when the reply has an errors key
     * and do their success work in the catch block. data carries the list type for meetings
     * replies.
     */
    @Override
    public void onResponse(JSONObject response, int method, int data, String data1) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myActivity.getMyActionBar().hideProgress();
                myActivity.getMyActionBar().hideErrorsNoAnimation();
            }
        });
        view.setVisibility(View.VISIBLE);
        // A missing "errors" key makes response.get throw, which marks a successful response
        if (method == 8) {

            // On success the reply is read as new image data and copied into the stored user. It
            // is shown with a side menu refresh and saved, and any open editor is closed.
            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception ex) {

                ImageReturn image = JsonUtils.JsonToImageReturn(response.toString());
                myUser = DB.getInstance(myActivity).getUser();
                myUser.image = image.image;
                myUser.image_large = image.image_large;
                setUserImage(myUser, true);
                DB.getInstance(myActivity).setUser(myUser);

                moveToView();
                // The profile the screen reloads on its way back may have been read before the upload.
                getProfile();

            }

        } else if (method == 6) {

            // On success the reply is the full profile. It replaces myUser, is saved to DB only
            // for the own profile, and the screen is redrawn.
            try {

                if (response.get("errors") != null) {
                    myActivity.getMyActionBar().showErrors(response.toString());
                }

            } catch (Exception e) {

                myUser = JsonUtils.jsonToUser(response.toString());

                if (user_name_text == null) {
                    DB.getInstance(myActivity).setUser(myUser);
                }

                updateScreen();


            }

        } else if (method == 10) {

            // An errors key silently ends this branch. On success the already edited myUser is
            // redrawn, saved to DB, and the side menu data refreshed; the body of the reply is not
            // read.
            try {
                response.get("errors");
            } catch (Exception e) {

                updateScreen();
                DB.getInstance(myActivity).setUser(myUser);

                myActivity.getLeftMenu().updateData();

            }

        } else if (method == 13 || method == 14) {

            // On success the profile is reloaded, so the friend action shows its new state, and
            // the activity's doConnect is called with false.
            try {
                if (response.get("errors") != null) {

                    myActivity.getMyActionBar().showErrors(response.toString());
                }
            } catch (Exception e) {
                getProfile();
                myActivity.doConnect(false);
            }

        } else if (method == 16) {

            // On success only the profile is reloaded.
            try {


                if (response.get("errors") != null) {
                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {

                getProfile();

            }


        } else if (method == 17) {


            // On success the profile is reloaded and doConnect is called with false, as in the
            // branch for codes 13 and 14.
            try {


                if (response.get("errors") != null) {
                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

                getProfile();
                myActivity.doConnect(false);

            }

        } else if (method == 31) {

            // No errors check here: the reply is parsed as the language list, and a new
            // prefix-matching adapter is set on all_edit, which must still be the token view that
            // editField opened.
            returnedLangs = JsonUtils.jsonToLanguages(response.toString());
            languagesAdapter = new FilteredArrayAdapter<LangItem>(myActivity, R.layout.simple_string_item, returnedLangs.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.simple_string_item, parent, false);
                    }


                    LangItem p = getItem(position);
                    TextView parameter = (TextView) convertView.findViewById(R.id.parameter);
                    parameter.setText(p.name);

                    return convertView;
                }

                @Override
                protected boolean keepObject(LangItem obj, String mask) {
                    mask = mask.toLowerCase();
                    return obj.name.toLowerCase().startsWith(mask);
                }
            };


            ((LanguagesCompletionView) all_edit).setAdapter(languagesAdapter);


        } else if (method == 46) {

            ((AutoCompleteSearchBox) all_edit).hideProgress();

            // First the place box's progress is hidden, with all_edit cast to the place box. A
            // reply with errors turns typed search back on; a good one builds places from the
            // results.
            try {

                if (response.get("errors") != null) {

                    meTyped = true;

                }

            } catch (Exception e) {

                googlePlaces = JsonUtils.jsonToGooglePlaces(response.toString());

                if (googlePlaces.items != null && googlePlaces.items.size() > 0) {

                    places = new Places();
                    places.items = new ArrayList<PlaceItem>();
                    for (int i = 0; i < googlePlaces.items.size(); i++) {

                        PlaceItem pi = new PlaceItem();
                        GooglePlaceItem gpi = googlePlaces.items.get(i);

                        // The description is the country alone, or country, comma and state. For
                        // example, the country France with an empty state gives France.
                        if (gpi.state == null || gpi.state.equals("")) {

                            pi.description = gpi.country;

                        } else {

                            pi.description = gpi.country + ", " + gpi.state;

                        }

                        pi.name = gpi.name;

                        // Ids that contain gp are kept as Google place ids. Any other id is parsed
                        // as an integer and stored as the place's id.
                        if (gpi.place_id.contains("gp")) {
                            pi.google_place_id = gpi.place_id;
                        } else {
                            pi.id = Integer.parseInt(gpi.place_id);
                        }

                        places.items.add(pi);

                    }


                    try {
                        // The adapter goes on whichever view has focus. If that view is not an
                        // AutoCompleteTextView, the cast fails and no suggestions are shown.
                        AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();

                        focusedTextView.setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));

                        focusedTextView.showDropDown();
                    } catch (Exception e1) {

                    }

                }
            }

        } else if (method == 9) {

            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception e) {

                // Page 1 replaces friends. Later pages add their items and take over the newer
                // info, so the page limit stays current. A result with no items opens nothing.
                try {
                    if (friendsPageIndex == 1) {
                        friends = JsonUtils.jsonToFriends(response.toString());
                    } else {
                        Friends moreFriends = JsonUtils.jsonToFriends(response.toString());
                        friends.info = moreFriends.info;
                        friends.items.addAll(moreFriends.items);
                    }
                    if (friends != null && friends.items != null && friends.items.size() != 0) {
                        showUserFriends(friends);
                    }
                } catch (Exception exx) {

                }

            }

        } else if (method == 55) {

            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }


                }

            } catch (Exception e) {

                // An empty trip list shows an error instead of opening a popup.
                Trips trips = JsonUtils.jsonToTrips(response.toString());

                if (trips.items != null && trips.items.size() > 0) {

                    try {

                        showUserPlans(trips);

                    } catch (Exception e1) {
                    }

                } else {
                    myActivity.getMyActionBar().showErrors(myActivity.getResources().getString(R.string.profile_friend_tp_error));
                }

            }

        } else if (method == 45) {

            // The meetings fill the trip found by pendingTripID in the list that data names, clear
            // its loading mark, and redraw that list. A data value of -1 leaves every list
            // unchanged.
            myActivity.getMyActionBar().hideProgress();

            try {

                response.get("errors");
            } catch (Exception exx) {

                Meetings meetings = JsonUtils.jsonToMeetings(response.toString());
                if (data != -1) {
                    if (data == MenuTripsAdapter.FUTURE_TRIPS) {
                        int index = getTripIndexByID(futureTrips, pendingTripID);
                        futureTrips.get(index).tripMeetings = new TripMeetings();
                        futureTrips.get(index).tripMeetings.items = meetings.items;
                        futureTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, MenuTripsAdapter.FUTURE_TRIPS);
                        future_plans_list.setAdapter(futureAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
                    }
                    if (data == MenuTripsAdapter.ONGOING_TRIPS) {
                        int index = getTripIndexByID(ongoingTrips, pendingTripID);
                        ongoingTrips.get(index).tripMeetings = new TripMeetings();
                        ongoingTrips.get(index).tripMeetings.items = meetings.items;
                        ongoingTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, MenuTripsAdapter.ONGOING_TRIPS);
                        ongoing_plans_list.setAdapter(ongoingAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
                    }
                    if (data == MenuTripsAdapter.PAST_TRIPS) {
                        int index = getTripIndexByID(pastTrips, pendingTripID);
                        pastTrips.get(index).tripMeetings = new TripMeetings();
                        pastTrips.get(index).tripMeetings.items = meetings.items;
                        pastTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, MenuTripsAdapter.PAST_TRIPS);
                        past_plans_list.setAdapter(pastAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
                    }
                }

            }

        }
    }

    /**
     * On a network failure, progress is hidden and the internet error shown. For code 9, the code
     * whose success branch handles friends pages, a page index above 1 steps back, so the next
     * scroll to the end asks for the same page again.
     */
    @Override
    public void onErrorResponse(VolleyError error, int method) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myActivity.getMyActionBar().hideProgress();
            }
        });
        myActivity.getMyActionBar().showInternetERROR();
        if (method == 9 && friendsPageIndex > 1) friendsPageIndex--;
    }
}
