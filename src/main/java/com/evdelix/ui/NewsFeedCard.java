/*
 * Renders one news-feed entry as a card. The constructor stores the context, the owning
 * HomeFragment and the NewsFeedsItem, then init prepares image-decoding options, makes sure the
 * shared image loader is configured, and reads the signed-in user from the local DB.
 * setupInnerViewElements chooses a header and an action sentence from the item's type string, the
 * friend's gender and the meeting's transport type. It fills a string-resource template and makes
 * the inserted value a tappable, styled range. Every tap goes back through homeFragment.cardClick
 * together with a category constant. Afterwards the method shows an avatar or a fallback logo and,
 * when one was set, loads a posted picture asynchronously.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.Meeting;
import com.evdelix.db.NewsFeedsItem;
import com.evdelix.db.User;
import com.evdelix.ui.fragments.HomeFragment;
import com.evdelix.ui.fragments.NotificationsFragment;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.Date;

/**
 * Card bound to the news_item layout. For every known item type, binding rewrites userName and
 * userImage. nType is reset only by the three system types. The other protected fields change only
 * through the accessors at the end of the class.
 */
public class NewsFeedCard extends Card {
	/**
	 * Decoding options built once per card in init and reused for both the avatar request and the
	 * posted-image request.
	 */
	private DisplayImageOptions options;
	/**
	 * Process-wide ImageLoader singleton, cached in a field for convenience. init guarantees it is
	 * configured before any bind uses it.
	 */
	private ImageLoader imageLoader;
	/**
	 * Set by every known branch of setupInnerViewElements. Being non-null is what enables the
	 * name-click handler, so it also works as a flag.
	 */
	protected String userName;
	protected String userAction;
	protected String userFeed;
	/**
	 * Remote avatar URL chosen during binding. null selects the sys_image logo instead of a
	 * downloaded picture.
	 */
	protected String userImage;
	/**
	 * Assigned in this class only by setPostedImage. If it is still null at bind time, the
	 * posted_image view is hidden.
	 */
	protected String postedImage;
	/**
	 * Held for callers through setTimeStamp/getTimeStamp. Binding never reads it: the visible time
	 * comes from newsItem.created.
	 */
	protected Date timeStamp;
	protected String lastActionText;
	/**
	 * Plain counter exposed through getCount/setCount. Nothing in this class reads it.
	 */
	protected int count;
	/**
	 * Reset to an empty string by the Welcome, ProfileCompleteRequest and InviteUsers branches.
	 * The other types leave whatever setActionType stored.
	 */
	protected String nType;
	private Context mContext;
	/**
	 * Loaded once in init. Read only by the ProfileCompleteRequest and InviteUsers branches, which
	 * dereference its names and image, so those types need a stored user.
	 */
	private User myUser;	
	/**
	 * Receiver of every tap on this card. Each click passes newsItem unchanged plus one of the
	 * NotificationsFragment category constants.
	 */
	private HomeFragment homeFragment;
	/**
	 * The entry being rendered. Its type string selects the binding branch, and its friend, user,
	 * meeting and trip members supply the text.
	 */
	private NewsFeedsItem newsItem;
	
	/**
	 * Convenience constructor that supplies the standard news_item inner layout.
	 */
	public NewsFeedCard(Context context, HomeFragment hfragment, NewsFeedsItem nI) {
        this(context, hfragment,nI, R.layout.news_item);
    }

	/**
	 * init runs inside the constructor, so the options, the loader and myUser are all ready before
	 * setupInnerViewElements can be called on this card.
	 */
	public NewsFeedCard(Context context, HomeFragment hfragment, NewsFeedsItem nI, int innerLayout) {
        super(context, R.layout.news_item);
        mContext = context;
        homeFragment=hfragment;
        this.newsItem = nI;
		init();
    }
    
	/**
	 * Prepares per-card image options and shared loader state, then loads the current user. It
	 * must run before binding, because the bind method uses all three without null checks.
	 */
	private void init(){
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 avatar takes
		// about 2 MB rather than 4 MB. IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4, 1/8… of full size
		// toward the target. cacheInMemory lets a re-bind reuse the decoded bitmap.
		options = new DisplayImageOptions.Builder()
    	.cacheInMemory()
    	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.displayer(new SimpleBitmapDisplayer())
    	.build();
		
		// The singleton is shared by all cards. Only the first card to reach this point configures
		// it with defaults and enables slow-network handling. Later cards see isInited() as true
		// and skip both calls.
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
		
		// Reads the user synchronously on the constructing thread. If getUser yields null, the two
		// system branches that print the user's name would throw when they access myUser.fname.
		DB db = DB.getInstance(mContext);
		myUser = db.getUser();
		}
	/**
	 * Looks up the child views inside parent, sets the relative timestamp, then runs one branch
	 * per known type string. An unlisted type touches neither user_name nor user_action, and
	 * leaves userName and userImage as they were before the call.
	 */
	@Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
		RelativeLayout news_item = (RelativeLayout) parent.findViewById(R.id.news_item);
		ImageView user_image = (ImageView) parent.findViewById(R.id.user_image);
	    ImageView sys_image = (ImageView) parent.findViewById(R.id.sys_image);
		ImageView posted_image = (ImageView) parent.findViewById(R.id.posted_image);
		TextView user_name = (TextView) parent.findViewById(R.id.user_name);
		TextView user_action = (TextView) parent.findViewById(R.id.user_action);
		// The cast requires the layout's timestamp view to be a RelativeTimeTextView. Any other
		// view class there throws ClassCastException at bind time.
		RelativeTimeTextView timestamp =  (RelativeTimeTextView)parent.findViewById(R.id.timestamp);
		// Date.getTime() yields epoch milliseconds, and the view measures the relative time from
		// that value. created is a server-format string that DateUtils converts to a Date.
		timestamp.setReferenceTime(DateUtils.getDateFromServer(newsItem.created).getTime());
        
		// The type comparison is exact and case-sensitive. A null type throws here, and a type
		// with different casing reaches no branch at all.
		if(newsItem.type.equals("Welcome")){
			user_name.setText(mContext.getResources().getString(R.string.home_welcome));
			user_action.setText(mContext.getResources().getString(R.string.home_welcome_message));
			// A null avatar makes the image block below hide user_image and show the app logo in
			// sys_image.
			userImage = null;
			
			// The welcome string lands in userName even when user_name shows the user's own name.
			// The field then only needs to be non-null to arm the whole-card click handler below.
			userName = mContext.getResources().getString(R.string.home_welcome);
			nType = "";
		}else if(newsItem.type.equals("ProfileCompleteRequest")){
			// The header shows the signed-in user's own name, with the first letter of each part
			// capitalised by UiUtils, not a friend's name.
			user_name.setText(UiUtils.capitalizeFirstLetter(myUser.fname)+ " " + UiUtils.capitalizeFirstLetter(myUser.lname));
			user_action.setText(mContext.getResources().getString(R.string.home_profile_complete));
			userImage = null;
			
			userName = mContext.getResources().getString(R.string.home_welcome);
			nType = "";
		}else if(newsItem.type.equals("InviteUsers")){
			user_name.setText(UiUtils.capitalizeFirstLetter(myUser.fname)+ " " + UiUtils.capitalizeFirstLetter(myUser.lname));
			user_action.setText(mContext.getResources().getString(R.string.home_welcome_invite));
			// Unlike the two previous system branches, this one shows the signed-in user's remote
			// avatar, so myUser.image must be present.
			userImage = myUser.image.remote;
			
			userName = mContext.getResources().getString(R.string.home_welcome);
			nType = "";
		}
		else if(newsItem.type.equals("NewFriendship")){
			// The friend's full name becomes both the header text and userName, which makes the
			// name tappable further down.
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

	        String tt = mContext.getResources().getString(R.string.TYPE_NEW_FRIENDSHIP);
	        String m =  UiUtils.capitalizeFirstLetter(newsItem.user.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.user.lname);
	        // nIndex comes from the raw template, and the inserted text starts exactly where "{1}"
	        // began. For "{1}" at index 4 and an m of 9 characters, the span therefore covers
	        // 4..13. A template without "{1}" gives -1, and setSpan would get a negative start.
	        int nIndex = tt.indexOf("{1}");
	        tt = tt.replace("{1}", m);
	        
	        SpannableString spanText = new SpannableString(tt);
	        // Tapping the other user's name in the sentence reports N_TYPE_FRIEND to the fragment.
	        spanText.setSpan(new MyClickableSpan() {
	            public void onClick(View view) {
	            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_FRIEND);
	            }
	        }, nIndex, nIndex+m.length(), 0);
	        // The same range gets a fixed colour and bold weight. EXCLUSIVE_EXCLUSIVE means text
	        // inserted later at either edge would not take on the styling.
	        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
	        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
	        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        user_action.setText(spanText);
	        // A TextView passes taps to spans in its text only when LinkMovementMethod is
	        // installed. Without this line, the span's onClick would never run.
	        user_action.setMovementMethod(LinkMovementMethod.getInstance());
			
			// The avatar is the friend's, while newsItem.user appears only inside the sentence.
			userImage = newsItem.friend.image.remote;			
		}else if(newsItem.type.equals("MeetingUserJoined")){
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

			// The avatar is set before the gender and meeting-type checks, so it appears even when
			// no template matches the meeting type.
			userImage = newsItem.friend.image.remote;
		       
			// Unknown gender uses the male texts
			if((newsItem.friend.gender==null) || (newsItem.friend.gender.equals("male"))){
				// Flights, trains, cruises and stays each have their own template. For any other type,
				// user_action is not set in this branch.
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					// Flight templates need only "{1}", the transport identifier.
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_FLIGHT_M);
					String m = ""; 
					// The flight number is preferred, and the name is used only when the number is
					// exactly empty. A whitespace-only number is kept as is, and a null number
					// throws on equals.
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);

			        SpannableString spanText = new SpannableString(tt);
			        // Meeting-related values report N_TYPE_MEETING, so the fragment can tell them
			        // apart from friend or trip taps.
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					// Train joins add the destination as "{2}" after the train identifier.
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_TRAIN_M);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					// "{1}" is replaced first, and nIndex stays correct only if "{2}" does not
					// come before "{1}" in the template. Otherwise a 10-character destination
					// replacing the 3-character "{2}" would move the identifier 7 characters past
					// nIndex.
					tt = tt.replace("{1}", m).replace("{2}",newsItem.meeting.to_place.name);
					
			        SpannableString spanText = new SpannableString(tt);
			        // This branch adds only the click span; no colour or bold span is applied to
			        // the identifier here.
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_CRUESE_M);
					// Cruises make the operating company the tappable value and fill "{2}" with
					// the departure place.
					String m = newsItem.meeting.company.name;
					int nIndex = tt.indexOf("{1}");
					// As with trains, the span range assumes "{1}" precedes "{2}" in the cruise
					// template.
					tt = tt.replace("{1}", m).replace("{2}",newsItem.meeting.from_place.name);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_PLACE_M);
					// Stays make the place name tappable. The start and end dates are formatted
					// through DateUtils.getDateInUserFormat, so they follow the user's chosen date
					// format.
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					// Three chained replacements: the span stays aligned only while neither "{2}"
					// nor "{3}" sits before "{1}" in the template.
					tt = tt.replace("{1}", m)
							  .replace("{2}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.start))
							  .replace("{3}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.end));	
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}else{
				// Any gender value other than null or "male" picks the _F templates. The
				// meeting-type checks are the same as in the male branch.
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					// Female flight variant, with the same number-over-name choice for the
					// tappable identifier.
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_FLIGHT_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					// Female train variant. Unlike its male counterpart, it adds colour and bold
					// as well as the click span.
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_TRAIN_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					// Same "{1}"-before-"{2}" requirement as the male train template.
					tt = tt.replace("{1}", m).replace("{2}",newsItem.meeting.to_place.name);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					// Female cruise variant: company name in "{1}", departure place in "{2}".
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_CRUESE_F);
					String m = newsItem.meeting.company.name;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m).replace("{2}",newsItem.meeting.from_place.name);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					// Female stay variant with place name and formatted start and end dates.
					String tt = mContext.getResources().getString(R.string.TYPE_MEETING_USER_JOIN_PLACE_F);
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m)
							  .replace("{2}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.start))
							  .replace("{3}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.end));
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

		}else if(newsItem.type.equals("NewMeetingPost")){
			// A new post on a meeting uses the same friend-name header and gender split as a join.
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

			userImage = newsItem.friend.image.remote;

	        if((newsItem.friend.gender==null) || (newsItem.friend.gender.equals("male"))){
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_FLIGHT_M);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					// Post templates for flights substitute only the identifier.
					tt = tt.replace("{1}", m);

			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_TRAIN_M);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					// Unlike the train join text, the train post text uses only "{1}"; the
					// destination is not inserted.
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_CRUESE_M);
					String m = newsItem.meeting.company.name;
					int nIndex = tt.indexOf("{1}");
					// Cruise post text substitutes only the company name, without the departure
					// place.
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_PLACE_M);
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					// The stay post text still fills both dates, so nIndex again depends on "{1}"
					// coming first.
					tt = tt.replace("{1}", m)
							  .replace("{2}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.start))
							  .replace("{3}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.end));
							  
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}else{
				// Female post variants follow the same four meeting types. A meeting type outside
				// these four leaves user_action untouched.
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_FLIGHT_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					// Female train post variant, with only the identifier substituted.
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_TRAIN_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					// Female cruise post variant, with only the company name substituted.
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_CRUESE_F);
					String m = newsItem.meeting.company.name;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					// Female stay post variant with place and both formatted dates.
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_MEETING_POST_PLACE_F);
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m)
							  .replace("{2}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.start))
							  .replace("{3}",DateUtils.getDateInUserFormat(mContext,newsItem.meeting.dates.end));
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}else if(newsItem.type.equals("TripFollow")){
			// Trip follows have no gender split: one template serves every friend.
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

			userImage = newsItem.friend.image.remote;
			        
			String tt = mContext.getResources().getString(R.string.TYPE_TRIP_FOLLOW);
			int nIndex = tt.indexOf("{1}");
			// The title is trimmed before insertion, and the same trimmed string sets the span
			// length, so the range matches exactly what was inserted. A null title would throw.
			String m = newsItem.trip.title.trim();
			tt = tt.replace("{1}", m);

	        SpannableString spanText = new SpannableString(tt);
	        spanText.setSpan(new MyClickableSpan() {
	            public void onClick(View view) {
	            	// Trip titles report N_TYPE_TRIP rather than the meeting category.
	            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_TRIP);
	            }
	        }, nIndex, nIndex+m.length(), 0);
	        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
	        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
	        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        user_action.setText(spanText);
	        user_action.setMovementMethod(LinkMovementMethod.getInstance());
			
		}else if(newsItem.type.equals("TripUnfollow")){			
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

			userImage = newsItem.friend.image.remote;
			        
			// Unfollow mirrors the follow branch and differs only in the template resource.
			String tt = mContext.getResources().getString(R.string.TYPE_TRIP_UNFOLLOW);
			int nIndex = tt.indexOf("{1}");
			String m = newsItem.trip.title.trim();
			tt = tt.replace("{1}", m);

			SpannableString spanText = new SpannableString(tt);
		    spanText.setSpan(new MyClickableSpan() {
		            public void onClick(View view) {
		            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_TRIP);
		            }
		        }, nIndex, nIndex+m.length(), 0);
		    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
		        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
		    spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			user_action.setText(spanText);
			user_action.setMovementMethod(LinkMovementMethod.getInstance());
			
		}else if(newsItem.type.equals("NewPostComment")){
			// Comment notifications take the friend's name and avatar, then split by gender and
			// meeting type like the post branch.
			userName = UiUtils.capitalizeFirstLetter(newsItem.friend.fname)+ " " + UiUtils.capitalizeFirstLetter(newsItem.friend.lname);
			user_name.setText(userName);

			userImage = newsItem.friend.image.remote;

	        if((newsItem.friend.gender==null) || (newsItem.friend.gender.equals("male"))){
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_FLIGHT_M);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					// Flight comment text substitutes only the identifier chosen above.
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_TRAIN_M);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					// Train comment text substitutes only the identifier, without the destination.
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_CRUESE_M);
					// Cruise comment text uses the company name alone.
					String m = newsItem.meeting.company.name;
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_PLACE_M);
					// Stay comments insert only the place name. Unlike the join and post stay
					// texts, no dates are filled in.
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}else{
				if(newsItem.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()){
					// Female comment variants mirror the male ones template for template.
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_FLIGHT_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.TRAIN.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_TRAIN_F);
					String m = ""; 
					if(newsItem.meeting.transportation.number.equals(""))
						m = newsItem.meeting.transportation.name;
					else
						m = newsItem.meeting.transportation.number;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.CRUISE.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_CRUESE_F);
					String m = newsItem.meeting.company.name;
					
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(newsItem.meeting.type.id == Meeting.MeetingType.STAYING.getId()){
					String tt = mContext.getResources().getString(R.string.TYPE_NEW_POST_COMMENT_PLACE_F);
					// Female stay comment: place name only, no dates.
					String m = newsItem.meeting.from_place.name;
					int nIndex = tt.indexOf("{1}");
					tt = tt.replace("{1}", m);
					
			        SpannableString spanText = new SpannableString(tt);
			        spanText.setSpan(new MyClickableSpan() {
			            public void onClick(View view) {
			            	homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_MEETING);
			            }
			        }, nIndex, nIndex+m.length(), 0);
			        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), nIndex, nIndex+m.length(),
			        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
			        spanText.setSpan(new StyleSpan(Typeface.BOLD),nIndex,nIndex+m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			        user_action.setText(spanText);
			        user_action.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}

		// For an unknown type, userName keeps its earlier value (null unless setUserName or a
		// previous bind set it). In that case no click listener is attached here.
		if(userName!=null){
			// System cards are clickable as a whole, user cards only on the name
			if(newsItem.type.equals("Welcome") || newsItem.type.equals("ProfileCompleteRequest") || newsItem.type.equals("InviteUsers")){
    			// A system card has no per-name target, so the whole news_item layout forwards
    			// N_TYPE_NAME.
    			news_item.setOnClickListener(new OnClickListener() {	
    				@Override
    				public void onClick(View v) {
    						homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_NAME);
    				}
    			});
    		}else{
    			// A user card forwards N_TYPE_NAME only from the header view. Taps on the sentence
    			// are handled by its spans.
    			user_name.setOnClickListener(new OnClickListener() {	
    				@Override
    				public void onClick(View v) {
    					homeFragment.cardClick(newsItem, NotificationsFragment.N_TYPE_NAME);
    				}
    			});
    		}
		}
		
		// A non-null userImage shows the downloaded avatar and hides the logo; a null one does the
		// reverse.
		if(userImage!=null){
			user_image.setVisibility(View.VISIBLE);
			sys_image.setVisibility(View.GONE);
			// displayImage loads asynchronously and applies the bitmap to user_image when it
			// arrives, using the per-card options.
			imageLoader.displayImage(userImage, user_image, options);
        }else{
        	// INVISIBLE rather than GONE keeps the avatar's space in the layout while the logo is
        	// shown.
        	user_image.setVisibility(View.INVISIBLE);
        	sys_image.setVisibility(View.VISIBLE);
        	sys_image.setImageResource(R.drawable.top_bar_logo);
        }
        
        // postedImage is set only through setPostedImage, so a posted picture appears only if a
        // caller set it before binding.
        if(postedImage!=null){
			// loadImage is given no target view. The bitmap is applied by hand in
			// onLoadingComplete, and posted_image keeps its previous visibility until then.
			imageLoader.loadImage(postedImage,options, new ImageLoadingListener() {

			    @Override
			    public void onLoadingStarted(String imageUri, View view) {
			    }

			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			        // The failure type is matched by its enum name. Out-of-memory failures only
			        // trigger a garbage-collection request, with no retry and no change to
			        // posted_image.
			        if(failReason.getType().name().equals("OUT_OF_MEMORY")){
			            System.gc();
			        }
			    }

				@Override
				public void onLoadingComplete(String imageUri, View arg1,
						Bitmap loadedImage) {
					// The image view is made visible only after a bitmap arrives, so a failed load
					// never shows an empty frame.
					posted_image.setImageBitmap(loadedImage);
		        	posted_image.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
    	}else{
        	// GONE removes the picture's space entirely when there is no posted image.
        	posted_image.setVisibility(View.GONE);
        }
	}
    
	/**
	 * Any value set here is overwritten by the next bind for every known item type.
	 */
	public String getUserName(){return userName;}
	public void setUserName(String value){userName = value;} 
	/**
	 * userAction is stored only: the action sentence is always built from templates, and this
	 * field is never read during binding.
	 */
	public String getAction(){return userAction;}
	public void setAction(String value){userAction = value;}
	/**
	 * The stored time is independent of the timestamp view, which uses newsItem.created.
	 */
	public void setTimeStamp(Date dateTime){timeStamp = dateTime;}
	public Date getTimeStamp(){return timeStamp;}
	/**
	 * userFeed is held for callers; binding does not read it.
	 */
	public String getFeed(){return userFeed;}
	public void setFeed(String value){userFeed = value;} 
	/**
	 * A value set here survives binding only for unknown types, because every known branch assigns
	 * userImage.
	 */
	public String getUserImage(){return userImage;} 
	public void setUserImage(String value){userImage = value;} 
	public String getPostedImage(){return postedImage;}
	/**
	 * The three system branches reset nType to an empty string, so a value set here persists only
	 * for other types.
	 */
	public void setActionType(String value){nType = value;}
	public String getActionType(){return nType;}
	/**
	 * This setter is the only way this class gets a posted-picture URL. It must be called before
	 * binding for the image to load.
	 */
	public void setPostedImage(String value){postedImage = value;} 
	/**
	 * lastActionText is held for callers only; nothing in binding reads it.
	 */
	public String getLastActionText(){return lastActionText;}
	public void setLastActionText(String value){lastActionText = value;}
	/**
	 * The count passes straight through with no bounds check, and binding ignores it.
	 */
	public int getCount() {return count;}
	public void setCount(int count) {this.count = count;}
}
