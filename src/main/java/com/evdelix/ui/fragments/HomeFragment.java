/*
 * Shows the home news feed as a card list, loading further pages as the user scrolls to the end,
 * and from time to time syncs the user's social-network friends to the server. onCreateView shows
 * the feed cached in the database first and requests page 1. Each page request goes through
 * getNewsFeed to NewsFeedsAPI, and its callback onResponse parses the JSON, replaces or extends
 * the feed, caches page 1 and rebuilds the cards through feedsToCards. The scroll listener,
 * onRefresh, onResponse and onErrorResponse share pageIndex and currentListPosition to track which
 * page was asked for and where to put the list back. Typing into the search box opens a popup of
 * search categories that passes the text to the activity.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestGetFriendsCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.linkedin.LinkedInSocialNetwork;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.LoginAPI;
import com.evdelix.api.NewsFeedsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.NewsFeeds;
import com.evdelix.db.NewsFeedsItem;
import com.evdelix.db.SocialFriend;
import com.evdelix.db.User;
import com.evdelix.ui.NewsFeedCard;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeFragment extends BaseNextToFragment implements SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener,CallBackInterface, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * One-based number of the last feed page requested. The scroll listener raises it before the
	 * request and onErrorResponse lowers it again on failure, so onResponse can use it to choose
	 * between replacing and appending.
	 */
	private int pageIndex = 1;

	private View view;
	private EditText search_box;

	private CardListView news_feeds;

	/**
	 * Merged feed of every page loaded so far. Its info.pages limits paging, and its items are
	 * what feedsToCards renders.
	 */
	private NewsFeeds feeds;

	private CardArrayAdapter adapter;
	private ArrayList<Card> cards;

	private SwipeRefreshLayout swipe_container;

	/**
	 * Public static flag read in onResume: when true, the feed is reloaded from page 1 and the
	 * flag is reset.
	 */
	public static boolean reloadNews = false;

	/**
	 * Search category popup, built lazily and then reused. Most category handlers set it back to
	 * null, so the next search builds it again.
	 */
	private PopupWindow mpw;

	/**
	 * First visible row at the moment the next page was requested. feedsToCards scrolls back to it
	 * after swapping in the new adapter, and onRefresh resets it to 0.
	 */
	private int currentListPosition = 0;

	public SocialNetworkManager mSocialNetworkManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.home_fragment, null, false);

		screenName = myActivity.getResources().getString(R.string.home_screen_name);

		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().show();
		myActivity.getMyActionBar().hideActionBut();

		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		search_box = (EditText) view.findViewById(R.id.search_box);
		news_feeds = (CardListView) view.findViewById(R.id.news_feeds);

		swipe_container.setOnRefreshListener(this);
		swipe_container.setColorScheme(R.color.nt_color_4, R.color.nt_color_1, R.color.nt_color_2, R.color.nt_color_3);

		news_feeds.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					// Loads the next page only when all of these hold: the last row is fully on
					// screen, the list holds at least one full page, no refresh is running and
					// more pages exist. Example: with 3 pages and pageIndex 1, reaching the bottom
					// requests page 2; at pageIndex 3 nothing more is requested. Exceptions are
					// swallowed, such as when there are no child rows yet or feeds is still null.
					if(news_feeds.getLastVisiblePosition() == news_feeds.getAdapter().getCount() - 1 &&
							news_feeds.getChildAt(news_feeds.getChildCount() - 1).getBottom() <= news_feeds.getHeight() && 
							totalItemCount >= Defines.PAGE_MAXIMUM_ITEMS &&
							!swipe_container.isRefreshing() &&
							pageIndex < feeds.info.pages)
					{
						currentListPosition = firstVisibleItem;
						pageIndex++;
						getNewsFeed(pageIndex);			
					}		
				} 
				catch (Exception e) {}   				
			}

		});

		// An empty adapter means there are no cards yet, so the cached feed is shown at once and
		// page 1 is fetched. When the view is rebuilt with cards already loaded, the existing
		// adapter is reattached with no network call.
		if(adapter == null || adapter.getCount() == 0) {
			feeds = DB.getInstance(myActivity).getNewsFeeds();
			if(feeds != null) feedsToCards();
			getNewsFeed(1);
		}
		else {
			news_feeds.setAdapter(adapter);
		}
		
		
		getSocialFreindsLogic();

		final TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// The popup opens once the query is at least two characters long and is not
				// already showing. Errors while showing it are ignored.
				if(s.toString().length() > 1 && (mpw == null || !mpw.isShowing())) 
					try { showSearchOptions(); } catch (Exception e) {}
			}
		};

		search_box.addTextChangedListener(watcher);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("FEEDS");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		// The refresh is only started here; its result arrives later in onResponse.
		if(reloadNews) {
			onRefresh();
			reloadNews = false;
		}
	}

	/**
	 * Does not call super, so nothing is written to the saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Builds the popup the first time. Each category dismisses it and then does one of two things:
	 * it opens the matching search with the box text and clears the box, or, for trains and
	 * cruises, it shows a coming-soon dialog. The popup is always anchored below the search box,
	 * 300dp to the side.
	 */
	protected void showSearchOptions() {
		if (mpw == null) {
			LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuview = inflater.inflate(R.layout.search_option_menu, null, false);					
			mpw = new PopupWindow(menuview, BitmapUtils.dpToPx(myActivity, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);

			TextView s_people = (TextView) menuview.findViewById(R.id.s_people);
			TextView s_trips = (TextView) menuview.findViewById(R.id.s_trips);
			TextView s_places = (TextView) menuview.findViewById(R.id.s_places);
			TextView s_flights = (TextView) menuview.findViewById(R.id.s_flights);
			TextView s_trains = (TextView) menuview.findViewById(R.id.s_trains);
			TextView s_cruises = (TextView) menuview.findViewById(R.id.s_cruises);

			s_people.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					myActivity.openSearch("SEARCH_FOR_PEOPLE", search_box.getText().toString());
					search_box.setText("");
				}
			});

			s_trips.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					mpw = null;
					myActivity.openSearch("SEARCH_FOR_TRIPS", search_box.getText().toString());
					search_box.setText("");
				}
			});

			s_places.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					mpw = null;
					myActivity.openSearch("SEARCH_FOR_PLACES", search_box.getText().toString());
					search_box.setText("");
				}
			});

			s_flights.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					mpw = null;
					myActivity.openSearch("SEARCH_FOR_FLIGHTS", search_box.getText().toString());
					search_box.setText("");
				}
			});

			s_trains.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					mpw = null;
					SweetAlertDialog sf = new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(myActivity.getResources().getString(R.string.coming_soon_pop_title))
					.setContentText(myActivity.getResources().getString(R.string.coming_soon_pop_train))
					.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
					.showCancelButton(false)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});			
					sf.show();
				}
			});

			s_cruises.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mpw.dismiss();
					mpw = null;
					SweetAlertDialog sf = new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(myActivity.getResources().getString(R.string.coming_soon_pop_title))
					.setContentText(myActivity.getResources().getString(R.string.coming_soon_pop_cruise))
					.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
					.showCancelButton(false)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});			
					sf.show();					
				}
			});

			// The background drawable together with outside-touchable lets a tap outside close the
			// popup. Turning focus off keeps keyboard input in the search box while the popup is
			// open.
			mpw.setBackgroundDrawable(new BitmapDrawable());
			mpw.setOutsideTouchable(true);
			mpw.setFocusable(false);
		}	
		mpw.showAsDropDown(search_box, BitmapUtils.dpToPx(myActivity, 300), 0);		
	}

	/**
	 * Syncs only when a social network name is stored, and then only if no sync time is recorded
	 * or the last sync is older than the interval below. Example: last sync at T, so T plus 4 days
	 * skips and T plus 6 days syncs.
	 */
	private void getSocialFreindsLogic() {

		if (!DB.getInstance(myActivity).getSocialNetwork().equals("")) {
			if(DB.getInstance(myActivity).getScLastGetFriends() == 0) {
				initSocialFreinds();
			}
			else {
				long today = System.currentTimeMillis();
				long last_get_freinds = DB.getInstance(myActivity).getScLastGetFriends();
				if(today > (last_get_freinds + 432000000)) { // 432000000 ms = 5 days
					initSocialFreinds();
				}				
			}
		}
	}

	/**
	 * On success, copies each person's name, id and avatar URL into a SocialFriend and uploads the
	 * list through LoginAPI under the Facebook label. A null or empty result uploads nothing, and
	 * errors are only logged.
	 */
	private void getMyFacebookFreinds(SocialNetwork socialNetwork) {
		socialNetwork.requestGetFriends(new OnRequestGetFriendsCompleteListener() {				
			@Override
			public void OnGetFriendsIdComplete(int socialNetworkID, String[] friendsID) {}

			@Override
			public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
				Log.d("HomeFragment-", "Facebook-getFreinds-Error" + errorMessage);
			}

			@Override
			public void OnGetFriendsComplete(int socialNetworkID, ArrayList<SocialPerson> persons) {
				ArrayList<SocialFriend> friends = new ArrayList<SocialFriend>();
				if(persons != null) {
					for(int i=0; i < persons.size(); i++) {
						SocialPerson s = persons.get(i);
						SocialFriend f = new SocialFriend();
						f.name = s.name;
						f.profile = s.id;
						f.image = s.avatarURL;
						friends.add(f);				
					}
					if(friends.size() > 0) LoginAPI.getInstance(myActivity).updateSocialFriends("Facebook", friends, myActivity);
				}
			}
		});			
	}
	
	/**
	 * Maps and uploads friends the same way as the Facebook path, under the LinkedIn label. The
	 * request is issued from a new background thread, and any exception thrown while issuing it is
	 * swallowed.
	 */
	private void getMyLinkedInFreinds(final SocialNetwork socialNetwork) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socialNetwork.requestGetFriends(new OnRequestGetFriendsCompleteListener() {				
						@Override
						public void OnGetFriendsIdComplete(int socialNetworkID, String[] friendsID) {}

						@Override
						public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
							Log.d("HomeFragment-", "LinkedIn-getFreinds-Error" + errorMessage);
						}

						@Override
						public void OnGetFriendsComplete(int socialNetworkID, ArrayList<SocialPerson> persons) {
							ArrayList<SocialFriend> friends = new ArrayList<SocialFriend>();
							for(int i=0; i < persons.size(); i++) {
								SocialPerson s = persons.get(i);
								SocialFriend f = new SocialFriend();
								f.name = s.name;
								f.profile = s.id;
								f.image = s.avatarURL;
								friends.add(f);				
							}
							if(friends.size() > 0) LoginAPI.getInstance(myActivity).updateSocialFriends("LinkedIn", friends, myActivity);
						}
					});	
				} 
				catch (Exception e) {}
			}
		}).start();
		
						
	}

	private void initSocialFreinds() {

		ArrayList<String> fbScope = new ArrayList<String>();
		fbScope.add("user_friends");
		String linkedInScope = "r_network+rw_nus";

		// The sync time is stamped before any request, so a failed or abandoned sync still waits
		// the full interval before trying again.
		DB.getInstance(myActivity).setScLastGetFriends(System.currentTimeMillis());

		// A manager fragment already registered under this tag is reused and the friend requests
		// go out at once. Otherwise a new one with both networks is added, and the requests wait
		// for onSocialNetworkManagerInitialized.
		mSocialNetworkManager = (SocialNetworkManager) getFragmentManager()
		        .findFragmentByTag("MainActivity.SOCIAL_NETWORK_TAG");

		//Check if manager exist
		if (mSocialNetworkManager == null) {
		    mSocialNetworkManager = new SocialNetworkManager();

		    FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
		    mSocialNetworkManager.addSocialNetwork(fbNetwork);

		    LinkedInSocialNetwork liNetwork = new LinkedInSocialNetwork(this, "YOUR_LINKEDIN_CONSUMER_KEY", "YOUR_LINKEDIN_CONSUMER_SECRET", linkedInScope);
		    mSocialNetworkManager.addSocialNetwork(liNetwork);
		    
		    //Initiate every network from mSocialNetworkManager
		    getFragmentManager().beginTransaction().add(mSocialNetworkManager, "MainActivity.SOCIAL_NETWORK_TAG").commit();
		    // Fragment transaction commits run asynchronously, so the manager initializes later
		    // and this listener is in place before its callback fires.
		    mSocialNetworkManager.setOnInitializationCompleteListener(this);
		} else {
		    //if manager exists - request friends directly
			DoFreindsRequests();				
		}
	}

	/**
	 * Rebuilds the whole card list from feeds on every call, so earlier pages are rendered again
	 * along with appended ones. A NewFriendship item with no friend gets its friend set to its
	 * user but is left out of the list. Items that throw while their card is built are skipped
	 * silently. A new adapter replaces the old one and the saved scroll position is restored.
	 */
	private void feedsToCards() { 
		cards = new ArrayList<Card>();
		if(feeds != null && feeds.items != null) for(int i = 0; i < feeds.items.size(); i++) {
			try {
				NewsFeedsItem item = feeds.items.get(i);
				NewsFeedCard card = new NewsFeedCard(myActivity, this, item);								
				if(item.type.equals("NewFriendship")) {
					if(item.friend == null) {
						item.friend = item.user;
					}
					else {
						cards.add(card);
					}					
				}
				else {
					cards.add(card);
				}
			}
			catch (Exception e) {}					
		}
		adapter = new CardArrayAdapter(myActivity, cards);
		news_feeds.setAdapter(adapter);

		if(currentListPosition > 0) news_feeds.setSelection(currentListPosition);
	}

	/**
	 * The spinner is switched on through a 50 ms delayed post rather than directly; then
	 * NewsFeedsAPI is asked for the page with this fragment as the callback.
	 */
	public void getNewsFeed(int page) {
		swipe_container.postDelayed(new Runnable() {				
			@Override
			public void run() {
				swipe_container.setRefreshing(true);					
			}
		}, 50);		
		NewsFeedsAPI.getInstance(myActivity).getFeeds(page, Defines.PAGE_MAXIMUM_ITEMS, HomeFragment.this);
	}

	@Override
	public void onRefresh() {
		// Restarts paging, so the page 1 response replaces the merged feed and the list returns to
		// the top.
		pageIndex = 1;
		currentListPosition = 0;
		getNewsFeed(pageIndex);
	}

	/**
	 * The fixed item types Welcome, ProfileCompleteRequest and InviteUsers take priority over the
	 * card type; for other items the card type picks the target. The name type opens the friend if
	 * present, otherwise the user. The friend type always opens the item's user.
	 */
	public void cardClick(NewsFeedsItem item, String type) {
		if(item.type.equals("Welcome")) {
			myActivity.openAddTrip();
	    }
		else if(item.type.equals("ProfileCompleteRequest")) {
			myActivity.openProfile();
	    }
		else if(item.type.equals("InviteUsers")) {
			myActivity.openTravelFriendsInvite();
		} 
		else if(type.equals(NotificationsFragment.N_TYPE_NAME)) {

			User user; if(item.friend == null) user = item.user; else user = item.friend;

			// Each name part is capitalized on its own and the two are joined with a space to form
			// the profile title.
			myActivity.openProfile(user.id, UiUtils.capitalizeFirstLetter(user.fname) + " " + UiUtils.capitalizeFirstLetter(user.lname));
		}
		else if(type.equals(NotificationsFragment.N_TYPE_FRIEND)) {			
			myActivity.openProfile(item.user.id, UiUtils.capitalizeFirstLetter(item.user.fname) + " " + UiUtils.capitalizeFirstLetter(item.user.lname));
		}
		else if(type.equals(NotificationsFragment.N_TYPE_MEETING)) {
			myActivity.openMeeting(item.meeting);
		}
		else if(type.equals(NotificationsFragment.N_TYPE_TRIP)) {
			myActivity.openTrip(item.trip);
		}		
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {

		// The progress indicator and spinner are cleared on the UI thread for every method code,
		// not only for feed responses.
		myActivity.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();		
				swipe_container.setRefreshing(false);
			}
		});

		// Only responses tagged with method code 32 are parsed as feed pages.
		if(method == 32) {
			// a response without an "errors" key throws here and is handled as feed data
			try {
				if(response.get("errors") != null) myActivity.getMyActionBar().showErrors(response.toString());
			} 
			catch (Exception e) {
				// Page 1 replaces the feed. Later pages copy the new paging info and append their
				// items. Example: a 10-item page arriving on top of a 10-item first page gives 20
				// items and 20 candidate cards.
				if(pageIndex == 1) {
					feeds = JsonUtils.jsonToNewsFeeds(response.toString());
				}
				else {
					NewsFeeds addFeeds = JsonUtils.jsonToNewsFeeds(response.toString());
					feeds.info = addFeeds.info;
					feeds.items.addAll(addFeeds.items);
				}
				if(feeds != null) {
					// Only a first page is cached, written on a background thread, so the next
					// onCreateView can show it before the network answers.
					if(feeds.info.page == 1) {
						new Thread(new Runnable() {							
							@Override
							public void run() {
								DB.getInstance(myActivity).setNewsFeeds(feeds);
							}
						}).start();
					}
					feedsToCards();
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {

		myActivity.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();		
				swipe_container.setRefreshing(false);
			}
		});

		// Undoes the page increase made by the scroll listener, so the same page is requested
		// again on the next scroll to the end.
		if(method == 32 && pageIndex > 1) pageIndex--;

		myActivity.getMyActionBar().showInternetERROR();

	}

	/**
	 * Makes this fragment the login listener of every network that finished initializing, then
	 * starts the friend requests.
	 */
	@Override
	public void onSocialNetworkManagerInitialized() {
	    //when init SocialNetworks - get and setup login only for initialized SocialNetworks
	    for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
	        socialNetwork.setOnLoginCompleteListener(this);
	    }
	    DoFreindsRequests();
	}

	/**
	 * Picks the network whose name is stored in the database. If it is not connected, a login is
	 * requested and friends are fetched only after it succeeds; otherwise they are fetched at
	 * once. Any other stored name does nothing, and exceptions are swallowed.
	 */
	private void DoFreindsRequests() {
		final String type = DB.getInstance(myActivity).getSocialNetwork();
		try {
			if(type.equals("Facebook")) {
				final SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(FacebookSocialNetwork.ID);
				if (socialNetwork.isConnected() == false) {
					socialNetwork.requestLogin(new OnLoginCompleteListener() {					
						@Override
						public void onLoginSuccess(int socialNetworkID) {
							getMyFacebookFreinds(socialNetwork);
						}					
						@Override
						public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
							Log.d("HomeFragment-", "Facebook-Connect-Error" + errorMessage);
						}
					});		

				} else {
					getMyFacebookFreinds(socialNetwork);
				}
			}
			else if(type.equals("LinkedIn")) {
				final SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(LinkedInSocialNetwork.ID);
				if (socialNetwork.isConnected() == false) {
					socialNetwork.requestLogin(new OnLoginCompleteListener() {										
						@Override
						public void onLoginSuccess(int socialNetworkID) {
							getMyLinkedInFreinds(socialNetwork);
						}					
						@Override
						public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
							Log.d("HomeFragment-", "LinkedIn-Connect-Error" + errorMessage);
						}
					});		

				} else {
					getMyLinkedInFreinds(socialNetwork);
				}
			}
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Initialization errors from the social network manager are only logged.
	 */
	@Override
	public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
		Log.d("HomeFragment-", "SocialNetworks-Initialized-Error" + errorMessage);		
	}

	/**
	 * No action is needed here; the per-request login listeners in DoFreindsRequests start the
	 * friend fetch.
	 */
	@Override
	public void onLoginSuccess(int socialNetworkID) {}
}
