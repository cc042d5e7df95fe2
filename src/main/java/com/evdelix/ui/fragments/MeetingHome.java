/*
 * Drives a screen that shows one meeting's details in a header above a single list, which switches
 * between the meeting's post wall and its member list, with posting, commenting, reporting,
 * joining and leaving. onCreateView wires the views and, when the static meeting is already set,
 * calls getMeeting; the reply reaches onResponse, which dispatches on a numeric method code, and
 * the meeting branches call initMeeting. initMeeting fills the header, sets up the join/leave
 * button and then requests posts (refreshPosts) or participants, depending on which tab is
 * visible. Both tabs reuse posts_list by swapping its adapter, so the cached posts, parts,
 * postPageIndex and lastScrollPosition carry state across requests and tab switches. The static
 * searchMode flag sends the same flow through SearchAPI place queries and hides joining, and the
 * member and comment popups share the pw field, so only one can be open at a time.
 */
package com.evdelix.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.PostMenuIterface;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.MeetingAPI;
import com.evdelix.api.MessagesAPI;
import com.evdelix.api.PostAPI;
import com.evdelix.api.SearchAPI;
import com.evdelix.db.Comments;
import com.evdelix.db.DB;
import com.evdelix.db.DatesItem;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.MemberType;
import com.evdelix.db.PostItem;
import com.evdelix.db.Posts;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.User;
import com.evdelix.ui.CommentAdapter;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.MembersAdapter;
import com.evdelix.ui.PostsAdapter;
import com.evdelix.ui.RelativeTimeTextView;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.ScalingUtilities;
import com.evdelix.utils.UiUtils;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the post-menu, server-callback and pull-to-refresh interfaces itself, so every API
 * call in this class passes this, and every reply comes back through onResponse or
 * onErrorResponse.
 */
public class MeetingHome extends BaseNextToFragment implements PostMenuIterface,CallBackInterface,SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Post the user last tapped. postClicked sets it before requesting comments, and the comments
	 * reply reads it back to fill the popup header.
	 */
	private PostItem selectedPost;
	
	/**
	 * The one popup currently open, either the members popup or the comments popup. The openers do
	 * nothing while it is showing, and every close path sets it back to null.
	 */
	public PopupWindow pw;
	private View view;
	private View add_view;
	
	/**
	 * Static, so it is shared by every instance and must be set before onCreateView runs. When
	 * true, the title, meeting loading and posts come from SearchAPI place queries, post clicks
	 * are ignored, and the join button is hidden for meetings not joined.
	 */
	public static boolean searchMode=false;
	
	/**
	 * Rows last bound to the list or popup, mixing MemberType headers, marker rows and user items.
	 * titleContactsClick and popupContactsClick index into it by position, so it must always match
	 * the adapter set most recently.
	 */
	private ArrayList<Object> particepents;
	/**
	 * Last participant list received. The members tab reuses it instead of refetching whenever it
	 * is non-empty.
	 */
	private TripParticepents parts;
	/**
	 * Assigned together with parts from the same parsed object, so both refer to one list.
	 */
	private TripParticepents searchParts;
	private String particepantsTitle;
	
	private LinearLayout details_layout;
	private RelativeLayout no_data_title;
	
	private TextView title;//flight
	private TextView value;//flight number
	private TextView company;//-
	private RelativeLayout online_checkin;
	
	private TextView deprats_title;//Departs
	private TextView deprats_place;//
	private TextView deprats_ap;
	private TextView deprats_time;
	
	private ImageView th_type_icon;
	private TextView th_date;
	
	private TextView arrive_title;//Arrive
	private TextView arrive_place;
	private TextView arrive_ap;
	private TextView arrive_time;
	
	private TextView empty;
	private LinearLayout valid_strip;
	private TextView status_text;
	private ImageView arrow_image;
	
	private ImageView leave_but;
	private TextView leave_but_text;
	
	public final String POST_STATE_POST="POST_STATE_POST";
	public final String POST_STATE_UNDO="POST_STATE_UNDO";
	/**
	 * Becomes POST_STATE_UNDO while a post waits out the one-second undo delay in activatePostBut;
	 * initPostBut sets it back to POST_STATE_POST.
	 */
	private String postState=POST_STATE_POST;
	/**
	 * Set by the undo button. The background thread in activatePostBut checks it after its delay
	 * and skips sending when it is true; initPostBut clears it once that thread finishes.
	 */
	private boolean stopPostThread=false;
	
	/**
	 * The 1-based page of posts to request next. onScroll advances it, onRefresh resets it to 1,
	 * and onErrorResponse steps it back after a failed page load so the same page is requested
	 * again.
	 */
	private int postPageIndex=1;
	/**
	 * List position to restore after an adapter swap, because setAdapter returns the list to its
	 * top. Each restore consumes it by resetting it to 0, and 0 means there is nothing to restore.
	 */
	private int lastScrollPosition=0;
	
	private EditText post_text;
	private ImageView picture_but;
	private Button post_but;
	private ImageButton post_but_image;
	private LinearLayout post_layout;
	
	private CheckBox notify_checkbox;
	
	private LinearLayout tabhost;
	private TextView wall_tab;
	private LinearLayout wall_view;
	
	private TextView memmbers_tab;
	private LinearLayout members_view;
	
	/**
	 * Posts loaded so far across pages. Page 1 replaces this object; later pages append to items
	 * and overwrite info.
	 */
	private Posts posts;
	private PostsAdapter postsAdapter;
	private ParallaxListView posts_list;
	private final String TAG="MeetingHomeFragment-";
	
	private SwipeRefreshLayout swipe_container;
	public static final String SEND_MEETING_REQUEST="SEND_MEETING_REQUEST";
	
	private User myUser=null;
	
	/**
	 * Parameter map reused for FlurryAgent events. Every logging site clears it before putting its
	 * own Status value.
	 */
	private Map<String, String> meeting_f_params =new HashMap<String, String>();
	
	/**
	 * Static meeting the screen shows, shared across instances and read by almost every callback.
	 * It is replaced when a meeting reply is parsed, and initMeeting reads its joined flag.
	 */
	public static MeetingItem meeting=null;
	
	/**
	 * Reports a screen view each time the fragment resumes, but only once the application's
	 * tracker exists.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	  //Google Analytics
		if(NextToApplication.tracker!=null){
			 NextToApplication.tracker.setScreenName("TRAVELOOP");
			 NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	/**
	 * Stops the pull-to-refresh spinner. The refreshing flag also blocks paging in onScroll while
	 * it is on.
	 */
	public void cancelLoading() {
		swipe_container.setRefreshing(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The meeting details, tabs and post box come from a separate
		// layout that is attached later as the list's parallax header.
		view = inflater.inflate(R.layout.trip_home, null,false);
		
		// The action bar title depends only on searchMode, read once when the view is created.
		if(searchMode){
			screenName=myActivity.getResources().getString(R.string.search_screen_name);
		}else{
			screenName=myActivity.getResources().getString(R.string.meeting_home_screen_name);
		}
		
		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().hideActionBut();
		
		// The signed-in user is read once here and later filled into report emails by reportPost.
		myUser=DB.getInstance(myActivity).getUser();
		
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);

		swipe_container.setColorScheme(R.color.nt_color_4,
							                R.color.nt_color_1,
							                R.color.nt_color_2,
							                R.color.nt_color_3);
	
		// One list serves both tabs: the wall binds a PostsAdapter to it and the members tab a
		// MembersAdapter, each replacing the other.
		posts_list=(ParallaxListView) view.findViewById(R.id.list_view);
		
		posts_list.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            // Loads the next page only when the last adapter row is fully on screen, at least a
            // full page is already loaded, no refresh is running, and postPageIndex is below the
            // server's page count. Example: with posts.info.pages equal to 3, the index goes from
            // 1 to 2 to 3, then 3 < 3 fails and paging stops.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// Any exception here, such as posts still being null before the first page
            	// arrives, is swallowed, so the check simply waits for a later scroll event.
            	try{
					//Get our view for the currently visible item at the bottom
				    View bottomView = posts_list.getChildAt(posts_list.getChildCount()-1);
				    //check if we've reached the bottom of the screen
				    if(posts_list.getLastVisiblePosition() == posts_list.getAdapter().getCount()-1 &&
				       bottomView.getBottom() <= posts_list.getHeight() &&
				       totalItemCount>=Defines.PAGE_MAXIMUM_ITEMS &&
				       !swipe_container.isRefreshing() && 
				       postPageIndex<posts.info.pages) {
				    	
				    	// Remembers the row just past the top visible one, so the list can jump
				    	// back there after the next page rebuilds the adapter.
				    	lastScrollPosition=firstVisibleItem+1;
				    	postPageIndex=postPageIndex+1;
					   
						myActivity.getMyActionBar().showProgress();
					    refreshPosts();
				    }
            	}catch(Exception e){
            		
            	}
            }
        });
				
		// The header layout holding the details, tabs and post box. Every field below is looked up
		// in it, not in view.
		add_view = ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meeting_home_view, null,true);
		
		
		details_layout=(LinearLayout) add_view.findViewById(R.id.details_layout);
		no_data_title=(RelativeLayout) add_view.findViewById(R.id.no_data_title);
		
		//flight
		title=(TextView) add_view.findViewById(R.id.title);
		value=(TextView) add_view.findViewById(R.id.value);
		company=(TextView) add_view.findViewById(R.id.company);
		
		//Departs  
		deprats_title=(TextView) add_view.findViewById(R.id.deprats_title);
		deprats_place=(TextView) add_view.findViewById(R.id.deprats_place);
		deprats_ap=(TextView) add_view.findViewById(R.id.deprats_ap);
		deprats_time=(TextView) add_view.findViewById(R.id.deprats_time);
		
		//Train\Stay icons
		th_type_icon=(ImageView) add_view.findViewById(R.id.th_type_icon);
		th_date=(TextView) add_view.findViewById(R.id.th_date);
		
		empty=(TextView) add_view.findViewById(R.id.empty);
		
		arrive_title=(TextView) add_view.findViewById(R.id.arrive_title);
		arrive_place=(TextView) add_view.findViewById(R.id.arrive_place);
		arrive_ap=(TextView) add_view.findViewById(R.id.arrive_ap);
		arrive_time=(TextView) add_view.findViewById(R.id.arrive_time);
		
		valid_strip=(LinearLayout) add_view.findViewById(R.id.valid_strip);
		arrow_image=(ImageView) add_view.findViewById(R.id.arrow_image);
		status_text=(TextView) add_view.findViewById(R.id.status_text);
		
		leave_but=(ImageView) add_view.findViewById(R.id.leave_but);
		leave_but_text=(TextView) add_view.findViewById(R.id.leave_but_text);
		
		post_layout=(LinearLayout) add_view.findViewById(R.id.post_layout);
		
		post_text=(EditText) add_view.findViewById(R.id.post_text);
		picture_but=(ImageView) add_view.findViewById(R.id.picture_but);
		post_but=(Button) add_view.findViewById(R.id.post_but);
		post_but_image=(ImageButton) add_view.findViewById(R.id.post_but_image);
		
		notify_checkbox=(CheckBox) add_view.findViewById(R.id.notify_checkbox);
		
		tabhost=(LinearLayout) add_view.findViewById(R.id.tabhost);
		memmbers_tab=(TextView) add_view.findViewById(R.id.memmbers_tab);
		wall_tab=(TextView) add_view.findViewById(R.id.wall_tab);
		
		wall_tab.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Acts only when switching from the members tab. The cached posts are bound to a
				// new adapter, and only a missing or empty cache triggers a fresh request.
				if(wall_view.getVisibility()==View.GONE){
					wall_view.setVisibility(View.VISIBLE);
					members_view.setVisibility(View.GONE);
					
					wall_tab.setBackgroundResource(R.drawable.tab_background);
					memmbers_tab.setBackgroundColor(Color.WHITE);
					
					if(posts!=null && posts.items!=null && posts.items.size()>0){
				        // Instanciate the adapter class (PostsAdapter) which is going to fill the ListView
				        postsAdapter = new PostsAdapter(myActivity,posts,false,MeetingHome.this);
				       
				        posts_list.setAdapter(postsAdapter);
				        
				        // Restores the position saved while paging or opening a post, then clears
				        // it so later rebinds start at the top.
				        if(lastScrollPosition>0){
	            			posts_list.setSelection(lastScrollPosition);
	            			lastScrollPosition=0;
	            		}
					}else{
						refreshPosts();
					}
				}
			}
		});
		
		memmbers_tab.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Acts only when switching from the wall tab, and swaps the visible section and
				// tab backgrounds.
				if(members_view.getVisibility()==View.GONE){
					members_view.setVisibility(View.VISIBLE);
					wall_view.setVisibility(View.GONE);
					
					memmbers_tab.setBackgroundResource(R.drawable.tab_background);
					wall_tab.setBackgroundColor(Color.WHITE);
					
					// Cached participants are shown at once; otherwise up to 300 participants from
					// page 1 are requested, and the reply rebuilds the list.
					if(parts!=null && parts.items!=null && parts.items.size()>0){
						showMeetingUsersOnList(1,parts.items);
					}else{
						myActivity.getMyActionBar().showProgress();
						MeetingAPI.getInstance(myActivity).getMeetingParticepents(meeting.id,1, 300,false,MeetingHome.this);
					}
				}
			}
		});
		
		// These lookups run after the tab listeners are created, which is fine because the
		// listeners read the fields only when clicked.
		wall_view=(LinearLayout) add_view.findViewById(R.id.wall_view);
		members_view=(LinearLayout) add_view.findViewById(R.id.members_view);
		online_checkin=(RelativeLayout) add_view.findViewById(R.id.online_checkin);
		
		picture_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openImageIntent();
			}
		});
		
		// post_but acts as the undo button during the delay in activatePostBut. Tapping it cancels
		// the pending send by setting stopPostThread.
		post_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().hideProgress();
				stopPostThread=true;
				post_but_image.setVisibility(View.VISIBLE);
				post_but.setVisibility(View.GONE);
				
				// When the screen was opened to share an image, undoing also clears the shared Uri
				// and closes the activity.
				if(MainActivity.sharImageUri!=null){
					MainActivity.sharImageUri=null;
					myActivity.finish();
				}
			}
		});
		
		post_but_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myActivity.getMyActionBar().hideErrorsNoAnimation();
				
				// A post needs at least two characters. For example, "a" fails with the
				// minimum-length error, and an empty box gets the no-message error.
				if(!post_text.getText().toString().equals("") && post_text.getText().toString().length()>=2){
					
					try{
						// hide virtual keyboard
						InputMethodManager inputManager = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				        // A failure toggling the keyboard is only logged, so the post still goes
				        // out.
				        inputManager.toggleSoftInputFromWindow(post_text.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
					}catch (Exception e) {
						Log.d(TAG, "TripHome-post_but.setOnClickListener(new OnClickListener():"+e.getMessage());
					}
					
					// A null file means a text post; handleImage passes a real file for image
					// posts.
					activatePostBut(null);
				}else{
					post_text.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					
					if(post_text.getText().toString().equals("")){
						post_text.setError(myActivity.getResources().getString(R.string.trip_home_nomessage));
					}else if(post_text.getText().toString().length()<2){
						post_text.setError(myActivity.getResources().getString(R.string.trip_home_min_nomessage));
					}
					
					// The picture button stays hidden until the watcher sees the text change,
					// which also clears the error.
					picture_but.setVisibility(View.GONE);
					
					// Removing the watcher before adding it keeps it registered once, however many
					// failed attempts occur.
					try{
	            		post_text.removeTextChangedListener(postTextWatcher);
	            	}catch (Exception e) {
					}
					post_text.addTextChangedListener(postTextWatcher);
					
					post_but_image.setVisibility(View.VISIBLE);
					
					post_but.setVisibility(View.GONE);
				}
			}
		});
		
		// The header scrolls with the list, so swapping adapters between tabs leaves it in place.
		posts_list.addParallaxedHeaderView(add_view);
		
		// Nothing loads if no meeting was set before the view was created.
		if(meeting!=null){
			getMeeting(meeting);
		}
		
		// Registered here and unregistered in onDestroyView. Any broadcast with action
		// SEND_MEETING_REQUEST and an int "ID" extra starts a seating request through
		// sittingReceiver.
		IntentFilter filters = new IntentFilter();
	    filters.addAction(SEND_MEETING_REQUEST);
	    myActivity.registerReceiver(sittingReceiver, filters);
	    
		return view;
	}
	
	/**
	 * Offers a chooser whose main option picks an existing image and whose extra options are every
	 * installed camera app, each told to write its photo to one new file.
	 */
	private void openImageIntent() {
		// Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator);
        // The millisecond timestamp in the name gives each capture its own file in the public
        // Pictures folder.
        String fname="img_"+System.currentTimeMillis()+".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        // The output Uri goes into the static MainActivity.outputFileUri, so the camera's output
        // location can be read back outside this method.
        MainActivity.outputFileUri = Uri.fromFile(sdImageMainDirectory);

        
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = myActivity.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per camera activity found, so each appears as its own chooser
        // entry carrying the same output Uri.
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.outputFileUri);
            cameraIntents.add(intent);
        }
        
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, myActivity.getResources().getString(R.string.profile_select_image));
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        
        // Started from the activity rather than the fragment, so the result with request code
        // 11111 is delivered to the activity's onActivityResult.
        myActivity.startActivityForResult(chooserIntent, 11111);   
	}
	
	/**
	 * Starts loading a meeting; the reply returns to onResponse, whose meeting branches end by
	 * calling initMeeting.
	 */
	public void getMeeting(final MeetingItem item){
		
		// Posted with a 50 ms delay instead of set directly, so the spinner switch runs later from
		// the view's message queue.
		swipe_container.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            swipe_container.setRefreshing(true);
	        }
	    },50);
	
		//check if meetings search
		if(searchMode){
			// Search mode keys the place by google_place_id when its numeric id is 0, else by the
			// id as text; for id 42 the key is "42". It requests up to 1000 users from page 1
			// within the meeting's start and end dates.
			SearchAPI.getInstance(myActivity).getPlaceUsers((item.from_place.id==0?item.from_place.google_place_id:""+item.from_place.id), item.dates.start, item.dates.end, 1, 1000, this);
		}else{
			// Meeting types with an id above 5 pass false as the second argument; all others pass
			// true.
			if(item.type.id>5){
				MeetingAPI.getInstance(myActivity).getMeeting(item.id,false,MeetingHome.this);
			}else{
				MeetingAPI.getInstance(myActivity).getMeeting(item.id,true,MeetingHome.this);
			}
		}
	}
	
	private BroadcastReceiver sittingReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(SEND_MEETING_REQUEST)){
        		// A missing "ID" extra yields 0, which is still sent as the member id.
        		int id=intent.getIntExtra("ID", 0);
        		sendMeetingRequest(id);
        	}
        }
    };
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
    	// the exception is ignored here.
    	try{
    		myActivity.unregisterReceiver(sittingReceiver);
    	}catch (Exception e) {
    	}
    }
    
    /**
     * True when start and end fall on different calendar days, comparing year, month and day of
     * month through the Date getters in the default time zone. Example: a start of 23:30 on the
     * 4th and an end of 01:10 on the 5th give true. Both server dates must parse to non-null
     * Dates.
     */
    private boolean notTheSameDay(DatesItem dates){
    	boolean retval=false;
    	
    	Date startDate=DateUtils.getDateFromServer(dates.start);
    	Date endDate=DateUtils.getDateFromServer(dates.end);
    	
    	if(endDate.getYear()!=startDate.getYear() || endDate.getMonth()!=startDate.getMonth() || endDate.getDate()!=startDate.getDate()){
    		retval=true;
    	}
    	
    	return retval;
    }
	
	/**
	 * Fills the header for the meeting's transport type, colors the status strip, wires the
	 * join/leave button, then requests posts or participants for whichever tab is visible. Types
	 * other than flight, train, cruise and staying leave whatever the views last showed.
	 */
	public void initMeeting(final MeetingItem item){
		// Hidden for every meeting type; nothing in this method shows it again.
		online_checkin.setVisibility(View.GONE);
			
		//set flight\train\cruise\..., name, company name
		if(item.type.id==Meeting.MeetingType.FLIGHT.getId()){
			title.setText(myActivity.getResources().getString(R.string.add_trip_menu_flight)+": ");
			value.setText(item.transportation.number);
			value.setVisibility(View.VISIBLE);
			
			try{
				company.setText(item.company.name.trim());
				company.setVisibility(View.VISIBLE);
			}catch (Exception e) {
			}
			
			//Deprts
			deprats_title.setText(myActivity.getResources().getString(R.string.th_departs_title)+":");
			
			// A flight place is labelled with the last entry of its parents list when that list
			// has any entries, else with its own name. With parents [A, B] the label is B, and the
			// place's own name goes on the line below.
			String dpName= item.from_place.parents != null && item.from_place.parents.size() > 0 ? item.from_place.parents.get(item.from_place.parents.size() - 1).name : item.from_place.name;
			String apName= item.to_place.parents != null && item.to_place.parents.size() > 0 ? item.to_place.parents.get(item.to_place.parents.size() - 1).name : item.to_place.name;

			empty.setVisibility(View.VISIBLE);
			
			deprats_place.setText(dpName);
			deprats_ap.setVisibility(View.VISIBLE);
			deprats_ap.setText(item.from_place.name);
			
			deprats_time.setText(DateUtils.getTimeInUserFormat(myActivity, item.dates.start));
			deprats_time.setVisibility(View.VISIBLE);
			
			th_type_icon.setImageResource(R.drawable.th_search_flight_icon);
			th_date.setText(DateUtils.getDateInUserFormat(myActivity,item.dates.start));
			
			//Arrive
			arrive_title.setText(myActivity.getResources().getString(R.string.th_arrive_title)+":");
			
			arrive_place.setText(apName);
			arrive_ap.setText(item.to_place.name);
			
			arrive_time.setVisibility(View.VISIBLE);
			arrive_ap.setVisibility(View.VISIBLE);
			
			//Condition of flight times
			if(notTheSameDay(item.dates)){
				// An arrival on a later day shows date and time; a same-day arrival shows the time
				// only.
				arrive_time.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.end)+" "+DateUtils.getTimeInUserFormat(myActivity, item.dates.end));
			}else{
				arrive_time.setText(DateUtils.getTimeInUserFormat(myActivity, item.dates.end));
			}
			arrive_time.setVisibility(View.VISIBLE);
			
			item.transportation.number.contains("PS");
			
		}else if(item.type.id==Meeting.MeetingType.TRAIN.getId()){
			title.setText(myActivity.getResources().getString(R.string.add_trip_menu_train)+": ");
			value.setText(item.transportation.number);
			
			//Deprts
			deprats_title.setText(myActivity.getResources().getString(R.string.th_departs_title)+":");
			deprats_place.setText(item.from_place.name.trim());
			deprats_time.setText(DateUtils.getTimeInUserFormat(myActivity, item.dates.start));
			
			th_type_icon.setImageResource(R.drawable.th_search_train_icon);
			th_date.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.start));
			
			//Arrive
			arrive_title.setText(myActivity.getResources().getString(R.string.th_arrive_title)+":");
			arrive_place.setText(item.to_place.name.trim());
			
			try{
				company.setText(item.company.name.trim());
				company.setVisibility(View.VISIBLE);
			}catch (Exception e) {
			}
			
			//Condition of flight times
			if(notTheSameDay(item.dates)){
				arrive_time.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.end)+" "+DateUtils.getTimeInUserFormat(myActivity, item.dates.end));
			}else{
				arrive_time.setText(DateUtils.getTimeInUserFormat(myActivity, item.dates.end));
			}
			
			arrive_time.setVisibility(View.VISIBLE);
			
			deprats_ap.setVisibility(View.GONE);
			arrive_ap.setVisibility(View.GONE);
		}else if(item.type.id==Meeting.MeetingType.CRUISE.getId()){
			title.setText(myActivity.getResources().getString(R.string.add_trip_menu_cruise)+": ");
			// For a cruise, the company name fills the value field, because no transport number is
			// shown.
			value.setText(item.company.name);
			company.setText(item.company.name.trim());
			
			//Deprts
			deprats_title.setText(myActivity.getResources().getString(R.string.th_departs_title)+":");
			deprats_place.setText(item.from_place.name.trim());
			deprats_time.setText(DateUtils.getTimeInUserFormat(myActivity, item.dates.start));
			
			th_type_icon.setImageResource(R.drawable.th_search_cruise_icon);
			th_date.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.start));
			
			//Arrive
			arrive_title.setText(myActivity.getResources().getString(R.string.th_arrive_title)+":");
			arrive_place.setText(item.to_place.name.trim());
			
			//Condition of flight times
			if(notTheSameDay(item.dates)){
				arrive_time.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.end));
			}else{
				arrive_time.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.end)+" "+DateUtils.getTimeInUserFormat(myActivity, item.dates.end));
			}
			
			deprats_ap.setVisibility(View.GONE);
			arrive_ap.setVisibility(View.GONE);
		}else if(item.type.id==Meeting.MeetingType.STAYING.getId()){
			// A staying meeting reuses the departure and arrival rows for the stay's start and end
			// dates, and shows the place name where other types show the date.
			title.setText(myActivity.getResources().getString(R.string.add_trip_menu_place));
			value.setVisibility(View.INVISIBLE);
			//Deprts
				
			deprats_title.setText(myActivity.getResources().getString(R.string.th_from_stay)+":");
			deprats_place.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.start));
			deprats_time.setVisibility(View.GONE);
			
			th_date.setText(item.to_place.name.trim());
			th_type_icon.setImageResource(R.drawable.th_search_place_icon);
	
			//Arrive
			arrive_title.setText(myActivity.getResources().getString(R.string.th_to_stay)+":");
			arrive_place.setText(DateUtils.getDateInUserFormat(myActivity, item.dates.end));
			
			arrive_time.setVisibility(View.GONE);
			
			company.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			
			deprats_ap.setVisibility(View.GONE);
			arrive_ap.setVisibility(View.GONE);
		}

		// status must be non-null. A delayed meeting compares its original and current times, and
		// a cancelled one shows a red strip; any other status hides the strip and resets both
		// times to white.
		if(item.status.equals("delayed")){
			arrow_image.setImageResource(R.drawable.th_delayed_arrow);
			status_text.setBackgroundColor(Color.parseColor("#fec002"));
			
			// dates_org holds the originally scheduled times and must be present whenever the
			// status is delayed.
			Date orginalDepartureDate=DateUtils.getDateForReference(myActivity, item.dates_org.start);
			Date orginalArrivalDate=DateUtils.getDateForReference(myActivity, item.dates_org.end);
			
			Date departureDate=DateUtils.getDateForReference(myActivity, item.dates.start);
			Date arrivalDate=DateUtils.getDateForReference(myActivity, item.dates.end);
				
			new StringBuilder().append(item.type.name).append(" ").append(item.status).toString();
			String statusStr=myActivity.getResources().getString(R.string.meeting_flight_changed);
			status_text.setText(statusStr.toUpperCase());
			
			valid_strip.setVisibility(View.VISIBLE);
			// after or before together mean the two instants differ at all, so a change of even
			// one minute in either direction turns the departure time red.
			if(departureDate.after(orginalDepartureDate) || departureDate.before(orginalDepartureDate)){
				deprats_time.setTextColor(Color.parseColor("#ff614c"));
			}else{
				deprats_time.setTextColor(Color.parseColor("#FFFFFF"));
			}
				
			if(arrivalDate.after(orginalArrivalDate) || arrivalDate.before(orginalArrivalDate)){
				arrive_time.setTextColor(Color.parseColor("#ff614c"));
			}else{
				arrive_time.setTextColor(Color.parseColor("#FFFFFF"));
			}
			
		}else if(item.status.equals("cancelled")){
			arrow_image.setImageResource(R.drawable.th_cancaled_arrow);
			status_text.setBackgroundColor(Color.parseColor("#ff614c"));
				
			String statusStr=myActivity.getResources().getString(R.string.meeting_flight_canceled);
			status_text.setText(statusStr.toUpperCase());
			
			valid_strip.setVisibility(View.VISIBLE);
			deprats_time.setTextColor(Color.parseColor("#FFFFFF"));
			arrive_time.setTextColor(Color.parseColor("#FFFFFF"));
				
		}else{
			deprats_time.setTextColor(Color.parseColor("#FFFFFF"));
			arrive_time.setTextColor(Color.parseColor("#FFFFFF"));
			
			valid_strip.setVisibility(View.GONE);
		}
			
		int member_size=0;
		
		//From place users
		int deps=0;
		if(item.from_place.users!=null){
			deps=item.from_place.users.size();
		}
		
		//To place users
		int arrives=0;
		if(item.to_place.users!=null){
			arrives=item.to_place.users.size();
		}
		
		member_size=item.participants;
		// Every call shown passes the static meeting, so item and meeting are the same object, and
		// the joined flag decides whether the post box and the leave button appear.
		if(meeting.joined){
			post_layout.setVisibility(View.VISIBLE);
			notify_checkbox.setVisibility(View.VISIBLE);
			leave_but.setImageResource(R.drawable.join_on_but);
			leave_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myActivity.getMyActionBar().hideErrorsNoAnimation();
					
					new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			    		.setTitleText(myActivity.getResources().getString(R.string.meeting_home_leave_title))
			    		.setContentText(myActivity.getResources().getString(R.string.meeting_home_leave_content))
			    		.setCancelText(myActivity.getResources().getString(R.string.meeting_home_leave_no))
			    		.setConfirmText(myActivity.getResources().getString(R.string.meeting_home_leave_yes))
			    		.showCancelButton(true)
			    		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
																
								myActivity.getMyActionBar().showProgress();
								// joined is set to false before the request is sent, ahead of the
								// server's answer.
								meeting.joined=false;
								MeetingAPI.getInstance(myActivity).leaveMeeting(meeting.id,MeetingHome.this);
							}
						})
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			            @Override
			            public void onClick(SweetAlertDialog sDialog) {
			        	    sDialog.dismiss();
						        	    
			            }
			            }).show();
				}
			});
		}else{
			post_layout.setVisibility(View.GONE);
			notify_checkbox.setVisibility(View.GONE);
			// Search mode hides the join button and its label entirely for meetings not joined.
			if(searchMode){
				leave_but_text.setVisibility(View.GONE);
				leave_but.setVisibility(View.GONE);
			}else{
				leave_but.setImageResource(R.drawable.join_off_but);
				leave_but.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myActivity.getMyActionBar().hideErrorsNoAnimation();
						
						// A meeting already attached to one of the user's trips is joined
						// directly. Otherwise, after confirmation, the meeting is queued in
						// AddTripFragment.pendingMeetings and the add-trip screen opens.
						if(meeting.MeetingAttachedToUserTrips){
							myActivity.getMyActionBar().showProgress();
							meeting.joined=true;
							MeetingAPI.getInstance(myActivity).joinMeeting(meeting.id,MeetingHome.this);
						}else{
							
					    	
							new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				    		.setTitleText(myActivity.getResources().getString(R.string.meeting_home_join_title))
				    		.setContentText(myActivity.getResources().getString(R.string.meeting_home_join_content))
				    		.setCancelText(myActivity.getResources().getString(R.string.meeting_home_leave_no))
				    		.setConfirmText(myActivity.getResources().getString(R.string.meeting_home_leave_yes))
				    		.showCancelButton(true)
				    		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									// The static list is created on first use, and each
									// confirmation appends the meeting without checking whether it
									// is already queued.
									if(AddTripFragment.pendingMeetings==null){
										AddTripFragment.pendingMeetings=new ArrayList<MeetingItem>();
									}
									
									AddTripFragment.pendingMeetings.add(meeting);
									
									myActivity.openAddTrip();
								}
							})
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
				            public void onClick(SweetAlertDialog sDialog) {
				        	    sDialog.dismiss();
						       }
				            }).show();
							
						}
					}
				});
			}
		}
		
		// Only the visible tab's data is refetched; the other tab loads when it is opened.
		if(wall_view.getVisibility()==View.VISIBLE){
			//Lets get posts
			refreshPosts();
		}else{
			MeetingAPI.getInstance(myActivity).getMeetingParticepents(item.id,1, 300,false,MeetingHome.this);
		}
	}
	
	/**
	 * Attached only after a failed post attempt. The first text change shows the picture button
	 * again and clears the validation error.
	 */
	private TextWatcher postTextWatcher = new TextWatcher() {
    	
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        
            
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
        	try{
    			if(picture_but.getVisibility()==View.GONE){
    				picture_but.setVisibility(View.VISIBLE);
    				post_text.setError(null);
    			}
        	}catch (Exception e) {
			}
            
        }

    };
    
	/**
	 * Opening comments does nothing in search mode. The position indexes posts.items, and a bad
	 * index is caught and logged. Up to 100 comments from page 1 are requested, and the reply
	 * opens the comments popup for selectedPost.
	 */
	public void postClicked(int position){
		if(!searchMode){
			try{
				lastScrollPosition=position;
				selectedPost=posts.items.get(position);
				myActivity.getMyActionBar().showProgress();
				PostAPI.getInstance(myActivity).getPostComments(selectedPost.id, 1, 100, this);
			}catch (Exception e) {
				Log.d(TAG, "MeetingHome-posts_list.postClicked");
			}
		}
		
	}
	
	/**
	 * Opens the profile of the post's author, with each name part capitalized, and saves the
	 * position so the list can return to it.
	 */
	public void userClicked(int position) {
		try{
			lastScrollPosition=position;
			selectedPost=posts.items.get(position);
			myActivity.openProfile(selectedPost.user.id,UiUtils.capitalizeFirstLetter(selectedPost.user.fname)+" "+UiUtils.capitalizeFirstLetter(selectedPost.user.lname));
		}catch (Exception e) {
			Log.d(TAG, "MeetingHome-posts_list.userClicked");
		}
	}
	
	/**
	 * Gives the user a one-second window to undo. The post button becomes an undo button and a
	 * background thread sleeps, then sends the image or text unless undo was tapped; finally
	 * initPostBut restores the controls on the UI thread, whether or not anything was sent.
	 */
	private void activatePostBut(final File imageFile){
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
		
		post_but_image.setVisibility(View.GONE);
		
		post_but.setVisibility(View.VISIBLE);
		post_but.setText(myActivity.getResources().getString(R.string.trip_home_undo_but));
		
		postState=POST_STATE_UNDO;		
		new Thread(new Runnable() {
				
				public void run() {
					try{
						// This sleep is the undo window. A tap on post_but within it sets
						// stopPostThread before the check below runs.
						Thread.sleep(1000);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(!stopPostThread){
						// A non-null file always takes priority, so an image post ignores any text
						// in the box.
						if(imageFile!=null){
							PostAPI.getInstance(myActivity).postMeetingImage(meeting.id,imageFile, notify_checkbox.isChecked(),MeetingHome.this);
						}else{
							PostAPI.getInstance(myActivity).postMeetingMessage(meeting.id,post_text.getText().toString(), notify_checkbox.isChecked(),MeetingHome.this);
						}
					}
	
					// The control reset is handed back to the UI thread, because this code runs on
					// the worker thread.
					myActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initPostBut();
						}
					});
				}
				
		}).start();
	}
	
	/**
	 * Returns the post controls to their idle state. stopPostThread must be cleared here, or the
	 * next post would be skipped.
	 */
	private void initPostBut(){
		postState=POST_STATE_POST; 
		stopPostThread=false;
		notify_checkbox.setChecked(false);
		post_but_image.setVisibility(View.VISIBLE);
		
		post_but.setVisibility(View.GONE);
	}
		
	/**
	 * Dispatches every server reply by its numeric method code. Each branch tests
	 * response.get("errors"), and JSONObject.get throws JSONException when the key is missing, so
	 * the matching catch block is where the success case is handled, not an error path.
	 */
	@Override
	public void onResponse(JSONObject response,int method,int orginalPosition,String orginalAdditionalData) {
		if(method==56){
			try{
				// An "errors" key marks failure: the spinners stop, a FAILED event is logged and
				// the message is shown.
				if(response.get("errors")!=null){
					
					myActivity.getMyActionBar().hideProgress();
					swipe_container.setRefreshing(false);
					
					meeting_f_params.clear();
					meeting_f_params.put("Status", "FAILED");
					FlurryAgent.logEvent("TRAVELOOP-POST-CREATED", meeting_f_params);
					
					NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-CREATED","FAILED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
					
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// When the screen was opened to share an image, the activity closes whatever
					// the outcome.
					if(MainActivity.sharImageUri!=null){
						MainActivity.sharImageUri=null;
						myActivity.finish();
					}
				}
			}catch (Exception e) {
				
				if(MainActivity.sharImageUri!=null){
					MainActivity.sharImageUri=null;
					myActivity.finish();
				}else{
					// On success the text box is cleared and the meeting is opened again, which
					// rebuilds the wall with the new post.
					meeting_f_params.clear();
					meeting_f_params.put("Status", "SUCCEED");
					FlurryAgent.logEvent("TRAVELHOOD-POST-CREATED", meeting_f_params);
					
					NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-CREATED","SUCCEED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
					
					post_text.setText("");
					myActivity.openMeeting(meeting);
				}
			}
		}else if(method==76){
			try{
				if(response.get("errors")!=null){
					
					myActivity.getMyActionBar().hideProgress();
					swipe_container.setRefreshing(false);
					
					NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-DELETE","FAILED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
					
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				// Success here likewise clears the text box and reopens the meeting, so the wall
				// reloads.
				NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-DELETE","SUCEED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
				
				post_text.setText("");
				myActivity.openMeeting(meeting);
			}
			
		}else if(method==49){
			// Both spinners stop before the reply is examined.
			myActivity.getMyActionBar().hideProgress();	
			swipe_container.setRefreshing(false);
			
			try{
				if(response.get("errors")!=null){
					// This branch shows the whole response text as the error, not just the
					// "errors" value. A reply without errors only stops the spinners.
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			}catch (Exception e) {
			}
				
		}else if(method==83){
			myActivity.getMyActionBar().hideProgress();	
			swipe_container.setRefreshing(false);
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						
						// An error whose response text contains "wrong" anywhere is treated as an
						// empty result, giving the same empty state as a zero count below.
						if(response.toString().contains("wrong")){
							//No results: show the empty state
							posts=new Posts();
							posts.items=new ArrayList<PostItem>();
							
							no_data_title.setVisibility(View.VISIBLE);
							details_layout.setVisibility(View.GONE);
							post_layout.setVisibility(View.GONE);
							notify_checkbox.setVisibility(View.GONE);
							online_checkin.setVisibility(View.GONE);
							
							postsAdapter= new PostsAdapter(myActivity,posts,false,this);
				       		posts_list.setAdapter(postsAdapter);
						}else{
							myActivity.getMyActionBar().showErrors(errors);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				try{
					// parts and searchParts get the same parsed object, and its size replaces
					// meeting.participants.
					parts=searchParts=JsonUtils.JsonToTripParticepents(response.toString());
					
					meeting.participants=searchParts.items.size();
					// Zero participants shows the no-data title, hides the details, post box and
					// check-in, and binds an empty posts adapter so the list shows nothing. Any
					// other count renders the details through initMeeting.
					if(meeting.participants==0){
						posts=new Posts();
						posts.items=new ArrayList<PostItem>();
						
						no_data_title.setVisibility(View.VISIBLE);
						details_layout.setVisibility(View.GONE);
						post_layout.setVisibility(View.GONE);
						notify_checkbox.setVisibility(View.GONE);
						online_checkin.setVisibility(View.GONE);
						
						postsAdapter= new PostsAdapter(myActivity,posts,false,this);
			       		posts_list.setAdapter(postsAdapter);
					}else{
						no_data_title.setVisibility(View.GONE);
						details_layout.setVisibility(View.VISIBLE);
						
						initMeeting(meeting);
					}
				}catch (Exception e2) {
					// A reply that cannot be parsed also falls back to the empty state.
					posts=new Posts();
					posts.items=new ArrayList<PostItem>();
					
					no_data_title.setVisibility(View.VISIBLE);
					details_layout.setVisibility(View.GONE);
					post_layout.setVisibility(View.GONE);
					notify_checkbox.setVisibility(View.GONE);
					online_checkin.setVisibility(View.GONE);
					
					postsAdapter= new PostsAdapter(myActivity,posts,false,this);
		       		posts_list.setAdapter(postsAdapter);
				}
			}
				
		}else if(method==69){
			// This branch refetches participants without checking for errors and logs the request
			// as sent.
			MeetingAPI.getInstance(myActivity).getMeetingParticepents(meeting.id,1, 300,false,MeetingHome.this);
			myActivity.getMyActionBar().hideProgress();
			
			meeting_f_params.clear();
			meeting_f_params.put("Status", "SENT");
			FlurryAgent.logEvent("TRAVELOOP-SITTINGREQUEST", meeting_f_params);
			
			NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-SITTINGREQUEST",UiUtils.getTransType(myActivity,meeting.type.id), null).build());
			
		}else if(method==34){
			myActivity.getMyActionBar().hideProgress();
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				// After joining, trip page 1 is refreshed, the post box appears, the button
				// switches to its joined image, and the meeting is reloaded so the header and
				// lists match.
				myActivity.refreshTrips(1);
				
				post_layout.setVisibility(View.VISIBLE);
				notify_checkbox.setVisibility(View.VISIBLE);
				leave_but.setImageResource(R.drawable.join_on_but);
				
				getMeeting(meeting);
			}
		}else if(method==35){
			myActivity.getMyActionBar().hideProgress();
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				myActivity.refreshTrips(1);
				
				// After leaving, trips are refreshed and this fragment is removed, then the back
				// stack is popped to return to the previous screen.
				myActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
				myActivity.getSupportFragmentManager().popBackStack();
			}
		}else if(method==59){
			myActivity.getMyActionBar().hideProgress();
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				try{
					// Comments arrive as JSON text under a "comments" key. They open in the popup
					// for selectedPost, so postClicked must have set it.
					Comments comments=JsonUtils.jsonToComments(response.getString("comments"));
					openCommentsPOP(selectedPost,comments);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}else if(method==60){
			try{
				if(response.get("errors")!=null){
					myActivity.getMyActionBar().hideProgress();
					
					meeting_f_params.clear();
					meeting_f_params.put("Status", "FAILED");
					FlurryAgent.logEvent("TRAVELHOOD-POST-COMMENT", meeting_f_params);
					
					NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-COMMENT","FAILED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
					
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				// A successful comment logs SUCCEED, clears the post box and reopens the meeting.
				meeting_f_params.clear();
				meeting_f_params.put("Status", "SUCCEED");
				FlurryAgent.logEvent("TRAVELHOOD-POST-COMMENT", meeting_f_params);
				
				NextToApplication.tracker.send(MapBuilder.createEvent("MeetingHome","TRAVELOOP-POST-COMMENT","SUCCEED|"+UiUtils.getTransType(myActivity,meeting.type.id), null).build());
				
				post_text.setText("");
				myActivity.openMeeting(meeting);
			}
		}else if(method==57 || method==84){
			myActivity.getMyActionBar().hideProgress();
			swipe_container.setRefreshing(false);
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				// Page 1 replaces the cached posts; later pages keep the existing items and
				// append. Example: after two full pages, posts.items holds both pages and info
				// describes the newest reply.
				if(postPageIndex==1){
					posts=JsonUtils.jsonToPosts(response.toString());
				}else{
					Posts morePosts=JsonUtils.jsonToPosts(response.toString());
					posts.info=morePosts.info;
					posts.items.addAll(morePosts.items);
				}
				
				// The adapter is rebuilt only while the wall is visible. Posts that arrive while
				// the members tab shows stay cached for the next switch to the wall.
				if(wall_view.getVisibility()==View.VISIBLE){
					// Instanciate our adapter
		       		postsAdapter= new PostsAdapter(myActivity,posts,false,this);
		       		posts_list.setAdapter(postsAdapter);
		       		
		       		if(lastScrollPosition>0){
            			posts_list.setSelection(lastScrollPosition);
            			lastScrollPosition=0;
            		}
				}
			}
		}else if(method==36){
			myActivity.getMyActionBar().hideProgress();
			swipe_container.setRefreshing(false);
			
			try{
				if(response.get("errors")!=null){
					try {
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				try{
					// Participants are cached, and drawn only if the members tab is visible; posts
					// are then fetched as well. Any parse failure is ignored.
					parts=JsonUtils.JsonToTripParticepents(response.toString());
					if(members_view.getVisibility()==View.VISIBLE){
						showMeetingUsersOnList(1,parts.items);
					}
					//And get the posts
					refreshPosts();
				}catch (Exception ex) {
				}
			}
		}else if(method==39){
			try{
				if(response.get("errors")!=null){
					try {
						swipe_container.setRefreshing(false);
						String errors=response.getString("errors");
						myActivity.getMyActionBar().showErrors(errors);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				try{
					// Replaces the static meeting with the parsed one, so every later callback
					// sees the server's copy.
					meeting=JsonUtils.jsonToMeeting(response.getString("meeting"));
					initMeeting(meeting);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the members list for posts_list. Type 1 shows the given participants, type 2 the
	 * departure place's users and type 3 the arrival place's users, each with friends moved to the
	 * front and MemberType header rows added. Types 2 and 3 read the meeting's place lists and run
	 * only when parts is null; type 1 needs a non-null parts for its count.
	 */
	private void showMeetingUsersOnList(int type,ArrayList<User> parts){
		ArrayList<Object> users =new ArrayList<Object>();
		ArrayList<Object> friends =new ArrayList<Object>();
		
		// Each user becomes a new User object carrying only the fields listed below, and friends
		// are collected separately.
		if(parts!=null){
			for(int i=0;i<parts.size();i++){
				User part=parts.get(i);
				User fi=new User();
				
				fi.id=part.id;
				fi.image=part.image;
				fi.fname=part.fname;
				fi.lname=part.lname;
				fi.friend=part.friend;
				fi.dates=part.dates;
				fi.description=part.description;
				fi.SittingRequest=part.SittingRequest;
				
				if(fi.friend){
					friends.add(fi);
				}else{
					users.add(fi);
				}
			}
			
			// Friends move ahead of everyone else and keep their own order, so [A, B(friend), C]
			// becomes [B, A, C].
			if(friends.size()>0){
				users.addAll(0, friends);
			}
		}else if(type==2){
			//Departs
			for(int i=0;i<meeting.from_place.users.size();i++){
				// Departure users come from meeting.from_place.users, which must be non-null for
				// this type.
				User part=meeting.from_place.users.get(i);
				User fi=new User();
				
				fi.id=part.id;
				fi.image=part.image;
				fi.fname=part.fname;
				fi.lname=part.lname;
				fi.friend=part.friend;
				fi.dates=part.dates;
				fi.description=part.description;
				fi.SittingRequest=part.SittingRequest;
				
				if(fi.friend){
					friends.add(fi);
				}else{
					users.add(fi);
				}
			}
			
			if(friends.size()>0){
				users.addAll(0, friends);
			}
		}else if(type==3){
			//Arrive
			for(int i=0;i<meeting.to_place.users.size();i++){
				// Arrival users come from meeting.to_place.users, which must be non-null for this
				// type.
				User part=meeting.to_place.users.get(i);
				User fi=new User();
				
				fi.id=part.id;
				fi.image=part.image;
				fi.fname=part.fname;
				fi.lname=part.lname;
				fi.friend=part.friend;
				fi.dates=part.dates;
				fi.description=part.description;
				fi.SittingRequest=part.SittingRequest;
				
				if(fi.friend){
					friends.add(fi);
				}else{
					users.add(fi);
				}
			}
			
			if(friends.size()>0){
				users.addAll(0, friends);
			}
		}
		
		// Type 1 puts the selected FLIGHT header first. For flight meetings only, it adds
		// unselected DEP and ARR headers after all users, counting 0 for a missing place list.
		if(type==1){
			MemberType mt=new MemberType();
			mt.meetingType=meeting.type.id;
			mt.numberOfMembers=parts.size();
			mt.type="FLIGHT";
			mt.selected=true;
			users.add(0, mt);
			
			if(meeting.type.id==Meeting.MeetingType.FLIGHT.getId()){
				MemberType mt1=new MemberType();
				mt1.meetingType=meeting.type.id;
				mt1.numberOfMembers=meeting.from_place.users!=null?meeting.from_place.users.size():0;
				mt1.type="DEP";
				mt1.selected=false;
				users.add(users.size(),mt1);
				
				MemberType mt2=new MemberType();
				mt2.meetingType=meeting.type.id;
				mt2.numberOfMembers=meeting.to_place.users!=null?meeting.to_place.users.size():0;
				mt2.type="ARR";
				mt2.selected=false;
				users.add(users.size(),mt2);
			}
		}else if(type==2){
			// Type 2 puts FLIGHT and the selected DEP header above the users and ARR below them.
			// The FLIGHT count comes from meeting.participants rather than a list size.
			MemberType mt=new MemberType();
			mt.meetingType=meeting.type.id;
			mt.numberOfMembers=meeting.participants;
			mt.type="FLIGHT";
			mt.selected=false;
			users.add(0, mt);
			
			MemberType mt1=new MemberType();
			mt1.meetingType=meeting.type.id;
			mt1.numberOfMembers=meeting.from_place.users.size();
			mt1.type="DEP";
			mt1.selected=true;
			users.add(1, mt1);
			
			MemberType mt2=new MemberType();
			mt2.meetingType=meeting.type.id;
			mt2.numberOfMembers=meeting.to_place.users.size();
			mt2.type="ARR";
			mt2.selected=false;
			users.add(users.size(), mt2);
		}else if(type==3){
			// Type 3 stacks all three headers above the users with ARR selected, so the rows read
			// FLIGHT, DEP, ARR, then the users.
			MemberType mt=new MemberType();
			mt.meetingType=meeting.type.id;
			mt.numberOfMembers=meeting.participants;
			mt.type="FLIGHT";
			mt.selected=false;
			users.add(0, mt);
			
			MemberType mt1=new MemberType();
			mt1.meetingType=meeting.type.id;
			mt1.numberOfMembers=meeting.from_place.users.size();
			mt1.type="DEP";
			mt1.selected=false;
			users.add(1, mt1);
			
			MemberType mt2=new MemberType();
			mt2.meetingType=meeting.type.id;
			mt2.numberOfMembers=meeting.to_place.users.size();
			mt2.type="ARR";
			mt2.selected=true;
			users.add(2, mt2);
		}
		
		particepents=users;
		boolean showNexttoRequest=false;
		boolean showDates=false;
		
		// Seating-request buttons appear only for a meeting the user has joined.
		if(meeting.joined){
			showNexttoRequest=true;
		}else{
			showNexttoRequest=false;
		}
		
		// Member dates are shown in search mode and for staying meetings.
		if(searchMode || meeting.type.id==Meeting.MeetingType.STAYING.getId()){
			showDates=true;
		}
				
		MembersAdapter memmbersAdapter= new MembersAdapter(myActivity,particepents,showDates,showNexttoRequest);
	    posts_list.setAdapter(memmbersAdapter);
	    
	    // Restores a saved position after the adapter swap, then clears it.
	    if(lastScrollPosition>0){
			posts_list.setSelection(lastScrollPosition);
			lastScrollPosition=0;
		}
	}
	
	/**
	 * Opens a full-screen popup listing the given users, with friends grouped between marker rows,
	 * and a button that opens message composition to everyone listed. Does nothing while a popup
	 * is already showing.
	 */
	protected void showMeetingUsers(ArrayList<User> parts){
		if(pw==null || (pw!=null && !pw.isShowing())){
        	LayoutInflater inflater = (LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inviteview = inflater.inflate(R.layout.invite_popup, null,false);
			
			TextView text_title=(TextView) inviteview.findViewById(R.id.title);
			LinearLayout close_but =(LinearLayout) inviteview.findViewById(R.id.close_but);
			final EditText search =(EditText) inviteview.findViewById(R.id.search);
			ProgressBar search_progress = (ProgressBar) inviteview.findViewById(R.id.search_progress);
			final ListView contacts =(ListView) inviteview.findViewById(R.id.contacts);
			Button invite_select_but=(Button) inviteview.findViewById(R.id.invite_select_but);
			
			search.setVisibility(View.GONE);
			// particepantsTitle must be non-null here, because it is upper-cased for the popup
			// title.
			text_title.setText(particepantsTitle.toUpperCase());
			
			search.setVisibility(View.GONE);
			search_progress.setVisibility(View.GONE);
			contacts.setVisibility(View.VISIBLE);
			
			invite_select_but.setText(myActivity.getResources().getString(R.string.trip_home_post_text_hint));
	       
			close_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pw!=null){
						pw.dismiss();
						pw=null;
					}
				}
			});
			
			ArrayList<Object> users =new ArrayList<Object>();
			ArrayList<Object> friends =new ArrayList<Object>();
			
			for(int i=0;i<parts.size();i++){
				User part=parts.get(i);
				FriendItem fi=new FriendItem();
				
				fi.id=part.id;
				fi.image=part.image;
				fi.fname=part.fname;
				fi.lname=part.lname;
				fi.friend=part.friend;
				fi.dates=part.dates;
				fi.description=part.description;
				fi.SittingRequest=part.SittingRequest;
				
				if(fi.friend){
					friends.add(fi);
				}else{
					users.add(fi);
				}
			}
	        
			// Friends are framed by FriendItem markers with id -1 before them and -2 after them.
			// Example: friends [B, D] and others [A, C] give [-1, B, D, -2, A, C]; the second
			// marker goes to index friends.size()+1, here 3.
			if(friends.size()>0){
				FriendItem fi=new FriendItem();
				fi.id=-1;
				users.add(0,fi);
				
				users.addAll(1,friends);
				
				fi=new FriendItem();
				fi.id=-2;
				users.add(friends.size()+1,fi);
			}
			
			// Replaces the shared row list, markers included, so position-based clicks and the
			// compose button read this popup's rows.
			particepents=users;
			//Invite people
			invite_select_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the popup before composing a message to every row in particepents.
					if(pw!=null){
						pw.dismiss();
						pw=null;
					}
					
					//Open Compuse Message
					myActivity.openComposeMessage(particepents);
				}
			});
			
			// These ContactsAdapter flags are static, so they are set before the adapter is built
			// and apply to every ContactsAdapter; showDates is only ever set to true here.
			if(meeting.joined){
				ContactsAdapter.showNextToRequestBut=true;
			}else{
				ContactsAdapter.showNextToRequestBut=false;
			}
			
			if(searchMode || meeting.type.id==Meeting.MeetingType.STAYING.getId()){
				ContactsAdapter.showDates=true;
			}
			
			ContactsAdapter.showNexttoRequestMeetingType=meeting.type.id;
			ContactsAdapter cadapter= new ContactsAdapter(myActivity,users,null,false); 
			contacts.setAdapter(cadapter);
			
			// Full-screen and focusable, and outside touches dismiss it because a background
			// drawable is set.
			pw = new PopupWindow(inviteview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(posts_list, Gravity.TOP, 0, 0);
		}
	}
	
	/**
	 * Closes any open popup, then asks the server for a seating request with this member in the
	 * current meeting; the reply refetches participants.
	 */
	public void sendMeetingRequest(int memmber_id){
		if(pw!=null){
			pw.dismiss();
			pw=null;
		}
		myActivity.getMyActionBar().showProgress();
		MeetingAPI.getInstance(myActivity).createSittingRequest(memmber_id,meeting.id,MeetingHome.this);
	}
	
	/**
	 * position must point at a MemberType header in particepents. Tapping the header already
	 * selected does nothing. FLIGHT refetches participants from the server, whose reply redraws
	 * the list as type 1, while DEP and ARR rebuild it locally from the meeting's place lists.
	 */
	public void titleContactsClick(int position){
		MemberType memberType=(MemberType) particepents.get(position);
		if(!memberType.selected){
			if(memberType.type.equals("FLIGHT")){
				myActivity.getMyActionBar().showProgress();
				MeetingAPI.getInstance(myActivity).getMeetingParticepents(meeting.id,1, 300,false,MeetingHome.this);
			}else if(memberType.type.equals("DEP")){
				showMeetingUsersOnList(2,null);
			}else if(memberType.type.equals("ARR")){
				showMeetingUsersOnList(3,null);
			}
			
		}
	}
	
	/**
	 * Closes any popup and opens the profile of the row at position; the row must be a User.
	 */
	public void popupContactsClick(int position){
		if(pw!=null){
			pw.dismiss();
			pw=null;
		}
		
		User fi=(User) particepents.get(position);
		myActivity.openProfile(fi.id,fi.fname+" "+fi.lname);
	}
	
	/**
	 * Requests page postPageIndex of up to Defines.PAGE_MAXIMUM_ITEMS posts. Search mode queries
	 * the place and dates with the same id rule as getMeeting; otherwise it fetches the meeting's
	 * own wall.
	 */
	private void refreshPosts() {
		if(searchMode){
			SearchAPI.getInstance(myActivity).getPlacePosts((meeting.from_place.id==0?meeting.from_place.google_place_id:""+meeting.from_place.id),meeting.dates.start, meeting.dates.end, postPageIndex, Defines.PAGE_MAXIMUM_ITEMS, this);
		}else{
			PostAPI.getInstance(myActivity).getMeetingPostsList(meeting.id,postPageIndex, Defines.PAGE_MAXIMUM_ITEMS, this);
		}
	}
	
	/**
	 * Shows a full-screen popup with the post's author, time, text or thumbnail, its comments and
	 * a reply box. Does nothing while another popup is showing.
	 */
	public void openCommentsPOP(final PostItem item,final Comments comments){
		if(pw==null || (pw!=null && !pw.isShowing())){
        	LayoutInflater inflater = (LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cview = inflater.inflate(R.layout.comments_popup, null,false);
			
			final ImageView user_image=(ImageView) cview.findViewById(R.id.user_image);
			TextView user_name=(TextView) cview.findViewById(R.id.user_name);
			
			TextView message=(TextView) cview.findViewById(R.id.message);
			final ImageView posted_image=(ImageView) cview.findViewById(R.id.posted_image);
			RelativeTimeTextView timestamp=(RelativeTimeTextView) cview.findViewById(R.id.timestamp);
			ImageView close_but =(ImageView) cview.findViewById(R.id.close_but);
			
			ListView comments_list =(ListView) cview.findViewById(R.id.comments_list);
			
			final EditText c_text=(EditText) cview.findViewById(R.id.c_text);
			ImageButton r_but=(ImageButton) cview.findViewById(R.id.r_but);
				
			user_name.setText(UiUtils.capitalizeFirstLetter(item.user.fname)+" "+UiUtils.capitalizeFirstLetter(item.user.lname));
			timestamp.setReferenceTime(DateUtils.getDateFromServer(item.created).getTime());
        
			// Images load asynchronously and are set when loading completes. An out-of-memory
			// failure requests a garbage collection, and any other failure leaves the image blank.
			imageLoader.loadImage(item.user.image.remote, options, new ImageLoadingListener() {
	    	    public void onLoadingStarted(String imageUri, View view) { }
	    	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
	    	    	if(failReason.getType().name().equals("OUT_OF_MEMORY")){System.gc();}
	    	    }
	
	    	    @Override
	    	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    	        user_image.setImageBitmap(loadedImage);
	    	    }
	    	    
	    	    @Override
	    	    public void onLoadingCancelled(String imageUri, View view) { }
	    	});
			
			// Image posts show the thumbnail instead of the message text.
			if(item.thumb!=null){
				message.setVisibility(View.GONE);
				posted_image.setVisibility(View.VISIBLE);
				
				imageLoader.loadImage(item.thumb.remote, options, new ImageLoadingListener() {
		    	    public void onLoadingStarted(String imageUri, View view) { }
		    	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
		    	    	if(failReason.getType().name().equals("OUT_OF_MEMORY")){System.gc();}
		    	    }
		
		    	    @Override
		    	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	    	posted_image.setImageBitmap(loadedImage);
		    	    }
		    	    
		    	    @Override
		    	    public void onLoadingCancelled(String imageUri, View view) { }
		    	});
			}else{
				message.setVisibility(View.VISIBLE);
				posted_image.setVisibility(View.GONE);
				
				message.setText(item.message);
			}
			
			comments_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a comment closes the popup and opens its author's profile; the
					// position indexes comments.items directly.
					if(comments.items!=null){
						pw.dismiss();
						pw=null;
						
						User selectedUser=comments.items.get(position).user;
						myActivity.openProfile(selectedUser.id,UiUtils.capitalizeFirstLetter(selectedUser.fname)+" "+UiUtils.capitalizeFirstLetter(selectedUser.lname));
					}
				}
				
			});
			
			if(comments.items!=null){
				// Instanciate our adapter
				CommentAdapter cadapter= new CommentAdapter(myActivity,comments);
				comments_list.setAdapter(cadapter);
			}
			
			r_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty comment only shakes the field. Otherwise the keyboard hides and the
					// popup closes before the comment request goes out.
					if(!c_text.getText().toString().equals("")){
						InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(c_text.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
						
						pw.dismiss();
						pw=null;
						
						myActivity.getMyActionBar().showProgress();
						PostAPI.getInstance(myActivity).postComment(item.id,c_text.getText().toString(),MeetingHome.this);
						
					}else{
						c_text.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					}
				}
			});
			
			// Focusable, so the comment field can take keyboard input.
			pw = new PopupWindow(cview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(posts_list, Gravity.TOP, 0, 0);
			
			// The close listener is attached after the popup is shown; it hides the keyboard
			// before dismissing.
			close_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(c_text.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					
					if(pw!=null){
						pw.dismiss();
						pw=null;
					}
				}
			});
		}
	}
	
	/**
	 * Saves a bitmap as a PNG in the cache, then posts it through activatePostBut on the UI
	 * thread. The encoding runs on a background thread while the progress indicator shows.
	 */
	public void handleImage(final Bitmap image){
		
		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				myActivity.getMyActionBar().showProgress();
			}
		});
		
		new Thread(new Runnable() {
			
			public void run() {
				File file=null;
				
				// Bitmaps over 5,242,880 bytes, as measured by UiUtils.sizeOf, are first scaled to
				// fit 768 by 1024; smaller ones are written unchanged.
				if(UiUtils.sizeOf(image)>5242880L){
					//Lets reduce the size of the image
					Bitmap imgBitmap= ScalingUtilities.createScaledBitmap(image,768,1024, ScalingUtilities.ScalingLogic.FIT);
					
					try{
						// Every image goes to the same cache file name, so each upload overwrites
						// the previous file.
						file=new File(myActivity.getCacheDir(),"my_image.png");  
			            file.createNewFile();
			            // deleteOnExit removes the file only when the process exits normally.
			            file.deleteOnExit();
			            
			            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			            imgBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);  
			            byte[] bitmapdata = bos.toByteArray();  
			            FileOutputStream fos = new FileOutputStream(file);  
			            fos.write(bitmapdata);
			            
			            // A final copy is needed so the UI-thread runnable can capture the file.
			            final File imageFile=file;
			            myActivity.runOnUiThread(new Runnable() { 
						        public void run() { 
						        	activatePostBut(imageFile);
						        } 
						}); 
					}catch (final Exception e) {
						// On failure the partial file is removed and the exception message is
						// shown instead of posting.
						if(file!=null){
							file.delete();
						}
						
						myActivity.runOnUiThread(new Runnable() { 
					        public void run() { 
					        	myActivity.getMyActionBar().hideProgress();
					        	myActivity.getMyActionBar().showErrors(e.getMessage());
					        } 
					}); 
					}
				}else{
					try{
						//Save image on the cache
						Bitmap imgBitmap= image;
						
						// Same cache file and PNG encoding as the scaled path, written from the
						// original bitmap.
						file=new File(myActivity.getCacheDir(),"my_image.png");  
			            file.createNewFile();
			            file.deleteOnExit();
			            
			            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			            imgBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);  
			            byte[] bitmapdata = bos.toByteArray();  
			            FileOutputStream fos = new FileOutputStream(file);  
			            fos.write(bitmapdata);
			            
			            final File imageFile=file;
			            myActivity.runOnUiThread(new Runnable() { 
						        public void run() { 
						        	activatePostBut(imageFile);
						        } 
						}); 
					}catch (final Exception e) {
						if(file!=null){
							file.delete();
						}
						
						myActivity.runOnUiThread(new Runnable() { 
					        public void run() { 
					        	myActivity.getMyActionBar().hideProgress();
					        	myActivity.getMyActionBar().showErrors(e.getMessage());
					        } 
						}); 
					}
				}
					
		}}).start();
	}
	
	@Override
	public void onErrorResponse(VolleyError error,int method) {
		
		// Progress is hidden through runOnUiThread, which runs at once when already on the UI
		// thread.
		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		
		// A failed page load beyond page 1 steps postPageIndex back, so scrolling to the bottom
		// again requests the same page; a failure on page 3 returns the index to 2.
		if((method == 57 || method == 84) && postPageIndex > 1) postPageIndex--;
		myActivity.getMyActionBar().showInternetERROR();
	}

	@Override
	public void onRefresh() {
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		
		// A pull to refresh restarts paging, then initMeeting redraws the header and refetches the
		// visible tab.
		postPageIndex=1;
		
		if(meeting!=null){
			initMeeting(meeting);
		}
	}

	/**
	 * Asks the server to delete the post; the reply arrives in onResponse.
	 */
	@Override
	public void removePost(PostItem item) {
		myActivity.getMyActionBar().showProgress();
		PostAPI.getInstance(myActivity).deletePost(item.id,MeetingHome.this);
	}
	
	/**
	 * Shows a dialog of report reasons. On confirm it emails support a report built from the
	 * post_report_template string by replacing placeholders with details of the post, its author,
	 * the meeting and the signed-in user.
	 */
	@Override
	public void reportPost(final PostItem item) {
    	LayoutInflater inflater = (LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
    	View postDialogView = inflater.inflate(R.layout.post_report_menu, null,false);
		final RadioGroup post_options =(RadioGroup)postDialogView.findViewById(R.id.post_options);
		ImageButton confirm_button=(ImageButton) postDialogView.findViewById(R.id.confirm_button);
		ImageButton cancel_button=(ImageButton) postDialogView.findViewById(R.id.cancel_button);
		
		final Dialog pwp=new Dialog(myActivity);
		pwp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwp.setContentView(postDialogView);
		pwp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwp.dismiss();
			}
		});
		
		confirm_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwp.dismiss();
                // Expects a reason to be checked, because the checked button's text fills {R}.
                int radioButtonID = post_options.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) post_options.findViewById(radioButtonID);
                
                //Send report email to support
        		String post_report_text=myActivity.getResources().getString(R.string.post_report_template);
				post_report_text=post_report_text.replace("{R}", radioButton.getText());
				
				// String.replace swaps every occurrence of a placeholder, so a token used several
				// times in the template gets the same value in each place.
				post_report_text=post_report_text.replace("{USER_ID}",item.user.id+"");
		    	post_report_text=post_report_text.replace("{NAME}",item.user.fname+" "+item.user.lname);
		    	
		    	// Text posts report their message; image posts report the image's remote address.
		    	if(item.image==null){
		    		post_report_text=post_report_text.replace("{POST_TEXT}",item.message);
		    	}else{
		    		post_report_text=post_report_text.replace("{POST_TEXT}",item.image.remote);
		    	}
		    	
		    	post_report_text=post_report_text.replace("{POST_DATE}",item.created).replace("{TRIPMEETING}", "TRAVELOOP");
		    	post_report_text=post_report_text.replace("{MY_ID}",meeting.id+"");
		    	post_report_text=post_report_text.replace("{NAME}",meeting.type.name+" "+meeting.transportation.name);
		    	
		    	// myUser, read in onCreateView, must be non-null for these three fields.
		    	post_report_text=post_report_text.replace("{O_USER_ID}",myUser.id+"");
		    	post_report_text=post_report_text.replace("{O_NAME}",myUser.fname+" "+myUser.lname);
		    	post_report_text=post_report_text.replace("{O_EMAIL}",myUser.fname+" "+myUser.email);
        		
				myActivity.getMyActionBar().hideErrors();
	    		myActivity.getMyActionBar().showProgress();
	    		MessagesAPI.getInstance(myActivity).emailSupport(post_report_text, MeetingHome.this);
			}
		});
		
		// The dialog has no title and a transparent window background, so only the inflated layout
		// shows.
		pwp.show();
	}
}
