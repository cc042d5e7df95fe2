/*
 * Shows one trip's screen: a header with the trip's details, its first meetings and a posting box
 * sits as a parallax header above a paged list of the trip's posts, and popups show the whole
 * trip, its followers or participants, or one post's comments. onCreateView wires the views and
 * requests the trip, and every server answer returns through onResponse, which branches on the
 * method code. The trip-details answer feeds initTrip, which shows the meetings and fetches posts,
 * or first fetches meetings and then fetches posts from that answer. A new post goes through
 * activatePostBut, whose background thread waits one second so the undo button can set
 * stopPostThread before anything is sent. The static trip and trip_id pick which trip loads, and
 * pw holds the popup currently open.
 */
package com.evdelix.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.PostMenuIterface;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.MessagesAPI;
import com.evdelix.api.PostAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.Comments;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PostItem;
import com.evdelix.db.Posts;
import com.evdelix.db.Trip;
import com.evdelix.db.TripMeetings;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.User;
import com.evdelix.ui.CommentAdapter;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.PostsAdapter;
import com.evdelix.ui.RelativeTimeTextView;
import com.evdelix.ui.TravelHoodsAdapter;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.ScalingUtilities;
import com.evdelix.utils.ScalingUtilities.ScalingLogic;
import com.evdelix.utils.UiUtils;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHome extends BaseNextToFragment implements PostMenuIterface, CallBackInterface, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Id used to fetch the trip only when the static trip is null; being static, it is shared by
	 * every instance of this fragment.
	 */
	public static int trip_id;
	/**
	 * Current trip, shared by all instances; onCreateView and onRefresh prefer its id over
	 * trip_id, and a successful trip-details answer replaces it with the freshly parsed trip.
	 */
	public static Trip trip;
	private User myUser;
	private ParallaxListView posts_list;
	private ImageView user_image;
	private TextView title;
	private TextView name;
	private TextView dates;
	private TextView desscription;
	private RelativeLayout edit_but;
	private TextView follower_but;
	private TextView particepent_but;
	private TextView pf_sep;
	private ListView travel_hoods_list;
	private RelativeLayout show_more_layout;
	private TravelHoodsAdapter travelHoodsAdapter;
	private Button follow_but;
	private ImageView picture_but;
	private Button post_but;
	private ImageButton post_but_image;
	/**
	 * Set to "follower" or "participant" by whichever button requests trip users, then read when
	 * that answer (method 42) arrives to choose the popup title; a second click before the answer
	 * overwrites it.
	 */
	private String selectedTypePOP;
	/**
	 * Friend items built by showTripUsers; popupContactsClick indexes it by row position and the
	 * message button hands the whole list to the compose screen.
	 */
	private ArrayList<Object> particepents;
	private View view;
	/**
	 * The popup currently shown, or null; close handlers null it after dismissing, which lets
	 * showTripUsers and openCommentsPOP open a fresh one.
	 */
	public PopupWindow pw;
	private EditText post_text;
	public final String POST_STATE_POST = "POST_STATE_POST";
	public final String POST_STATE_UNDO = "POST_STATE_UNDO";
	/**
	 * Becomes POST_STATE_UNDO while the delay in activatePostBut runs and returns to
	 * POST_STATE_POST in initPostBut.
	 */
	private String postState = POST_STATE_POST;
	/**
	 * Set by the undo button during activatePostBut's one-second wait; if it is true when the wait
	 * ends, the post is not sent. initPostBut clears it once that thread finishes.
	 */
	private boolean stopPostThread = false;
	/**
	 * Post whose comments were last requested or whose author was last tapped; the comments answer
	 * opens its popup for this post.
	 */
	private PostItem selectedPost;
	/**
	 * One-based page of posts to request next: page 1 replaces the list and higher pages append to
	 * it. The scroll listener increments it, onRefresh resets it, and a failed posts request steps
	 * it back.
	 */
	private int postPageIndex = 1;
	private Posts posts;
	private PostsAdapter postsAdapter;
	private SwipeRefreshLayout swipe_container;
	/**
	 * List position to restore after the posts adapter is rebuilt; 0 means no restore, and it is
	 * cleared once applied.
	 */
	private int lastScrollPosition=0;
	/**
	 * One map reused for analytics events; it is cleared before each use so only the Status entry
	 * is sent.
	 */
	private Map<String, String> trip_f_params = new HashMap<String, String>();;
	private LinearLayout post_layout;

	@Override
	public void onResume() {
		super.onResume();
	        // Reports the screen view only when the shared tracker has been created.
	        if (NextToApplication.tracker != null) {
	            NextToApplication.tracker.setScreenName("TRIP");
	            NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
	        }
	 }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The posts list fills this layout; the trip header is inflated separately below and added
		// to the list as its parallax header.
		view = inflater.inflate(R.layout.trip_home, null, false);
		screenName = getString(R.string.trip_home_screen_name);

		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().hideActionBut();
		// Signed-in user, compared with the trip's creator to decide whether the edit and follow
		// controls appear.
		myUser = DB.getInstance(myActivity).getUser();
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);
		swipe_container.setColorScheme(R.color.nt_color_4, R.color.nt_color_1, R.color.nt_color_2, R.color.nt_color_3);
		posts_list = (ParallaxListView) view.findViewById(R.id.list_view);
		posts_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				try {
					// Loads more only when the last adapter row is visible, the last child's
					// bottom lies within the list, and the list holds at least a full page of
					// Defines.PAGE_MAXIMUM_ITEMS. Any exception, such as from a list with no
					// adapter yet, is swallowed by the catch below.
					if ((posts_list.getLastVisiblePosition() == posts_list.getAdapter()
							.getCount() - 1) &&
							(posts_list.getChildAt(posts_list.getChildCount() - 1)
									.getBottom() <= posts_list.getHeight()) && (totalItemCount >= Defines.PAGE_MAXIMUM_ITEMS)) {
						// It is scrolled to the bottom
						if (!swipe_container.isRefreshing() && postPageIndex < posts.info.pages) {
							lastScrollPosition = firstVisibleItem+1;
							postPageIndex++;
							myActivity.getMyActionBar().showProgress();
							refreshPosts();
						}
					}
				} catch (Exception e) {}
			}
		});
		LayoutInflater inflater2 =
				(LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header with the trip's details, meetings and posting box, added to posts_list below.
		View add_view = inflater2.inflate(R.layout.trip_home_view, null, true);

		user_image = (ImageView) add_view.findViewById(R.id.user_image);
		title = (TextView) add_view.findViewById(R.id.title);
		name = (TextView) add_view.findViewById(R.id.name);
		dates = (TextView) add_view.findViewById(R.id.dates);
		desscription = (TextView) add_view.findViewById(R.id.desscription);
		edit_but = (RelativeLayout) add_view.findViewById(R.id.edit_but);
		travel_hoods_list = (ListView) add_view.findViewById(R.id.travel_hoods_list);
		show_more_layout = (RelativeLayout) add_view.findViewById(R.id.show_more_layout);

		follower_but = (TextView) add_view.findViewById(R.id.follower_but);
		particepent_but = (TextView) add_view.findViewById(R.id.particepent_but);
		pf_sep = (TextView) add_view.findViewById(R.id.pf_sep);

		post_layout = (LinearLayout) add_view.findViewById(R.id.post_layout);
		post_text = (EditText) add_view.findViewById(R.id.post_text);
		picture_but = (ImageView) add_view.findViewById(R.id.picture_but);
		post_but = (Button) add_view.findViewById(R.id.post_but);
		post_but_image = (ImageButton) add_view.findViewById(R.id.post_but_image);
		follow_but = (Button) add_view.findViewById(R.id.follow_but);
		follower_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().showProgress();
				selectedTypePOP = "follower";
				// The answer arrives as method 42, and the selectedTypePOP set just above chooses
				// the popup title.
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, "follower", TripHome.this);
			}
		});
		particepent_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().showProgress();
				selectedTypePOP = "participant";
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, "participant", TripHome.this);
			}
		});

		picture_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openImageIntent();
			}
		});
		// In undo mode, post_but cancels the pending post: setting stopPostThread makes the
		// delayed thread skip the request, and the post button comes back at once. When the screen
		// was opened to share an image, cancelling also closes the activity.
		post_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().hideProgress();
				stopPostThread = true;
				post_but_image.setVisibility(View.VISIBLE);
				post_but.setVisibility(View.GONE);

				if (MainActivity.sharImageUri != null) {
					MainActivity.sharImageUri = null;
					myActivity.finish();
				}
			}
		});
		post_but_image.setOnClickListener(new OnClickListener() {
			// For Adding Message
			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().hideErrorsNoAnimation();
				// Accepts two or more characters. An empty text gets the no-message error, and a
				// one-character text gets the minimum-length error.
				if (!post_text.getText().toString().equals("") && post_text.getText().toString().length() >= 2) {
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard before posting; a failure is only logged and
						// does not stop the post.
						inputMethodManager.toggleSoftInputFromWindow(post_text.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
					} catch (Exception e) {
						Log.d("TripHome-", "TripHome-post_but.setOnClickListener(new OnClickListener():" + e.getMessage());
					}
					// A null file makes activatePostBut send the typed text rather than an image.
					activatePostBut(null);
				} else {

					Animation shake = AnimationUtils.loadAnimation(myActivity, R.anim.shake2);
					post_text.startAnimation(shake); // starts animation
					if (post_text.getText().toString().equals("")) {
						post_text.setError(myActivity.getResources().getString(
								R.string.trip_home_nomessage));
					} else if (post_text.getText().toString().length() < 2) {
						post_text.setError(myActivity.getResources().getString(
								R.string.trip_home_min_nomessage));
					}
					// Hides the picture button until the text changes. The watcher is removed
					// before being added so repeated rejected attempts don't stack listeners; its
					// first change shows the button again and clears the error.
					picture_but.setVisibility(View.GONE);
					try {
						post_text.removeTextChangedListener(postTextWatcher);
					} catch (Exception e) {}
					post_text.addTextChangedListener(postTextWatcher);
					post_but_image.setVisibility(View.VISIBLE);
					post_but.setVisibility(View.GONE);
				}

			}
		});
		edit_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.openEditTrip(trip);
			}

		});

		show_more_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTripAll();
			}

		});

		posts_list.addParallaxedHeaderView(add_view);
		// Turns the refresh spinner on 50 ms later through the container's message queue; it is
		// turned off when the posts list or an error answer arrives.
		swipe_container.postDelayed(new Runnable() {
			public void run() {
				swipe_container.setRefreshing(true);
			}
		}, 50);
		// Prefers the held trip's id and falls back to trip_id; the answer arrives as method 36.
		if (trip != null) {
			TripsAPI.getInstance(myActivity).getTrip(trip.id, this);
		} else {
			TripsAPI.getInstance(myActivity).getTrip(TripHome.trip_id, this);
		}
		return view;
	}

	/**
	 * Called with the post's index in posts.items; requests page 1 of its comments, up to 100,
	 * answered as method 59, which opens the comments popup for selectedPost. A bad index is
	 * caught and only logged.
	 */
	public void postClicked(int position) {
		try {
			lastScrollPosition=position;
			selectedPost = posts.items.get(position);
			myActivity.getMyActionBar().showProgress();
			PostAPI.getInstance(myActivity).getPostComments(selectedPost.id, 1, 100, this);
		} catch (Exception e) {
			Log.d("TripHome-", "TripHome-posts_list.postClicked");
		}
	}

	/**
	 * Opens the post author's profile, titled with the capitalized first and last name; a bad
	 * index is caught and logged.
	 */
	public void userClicked(int position) {
		try {
			lastScrollPosition=position;
			selectedPost = posts.items.get(position);
			myActivity.openProfile(selectedPost.user.id,
					UiUtils.capitalizeFirstLetter(selectedPost.user.fname) + " "
							+ UiUtils.capitalizeFirstLetter(selectedPost.user.lname));
		} catch (Exception e) {
			Log.d("TripHome-", "TripHome-posts_list.userClicked");
		}
	}

	public void cancelLoading() {
		swipe_container.setRefreshing(false);
	}

	/**
	 * Builds a chooser whose main entry picks an image from the gallery and whose extra entries
	 * are one explicit capture intent per camera app found, each told to write to a new JPEG in
	 * the public Pictures directory. The target Uri is kept in the static
	 * MainActivity.outputFileUri. Because the activity starts the chooser, the result goes to the
	 * activity's onActivityResult under request code 11111, not to this fragment.
	 */
	private void openImageIntent() {
		// Determine Uri of camera image to save.
		final File root =
				new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ File.separator);
		// The millisecond timestamp gives each capture its own file name.
		String fname = "img_" + System.currentTimeMillis() + ".jpg";
		final File sdImageMainDirectory = new File(root, fname);
		MainActivity.outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = myActivity.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			// Pinning the exact activity makes each camera app appear as its own chooser entry.
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.outputFileUri);

			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);

		// Chooser of filesystem options.
		final Intent chooserIntent =
				Intent.createChooser(galleryIntent,
						myActivity.getResources().getString(R.string.profile_select_image));
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		myActivity.startActivityForResult(chooserIntent, 11111);

	}

	/**
	 * Opens a full-screen popup with the whole trip: every meeting instead of the first two, plus
	 * the creator, dates, description and follower and participant counts, filled the same way
	 * initTrip fills the header. The new popup is stored in pw.
	 */
	private void showTripAll() {

		LayoutInflater inflater =
				(LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View trip_all_view = inflater.inflate(R.layout.trip_th_popup, null, false);
		ImageView p_user_image = (ImageView) trip_all_view.findViewById(R.id.user_image);
		TextView p_title = (TextView) trip_all_view.findViewById(R.id.title);
		TextView p_name = (TextView) trip_all_view.findViewById(R.id.name);
		TextView p_dates = (TextView) trip_all_view.findViewById(R.id.dates);
		TextView p_desscription = (TextView) trip_all_view.findViewById(R.id.desscription);
		TextView p_follower_but = (TextView) trip_all_view.findViewById(R.id.follower_but);
		TextView p_particepent_but = (TextView) trip_all_view.findViewById(R.id.particepent_but);
		TextView p_pf_sep = (TextView) trip_all_view.findViewById(R.id.pf_sep);

		ListView p_travel_hoods_list = (ListView) trip_all_view.findViewById(R.id.travel_hoods_list);

		LinearLayout close_but = (LinearLayout) trip_all_view.findViewById(R.id.close_but);
		close_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					pw.dismiss();
					pw = null;
				} catch (Exception e) {}
			}
		});

		// Positions index trip.tripMeetings.items directly, because the adapter below is built
		// from that same list.
		p_travel_hoods_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (pw != null) {
					pw.dismiss();
				}
				MeetingItem item = trip.tripMeetings.items.get(position);
				myActivity.openMeeting(item);
			}
		});
		p_follower_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null) {
					pw.dismiss();
				}
				myActivity.getMyActionBar().showProgress();
				selectedTypePOP = "follower";
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, "follower", TripHome.this);
			}
		});
		p_particepent_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				myActivity.getMyActionBar().showProgress();
				selectedTypePOP = "participant";
				TripsAPI.getInstance(myActivity).getTripUsers(trip.id, "participant", TripHome.this);
			}
		});
		// Reads trip fields without null checks, so trip must already be loaded when show more is
		// tapped.
		p_title.setText(trip.title);
		if (trip.description != null && !trip.description.equals("")) {
			p_desscription.setVisibility(View.VISIBLE);
			p_desscription.setText(trip.description);
		} else {
			p_desscription.setVisibility(View.GONE);
		}
		p_name.setText(myActivity.getResources().getString(R.string.right_menu_by) + " "
				+ UiUtils.capitalizeFirstLetter(trip.created_by.fname) + " "
				+ UiUtils.capitalizeFirstLetter(trip.created_by.lname));
		if (trip.dates != null) {
			p_dates.setText(DateUtils.getDateInUserFormat(myActivity, trip.dates.start) + " - "
					+ DateUtils.getDateInUserFormat(myActivity, trip.dates.end));
		}
		try {

			imageLoader.displayImage(trip.created_by.image.remote, p_user_image, options);
		} catch (Exception e) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.user_default_man);
			p_user_image.setImageBitmap(defaultBitmap);
		}
		// Counts appear underlined like links: 3 followers gives "3 " followed by the followers
		// string. A count of zero hides the button.
		if (trip.followers > 0) {
			p_follower_but.setVisibility(View.VISIBLE);
			SpannableString spanString =
					new SpannableString(trip.followers+" "+myActivity.getResources().getString(R.string.right_menu_followers));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			p_follower_but.setText(spanString);
		} else {
			p_follower_but.setVisibility(View.GONE);
		}
		if (trip.participants > 0) {
			p_particepent_but.setVisibility(View.VISIBLE);
			SpannableString spanString =
					new SpannableString(trip.participants+" "+myActivity.getResources().getString(R.string.right_menu_Particepents));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			p_particepent_but.setText(spanString);
		} else {
			p_particepent_but.setVisibility(View.GONE);
		}
		// The separator shows only when both counts are nonzero.
		if (trip.participants != 0 && trip.followers != 0) {
			p_pf_sep.setVisibility(View.VISIBLE);
		} else {
			p_pf_sep.setVisibility(View.GONE);
		}
		// A trip without meetings throws here and the catch leaves the list empty.
		try {
			Meetings newMeetigs = new Meetings();
			newMeetigs.items = trip.tripMeetings.items;
			TravelHoodsAdapter alltravelHoodsAdapter =
					new TravelHoodsAdapter(myActivity, newMeetigs, this);
			p_travel_hoods_list.setAdapter(alltravelHoodsAdapter);

		} catch (Exception e) {}

		// Full-screen and focusable, with a background drawable set so that touches outside it can
		// dismiss it.
		pw = new PopupWindow(trip_all_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.popupanimation);
		pw.showAtLocation(posts_list, Gravity.TOP, 0, 0);

	}

	/**
	 * Reuses the invite popup as a list of the trip's followers or participants: search is hidden,
	 * each User becomes a FriendItem with id, image and names, and the bottom button opens message
	 * composition to all of them. Nothing happens while another popup is showing.
	 */
	protected void showTripUsers(String type, TripParticepents parts) {
		if (pw == null || (pw != null && !pw.isShowing())) {
			LayoutInflater inflater =
					(LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View inviteview = inflater.inflate(R.layout.invite_popup, null, false);
			TextView text_title = (TextView) inviteview.findViewById(R.id.title);
			LinearLayout close_but = (LinearLayout) inviteview.findViewById(R.id.close_but);
			EditText search = (EditText) inviteview.findViewById(R.id.search);
			ProgressBar search_progress = (ProgressBar) inviteview.findViewById(R.id.search_progress);
			ListView contacts = (ListView) inviteview.findViewById(R.id.contacts);
			Button invite_select_but = (Button) inviteview.findViewById(R.id.invite_select_but);

			search.setVisibility(View.GONE);
			contacts.setVisibility(View.VISIBLE);

			text_title.setText(type.toUpperCase());
			search.setVisibility(View.GONE);
			search_progress.setVisibility(View.GONE);
			invite_select_but.setText(myActivity.getResources().getString(
					R.string.trip_home_post_text_hint));
			close_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pw != null) {
						pw.dismiss();
						pw = null;
					}
				}
			});
			ArrayList<Object> users = new ArrayList<Object>();
			for (int i = 0; i < parts.items.size(); i++) {
				User part = parts.items.get(i);
				FriendItem fi = new FriendItem();
				fi.id = part.id;
				fi.image = part.image;
				fi.fname = part.fname;
				fi.lname = part.lname;
				users.add(fi);
			}
			particepents = users;
			invite_select_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (pw != null) {
						pw.dismiss();
						pw = null;
					}
					myActivity.openComposeMessage(particepents);
				}
			});
			// This is a static flag on ContactsAdapter, so the value holds for every adapter that
			// reads it, not just this one.
			ContactsAdapter.showNextToRequestBut = false;
			ContactsAdapter cadapter = new ContactsAdapter(myActivity, users, null, false);
			contacts.setAdapter(cadapter);

			pw = new PopupWindow(inviteview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(posts_list, Gravity.TOP, 0, 0);
		}
	}

	/**
	 * Called with a row position from the users popup; it indexes particepents, so it depends on
	 * showTripUsers having built that list.
	 */
	public void popupContactsClick(int position) {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}
		FriendItem fi = (FriendItem) particepents.get(position);
		myActivity.openProfile(fi.id, fi.fname + " " + fi.lname);

	}

	/**
	 * Switches to undo mode and starts a thread that sleeps one second, then sends an image post
	 * when f is set, or else a text post, unless stopPostThread was set meanwhile. Either way it
	 * restores the post button on the UI thread. The text is read when the wait ends, so edits
	 * made during that second are sent; the answer arrives as method 56.
	 */
	private void activatePostBut(final File f) {
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
		post_but_image.setVisibility(View.GONE);
		post_but.setVisibility(View.VISIBLE);
		post_but.setText(myActivity.getResources().getString(R.string.trip_home_undo_but));
		postState = POST_STATE_UNDO;
		Thread postThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!stopPostThread) {
					if (f != null) {
						PostAPI.getInstance(myActivity).postTripImage(trip.id, f, TripHome.this);
					} else {
						PostAPI.getInstance(myActivity).postTripMessage(trip.id,
								post_text.getText().toString(), TripHome.this);
					}
				}
				myActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPostBut();
					}
				});
			}

		});
		postThread.start();
	}

	/**
	 * Returns the post controls to their idle state; it runs on the UI thread because it changes
	 * views.
	 */
	private void initPostBut() {
		postState = POST_STATE_POST;
		stopPostThread=false;
		post_but_image.setVisibility(View.VISIBLE);
		post_but.setVisibility(View.GONE);
	}

	/**
	 * Fills the header from a parsed trip and sets up the meetings, post list and access controls.
	 * If the trip carries meetings it shows them and requests the current page of posts; otherwise
	 * it requests meetings first (method 45), and that answer stores them on the trip and then
	 * requests posts. The creator name, dates and image each sit in their own try, so a missing
	 * part only leaves that view unchanged.
	 */
	public void initTrip(final Trip trip) {

		title.setText(trip.title);
		if (trip.description != null && !trip.description.equals("")) {
			desscription.setVisibility(View.VISIBLE);
			desscription.setText(trip.description);
		} else {
			desscription.setVisibility(View.GONE);
		}
		try {
			name.setText(myActivity.getResources().getString(R.string.right_menu_by) + " "
					+ UiUtils.capitalizeFirstLetter(trip.created_by.fname) + " "
					+ UiUtils.capitalizeFirstLetter(trip.created_by.lname));
		} catch (Exception e1) {}
		if (trip.dates != null) {
			try {
				dates.setText(DateUtils.getDateInUserFormat(myActivity, trip.dates.start) + " - "
						+ DateUtils.getDateInUserFormat(myActivity, trip.dates.end));
			} catch (Exception e1) {}
		}
		post_text.setText("");
		try {
			// Only the creator sees the edit button; a missing creator or user lands in the catch
			// and hides it.
			if (trip.created_by.id == myUser.id) {
				edit_but.setVisibility(View.VISIBLE);
			} else {
				edit_but.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			edit_but.setVisibility(View.GONE);
		}
		try {

			imageLoader.displayImage(trip.created_by.image.remote, user_image, options);
		} catch (Exception e) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.user_default_man);
			user_image.setImageBitmap(defaultBitmap);
		}

		// Reattaches the existing adapter when the trip is redrawn, so the current posts stay
		// visible until the new page arrives.
		if (postsAdapter != null && postsAdapter.getCount() > 0) {
			try {
				posts_list.setAdapter(postsAdapter);
			} catch (Exception e) {}
		}
		if (trip.followers > 0) {
			follower_but.setVisibility(View.VISIBLE);
			SpannableString spanString =
					new SpannableString(trip.followers+" "+myActivity.getResources().getString(R.string.right_menu_followers));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			follower_but.setText(spanString);
		} else {
			follower_but.setVisibility(View.GONE);
		}
		if (trip.participants > 0) {
			particepent_but.setVisibility(View.VISIBLE);
			SpannableString spanString =
					new SpannableString(trip.participants+" "+myActivity.getResources().getString(R.string.right_menu_Particepents));
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			particepent_but.setText(spanString);
		} else {
			particepent_but.setVisibility(View.GONE);
		}
		if (trip.participants != 0 && trip.followers != 0) {
			pf_sep.setVisibility(View.VISIBLE);
		} else {
			pf_sep.setVisibility(View.GONE);
		}
		if (trip.tripMeetings != null) {
			Meetings meetings = new Meetings();
			// Works on a clone so that trimming to two rows leaves trip.tripMeetings whole for the
			// show-more popup and for click lookups. For example, with 5 meetings the header shows
			// the first 2 and the show-more row appears.
			meetings.items = (ArrayList<MeetingItem>) trip.tripMeetings.items.clone();
			if (meetings.items.size() > 2) {
				show_more_layout.setVisibility(View.VISIBLE);
				while (meetings.items.size() > 2) {
					meetings.items.remove(meetings.items.size() - 1);
				}

				travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
				travel_hoods_list.setAdapter(travelHoodsAdapter);
				// The list sits inside the header, so its height is set from its rows; the trimmed
				// and the full case use different height helpers.
				UiUtils.setListViewHeightBasedOnChildren3(travel_hoods_list);
			} else {
				show_more_layout.setVisibility(View.GONE);
				travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
				travel_hoods_list.setAdapter(travelHoodsAdapter);
				UiUtils.setListViewHeightBasedOnChildren(travel_hoods_list);

			}
			travel_hoods_list.requestLayout();

			travel_hoods_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The clicked position indexes the full meeting list, which matches
						// because the shown rows are its first entries.
						MeetingItem item = trip.tripMeetings.items.get(position);
						myActivity.openMeeting(item);
					} catch (Exception e) {}
					Log.d("travel_hoods_list", "CLICKED-");
				}
			});
			refreshPosts();
		} else {
			TripsAPI.getInstance(myActivity).getTripMeetings(trip.id, 1, 100, -1, trip.type, this);
		}

		// Four cases: a private trip the user neither joined nor follows hides posting and the
		// follow button; the same on a public trip offers a follow button; a follower who has not
		// joined and is not the creator gets posting and an unfollow button; any other case only
		// hides the follow button.
		if (trip.privacy.equals("Private") && !trip.joined && !trip.isFollowing) {
			// User not follow & do not joind a private trip
			myActivity.getMyActionBar().hideErrorsNoAnimation();
			follow_but.setVisibility(View.GONE);
			post_layout.setVisibility(View.GONE);
			post_but.setVisibility(View.GONE);
			post_but_image.setVisibility(View.GONE);
		} else if (trip.privacy.equals("Public") && !trip.joined && !trip.isFollowing) {
			// User not follow & do not joind a public trip
			follow_but.setVisibility(View.VISIBLE);
			post_layout.setVisibility(View.GONE);
			post_but.setVisibility(View.GONE);
			post_but_image.setVisibility(View.GONE);
			post_but.setVisibility(View.GONE);
			follow_but.setText(myActivity.getResources().getString(R.string.trip_home_follow_but));
			follow_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is removed at once so a second tap cannot send another join
					// before the answer (method 40) arrives; the refreshed trip then sets a new
					// one.
					follow_but.setOnClickListener(null);
					myActivity.getMyActionBar().showProgress();
					TripsAPI.getInstance(myActivity).joinTrip(trip.id, "follower", TripHome.this);

				}
			});

		} else if (!trip.joined && trip.isFollowing && trip.created_by.id != myUser.id) {
			// User follow a trip
			post_layout.setVisibility(View.VISIBLE);
			post_but_image.setVisibility(View.VISIBLE);
			post_but.setVisibility(View.GONE);
			follow_but.setVisibility(View.VISIBLE);
			follow_but.setText(myActivity.getResources().getString(R.string.trip_home_unfollow_but));
			follow_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					follow_but.setOnClickListener(null);
					myActivity.getMyActionBar().showProgress();
					// Answered as method 41, which on success removes this screen.
					TripsAPI.getInstance(myActivity).leaveTrip(trip.id, TripHome.this);
				}
			});
		} else {
			// User joined the trip
			follow_but.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener serves every request this fragment makes; each branch is keyed by the method
	 * code the API layer returns with the answer.
	 */
	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		// Success responses carry no "errors" key, so get("errors") throws and the catch handles them
		if (method == 45) { // trip meetings
			try {
				if (response.get("errors") != null) {
					try {
						swipe_container.setRefreshing(false);
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				// Parsed meetings are cloned into trip.tripMeetings before the local list is
				// trimmed to two rows, so the popup and clicks still see all of them. Posts are
				// requested even when parsing gives nothing.
				final Meetings meetings = JsonUtils.jsonToMeetings(response.toString());
				if(meetings!=null&&meetings.items!=null){
					TripMeetings tripMeeting= new TripMeetings();
					tripMeeting.items= (ArrayList<MeetingItem>) meetings.items.clone();
					trip.tripMeetings=tripMeeting;
					if (meetings.items.size() > 2) {
						show_more_layout.setVisibility(View.VISIBLE);
						while (meetings.items.size() > 2) {
							meetings.items.remove(meetings.items.size() - 1);
						}
	
						travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
						travel_hoods_list.setAdapter(travelHoodsAdapter);
						UiUtils.setListViewHeightBasedOnChildren3(travel_hoods_list);
					} else {
						show_more_layout.setVisibility(View.GONE);
						travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
						travel_hoods_list.setAdapter(travelHoodsAdapter);
						UiUtils.setListViewHeightBasedOnChildren(travel_hoods_list);
	
					}
					travel_hoods_list.requestLayout();
	
					travel_hoods_list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								MeetingItem item = trip.tripMeetings.items.get(position);
								myActivity.openMeeting(item);
							} catch (Exception e) {}
							Log.d("travel_hoods_list", "CLICKED-");
						}
					});
				}
				refreshPosts();
			}
		} else if (method == 56) { // trip post created
			try {
				if (response.get("errors") != null) {
					myActivity.getMyActionBar().hideProgress();
					swipe_container.setRefreshing(false);
					trip_f_params.clear();
					trip_f_params.put("Status", "FAILED");
					FlurryAgent.logEvent("TRIP-POST-CREATED", trip_f_params);
					NextToApplication.tracker.send(MapBuilder
							.createEvent("TripHome", "TRIP-POST-CREATED", "FAILED", null).build());
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					// In the share flow the activity closes after the answer, whether the post
					// failed or succeeded.
					if (MainActivity.sharImageUri != null) {
						MainActivity.sharImageUri = null;
						myActivity.finish();
					}
				}
			} catch (Exception e1) {
				if (MainActivity.sharImageUri != null) {
					MainActivity.sharImageUri = null;
					myActivity.finish();
				} else {
					trip_f_params.clear();
					trip_f_params.put("Status", "SUCCEED");
					FlurryAgent.logEvent("TRIP-POST-CREATED", trip_f_params);
					NextToApplication.tracker.send(MapBuilder
							.createEvent("TripHome", "TRIP-POST-CREATED", "SUCCEED", null).build());
					post_text.setText("");
					// On success the text box is cleared and openTrip is called with the current
					// trip.
					myActivity.openTrip(trip);
				}
			}
		}else if (method == 49) {
			// On error this branch shows the whole response text, not just the errors value.
			myActivity.getMyActionBar().hideProgress();
			swipe_container.setRefreshing(false);
			try {
				if (response.get("errors") != null) {
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			} catch (Exception e1) {}
		}else if (method == 76) { // trip post deleted
			try {
				if (response.get("errors") != null) {
					myActivity.getMyActionBar().hideProgress();
					swipe_container.setRefreshing(false);
					NextToApplication.tracker.send(MapBuilder
							.createEvent("TripHome", "TRIP-POST-DELETE", "FAILED", null).build());
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				NextToApplication.tracker.send(MapBuilder
						.createEvent("TripHome", "TRIP-POST-DELETE", "SUCCEED", null).build());
				post_text.setText("");
				myActivity.openTrip(trip);
			}
		} else if (method == 57) { // trip posts list
			myActivity.getMyActionBar().hideProgress();
			swipe_container.setRefreshing(false);
			try {
				if (response.get("errors") != null) {
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				// Page 1 replaces posts, and later pages append their items and take the newer
				// paging info. For example, page 2 of 3 adds its items and keeps pages at 3, so a
				// further scroll can still ask for page 3.
				if (postPageIndex == 1) {
					posts = JsonUtils.jsonToPosts(response.toString());
				} else {
					Posts morePosts = JsonUtils.jsonToPosts(response.toString());
					posts.info = morePosts.info;
					posts.items.addAll(morePosts.items);
				}
				postsAdapter = new PostsAdapter(myActivity, posts, true,TripHome.this);
				posts_list.setAdapter(postsAdapter);
				// A new adapter starts back at the top, so the saved position is restored once and
				// then cleared.
				if(lastScrollPosition>0){
					posts_list.setSelection(lastScrollPosition);
					lastScrollPosition=0;
				}
			}

		} else if (method == 59) { // post comments
			myActivity.getMyActionBar().hideProgress();
			try {
				if (response.get("errors") != null) {
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				try {
					// Comments are nested under the "comments" key; if that key can't be read, the
					// popup is not opened.
					Comments comments = JsonUtils.jsonToComments(response.getString("comments"));
					openCommentsPOP(selectedPost, comments);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

			}
		} else if (method == 60) { // comment posted
			try {
				if (response.get("errors") != null) {
					myActivity.getMyActionBar().hideProgress();
					trip_f_params.clear();
					trip_f_params.put("Status", "FAILED");
					FlurryAgent.logEvent("TRIP-POST-COMMENT", trip_f_params);
					NextToApplication.tracker.send(MapBuilder
							.createEvent("TripHome", "TRIP-POST-COMMENT", "FAILED", null).build());
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				trip_f_params.clear();
				trip_f_params.put("Status", "SUCCEED");
				FlurryAgent.logEvent("TRIP-POST-COMMENT", trip_f_params);
				NextToApplication.tracker.send(MapBuilder
						.createEvent("TripHome", "TRIP-POST-COMMENT", "SUCCEED", null).build());
				myActivity.openTrip(trip);
			}
		} else if (method == 42) { // trip users
			myActivity.getMyActionBar().hideProgress();
			try {
				if (response.get("errors") != null) {
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				try {
					TripParticepents parts = JsonUtils.JsonToTripParticepents(response.toString());
					// Any value other than "participant" is titled as followers.
					if (selectedTypePOP.equals("participant")) {
						showTripUsers(myActivity.getResources().getString(R.string.trip_home_memmbers),
								parts);
					} else {
						showTripUsers(myActivity.getResources().getString(R.string.trip_home_followers),
								parts);
					}
				} catch (Exception e) {}
			}
		} else if (method == 36) { // trip details
			try {
				if (response.get("errors") != null) {
					try {
						swipe_container.setRefreshing(false);
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {

				try {
					// If the trip value can't be read, trip keeps its previous value and initTrip
					// redraws that one.
					trip = JsonUtils.jsonToTrip(response.getString("trip"));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				initTrip(trip);

			}
		} else if (method == 40) { // trip followed
			try {
				if (response.get("errors") != null) {
					NextToApplication.tracker.send(MapBuilder
							.createEvent("TripHome", "TRIP-FOLLOW", "FAILED", null).build());
					try {
						myActivity.getMyActionBar().showErrors(response.getString("errors"));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e1) {
				post_layout.setVisibility(View.VISIBLE);
				post_but_image.setVisibility(View.VISIBLE);
				post_but.setVisibility(View.GONE);
				NextToApplication.tracker.send(MapBuilder
						.createEvent("TripHome", "TRIP-FOLLOW", "SUCCEED", null).build());
				// After a follow, the trip is fetched again so initTrip redraws the controls for
				// the new state, and refreshTrips is called with 1.
				TripsAPI.getInstance(myActivity).getTrip(trip.id, this);
				myActivity.refreshTrips(1);
			}
		} else {
			// Every other method code lands here. Only method 41 touches response.get, so any
			// other code never throws and does nothing; for 41 a missing errors key leads to the
			// success path in the catch.
			try {
				if (method == 41) { // trip unfollowed
					if (response.get("errors") != null) {
						NextToApplication.tracker.send(MapBuilder
								.createEvent("TripHome", "TRIP-UNFOLLOW", "FAILED", null).build());
						try {
							myActivity.getMyActionBar().showErrors(response.getString("errors"));
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Exception e1) {
				NextToApplication.tracker.send(MapBuilder
						.createEvent("TripHome", "TRIP-UNFOLLOW", "SUCCEED", null).build());
				myActivity.refreshTrips(1);
				// After leaving, the notifications screen is flagged to refresh, and this fragment
				// is removed and popped off the back stack.
				NotificationsFragment.refresh_flag=true;
				myActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
				myActivity.getSupportFragmentManager().popBackStack();
			}

		}
	}

	/**
	 * Requests page postPageIndex of the current trip's posts, Defines.PAGE_MAXIMUM_ITEMS per
	 * page, answered as method 57; trip must be set.
	 */
	private void refreshPosts() {
		PostAPI.getInstance(myActivity).getPostsList(trip.id, postPageIndex, Defines.PAGE_MAXIMUM_ITEMS,
				this);
	}

	/**
	 * Shows one post with its comments and a reply box in a full-screen popup, but only when no
	 * popup is showing. Posts with a thumb show the thumbnail, which opens the full image when
	 * tapped, and other posts show their message text. Sending a non-empty reply closes the popup
	 * and posts the comment, which is answered as method 60.
	 */
	public void openCommentsPOP(final PostItem item, final Comments comments) {
		if (pw == null || (pw != null && !pw.isShowing())) {
			LayoutInflater inflater =
					(LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cview = inflater.inflate(R.layout.comments_popup, null, false);
			final ImageView user_image = (ImageView) cview.findViewById(R.id.user_image);
			TextView user_name = (TextView) cview.findViewById(R.id.user_name);
			TextView message = (TextView) cview.findViewById(R.id.message);
			final ImageView posted_image = (ImageView) cview.findViewById(R.id.posted_image);
			RelativeTimeTextView timestamp = (RelativeTimeTextView) cview.findViewById(R.id.timestamp);
			ImageView close_but = (ImageView) cview.findViewById(R.id.close_but);
			ListView comments_list = (ListView) cview.findViewById(R.id.comments_list);
			final EditText c_text = (EditText) cview.findViewById(R.id.c_text);
			ImageButton r_but = (ImageButton) cview.findViewById(R.id.r_but);

			user_name.setText(UiUtils.capitalizeFirstLetter(item.user.fname) + " "
					+ UiUtils.capitalizeFirstLetter(item.user.lname));
			// The timestamp view shows time relative to the post's server creation date.
			timestamp.setReferenceTime(DateUtils.getDateFromServer(item.created).getTime());

			imageLoader.loadImage(item.user.image.remote, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View targetView) {}

				@Override
				public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
					// On an out-of-memory failure a garbage collection is requested, and the
					// avatar stays as the layout set it.
					if (failReason.getType().name().equals("OUT_OF_MEMORY")) {
						System.gc();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
					user_image.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View targetView) {}
			});

			if (item.thumb != null) {
				message.setVisibility(View.GONE);
				posted_image.setVisibility(View.VISIBLE);
				posted_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UiUtils.openImagePopup(myActivity, item.image.remote, view);
					}
				});
				imageLoader.loadImage(item.thumb.remote, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View targetView) {}

					@Override
					public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
						if (failReason.getType().name().equals("OUT_OF_MEMORY")) {
							System.gc();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
						posted_image.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View targetView) {}
				});

			} else {
				message.setVisibility(View.VISIBLE);
				posted_image.setVisibility(View.GONE);
				message.setText(item.message);
			}
			comments_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row positions match comments.items, because the adapter is built from the
					// same Comments object.
					if (comments.items != null) {
						if (pw != null) {
							pw.dismiss();
							pw = null;
						}
						User selectedUser = comments.items.get(position).user;
						myActivity.openProfile(selectedUser.id,
								UiUtils.capitalizeFirstLetter(selectedUser.fname) + " "
										+ UiUtils.capitalizeFirstLetter(selectedUser.lname));
					}
				}
			});
			if (comments.items != null) {
				CommentAdapter cadapter = new CommentAdapter(myActivity, comments);
				comments_list.setAdapter(cadapter);
			}

			r_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty reply only shakes the box; no request is sent.
					if (!c_text.getText().toString().equals("")) {
						InputMethodManager imm =
								(InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(c_text.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

						if (pw != null) {
							pw.dismiss();
							pw = null;
						}
						myActivity.getMyActionBar().showProgress();
						PostAPI.getInstance(myActivity).postComment(item.id, c_text.getText().toString(),
								TripHome.this);
					} else {
						Animation shake = AnimationUtils.loadAnimation(myActivity, R.anim.shake2);
						c_text.startAnimation(shake); // starts animation
					}
				}
			});

			pw = new PopupWindow(cview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			pw.setFocusable(true);

			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(posts_list, Gravity.TOP, 0, 0);

			close_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm =
							(InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(c_text.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					try {
						pw.dismiss();
						pw = null;
					} catch (Exception e) {}
				}
			});

		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		if(method == 57 && postPageIndex > 1) postPageIndex--;
		myActivity.getMyActionBar().showInternetERROR();

	}

	/**
	 * Writes the bitmap as PNG into the cache directory on a background thread, then on the UI
	 * thread hands the file to activatePostBut as an image post. Bitmaps over 5 MB are first
	 * scaled with FIT logic to the 768 by 1024 bounds below. If writing fails, the partial file is
	 * deleted and the exception message is shown.
	 */
	public void handleImage(final Bitmap image) {
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivity.getMyActionBar().showProgress();
			}
		});

		Thread imageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File f = null;
				Bitmap imgBitmap;
				int size_x = 768;
				int size_y = 1024;
				// Images over 5 MB are scaled down before upload
				if (UiUtils.sizeOf(image) > 5 * 1024 * 1024) {
					imgBitmap = ScalingUtilities.createScaledBitmap(image, size_x, size_y, ScalingLogic.FIT);

					try {
						// Every image uses the same cache file name, so a new image overwrites the
						// last one; deleteOnExit only removes it when the process's VM exits.
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 is ignored.
						imgBitmap.compress(CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);
						final File file = f;
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activatePostBut(file);
							}
						});

					} catch (final Exception e) {
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(e.getMessage());
							}
						});
					}
				} else {
					try {
						imgBitmap = image;
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						imgBitmap.compress(CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);
						final File file = f;
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activatePostBut(file);
							}
						});
					} catch (final Exception e) {
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(e.getMessage());
							}
						});
					}
				}
			}

		});
		imageThread.start();

	}

	/**
	 * Added after a rejected post. The first edit shows the picture button again and clears the
	 * error, and later edits find it visible and do nothing.
	 */
	private TextWatcher postTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (picture_but.getVisibility() == View.GONE) {
					picture_but.setVisibility(View.VISIBLE);
					post_text.setError(null);
				}
			} catch (Exception e) {}
		}
	};

	/**
	 * Resets paging to page 1 and reloads the trip details. The chain through initTrip then
	 * requests the first posts page, which replaces the list.
	 */
	@Override
	public void onRefresh() {
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		this.postPageIndex = 1;
		if (trip != null) {
			TripsAPI.getInstance(myActivity).getTrip(trip.id, this);
		} else {
			TripsAPI.getInstance(myActivity).getTrip(TripHome.trip_id, this);
		}
	}

	/**
	 * Called from the post menu; answered as method 76, which on success calls openTrip with the
	 * current trip.
	 */
	@Override
	public void removePost(PostItem item) {
		myActivity.getMyActionBar().showProgress();
		PostAPI.getInstance(myActivity).deletePost(item.id, this);
	}

	/**
	 * Opens a dialog of report reasons. Confirming fills the post_report_template placeholders
	 * with the chosen reason, the post's author, its content (the image URL for image posts,
	 * otherwise the text), its date, the trip and the reporting user, then emails it to support. A
	 * Dialog is used here, so pw is not touched.
	 */
	@Override
	public void reportPost(final PostItem item) {
		LayoutInflater inflater =
				(LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View postDialogView = inflater.inflate(R.layout.post_report_menu, null, false);
		final RadioGroup post_options = (RadioGroup) postDialogView.findViewById(R.id.post_options);
		ImageButton confirm_button = (ImageButton) postDialogView.findViewById(R.id.confirm_button);
		ImageButton cancel_button = (ImageButton) postDialogView.findViewById(R.id.cancel_button);

		final Dialog pwp = new Dialog(myActivity);
		pwp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwp.setContentView(postDialogView);
		pwp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwp.dismiss();
			}
		});
		confirm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwp.dismiss();
				// get selected radio button from radioGroup
				int radioButtonID = post_options.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) post_options.findViewById(radioButtonID);
				String post_report_text =
						myActivity.getResources().getString(R.string.post_report_template);

				post_report_text = post_report_text.replace("{R}", radioButton.getText());
				post_report_text = post_report_text.replace("{USER_ID}", item.user.id + "");
				post_report_text =
						post_report_text.replace("{NAME}", item.user.fname + " " + item.user.lname);
				post_report_text =
						post_report_text.replace("{POST_TEXT}", item.image == null ? item.message
								: item.image.remote);
				post_report_text = post_report_text.replace("{POST_DATE}", item.created);
				// Marks the report as coming from a trip, and the trip's id then fills {MY_ID}.
				post_report_text = post_report_text.replace("{TRIPMEETING}", "TRIP");
				post_report_text = post_report_text.replace("{MY_ID}", trip.id + "");
				post_report_text = post_report_text.replace("{NAME}", trip.title);
				post_report_text = post_report_text.replace("{O_USER_ID}", myUser.id + "");
				post_report_text =
						post_report_text.replace("{O_NAME}", myUser.fname + " " + myUser.lname);
				post_report_text =
						post_report_text.replace("{O_EMAIL}", myUser.fname + " " + myUser.email);
				myActivity.getMyActionBar().hideErrors();
				myActivity.getMyActionBar().showProgress();
				MessagesAPI.getInstance(myActivity).emailSupport(post_report_text, TripHome.this);
			}
		});
		pwp.show();

	}
}
