package com.evdelix.ui.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.applidium.headerlistview.HeaderListView;
import com.google.android.gms.analytics.HitBuilders;
import com.meg7.widget.CircleImageView;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.db.Friends;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;
import com.evdelix.db.Places;
import com.evdelix.db.Trip;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.UiUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile screen for one user, either the signed-in user or another user whose id and name arrive
 * as fragment arguments. It binds the header, the editable detail rows and the privacy settings
 * rows, and it lets the user change the profile photo from the camera or the gallery.
 */
public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {

	private CircleImageView profile_image;
	private TextView profile_name;
	private LinearLayout title_layout;
	private TextView profile_title;
	private ImageView edit_title_but;
	private LinearLayout profiles_layout;
	private RelativeLayout profile_facebook_but;
	private RelativeLayout profile_linkedin_but;
	private RelativeLayout friend_action;
	private RelativeLayout me_send_message;
	private RelativeLayout profile_tp_but;
	private TextView profile_tp_text;
	private RelativeLayout profile_friends_but;
	private TextView profile_fr_text;
	private LinearLayout my_settings;
	private RelativeLayout prefrences_layout;
	private TextView prefrences_value;
	private RadioGroup prefrence_options;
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

	private ProgressBar search_progress;

	private int user_id;
	private User myUser;

	private PopupWindow pw;

	private TableLayout second_tbl;
	private ImageView edit_name_but;
	private LinearLayout name_layout;
	private String updatedText;
	private Places places;
	private GooglePlaces googlePlaces;
	private ArrayList<Object> particepents;
	private Languages returnedLangs;
	/**
	 * Static, so one edit-mode flag is shared by every instance of this fragment and can be read
	 * from other classes.
	 */
	public static boolean profileEditMode = false;
	private View all_edit;
	private ImageButton saveBut;
	private View view;

	private boolean meTyped = true;
	private boolean manual_check = true;

	private boolean editMode = false;
	private ArrayAdapter<LangItem> languagesAdapter;

	/**
	 * Codes for the kind of value a field edit handles. Each must stay distinct because the kinds
	 * are told apart only by these numbers.
	 */
	private static int TextType = 1;
	private static int DateType = 2;
	private static int SexType = 3;
	private static int StatusType = 4;
	private static int LanguagesType = 5;
	private static int PlaceType = 6;
	private static int NameType = 7;

	private String user_name_text = null;

	private HeaderListView ongoing_plans_list;
	private HeaderListView past_plans_list;
	private HeaderListView future_plans_list;
	private int pendingTripID;
	private boolean threadKill = false;

	private Friends friends;
	private ListView contacts;
	private ArrayList<Trip> futureTrips;
	private ArrayList<Trip> pastTrips;
	private ArrayList<Trip> ongoingTrips;
	private Thread searchThread;
	private Map<String, String> p_f_params = new HashMap<String, String>();
	/**
	 * Remembered scroll offset, starting at the top.
	 */
	private int lastScrollPosition = 0;
	/**
	 * Friends paging starts at page 1, not 0.
	 */
	private int friendsPageIndex = 1;

	@Override
	public void onResume() {
		super.onResume();
		// The analytics tracker may not exist, so the screen hit is skipped instead of failing.
		// The screen name is set before sending so that the hit is recorded under "PROFILE".
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("PROFILE");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder()
					.build());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root layout_* attributes in the XML are not
		// applied here. The container decides the final size.
		view = inflater.inflate(R.layout.profile_fragment, null, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing USER_ID gives 0 and a missing USER_NAME gives null. Any exception is
			// swallowed, leaving those same defaults, so the code below has to cope with user_id 0
			// and a null name.
			try {
				user_id = bundle.getInt(String.valueOf("USER_ID"));
				user_name_text = bundle.getString(String.valueOf("USER_NAME"));
			} catch (Exception e) {

			}
		}

		// The action bar title is shared with the hosting activity. It is reset every time this
		// view is created so it does not keep another screen's title.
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
		// Without a name argument, the whole layout starts hidden and updateScreen runs on the
		// current fields. getProfile is called in both cases.
		if (user_name_text == null) {
			view.setVisibility(View.INVISIBLE);
			updateScreen();
		}
		getProfile();
		return view;
	}

	/**
	 * Shows a two-item menu anchored under the profile photo: view the large image, or pick a new
	 * one. myUser must already be set before "open large" is tapped, because its image_large is
	 * read at tap time, not when the menu is built.
	 */
	@SuppressLint("InflateParams") private void openImageMenu() {
		LayoutInflater inflater = (LayoutInflater) myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview = inflater.inflate(R.layout.profile_image_menu, null,
				false);
		// The width is a fixed 270dp converted to pixels for this screen's density; the height
		// wraps its content. The final true makes the popup focusable, so it takes key and touch
		// focus while open.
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
				// Each handler dismisses the popup first, so it does not stay on screen behind the
				// image viewer or the chooser.
				mpw.dismiss();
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
		// A background drawable is set together with outside-touchable, so a tap outside the popup
		// dismisses it. Without a background, some Android versions ignore outside touches.
		mpw.setBackgroundDrawable(new BitmapDrawable());
		mpw.setOutsideTouchable(true);
		mpw.showAsDropDown(profile_image, 0, 0);

	}

	/**
	 * Starts one chooser that offers gallery picking as the main choice and adds every installed
	 * camera activity as an extra entry. Each camera is told to write its photo to the same new
	 * file.
	 */
	private void openImageIntent() {

		// The photo goes into the shared public Pictures directory, not app-private storage. The
		// trailing separator does not matter because File normalises the path.
		final File root = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + File.separator);
		// The name is made unique by the current time in milliseconds, for example
		// img_1700000000000.jpg. Two calls within the same millisecond would produce the same file
		// name.
		final String fname = "img_" + System.currentTimeMillis() + ".jpg";
		final File sdImageMainDirectory = new File(root, fname);
		// The target URI is kept in a static field on MainActivity, because the result comes back
		// to the activity. A camera that honours EXTRA_OUTPUT returns no image data in its result,
		// so the activity needs this URI to find the photo.
		MainActivity.outputFileUri = Uri.fromFile(sdImageMainDirectory);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = myActivity.getPackageManager();
		final List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		// One intent is built per camera activity, with its exact component set, so each camera
		// appears as its own entry in the chooser. If no camera is installed, the list is empty
		// and only the gallery is offered.
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			// Every camera intent carries the same output URI set above.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					MainActivity.outputFileUri);
			cameraIntents.add(intent);
		}

		// The main chooser intent is an ACTION_PICK over any image type. A gallery pick ignores
		// the output file and returns the chosen image's URI in the result instead.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);

		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				myActivity.getResources().getString(
						R.string.profile_select_image));
		// EXTRA_INITIAL_INTENTS needs a Parcelable array, so the list is converted before it is
		// attached.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		// The request is started from the activity, not the fragment, so the result arrives in the
		// activity's onActivityResult under request code 11111. Any handler there must check that
		// same number.
		myActivity.startActivityForResult(chooserIntent, 11111);
	}

}
