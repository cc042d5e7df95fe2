/*
 * Lists the user's notifications as cards, pages through them from the API, and turns taps on a
 * card into server calls and navigation. onCreateView shows any cached list from DB and requests
 * page 1; scrolling to the bottom requests the next page, and a pull-to-refresh starts again at
 * page 1. Every API call reports back to onResponse or onErrorResponse, which branch on the method
 * code. Card actions share clickedNotification, clickedNotificationType and action: an unread
 * notification is first sent to readNotification, and the success branch for method 71 then marks
 * it read and runs the deferred accept, decline, compose or navigation step.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.NotificationsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.Notifications;
import com.evdelix.db.User;
import com.evdelix.ui.NotificationCard;
import com.evdelix.utils.JsonUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseNextToFragment implements CallBackInterface, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Values for the type argument of clickNotification, naming which part of a card was tapped;
	 * they decide whether a meeting, trip or profile is opened.
	 */
	public static String N_TYPE_FRIEND="N_TYPE_FRIEND",N_TYPE_NAME="N_TYPE_NAME",N_TYPE_MEETING="N_TYPE_MEETING",N_TYPE_TRIP="N_TYPE_TRIP";
	/**
	 * When set, the next onCreateView ignores the existing adapter and rebuilds from the DB cache
	 * before requesting page 1, and that path clears the flag again.
	 */
	public static boolean refresh_flag=false;
	private View view;
	private String action = null;
	private CardListView notificationsList;
	private CardArrayAdapter adapter;
	private Notifications notifications ;
	private ArrayList<Card> cards;
	/**
	 * One-based page last requested; the scroll listener advances it, onRefresh resets it to 1,
	 * and onErrorResponse steps it back after a failed page load.
	 */
	private int pageIndex=1;
	/**
	 * Adapter index to return to after a reload: notificationsToCards selects the row just before
	 * it when it is above zero.
	 */
	private int currentListPosition = 0;
	private SwipeRefreshLayout swipe_container;
	/**
	 * Set by each card action and read again when the asynchronous response arrives, so a response
	 * is applied to whichever notification was tapped last.
	 */
	private String  clickedNotificationType;
	private Notifications.Notification clickedNotification;
	/**
	 * Reused for every Flurry event and cleared before each fill, so no key from an earlier event
	 * carries into the next.
	 */
	private Map<String,String>notifications_f_params=new HashMap<String,String>();

	@Override
	public void onResume() {
		super.onResume();
		if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("NOTIFICATIONS");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	public void cancelLoading() {
		swipe_container.setRefreshing(false);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 	{


		view = inflater.inflate(R.layout.notifications_fragment, null, false);

		screenName = myActivity.getResources().getString(R.string.notifications_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().hideActionBut();
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

		notificationsList= (CardListView) view.findViewById(R.id.notifications);

		swipe_container.setOnRefreshListener(this);
		swipe_container.setColorScheme(R.color.nt_color_4, R.color.nt_color_1,
				R.color.nt_color_2, R.color.nt_color_3);
		notificationsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Asks for the next page only when the last adapter item is the last visible row,
				// its view's bottom lies within the list height, and the list holds at least one
				// full page. With a page size of 20 and 20 cards, showing all of card 19 triggers
				// page 2; a list shorter than a page never pages. Any exception here, such as
				// notifications still being null, just skips this scroll event.
				try{
					if ((notificationsList.getLastVisiblePosition() == notificationsList
							.getAdapter().getCount() - 1)
							&& (notificationsList
									.getChildAt(notificationsList
											.getChildCount() - 1).getBottom() <= notificationsList
									.getHeight()) && totalItemCount >= Defines.PAGE_MAXIMUM_ITEMS) {
						// Skips while the spinner shows a load in progress and stops at the
						// server's page count; the last index is saved so the rebuilt list can
						// return near it.
						if(!swipe_container.isRefreshing() && pageIndex< notifications.info.pages ){
							currentListPosition = adapter.getCount()-1;
							pageIndex=pageIndex+1;
							getNotifications(pageIndex);
						}
					}
				}catch (Exception e) {
				}

			}
		});
		// Returning with a non-empty adapter reattaches it and reloads from page 1.
		if(adapter!=null&&adapter.getCount()!=0 && !refresh_flag){
			notificationsList.setAdapter(adapter);
			pageIndex=1;
			getNotifications(pageIndex);
		}else{
			// Shows the locally stored list at once, if it has items, while the fresh page 1
			// request runs.
			notifications=DB.getInstance(myActivity).getNotifications();
			refresh_flag=false;
			if( notifications!=null && notifications.items!=null && notifications.items.size()>0){
				notificationsToCards();
			}
			
			getNotifications(1);
		}
		
		return view;
	}



	/**
	 * Opens the message composer for the notification's friend; if it is still unread,
	 * readNotification goes first and action "send" makes the method 71 response open the composer
	 * instead.
	 */
	public void sendMessage(Notifications.Notification  notification) {
		clickedNotification = notification;
		if(!clickedNotification.read){
			myActivity.getMyActionBar().showProgress();
			action = "send";
			NotificationsAPI.getInstance(myActivity).readNotification(clickedNotification.id,this);
		}else{
			myActivity.openComposeMessage(clickedNotification.friend);
		}

	}

	/**
	 * Approves the notification on the server. An unread one is marked read first with action
	 * "accept", and the method 71 response then calls approveNotification; a read one logs a
	 * Started event and calls it at once.
	 */
	public void acceptNotification(Notifications.Notification notification) {
		clickedNotification = notification;
		if(!clickedNotification.read){
			myActivity.getMyActionBar().showProgress();
			action = "accept";
			NotificationsAPI.getInstance(myActivity).readNotification(clickedNotification.id,this);
		}else{
			myActivity.getMyActionBar().showProgress();
			notifications_f_params.clear();
			notifications_f_params.put("Status", "Started");
			notifications_f_params.put("Notification-Type", clickedNotification.type);
			FlurryAgent.logEvent("NOTIFICATION_ACCEPT",notifications_f_params);
			NotificationsAPI.getInstance(myActivity).approveNotification(notification.id,this);
		}
	}
	/**
	 * Same flow as acceptNotification, with action "cancel", a NOTIFICATION_DECLINED event and
	 * cancelNotification.
	 */
	public void decllineNotification(Notifications.Notification  notification) {
		clickedNotification = notification;
		if(!clickedNotification.read){
			myActivity.getMyActionBar().showProgress();
			action = "cancel";
			NotificationsAPI.getInstance(myActivity).readNotification(clickedNotification.id,this);
		}else{
			myActivity.getMyActionBar().showProgress();
			notifications_f_params.clear();
			notifications_f_params.put("Status", "Started");
			notifications_f_params.put("Notification-Type", clickedNotification.type);
			FlurryAgent.logEvent("NOTIFICATION_DECLINED",notifications_f_params);
			NotificationsAPI.getInstance(myActivity).cancelNotification(notification.id,this);
		}
	}

	/**
	 * Routes a tap on a card part to a screen; action is cleared so the method 71 response
	 * navigates instead of approving, declining or composing. A read notification navigates at
	 * once: MeetingReminder cards open the meeting or profile, trip invitation and TripChanged
	 * cards open the trip or profile, and any other type follows the tapped part alone.
	 */
	public void clickNotification(Notifications.Notification notification,String type) {
		clickedNotification=notification;
		clickedNotificationType=type;
		action = null;
		if(!clickedNotification.read){
			myActivity.getMyActionBar().showProgress();
			NotificationsAPI.getInstance(myActivity).readNotification(clickedNotification.id,this);
		}else{

			if(clickedNotification.type.equals("MeetingReminder")){
				if(type.equals(N_TYPE_MEETING)){
					myActivity.openMeeting(clickedNotification.meeting);
				}else if(type.equals(N_TYPE_NAME)){
					myActivity.openProfile(clickedNotification.friend.id, clickedNotification.friend.fname+" "+clickedNotification.friend.lname);
				}
			}else {
				if(clickedNotification.type.equals("TripFollowerInvitation") ||clickedNotification.type.equals("TripParticipantInvitation")
						||clickedNotification.type.equals("TripChanged") ){
					if(type.equals(N_TYPE_TRIP)){
						myActivity.openTrip(notification.trip);
					}
					else if(type.equals(N_TYPE_NAME)){
						myActivity.openProfile(clickedNotification.friend.id, clickedNotification.friend.fname+" "+clickedNotification.friend.lname);
					}
				}
				else	if(clickedNotificationType.equals(N_TYPE_MEETING)){
					myActivity.openMeeting(clickedNotification.meeting);
				}
				else if(clickedNotificationType.equals(N_TYPE_TRIP)){
					myActivity.openTrip(clickedNotification.trip);
				}
				else if(clickedNotificationType.equals(N_TYPE_NAME)){
					myActivity.openProfile(clickedNotification.friend.id, clickedNotification.friend.fname+" "+clickedNotification.friend.lname);
				}

			}

		}
	}


	/**
	 * Requests one page of PAGE_MAXIMUM_ITEMS notifications. The spinner is turned on by a task
	 * posted 50 ms later, so isRefreshing stays false for that moment; both response callbacks
	 * turn it off again.
	 */
	public void getNotifications(int page) {
		swipe_container.postDelayed(new Runnable() {
			@Override public void run() {
				swipe_container.setRefreshing(true); 
			}
		}, 50);
		NotificationsAPI.getInstance(myActivity).getNotifications(page, Defines.PAGE_MAXIMUM_ITEMS, this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(JSONObject response, int method,int data,String data1) {
		// Every response, of any method, clears the action bar progress and the refresh spinner on
		// the UI thread before its branch runs.
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
				swipe_container.setRefreshing(false);
			}
		});
		if (method == 12) {
			try {
				// JSONObject.get throws JSONException when the key is absent, so a response
				// without an errors key lands in the catch block, which is the success path; a
				// present errors key shows the raw response as an error.
				if (response.get("errors")!=null) {
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			} catch (JSONException e) {
				// Page 1 replaces the whole list; a later page keeps the current items, appends
				// the new ones and takes the new paging info. For example, 20 items plus a 20-item
				// page 2 give 40 items with info.page 2.
				if(pageIndex==1){
					notifications = JsonUtils.jsonToNotifications(response.toString());
				}else{

					Notifications addNotifications = JsonUtils.jsonToNotifications(response.toString());
					notifications.info=addNotifications.info;
					notifications.items.addAll(addNotifications.items);
				}
				if(notifications!=null){
					// Only a first page is written to the DB, on a background thread that also
					// zeroes the user's unview_notifications count and then refreshes the left
					// menu on the UI thread; a failure while reading or saving the user is
					// ignored.
					if (notifications.info.page==1) {
						
						new Thread(new Runnable() {
							public void run() {
								DB.getInstance(myActivity).setNotifications(notifications);
								NotificationManagerCompat nm = NotificationManagerCompat.from(myActivity);
								ArrayList<Notifications.Notification>pn = DB.getInstance(myActivity).getPendingPushNotifications();
								if(pn != null){
									for (int i = 0; i < pn.size() ; ++i) {
										Notifications.Notification p = pn.get(i);
										// NewMessage entries keep both their system notification
										// and their pending record; every other type is cancelled
										// by id and removed from the pending list.
										if(!p.type.equals("NewMessage")){
											nm.cancel(p.id);
											DB.getInstance(myActivity).removePendingNotification(p.id);
										}
									}
								}
								try {
									User myUser= DB.getInstance(myActivity).getUser();
									myUser.unview_notifications=0;
									DB.getInstance(myActivity).setUser(myUser);
									}
									catch (Exception e) {
									}
								myActivity.runOnUiThread(new Runnable() {
									public void run() {
								  myActivity.getLeftMenu().updateData();
									}
								});
									
							}
						}).start();
					}
					// A parsed list with null or zero items shows the empty state; otherwise the
					// adapter is rebuilt from the full merged list.
					if( notifications.items!=null){
						if(notifications.items.size()>0){
							haveData();
							notificationsToCards();
						}else{
							noData();
						}
					}else{
						noData();
					}
				}else
					noData();
			}

		}else if (method == 13 || method == 14) {
			// Methods 13 and 14 share this branch: 13 is logged as NOTIFICATION_ACCEPT and 14 as
			// NOTIFICATION_DECLINED. With an errors key a FAILED event is sent and control falls
			// through to the error handling after the catch.
			try {
				if (response.get("errors")!=null) {
					notifications_f_params.clear();
					notifications_f_params.put("Status", "FAILED");
					notifications_f_params.put("Notification-Type", clickedNotification.type);
					if(method==13){
						FlurryAgent.logEvent("NOTIFICATION_ACCEPT",notifications_f_params);
						NextToApplication.tracker.send(MapBuilder.createEvent("NOTIFICATIONS",     
								"NOTIFICATION_ACCEPT",     "FAILED "+clickedNotification.type, null).build());
					}else{
						FlurryAgent.logEvent("NOTIFICATION_DECLINED",notifications_f_params);
						NextToApplication.tracker.send(MapBuilder.createEvent("NOTIFICATIONS",     
								"NOTIFICATION_DECLINED",     "FAILED "+clickedNotification.type, null).build());
					}
				}
			} catch (JSONException e) {
				// No errors key means the action succeeded, so a SUCCEED event goes to Flurry and
				// the tracker.
				notifications_f_params.clear();
				notifications_f_params.put("Status", "SUCCEED");
				notifications_f_params.put("Notification-Type", clickedNotification.type);
				if(method==13){
					FlurryAgent.logEvent("NOTIFICATION_ACCEPT",notifications_f_params);
					NextToApplication.tracker.send(MapBuilder.createEvent("NOTIFICATIONS",     
							"NOTIFICATION_ACCEPT",     "SUCCEED "+clickedNotification.type, null).build());
					//Open respective page
					if(clickedNotification.type.equals("TripInvitation") ) {
							// A TripInvitation is marked joined, trips are reloaded, and the trip
							// opens 500 ms later from the view's queue.
							clickedNotification.trip.joined=true;
						myActivity.refreshTrips(1);
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								myActivity.openTrip(clickedNotification.trip);
							}
						}, 500);
					}else if(clickedNotification.type.equals("TripParticipantInvitation") ||
							clickedNotification.type.equals("TripRequestApproved") ||
							clickedNotification.type.equals("TripFollowerRequest") ||
							clickedNotification.type.equals("TripInvitation") ||
							clickedNotification.type.equals("TripInvitationApproved") ||
							clickedNotification.type.equals("TripFollowerInvitation") ) {
						// Follower invitations and requests mark the trip as followed, participant
						// invitations mark it joined, and the other listed types leave both flags
						// as they are; each reloads trips and opens the trip 500 ms later.
						myActivity.refreshTrips(1);
							if(clickedNotification.type.equals("TripFollowerInvitation") ||
									clickedNotification.type.equals("TripFollowerRequest")){
								clickedNotification.trip.isFollowing=true;
							}else if(clickedNotification.type.equals("TripParticipantInvitation") ||
									clickedNotification.type.equals("TripInvitation")){
								clickedNotification.trip.joined=true;
							}
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								myActivity.openTrip(clickedNotification.trip);
							}
						}, 500);
					}else if(clickedNotification.type.equals("FriendRequestApproved") || clickedNotification.type.equals("FriendRequest")){
							// Accepted friend notifications call doConnect(false) instead of
							// opening a screen.
							myActivity.doConnect(false);
					}
				}else{
					FlurryAgent.logEvent("NOTIFICATION_DECLINED",notifications_f_params);
					NextToApplication.tracker.send(MapBuilder.createEvent("NOTIFICATIONS",     
							"NOTIFICATION_DECLINED",     "SUCCEED "+clickedNotification.type, null).build());
				}


				//Remove Notification Card
				NotificationCard card = findCardToRemove(clickedNotification);
				// Removes the card and the item of the handled notification. findCardToRemove
				// returns null when no card matches.
				adapter.remove(card);
				// The item is taken out of notifications as well, so a later rebuild or page merge
				// from that list does not bring the card back.
				if(card!=null) notifications.items.remove(card.getNotification());
				// An adapter left empty by the removal switches to the empty state.
				if(adapter.getCount()>0){
					haveData();
				}else
					noData();

				// Returning here keeps the success path away from the error parsing below, which
				// runs only when an errors key was present.
				return;
			}
			// The first parsed error decides the reaction: an id param or an invalid message shows
			// a dialog whose OK button reloads the current page, and any other error is shown raw.
			// Parsing failures, including an empty error list, are ignored.
			try {
				ArrayList<com.evdelix.db.Error> erros	=  JsonUtils.jsonToErrors(response.getString("errors"));
				if(erros.get(0).param.equals("id") || erros.get(0).message.equals("invalid")){
					myActivity.runOnUiThread(new Runnable() {
						public void run() {
							new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
							.setTitleText(myActivity.getResources().getString(R.string.trip_home_screen_name))
							.setContentText(myActivity.getResources().getString(R.string.trip_deleted_error))
							.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									getNotifications(pageIndex);
								}
							}).show();

						}
					});

				}else{
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			}catch (Exception e) {
			}			
		}else if (method == 71) {
			// Method 71 uses the same errors-key test: with errors it reacts as the 13/14 branch
			// does, and without, the outer catch takes the success path; any exception from
			// response.get leads there too.
			try {
				if (response.get("errors")!=null) {
					try {
						ArrayList<com.evdelix.db.Error> erros	=  JsonUtils.jsonToErrors(response.getString("errors"));
						if(erros.get(0).param.equals("id") || erros.get(0).message.equals("invalid")){
							myActivity.runOnUiThread(new Runnable() {
								public void run() {
									new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
									.setTitleText(myActivity.getResources().getString(R.string.trip_home_screen_name))
									.setContentText(myActivity.getResources().getString(R.string.trip_deleted_error))
									.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismiss();
											getNotifications(pageIndex);
										}
									}).show();

								}
							});

						}else{
							myActivity.getMyActionBar().showErrors(response.toString());
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// The tapped notification is flagged read in memory and the adapter redraws its
				// card before the deferred step runs.
				DB.getInstance(myActivity).getUser();
				clickedNotification.read=true;
				adapter.notifyDataSetChanged();

				// With no pending action the tap is routed like clickNotification's read case,
				// except that FriendRequestApproved also calls doConnect(false) before the profile
				// opens, and trip invitation types follow the tapped part alone.
				if(action == null){
					if(clickedNotification.type.equals("MeetingReminder")){
						if(clickedNotificationType.equals(N_TYPE_MEETING)){
							myActivity.openMeeting(clickedNotification.meeting);
						}else if(clickedNotificationType.equals(N_TYPE_NAME)){
							myActivity.openProfile(clickedNotification.friend.id, clickedNotification.friend.fname+" "+clickedNotification.friend.lname);
						}
					}else{

						if(clickedNotificationType.equals(N_TYPE_MEETING)){
							myActivity.openMeeting(clickedNotification.meeting);
						}
						else if(clickedNotificationType.equals(N_TYPE_TRIP)){
							myActivity.openTrip(clickedNotification.trip);

						}
						else if(clickedNotificationType.equals(N_TYPE_NAME)){
							if(clickedNotification.type.equals("FriendRequestApproved")){
								myActivity.doConnect(false);
							}
							myActivity.openProfile(clickedNotification.friend.id, clickedNotification.friend.fname+" "+clickedNotification.friend.lname);
						}

					}
				}else{
					// A pending accept calls approveNotification and a pending cancel calls
					// cancelNotification, both reporting back to onResponse; a pending send opens
					// the composer.
					if (action.equals("accept") ){
						myActivity.getMyActionBar().showProgress();
						NotificationsAPI.getInstance(myActivity).approveNotification(clickedNotification.id,this);
					}  else if (action.equals("cancel") ){
						myActivity.getMyActionBar().showProgress();
						NotificationsAPI.getInstance(myActivity).cancelNotification(clickedNotification.id,this);
					}else if (action.equals("send")) {
						myActivity.openComposeMessage(clickedNotification.friend);
					}
					// Cleared so a later read response does not repeat this step.
					action = null;
				}
			}
		}
	}



	/**
	 * Shows the list and tries to remove the view that getNoDataLayout returns; any exception is
	 * ignored.
	 */
	private void haveData() {
		notificationsList.setVisibility(View.VISIBLE);
		try {
			((ViewGroup)view).removeView(getNoDataLayout(""));
		} catch (Exception e) {
		}
	}
	/**
	 * Hides the list, drops the root's child at index 1 if there is one, and adds a new centred
	 * no-data layout with the notifications_no_data text; exceptions from either step are ignored.
	 */
	private void noData() {
		notificationsList.setVisibility(View.GONE);
		try {
			((ViewGroup)view).removeViewAt(1);
		} catch (Exception e) {
		}
		try {
			LinearLayout nl=getNoDataLayout(myActivity.getResources().getString(R.string.notifications_no_data));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			nl.setLayoutParams(lp);
			((ViewGroup)view).addView(nl);
		} catch (Exception e) {
		}
	}
	/**
	 * Rebuilds every card from notifications.items and sets a new adapter, so paging and refresh
	 * both redraw the full list. A positive currentListPosition selects the row before it: after
	 * paging from 20 cards it is 19 and row 18 is selected, while onRefresh sets 1 and returns to
	 * row 0.
	 */
	private void notificationsToCards() {
		cards = new ArrayList<Card>();
		NotificationCard card =null;
		for(int i =0;i<notifications.items.size();i++){
			card = new NotificationCard(myActivity,R.layout.notification_item,this);
			card.setNotification(notifications.items.get(i));
			cards.add(card);
		}

		adapter = new CardArrayAdapter(myActivity,cards);
		notificationsList.setAdapter(adapter);
		if(currentListPosition>0) notificationsList.setSelection(currentListPosition-1);
	}


	/**
	 * Scans the adapter for the card whose notification id equals clickedNotification's id and
	 * returns the first match, or null when none matches.
	 */
	private NotificationCard findCardToRemove(Notifications.Notification notification) {
		NotificationCard myCard =null;
		for (int i =0; i<adapter.getCount();i++){
			NotificationCard card = (NotificationCard) adapter.getItem(i);
			if(card.getNotification().id == clickedNotification.id){
				myCard= card;
				break;
			}
		}
		return myCard;
	}


	/* (non-Javadoc)
	 * @see com.evdelix.CallBackInterface#onErrorResponse(com.android.volley.VolleyError, int)
	 */
	@Override
	public void onErrorResponse(VolleyError error,int method) {
		// On a network failure the spinners stop and an internet error is shown on the UI thread.
		myActivity.runOnUiThread(new Runnable() { public void run() {
			myActivity.getMyActionBar().hideProgress();
			swipe_container.setRefreshing(false);
			myActivity.getMyActionBar().showInternetERROR();
		}});
		// A failed page load above page 1 steps pageIndex back, so the next scroll to the bottom
		// requests the same page again.
		if(method == 12 && pageIndex > 1) pageIndex--;

	}


	@Override
	public void onRefresh() {
		// Starts again at page 1; currentListPosition 1 makes notificationsToCards select row 0
		// once the response arrives.
		pageIndex=1;
		currentListPosition = 1;
		getNotifications(pageIndex);

	}
}
