/*
 * Hosts the app's screens as fragments inside one content frame, with a left and a right
 * navigation drawer and a custom action bar around it. The screen-opening methods close the
 * drawers, clear action bar errors, sometimes lock or unlock the menus, pass input to the target
 * fragment through its static fields or a Bundle, and then call replaceFragmentContent. That
 * method swaps the fragment into the frame and pushes a back stack entry named after the
 * fragment's simple class name. getActiveFragment and fetchTopFragment read that top entry name
 * back as a fragment tag, so lookup depends on the tag and the entry name being the same string.
 * onBackPressed lets open drawers and the current fragment's inner modes take the press first,
 * then pops the stack or finishes the activity.
 */
package com.evdelix.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.evdelix.MemoryBoss;
import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Notifications;
import com.evdelix.db.Trip;
import com.evdelix.db.User;
import com.evdelix.ui.ActionBar;
import com.evdelix.ui.LeftMenu;
import com.evdelix.ui.RightMenu;
import com.evdelix.ui.fragments.About;
import com.evdelix.ui.fragments.AddNewItem;
import com.evdelix.ui.fragments.AddTravelHoodFragment;
import com.evdelix.ui.fragments.AddTripFragment;
import com.evdelix.ui.fragments.BaseNextToFragment;
import com.evdelix.ui.fragments.ComposeFragment;
import com.evdelix.ui.fragments.FAQFragment;
import com.evdelix.ui.fragments.FeedbackFragment;
import com.evdelix.ui.fragments.HomeFragment;
import com.evdelix.ui.fragments.LoginFragment;
import com.evdelix.ui.fragments.MeetingHome;
import com.evdelix.ui.fragments.MessageViewFragment;
import com.evdelix.ui.fragments.MessagesFragment;
import com.evdelix.ui.fragments.NextToHome;
import com.evdelix.ui.fragments.NextToResults;
import com.evdelix.ui.fragments.NotificationsFragment;
import com.evdelix.ui.fragments.ProfileFragment;
import com.evdelix.ui.fragments.ProfileImageFragment;
import com.evdelix.ui.fragments.SearchFragment;
import com.evdelix.ui.fragments.SettingsFragment;
import com.evdelix.ui.fragments.TermsFragment;
import com.evdelix.ui.fragments.TermsMenuFragment;
import com.evdelix.ui.fragments.TravelFriendsFragmnt;
import com.evdelix.ui.fragments.TripHome;
import com.evdelix.ui.fragments.VideoFragment;
import com.evdelix.ui.fragments.WebViewFragment;
import com.evdelix.utils.JsonUtils;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Single activity that owns navigation; fragments reach it to open other screens, lock the menus
 * or read the action bar.
 */
public class BaseNextToActivity extends FragmentActivity{
	
	/**
	 * Public so other classes can open or close the drawers directly.
	 */
	public DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerLeftList,mDrawerRightList;
	
	/**
	 * currentFragment is set on every replaceFragmentContent call; lastFragment is the top
	 * fragment just before that call, and is null when the back stack was empty.
	 */
	private BaseNextToFragment currentFragment,lastFragment;
	private FrameLayout contentView;
	
	private ActionBar actionBar;
	private LeftMenu leftMenu;
	private RightMenu rightMenu;
	private RelativeLayout main_window;
	private LinearLayout contentCont;
	
	/**
	 * Registered only on API 14 and above and unregistered in onDestroy; the null check in
	 * onCreate keeps it to one registration per instance.
	 */
	private MemoryBoss mMemoryBoss;
	
	public RelativeLayout getMainWindow(){
		return main_window;
	}
	
	/**
	 * Wrapping the base context lets the Calligraphy library apply custom fonts to the views this
	 * activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	/**
	 * Views are looked up before the drawer listener and unlockMenus run, because both use
	 * mDrawerLayout, actionBar and the two menus.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		main_window = (RelativeLayout)findViewById(R.id.main_window);
		
		actionBar = (ActionBar)findViewById(R.id.actionbar);
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		leftMenu = (LeftMenu)findViewById(R.id.leftmenu);
		rightMenu = (RightMenu)findViewById(R.id.rightmenu);
		
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
				// Hiding is posted to run on a later pass of the UI thread after the open callback
				// returns, so a field that had focus before the drawer opened loses its keyboard.
				leftMenu.postDelayed(new Runnable(){

					@Override
					public void run() {
						hideSoftKeyboard();
					}
					
				}, 1);
			}

			@Override
			public void onDrawerStateChanged(int arg0) {
			}});
		
		// Menus start unlocked; openLogin later locks them for the login screen.
		unlockMenus();
		
		initView();
		
		// Context.registerComponentCallbacks was added in API 14, so older devices skip the memory
		// callbacks altogether.
		if (Build.VERSION.SDK_INT >= 14) {
			if (mMemoryBoss == null) {
				mMemoryBoss = new MemoryBoss();
				mMemoryBoss.setActivity(this);
				registerComponentCallbacks(mMemoryBoss);
		        }
		    }
	}
	
	@Override
	protected void onDestroy() {
		// The application keeps registered callbacks, so this activity's are taken off with it.
		if (mMemoryBoss != null) {
			unregisterComponentCallbacks(mMemoryBoss);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Does nothing when no view has focus, since the window token is taken from the focused view.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	/**
	 * The view is focused first because the input method shows a keyboard only for the view that
	 * holds focus.
	 */
	public void showSoftKeyboard(View v) {
		    InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		    v.requestFocus();
		    inputMethodManager.showSoftInput(v,0);
	 }
	
	/**
	 * Locks both drawers shut and hides them, so neither a swipe nor the action bar buttons can
	 * open a menu.
	 */
	public void lockMenus(){
		mDrawerLayout.closeDrawers();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		
		// Clearing the listeners leaves the menu and plans buttons inert until unlockMenus
		// attaches new ones.
		actionBar.getMenuBut().setOnClickListener(null);
		actionBar.getPlansBut().setOnClickListener(null);
	}
	
	/**
	 * Undoes lockMenus; fresh listeners replace any earlier ones on each call, so repeated calls
	 * leave one listener per button.
	 */
	public void unlockMenus(){
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		leftMenu.setVisibility(View.VISIBLE);
		rightMenu.setVisibility(View.VISIBLE);
		
		// The menu button opens the left drawer and the plans button the right one.
		actionBar.getMenuBut().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			
		});
		
		actionBar.getPlansBut().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				
			}
			
		});
	}
	
	public void openRightDrawer(){
		mDrawerLayout.openDrawer(Gravity.RIGHT);
	}
	
	public LeftMenu getLeftMenu(){
		return leftMenu;
	}
	
	public RightMenu getRightMenu(){
		return rightMenu;
	}
	
	public ActionBar getMyActionBar(){
		return actionBar;
	}
	
	/**
	 * Login runs with the drawers locked and an empty action bar style, and it is added to the
	 * back stack like any other screen.
	 */
	public void openLogin(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		lockMenus();
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.NOTHING);
		replaceFragmentContent(LoginFragment.class,null);
	}
	
	public void openHome(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		unlockMenus();
		replaceFragmentContent(HomeFragment.class, null);
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.REGULAR);
	}
	
	/**
	 * The terms type is put in a static field before the replace, so it holds the new value by the
	 * time the transaction runs.
	 */
	public void openTermsText(String type){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		unlockMenus();
		TermsFragment.currentTerms=type;
		replaceFragmentContent(TermsFragment.class, null);
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.WITH_NO_PLANS);
	}
	
	public void openFAQ(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		unlockMenus();
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.REGULAR);
		replaceFragmentContent(FAQFragment.class, null);
	}
	
	public void openTravelFriends(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		unlockMenus();
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.REGULAR);
		replaceFragmentContent(TravelFriendsFragmnt.class, null);
	}
	
	public void openTravelFriendsInvite(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		unlockMenus();
		// Sets a static flag on the friends fragment in addition to opening it, which is the only
		// difference from openTravelFriends.
		TravelFriendsFragmnt.showInvitePopup = true;
		getMyActionBar().setActionBarStyle(ActionBar.ActionBarType.REGULAR);
		replaceFragmentContent(TravelFriendsFragmnt.class, null);
	}
	
	/**
	 * The trip is set to null for a new trip; openEditTrip uses the same fragment with a trip set,
	 * and onBackPressed checks this field to decide whether to confirm leaving.
	 */
	public void openAddTrip(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		AddTripFragment.trip=null;
		replaceFragmentContent(AddTripFragment.class, null);
	}
	
	public void openMovie(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(VideoFragment.class, null);
	}
	
	/**
	 * Title and address travel through static fields rather than a Bundle.
	 */
	public void openWebView(String screenName , String URL){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		WebViewFragment.screenTitle=screenName;
		WebViewFragment.screenUrl=URL;
		replaceFragmentContent(WebViewFragment.class, null);
	}
	
	public void openSearch(String type,String searchTerm){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		SearchFragment.searchTerm=searchTerm;
		SearchFragment.currentSearchType=type;
		replaceFragmentContent(SearchFragment.class, null);
	}
	
	public void openAbout(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(About.class, null);
	}
	
	public void openTerms(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(TermsMenuFragment.class, null);
	}
	
	/**
	 * Same screen as openAddTrip, but with an existing trip loaded into the static field.
	 */
	public void openEditTrip(Trip trip){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		AddTripFragment.trip=trip;
		replaceFragmentContent(AddTripFragment.class, null);
	}
	
	public void openProfile(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(ProfileFragment.class, null);
	}
	
	public void openSearchMeeting(MeetingItem meeting){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		MeetingHome.meeting=meeting;
		MeetingHome.searchMode=true;
		// Passes fromHistory false and slides up on entry and down on exit, for forward and back
		// moves alike.
		replaceFragmentContent(MeetingHome.class,false,R.anim.slide_in_up,R.anim.slide_out_down,R.anim.slide_in_up,R.anim.slide_out_down, null);
	}
	
	/**
	 * If a MeetingHome is already on top, the new meeting is handed to it through getMeeting; a
	 * visible one is updated in place without a transaction.
	 */
	public void openMeeting(MeetingItem meeting){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		MeetingHome.meeting=meeting;
		MeetingHome.searchMode=false;
		
		if(getActiveFragment() instanceof MeetingHome){
			if(((MeetingHome)getActiveFragment()).isVisible()){  	
				((MeetingHome)getActiveFragment()).getMeeting(meeting);
			}else{
				// When the top MeetingHome is not visible it still gets the meeting before the
				// replace; if getMeeting throws, the replace runs anyway.
				try{
					((MeetingHome)getActiveFragment()).getMeeting(meeting);
					replaceFragmentContent(MeetingHome.class, null);
				}catch(Exception e){
					replaceFragmentContent(MeetingHome.class, null);
				}	
			}
		}else{
			replaceFragmentContent(MeetingHome.class, null);
		}
	}
	
	/**
	 * Clears trip_id so the screen works from the Trip object; openTrip(int) does the reverse.
	 */
	public void openTrip(Trip trip){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		TripHome.trip=trip;
		TripHome.trip_id=0;
		
		// A TripHome already on top is reloaded through initTrip before the replace; because the
		// top entry already carries the TripHome name, replaceFragmentContent adds no new entry in
		// that case.
		if(getActiveFragment() instanceof TripHome){
			if(((TripHome)getActiveFragment()).isVisible()){  
				((TripHome)getActiveFragment()).initTrip(trip);
				replaceFragmentContent(TripHome.class, null);
			}else{
				try{
					((TripHome)getActiveFragment()).initTrip(trip);
					replaceFragmentContent(TripHome.class, null);
				}catch(Exception e){
					replaceFragmentContent(TripHome.class, null);
				}
			}
		}else{
			replaceFragmentContent(TripHome.class, null);
		}
	}
	
	/**
	 * Only the id is known here, so the trip object is cleared and trip_id carries the value.
	 */
	public void openTrip(int trip_id){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		TripHome.trip=null;
		TripHome.trip_id=trip_id;
		replaceFragmentContent(TripHome.class, null);
	}
	
	public void openProfileLargeImage(Bitmap image){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		ProfileImageFragment.image = image;
		replaceFragmentContent(ProfileImageFragment.class, null);
	}
	
	public void openSettings(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(SettingsFragment.class, null);
	}
	
	public void openFeedBack(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(FeedbackFragment.class, null);
	}
	
	/**
	 * Same Bundle keys as openMessage, USER_ID and USER_NAME.
	 */
	public void openProfile(int user_id,String name){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putInt("USER_ID", user_id);
		bundle.putString("USER_NAME", name);
		replaceFragmentContent(ProfileFragment.class, bundle);
	}
	
	public void openAddTravelHood(String type){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", type);
		// Custom slide-down entry and slide-up back exit; the new fragment is created fresh either
		// way.
		replaceFragmentContent(AddTravelHoodFragment.class, true,R.anim.slide_in_down,R.anim.slide_out_down,R.anim.slide_in_up,R.anim.slide_out_up, bundle);
	}
	
	public void openNextToResults(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(NextToResults.class, null);
		actionBar.setTitle("NextToos");
	}
	
	public void openNextto(MeetingItem meeting){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MEETING", meeting);
		replaceFragmentContent(NextToHome.class, bundle);
		actionBar.setTitle("NextTo");
	}
	
	public void openMessage(int user_id,String name){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putInt("USER_ID", user_id);
		bundle.putString("USER_NAME", name);
		replaceFragmentContent(MessageViewFragment.class, bundle);
		actionBar.setTitle(name);
	}
	
	public void openMessages(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(MessagesFragment.class, null);
	}
	
	public void openComposeMessage(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(ComposeFragment.class, null);
	}
	
	/**
	 * The participant list goes under USERS and the preselected user under USER; the other
	 * overloads fill only one key or none.
	 */
	public void openComposeMessage(ArrayList<Object> particepents,User selected){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putSerializable("USERS", particepents);
		bundle.putSerializable("USER", selected);
		replaceFragmentContent(ComposeFragment.class, bundle);
	}
	
	public void openComposeMessage(ArrayList<Object> particepents){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putSerializable("USERS", particepents);
		replaceFragmentContent(ComposeFragment.class, bundle);
	}
	
	public void openComposeMessage(User user){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		Bundle bundle = new Bundle();
		bundle.putSerializable("USER", user);
		replaceFragmentContent(ComposeFragment.class, bundle);
	}
	
	
	/**
	 * The JSON is parsed first to choose the screen: type NewMessage opens the message list, any
	 * other type opens the notifications list.
	 */
	public void openNotifications(String json){
		mDrawerLayout.closeDrawers();
		Notifications.Notification notification = JsonUtils.jsonToNotification(json);
		getMyActionBar().hideErrorsNoAnimation();
		if(notification.type.equals("NewMessage")){
			replaceFragmentContent(MessagesFragment.class, null);
		}else{
			replaceFragmentContent(NotificationsFragment.class, null);
		}
		
	}
	
	public void openNotifications(){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		replaceFragmentContent(NotificationsFragment.class, null);
	}
	
	public void openAddNewItem(String name,int companyType,int placeType){
		mDrawerLayout.closeDrawers();
		getMyActionBar().hideErrorsNoAnimation();
		AddNewItem.companyType=companyType;
		AddNewItem.placeType=placeType;
		AddNewItem.name_start=name;
		replaceFragmentContent(AddNewItem.class, null);
	}
	
	private void initView(){
		contentView = (FrameLayout)findViewById(R.id.content_frame);
	}
	
	// replace the fragment 
		protected void replaceFragmentContent(Class<? extends BaseNextToFragment> fragmentClass,Bundle args, boolean fromHistory){
			// Convenience overload with the default horizontal slides; note that args comes before
			// fromHistory here but after the animations in the full version.
			replaceFragmentContent(fragmentClass, fromHistory, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left,R.anim.slide_out_left, args);
		}
		
		protected void replaceFragmentContent(Class<? extends BaseNextToFragment> fragmentClass,Bundle args){
			// Default path for most screens: fromHistory true and horizontal slide animations.
			replaceFragmentContent(fragmentClass, true, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left,R.anim.slide_out_left, args);
		}
		
		/**
		 * Every new screen is a new instance of fragmentClass, tagged and pushed onto the back
		 * stack under its simple class name. Any exception, including one from newInstance, is
		 * printed and the screen stays as it was.
		 */
		protected void replaceFragmentContent(Class<? extends BaseNextToFragment> fragmentClass,boolean fromHistory,
				int enterAnim, int exitAnim,int backEnterAnim, int backExitAnim, Bundle args) {
			try{
		        BaseNextToFragment newFragment = null;
		        // Taken before the transaction so lastFragment still refers to the screen being
		        // left.
		        lastFragment = fetchTopFragment();
		        if(fromHistory)
		        newFragment = (BaseNextToFragment)getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
		        if(newFragment == null){
		            newFragment = fragmentClass.newInstance();
		        } else{
		        	newFragment = fragmentClass.newInstance();
		        } 
		        // Lets the fragment add items to the options menu.
		        newFragment.setHasOptionsMenu(true);
		        
		        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		        // Custom animations apply only when the enter and exit ids are both positive; back
		        // animations are added only when those two are positive as well. Passing 0 for
		        // enter or exit gives TRANSIT_NONE.
		        if(enterAnim>0 && exitAnim>0){
			        if(backEnterAnim > 0 && backExitAnim >0){
			        	trans.setCustomAnimations( enterAnim, exitAnim, backEnterAnim, backExitAnim);
			        }
			        else{
			        	trans.setCustomAnimations( enterAnim, exitAnim);
			        }
		        }
		        else{
		        	trans.setTransition (FragmentTransaction.TRANSIT_NONE );
		        }
		        // With an empty stack the fragment is always added; otherwise it is added only if
		        // the top entry has a different name. Opening HomeFragment twice in a row leaves
		        // one HomeFragment entry, and the second transaction is committed empty.
		        if(getSupportFragmentManager().getBackStackEntryCount() >0) {
		        	if(!getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName().equals(newFragment.getClass().getSimpleName())){
		        		try{
		        		// An exception from setArguments is printed and the fragment is still
		        		// added, without its arguments.
		        		newFragment.setArguments(args);
		        		}catch(Exception exp){
		        			exp.printStackTrace();
		        		}
		        		// The same simple name is used as the tag and the back stack entry name,
		        		// which is what getActiveFragment, clearSpecificFragment and onBackPressed
		        		// match against.
		        		trans.replace(R.id.content_frame, newFragment, newFragment.getClass().getSimpleName());
		        		trans.addToBackStack(newFragment.getClass().getSimpleName());
					}
		        	
		        }else{
		        	try{
		        		newFragment.setArguments(args);
		        		}catch(Exception exp){
		        			exp.printStackTrace();
		        		}
		        	trans.replace(R.id.content_frame, newFragment, newFragment.getClass().getSimpleName());
		        	trans.addToBackStack(newFragment.getClass().getSimpleName());
		        }
		        currentFragment = newFragment;
		        
		        // Allowing state loss lets navigation run after the activity has saved its state
		        // without throwing, at the cost of this transaction not being kept if the activity
		        // is later restored.
		        trans.commitAllowingStateLoss();
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
		
		/**
		 * Scans entries from the bottom and, on the first name match, pops that entry and all
		 * above it. With stack HomeFragment, TripHome, MeetingHome and name TripHome: index 1
		 * matches, two entries go, the count becomes 1 and the loop ends. Exceptions are ignored.
		 */
		public void clearSpecificFragment(String classNameToErase){
			FragmentManager fm = getSupportFragmentManager();
			int i=0;
			try{
				while( getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().getBackStackEntryCount() > i){
					String className = getSupportFragmentManager().getBackStackEntryAt(i).getName();
					if(className.equals(classNameToErase)){
						// The pop is immediate, so the count in the loop condition already
						// reflects the removal on the next check.
						fm.popBackStackImmediate(className, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					i++;
					
				}
			}catch (Exception e) {
			}
		}
		
		/**
		 * Pops from each entry whose name is not the literal Home, inclusively. With stack A, B,
		 * C: index 0 is A, popping A inclusive removes all three, the count becomes 0 and the loop
		 * stops.
		 */
		public void clearBackStak(){
			FragmentManager fm = getSupportFragmentManager();
			int i=0;
			try{
			while( getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().getBackStackEntryCount() > i){
				String className = getSupportFragmentManager().getBackStackEntryAt(i).getName();
				
				if(!className.equals("Home")){
					fm.popBackStackImmediate(className, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				i++;
			}
			}catch (Exception e) {
			}
		}
		
		/**
		 * Returns null when the stack is empty, because getActiveFragment then returns null and
		 * the getClass call throws into the catch.
		 */
		public String getCurrentFragmentName(){
			try{
				return getActiveFragment().getClass().getSimpleName();
			}catch(Exception e){
				return null;
			}
		}
		
		/**
		 * Name of the screen that was on top before the last replaceFragmentContent call.
		 */
		public String getLastFragmentName(){
			return lastFragment.getClass().getSimpleName();
		}
		
		/**
		 * Reads the back stack top, not the currentFragment field.
		 */
		public BaseNextToFragment getCurrentFragment(){
			return getActiveFragment();
		}
		
		/**
		 * Returns the fragment tagged with the top back stack entry's name, or null when the stack
		 * is empty or no fragment has that tag.
		 */
		public BaseNextToFragment getActiveFragment() {
			BaseNextToFragment fragment;
			 
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				return null;
			}
		 
			// The top entry is at index count minus one.
			String tag = getSupportFragmentManager().getBackStackEntryAt((getSupportFragmentManager().getBackStackEntryCount()) - 1).getName();
			fragment = (BaseNextToFragment) getSupportFragmentManager().findFragmentByTag(tag);
		 
			return fragment;
		}
		
		
		/**
		 * Order of checks: an open drawer is closed and nothing else happens; with one entry left
		 * the activity finishes rather than popping to an empty frame, unless login resets to its
		 * welcome state; otherwise shared-image mode finishes, and fragment-specific cases may
		 * take the press before the stack is popped.
		 */
		@Override
		public void onBackPressed() {
			if(mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
				mDrawerLayout.closeDrawers();
				return;
			}
			
			// if there is only one fragment close application
			if(getSupportFragmentManager().getBackStackEntryCount()==1){
				// On the login screen, the welcome state records an exit event and closes the app;
				// any other login state resets the stored token and returns to welcome instead.
				if(getCurrentFragmentName().equals(LoginFragment.class.getSimpleName())){
					if(((LoginFragment) getActiveFragment()).currentLoginState.equals("STATE_WELCOME")){
						EasyTracker.getInstance(this).send(MapBuilder.createEvent("WELCOME_BUTTONS", "exit", null, null).build());
						finish();
					}
					else{
						DB.getInstance(this).setToken("");
						((LoginFragment) getActiveFragment()).changeStateToWelcome();
						
					}
					
				}else
					finish();
			}
			else{
				
				// When the activity was opened with a shared image, back clears that static field
				// and closes the activity without popping.
				if(MainActivity.sharImageUri!=null){
					MainActivity.sharImageUri=null;
					finish();
					return;
				}
				
				String name = getCurrentFragmentName();
				// With no resolvable top fragment, the menus are restored and the press is used up
				// without popping.
				if(name==null){
					getMyActionBar().hideErrorsNoAnimation();
					unlockMenus();
					return;
				}

				if(getCurrentFragmentName().equals(LoginFragment.class.getSimpleName())){
					
					if(((LoginFragment) getActiveFragment()).currentLoginState.equals("STATE_WELCOME")){
						EasyTracker.getInstance(this).send(MapBuilder.createEvent("WELCOME_BUTTONS", "exit", null, null).build());
						finish();
					}
					else{
						DB.getInstance(this).setToken("");
						((LoginFragment) getActiveFragment()).changeStateToWelcome();
						
					}
					
				} 
				else if(getCurrentFragmentName().equals(HomeFragment.class.getSimpleName())){
					// Back from home empties the stack and closes the activity.
					clearBackStak();
					finish();
				}
				
				else if(getCurrentFragmentName().equals(ProfileFragment.class.getSimpleName())){
					getMyActionBar().hideActionBut();
					// In edit mode the press only switches the profile back to view mode.
					if(((ProfileFragment)getActiveFragment()).getEditMode()){	
						((ProfileFragment)getActiveFragment()).moveToView();
						return;
					}
				}
				else if(getCurrentFragmentName().equals(AddTripFragment.class.getSimpleName())){
					if(!((AddTripFragment)getActiveFragment()).doBack()){
						if(AddTripFragment.trip==null){
							// Leaving a new trip with pending meetings asks for confirmation first
							// and returns, so nothing is popped until the user answers.
							if(AddTripFragment.pendingMeetings.size()>0){
								new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
								.setTitleText(getString(R.string.add_trip_exit_title))
								.setContentText(getString(R.string.add_trip_exit_message))
								.setCancelText(getString(R.string.dialog_no))
								.setConfirmText(getString(R.string.dialog_yes))
								.showCancelButton(true)
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										getMyActionBar().hideActionBut();
										try{
											AddTripFragment.pendingMeetings.clear();
										}catch (Exception e) {
										}
										// Pending meetings are cleared before the call, so the
										// repeated onBackPressed skips the dialog and pops the
										// screen.
										onBackPressed();
										
									}
								}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
									}
								}).show();
								
								return;
							}
							else
							getMyActionBar().hideActionBut();
						}
					}
					// Reached on every path that leaves the trip screen, so pending meetings do
					// not carry over to the next trip; errors while clearing are ignored.
					try{
						AddTripFragment.pendingMeetings.clear();
					}catch (Exception e) {
					}
				}else if(getCurrentFragmentName().equals(MessagesFragment.class.getSimpleName())){
					// In the archive view the press returns to the regular message list; otherwise
					// loading is cancelled and the screen is popped.
					if(((MessagesFragment)getActiveFragment()).getCurrentMsgState().equals("MESSAGES_STATE_ARCHIVE")){
						((MessagesFragment)getActiveFragment()).setUnarchiveState();
						return;
					}else{
						((MessagesFragment)getActiveFragment()).cancelLoading();
					}
				}else if(getCurrentFragmentName().equals(MessagesFragment.class.getSimpleName())){
					if(((MessagesFragment)getActiveFragment()).getCurrentMsgState().equals("MESSAGES_STATE_ARCHIVE")){
						((MessagesFragment)getActiveFragment()).setUnarchiveState();
						return;
					}else{
						((MessagesFragment)getActiveFragment()).cancelLoading();
					}
				}
				else if(getCurrentFragmentName().equals(AddTravelHoodFragment.class.getSimpleName())){
					// Autocomplete mode is left first, then result mode; each takes a single back
					// press.
					if(((AddTravelHoodFragment)getActiveFragment()).getAutoCompleteMode()){	
						((AddTravelHoodFragment)getActiveFragment()).goOutFromAutoComplete();
						return;
					}
					if(((AddTravelHoodFragment)getActiveFragment()).getIsOnResultMode()){	
						((AddTravelHoodFragment)getActiveFragment()).getOutFromResultMode();
						return;
					}
				}else if(getCurrentFragmentName().equals(SearchFragment.class.getSimpleName())){
					if(((SearchFragment)getActiveFragment()).getAutoCompleteMode()){	
						((SearchFragment)getActiveFragment()).goOutFromAutoComplete();
						return;
					}
					if(((SearchFragment)getActiveFragment()).getIsOnResultMode()){	
						((SearchFragment)getActiveFragment()).getOutFromResultMode();
						return;
					}
				}
				else if(getCurrentFragmentName().equals(AddNewItem.class.getSimpleName())){
					if(((AddNewItem)getActiveFragment()).getAutoCompleteMode()){	
						((AddNewItem)getActiveFragment()).goOutFromAutoComplete();
						return;
					}
				}
				else if(getCurrentFragmentName().equals(NotificationsFragment.class.getSimpleName())){
					((NotificationsFragment)getActiveFragment()).cancelLoading();
				}
				else if(getCurrentFragmentName().equals(TripHome.class.getSimpleName())){
					((TripHome)getActiveFragment()).cancelLoading();
				}
				else if(getCurrentFragmentName().equals(MeetingHome.class.getSimpleName())){
					((MeetingHome)getActiveFragment()).cancelLoading();
				}
				
				// Errors are hidden and the menus unlocked before the pop, because the previous
				// screen may be one whose drawers were locked.
				getMyActionBar().hideErrorsNoAnimation();
				unlockMenus();
				// The framework pops the top back stack entry here.
				super.onBackPressed();
			}
		}
		
		// get the top fragment
		public BaseNextToFragment fetchTopFragment() {
			BaseNextToFragment fragment;
		 
			// Same lookup as getActiveFragment; replaceFragmentContent uses it to record
			// lastFragment.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				String tag = getSupportFragmentManager().getBackStackEntryAt((getSupportFragmentManager().getBackStackEntryCount()) - 1).getName();
				fragment = (BaseNextToFragment) getSupportFragmentManager().findFragmentByTag(tag);
			} else {
				return null;
			}
		 
			return fragment;
		}
		
	
}
