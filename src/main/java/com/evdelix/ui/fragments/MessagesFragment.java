/*
 * Shows the user's message threads in a swipeable list with two tabs, unarchived and archived,
 * backed by a local DB cache and a paged server API. On view creation the fragment shows the
 * cached threads from DB, then calls getMessages, whose reply arrives in onResponse. A list reply
 * replaces the adapter. For page 1 of the unarchived tab, a worker thread also writes the list
 * back to DB and clears pending new-message notifications. Swiping a row reveals archive or
 * unarchive and delete buttons, which remove the row locally before the request is sent.
 * currentState and currentArchiveState are changed together, since the swipe menu reads the first
 * and reloads use the second.
 */
package com.evdelix.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnDetectScrollListner;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeLayoutListner;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.MessagesAPI;
import com.evdelix.db.DB;
import com.evdelix.db.Messages;
import com.evdelix.db.Messages.MessageItem;
import com.evdelix.db.Notifications;
import com.evdelix.db.User;
import com.evdelix.ui.MessagesAdapter;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessagesFragment extends BaseNextToFragment implements CallBackInterface, SwipeRefreshLayout.OnRefreshListener{
	
	
	/**
	 * Root of the inflated layout; haveData and noData add and remove children on it directly as a
	 * ViewGroup.
	 */
	private View view;
	private SwipeRefreshLayout swipe_container;
	private SwipeMenuListView messages_list;
	/**
	 * List model; every click handler indexes messages.items by list position, so the adapter is
	 * always built from this same object.
	 */
	private Messages messages ;
	private MessagesAdapter adapter;
	public static final String MESSAGES_STATE_ARCHIVE = "MESSAGES_STATE_ARCHIVE";
	public static final String MESSAGES_STATE_UNARCHIVE = "MESSAGES_STATE_UNARCHIVE";
	/**
	 * Tab string read by the swipe menu creator and by onCreateView; kept in step with
	 * currentArchiveState.
	 */
	private String currentState = MESSAGES_STATE_UNARCHIVE;
	/**
	 * Static, so it survives this fragment being recreated; messageClicked sets it when an unread
	 * thread is opened and onCreateView clears it after reloading.
	 */
	public static boolean reloadPage = false;
	
	private LinearLayout compose_but , archive_but , unarchive_but , bottom_bar;
	/**
	 * onResponse appends a list reply to the current items only when this is not 1; onRefresh
	 * resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * One-based: after a list reply the list is scrolled to this value minus one, so the 1 set by
	 * onRefresh selects row 0, while 0 leaves the position unchanged.
	 */
	private int currentListPosition = 0;
	/**
	 * True means the archived tab; passed to getMessages and checked before a page-1 reply is
	 * cached.
	 */
	private boolean currentArchiveState = false;
	private Animation manimation;
	/**
	 * Counts taps after a swipe ends; the first tap only raises it to 1, and the second opens the
	 * thread and resets it to 0.
	 */
	private int indx = 0;
	/**
	 * Recomputed from bottom_bar's visibility each time showBarAnimation runs.
	 */
	private boolean alreadyShown = false;
	
	/**
	 * Reports a screen view named MESSAGES to analytics on each resume, only when the tracker has
	 * been set.
	 */
	public void onResume() {
	    super.onResume();
	    
	    if (NextToApplication.tracker != null) {
			NextToApplication.tracker.setScreenName("MESSAGES");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public String getCurrentMsgState(){
		return currentState;
	}
	
	/**
	 * Switches to the unarchived tab by swapping the highlighted button backgrounds and fetching
	 * page 1 of unarchived threads; the unarchive button also calls this.
	 */
	public void setUnarchiveState(){
		currentArchiveState = false ;
		archive_but.setBackgroundResource(R.drawable.compose_but_selector);
		unarchive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
		currentState = MESSAGES_STATE_UNARCHIVE;
		getMessages(1,currentArchiveState);
	}
	
	/**
	 * Stops the pull-to-refresh spinner without cancelling any pending request.
	 */
	public void cancelLoading(){
		swipe_container.setRefreshing(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.messages_fragment, null , false);
		screenName = myActivity.getResources().getString(R.string.messages_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().hideActionBut();
		
		bottom_bar = (LinearLayout) view.findViewById(R.id.bottom_bar);
		
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        // The four colors are cycled by the refresh spinner.
        swipe_container.setColorScheme(R.color.nt_color_4,
                R.color.nt_color_1,
                R.color.nt_color_2,
                R.color.nt_color_3);
        
       compose_but = (LinearLayout) view.findViewById(R.id.compose_but);
       archive_but = (LinearLayout) view.findViewById(R.id.archive_but);
       unarchive_but = (LinearLayout) view.findViewById(R.id.unarchive_but);
		
		messages_list = (SwipeMenuListView) view.findViewById(R.id.messages_list);
		
		myActivity.getMyActionBar().hideActionBut();
			
		
				
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Runs when a row's menu is built, so the first button follows the tab at that moment:
			// archive in the unarchived tab, unarchive in the archived tab. Delete is added
			// second, which gives onMenuItemClick indexes 0 and 1.
			@Override
			public void create(SwipeMenu menu) {
				// create "archive" or "unarchive" item
				if (currentState.equals(MESSAGES_STATE_UNARCHIVE)) {
					SwipeMenuItem openItem = new SwipeMenuItem(myActivity);
					Drawable mybut = getResources().getDrawable(R.drawable.th_menu_selector);
		            openItem.setIcon(R.drawable.archive_icon);
		            openItem.setBackground(mybut);
		            
		            // The 90 dp width is converted to pixels for the screen density.
		            openItem.setWidth(BitmapUtils.dpToPx(myActivity, 90));
		            openItem.setTitle(myActivity.getResources().getString(R.string.messages_archive_text));
		            openItem.setTitleSize(14);
		            openItem.setTitleColor(Color.WHITE);
		            
		            menu.addMenuItem(openItem);
				}else if(currentState.equals(MESSAGES_STATE_ARCHIVE)){
					SwipeMenuItem openItem = new SwipeMenuItem(myActivity);
					Drawable mybut = getResources().getDrawable(R.drawable.th_menu_selector);
		            openItem.setBackground(mybut);
		            openItem.setIcon(R.drawable.unarchive_icon);
		            openItem.setWidth(BitmapUtils.dpToPx(myActivity, 90));
		            openItem.setTitle(myActivity.getResources().getString(R.string.messages_unarchive_text));
		            openItem.setTitleSize(14);
		            openItem.setTitleColor(Color.WHITE);
		            
		            menu.addMenuItem(openItem);
				}
				
	            // create "delete" item
	            SwipeMenuItem deleteItem = new SwipeMenuItem(myActivity);
	            
	            // Delete uses a separate background selector from the first button.
	            Drawable mybut = getResources().getDrawable(R.drawable.th_menu_selector_op);
	            deleteItem.setBackground(mybut);
	            
	            deleteItem.setWidth(BitmapUtils.dpToPx(myActivity, 90));
	            deleteItem.setIcon(R.drawable.menu_delete);
	            deleteItem.setTitle(myActivity.getResources().getString(R.string.messages_delete_text));
	            deleteItem.setTitleSize(14);
	            deleteItem.setTitleColor(Color.WHITE);
	            
	            menu.addMenuItem(deleteItem);
			}
		};
		
		// set creator
		messages_list.setMenuCreator(creator);
		
		// Index follows the creator's order: 0 is the archive or unarchive button and 1 is delete.
		// The open menu is closed before the row is removed and the adapter replaced. Exceptions,
		// such as a position outside messages.items, are swallowed.
		messages_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	try{
                Messages.MessageItem item = messages.items.get(position);
                
                messages_list.getSwipeMenuLayout().closeMenu();
                switch (index) {
                case 0:
                	if(getCurrentMsgState() == MESSAGES_STATE_UNARCHIVE)
                		messageArchive(item);
                	else
                		messageUnArchive(item) ;
                    break;
                case 1:
                	messageDelete(item);
                    break;
                }
            	}catch(Exception e){
            		
            	}
                
            }
        });
		
		
		// While a swipe is in progress, taps and pull-to-refresh are turned off so a horizontal
		// drag is not taken as a tap or a refresh.
		messages_list.setOnSwipeListener(new OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				indx = 0;
				messages_list.setOnItemClickListener(null);
				swipe_container.setEnabled(false);
			}
			
			@Override
			public void onSwipeEnd(int position) {
				
				// Waits 250 ms before restoring refresh and taps; the new listener uses indx,
				// which onSwipeStart left at 0.
				swipe_container.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipe_container.setEnabled(true);
						messages_list.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// the first click after a swipe is ignored
								if(indx > 0){
									indx = 0;
									MessageItem item = messages.items.get(position);
				        			messageClicked(item);	
								}else{
									indx++;
								}
								
								
							}
						});
					}
					
				}, 250);
				
				
			}
		});
		
		// When the menu closes, refresh and plain single-tap handling come back 250 ms later,
		// replacing the tap-counting listener set by onSwipeEnd.
		messages_list.setOnSwipeLayoutListner(new OnSwipeLayoutListner() {
			
			@Override
			public void onSwipeMenuClosed() {
				swipe_container.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipe_container.setEnabled(true);
						messages_list.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								MessageItem item = messages.items.get(position);
			        			messageClicked(item);
								
							}
						});
					}
					
				}, 250);
				
			}
		});
		
		
		// set item click listener
		messages_list.setOnItemClickListener(new OnItemClickListener() {

			// Initial tap handler; later swipe, menu-close and onResponse callbacks each install
			// their own replacement.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					MessageItem item = messages.items.get(position);
        			messageClicked(item);
				}catch(Exception e){
					
				}
				
			}
		});
		
		// set item long click listener
		messages_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			// Returning true consumes the long press, so the item click listener does not also
			// run.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					messages_list.getSwipeMenuLayout().smoothOpenMenu();
				}catch(Exception e){
					
				}
				
				return true;
			}
		});
			
		compose_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myActivity.openComposeMessage();
				
			}
		});
		
		// Archived tab: mirror of setUnarchiveState with the highlights swapped and the archive
		// flag true.
		archive_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentArchiveState = true;
				archive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
				unarchive_but.setBackgroundResource(R.drawable.compose_but_selector);
				currentState = MESSAGES_STATE_ARCHIVE;
				getMessages(1,currentArchiveState);
				
			}
		});
		
		unarchive_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setUnarchiveState();
			}
		});
		
		// Scrolling down shows the bottom bar and scrolling up hides it.
		messages_list.setOnDetectScrollListner(new OnDetectScrollListner() {
			
			@Override
			public void onScrollUp() {
				showBarAnimation(false);
				
			}
			
			@Override
			public void onScrollDown() {
				showBarAnimation(true);
				
			}

			@Override
			public void onNoScroll() {
				// Do nothing
				
			}
		});
		
		
		// Rebuilds only when there is no adapter, it is empty, or reloadPage is set. Otherwise the
		// existing adapter is reattached and no request is sent, so returning after reading an
		// already-viewed thread keeps the old list.
		if(adapter == null || adapter.getCount() == 0 || reloadPage){
			
			// Cached threads are shown at once; an adapter is made only if the cache holds at
			// least one item.
			messages = DB.getInstance(myActivity).getMessages();
			if(reloadPage)
				reloadPage =false;
			
			if(messages != null && messages.items != null && messages.items.size() > 0){
				adapter = new MessagesAdapter(myActivity, messages);
        		messages_list.setAdapter(adapter);
			}
			
			
			// After the cache is shown, page 1 of the current tab is fetched from the server.
			if(currentState == MESSAGES_STATE_ARCHIVE){
				archive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
				unarchive_but.setBackgroundResource(R.drawable.compose_but_selector);
				getMessages(1,true);
			}else{
				archive_but.setBackgroundResource(R.drawable.compose_but_selector);
				unarchive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
				getMessages(1,false);
			}
		}else{
			
			if(currentState == MESSAGES_STATE_ARCHIVE){
				archive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
				unarchive_but.setBackgroundResource(R.drawable.compose_but_selector);
			}else{
				archive_but.setBackgroundResource(R.drawable.compose_but_selector);
				unarchive_but.setBackgroundResource(R.drawable.compose_but_sel_ops);
			}
			
			messages_list.setAdapter(adapter);
		}
		
		// Keeps the soft keyboard hidden on this screen.
		myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		swipe_container.setEnabled(true);
		
		return view;
	}
	
	
	 /**
	  * Slides the bottom bar in when open is true and out otherwise, returning early if the bar is
	  * already in that state; the work is posted to the UI thread because scroll callbacks trigger
	  * it.
	  */
	 protected void showBarAnimation(final boolean open) {
		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(bottom_bar.getVisibility() == View.VISIBLE)
					alreadyShown = true;
				else
					alreadyShown = false;
			        	if(open){
			        		
			        		
				        	if(alreadyShown)
			        			return;
				        	
			        		bottom_bar.setVisibility(View.VISIBLE);
			        		
			        		manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
			            	
		            	}else{
		            		
		            		if(!alreadyShown)
		            			return;
		            		
		            		manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_out_down);
		            		
		            	}
		        		 
		            	
		            	// The 250 ms duration matches the delayed hide below; fillAfter keeps the
		            	// bar at the animation's end position.
		            	manimation.setDuration(250);
		            	bottom_bar.setAnimation(manimation);
		            	manimation.setFillAfter(true);
		            	
		                manimation.start();	      
		                
		                // After the slide-out finishes, the bar is set to GONE; showing needs no
		                // such step because VISIBLE is set before the animation starts.
		                bottom_bar.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
					        	if(!open)
					        		bottom_bar.setVisibility(View.GONE);
					        	
							}
						}, 250);
					}
		});
		
	}
	 
	 /**
	  * Starts the spinner, maps the flag to the action string archive or unarchive, and requests
	  * Defines.PAGE_MAXIMUM_ITEMS items per page; the reply comes back to onResponse or
	  * onErrorResponse on this fragment.
	  */
	 public void getMessages(int page,boolean archive){
	    	swipe_container.setRefreshing(true);
	    	String action = "unarchive";
	    	if(archive)
	    		action = "archive";
			MessagesAPI.getInstance(myActivity).getMessages(action , page, Defines.PAGE_MAXIMUM_ITEMS, this);
		}
	 
	 /**
	  * An unread thread sets reloadPage so the list is rebuilt on return; the thread opens with
	  * the friend's id and first and last name joined by a space.
	  */
	 public void messageClicked(MessageItem item){
		 User friend = item.friend;
		 if(!item.viewed)
			 reloadPage = true;
         myActivity.openMessage(friend.id, friend.fname+" "+friend.lname);
	 }

	/**
	 * Shared callback for every request, told apart by method. Each reply first re-enables
	 * refresh, stops both progress indicators and restores a plain tap listener on the UI thread.
	 */
	@Override
	public void  onResponse(final JSONObject response, int method, int data, String data1) {
		
		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				swipe_container.setEnabled(true);
				swipe_container.setRefreshing(false);
				myActivity.getMyActionBar().hideProgress();
				messages_list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MessageItem item = messages.items.get(position);
	        			messageClicked(item);						
					}
				});
				
			}
		});
		
		// archive, unarchive and delete responses
		if(method == 22 
				|| method == 23
				|| method == 35){
			
			// JSONObject.get throws when the key is missing, so a reply without errors goes to the
			// catch block, which holds the success handling; a reply with errors is shown in the
			// action bar.
			try {
				if(response.get("errors") != null)
					myActivity.getMyActionBar().showErrors(response.toString());
			} catch (Exception e) {
				
				// On success only the adapter is refreshed, because the row was already removed
				// locally.
				myActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						
					}
				});
				
			}
			
		}else if(method == 19){
			// A list reply follows the same pattern: errors are shown, otherwise the body is
			// parsed inside the catch block.
			try {
				if(response.get("errors") != null)
					myActivity.getMyActionBar().showErrors(response.toString());
			} catch (Exception e) {
				
				// Page 1 replaces the model; any other page copies the new info and appends its
				// items.
				if(pageIndex == 1){
					messages = JsonUtils.jsonToMessages(response.toString());
					
				}else{
					Messages newMessages = JsonUtils.jsonToMessages(response.toString());
					messages.info = newMessages.info;
					messages.items.addAll(newMessages.items);
					
				}
				
				if(messages != null && messages.items != null){
					// Only page 1 of the unarchived tab is cached, which is what onCreateView
					// shows first.
					if(messages.info.page == 1 && !currentArchiveState){
						
						// On a worker thread: writes the cache, cancels each pending push of type
						// NewMessage from the status bar and deletes its record, then refreshes
						// the left menu back on the UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								DB.getInstance(myActivity).setMessages(messages);
								NotificationManagerCompat notificationManager = NotificationManagerCompat.from(myActivity);
								ArrayList<Notifications.Notification> pn = DB.getInstance(myActivity).getPendingPushNotifications();
								if(pn != null){
									for(int i=0;i<pn.size();i++){
										Notifications.Notification p = pn.get(i);
										if(p.type.equals("NewMessage")){
											notificationManager.cancel(p.id);
											DB.getInstance(myActivity).removePendingNotification(p.id);
										}
									}
								}
								
								myActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										myActivity.getLeftMenu().updateData();
										
									}
								});
								
							}
						}).start();
						
					}
					// A new adapter is built for every non-empty reply, then the scroll position
					// is restored from currentListPosition.
					if(messages.items.size() > 0){
						haveData();
						adapter = new MessagesAdapter(myActivity, messages);
		        		messages_list.setAdapter(adapter);
		        		if(currentListPosition > 0)
		        			messages_list.setSelection(currentListPosition-1);
					}else{
						noData();
					}
				}else{
					noData();
				}
				
				
			}
		}
		
	}
	
	/**
	 * Shows the list and removes the view with id wall if present, ignoring any exception.
	 */
	private void haveData(){
		messages_list.setVisibility(View.VISIBLE);
		try{
			((ViewGroup) view).removeView(view.findViewById(R.id.wall));
		}catch(Exception e){}			
	}
	
	/**
	 * Hides the list, removes any view with id wall, then adds a layout from getNoDataLayout with
	 * the no-messages text, centered in the parent.
	 */
	private void noData(){
		messages_list.setVisibility(View.GONE);
		 
		try{
			((ViewGroup) view).removeView(view.findViewById(R.id.wall));
		}catch(Exception e){}
        
		try{
			LinearLayout nl = getNoDataLayout(myActivity.getResources().getString(R.string.messages_no_data));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			nl.setLayoutParams(lp);
			((ViewGroup) view).addView(nl);
		}catch(Exception e){}
	}

	
	
	/**
	 * On a failed request only the progress indicators are cleared.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int method) {
		myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
				swipe_container.setRefreshing(false);
			}
		});
	}

	/**
	 * Pull-to-refresh resets to page 1 and sets currentListPosition to 1, so the reply scrolls to
	 * row 0; the current tab is reloaded.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
    	currentListPosition = 1;
    	getMessages(pageIndex,currentArchiveState);
		
	}
	
	/**
	 * Removes the thread from the model at once, rebuilds the adapter, shows the list or the empty
	 * state, then sends the unarchive request for the thread's friend id; the reply is handled in
	 * onResponse.
	 */
	public void messageUnArchive(MessageItem message){
		
		myActivity.getMyActionBar().showProgress();

		messages.items.remove(message);
		adapter = new MessagesAdapter(myActivity, messages);
	    messages_list.setAdapter(adapter);
	    
	    if(messages.items.size() > 0){
			haveData();
		}else{
			noData();
		}
		
		MessagesAPI.getInstance(myActivity).unArchiveMessage(message.friend.id, this);
	}

	/**
	 * Same pattern as messageUnArchive, sending an archive request instead.
	 */
	public void messageArchive(MessageItem message){
		
		myActivity.getMyActionBar().showProgress();
		messages.items.remove(message);
		adapter = new MessagesAdapter(myActivity, messages);
	    messages_list.setAdapter(adapter);

	    if(messages.items.size() > 0){
			haveData();
		}else{
			noData();
		}
		
		MessagesAPI.getInstance(myActivity).archiveMessage(message.friend.id, this);
	}
	
	/**
	 * Same pattern as messageUnArchive, sending a delete request for the thread's friend id.
	 */
	public void messageDelete(MessageItem message){
		
		myActivity.getMyActionBar().showProgress();
		messages.items.remove(message);
		adapter = new MessagesAdapter(myActivity, messages);
	    messages_list.setAdapter(adapter);
	    
	    if(messages.items.size() > 0){
			haveData();
		}else{
			noData();
		}
		
	    MessagesAPI.getInstance(myActivity).deleteMessage(message.friend.id, this);
	}
}
