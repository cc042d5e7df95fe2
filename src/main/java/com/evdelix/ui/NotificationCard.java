/*
 * Renders one notification as a card in a list. It is a Card subclass that holds a notification
 * record; when the card library asks it to fill its inner layout, it builds a sentence with
 * tappable spans, picks a side colour, loads the sender's picture and shows or hides action
 * buttons. setNotification must be called before the card is bound, because the binding method
 * reads the notification with no null check. Each tap on a name, trip, meeting, thumbnail or
 * button goes back to the owning NotificationsFragment, or opens an image popup. Fragment calls
 * carry the notification, and span taps also carry a constant saying which part was tapped.
 * Pictures go through the shared Universal Image Loader instance, configured once by whichever
 * card reaches init first.
 */
package com.evdelix.ui;

import static com.evdelix.ui.fragments.NotificationsFragment.N_TYPE_MEETING;
import static com.evdelix.ui.fragments.NotificationsFragment.N_TYPE_NAME;
import static com.evdelix.ui.fragments.NotificationsFragment.N_TYPE_TRIP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.Meeting;
import com.evdelix.db.Notifications;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.ui.fragments.NotificationsFragment;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import it.gmariotti.cardslib.library.internal.Card;

public class NotificationCard extends Card {
	/**
	 * Plain counter exposed through getCount and setCount; nothing in this class reads it while
	 * building the view.
	 */
	protected int count;
	/**
	 * The record drawn by setupInnerViewElements. It must be non-null by then, and binding may
	 * write into it by filling friend from the trip creator.
	 */
	protected Notifications.Notification notification;
	/**
	 * The process-wide loader instance obtained in init, so every card shares it and its memory
	 * cache.
	 */
	private ImageLoader imageLoader;
	/**
	 * Display settings reused for both the sender picture and the post thumbnail.
	 */
	private DisplayImageOptions options;
	/**
	 * Receiver of taps on the name, trip and meeting spans and the three buttons. The listeners
	 * created during binding call it, so it must stay set for the card's lifetime.
	 */
	private NotificationsFragment fragment;

	/**
	 * Convenience constructor that delegates to the three-argument form with the notification_item
	 * layout.
	 */
	public NotificationCard(Context context, NotificationsFragment fragment ) { 
		this(context, R.layout.notification_item, fragment);
	}

	/**
	 * Stores the fragment before init so it is available to every listener attached later. The
	 * parent Card is always given notification_item as its layout.
	 */
	public NotificationCard(Context context, int innerLayout,NotificationsFragment fragment ) {
		super(context,R.layout.notification_item);
		this.fragment = fragment;			
		init();
	}   


	/**
	 * Builds this card's display options and makes sure the shared loader is initialised before
	 * any displayImage call in setupInnerViewElements.
	 */
	private void init() {


		// Images are cached in memory, decoded with a power-of-two sample size close to the target
		// view size, and kept as RGB_565. That format uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888, halving bitmap memory. The simple displayer sets the bitmap with no
		// animation.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		imageLoader = ImageLoader.getInstance();
		// The loader is a singleton, so only the first card to reach this point configures it with
		// the default configuration; later cards skip the block and reuse that setup.
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this.mContext);
			imageLoader.init(config);
			// Applies slow-network handling to every later load through the shared loader, not
			// only this card's.
			imageLoader.handleSlowNetwork(true);
		}

	}  

	/**
	 * Fills the card's inner views from the current notification. Common setup runs first:
	 * background, padding, button listeners, sender picture and relative time. Then a chain of
	 * string comparisons on notification.type selects one branch that writes the sentence, side
	 * colour and button visibility. A type that matches no branch, and NewMessage, keep whatever
	 * text and visibility the views already had.
	 */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		// Retrieve elements
		final LinearLayout main_frame = (LinearLayout) parent.findViewById(R.id.main_frame);
		// Views are looked up under parent rather than view, so that layout must contain every id
		// used here. The casts fix the widget class each id must have.
		ImageView side_color = (ImageView) parent.findViewById(R.id.side_color);
		ImageView user_image = (ImageView) parent.findViewById(R.id.user_image);
		final ImageView posted_image = (ImageView) parent.findViewById(R.id.posted_image);
		final TextView action = (TextView) parent.findViewById(R.id.action);
		RelativeTimeTextView action_date = (RelativeTimeTextView) parent.findViewById(R.id.action_date);
		LinearLayout accept_button = (LinearLayout) parent.findViewById(R.id.accept_button);
		LinearLayout declline_button = (LinearLayout) parent.findViewById(R.id.declline_button);
		LinearLayout message_button = (LinearLayout) parent.findViewById(R.id.message_button);
		LinearLayout sep = (LinearLayout) parent.findViewById(R.id.sep);		

		// Hidden by default. Only the NewTripPost, NewMeetingPost and NewPostComment branches turn
		// it back on, and only when the post has a thumbnail URL.
		posted_image.setVisibility(View.GONE);

		// Unread notifications get a tinted background and read ones get white; read is consulted
		// only here.
		if(!notification.read) {
			main_frame.setBackgroundColor(Color.parseColor("#dbe9cf"));
		} else {
			main_frame.setBackgroundColor(Color.WHITE);
		}

		// Equal 5dp padding on all four sides, converted to pixels for the current screen density.
		main_frame.setPadding(BitmapUtils.dpToPx(mContext, 5), BitmapUtils.dpToPx(mContext, 5), 
				BitmapUtils.dpToPx(mContext, 5), BitmapUtils.dpToPx(mContext, 5));

		// All three button listeners are attached on every bind whatever the type. Whether a
		// button can actually be tapped is decided by the visibility each type branch sets. Each
		// listener hands the whole notification to the fragment.
		declline_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.decllineNotification(notification);
			}
		});			

		accept_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.acceptNotification(notification);
			}
		});

		message_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.sendMessage(notification);
			}
		});

		// When no friend is attached but a trip is, the trip's creator is used as the sender. This
		// writes into the notification itself, so the picture and name code below, and any later
		// bind of the same record, see the creator.
		if(notification.friend == null && notification.trip != null) {
			notification.friend = notification.trip.created_by;
		}

		// If friend is still null, the picture view is left as it was.
		if(notification.friend != null) {
			// Any exception while starting the load, for example from a null image or remote
			// field, falls back to the bundled default user picture decoded from resources.
			try {
				imageLoader.displayImage(notification.friend.image.remote, user_image, options);
			}catch (Exception e) {
				Bitmap default_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
				user_image.setImageBitmap(default_img);
			}
		}

		// The server timestamp is parsed and handed over in milliseconds as the reference point
		// the relative-time view counts from.
		action_date.setReferenceTime(DateUtils.getDateFromServer(notification.created).getTime());

		// FriendRequest: the sender's name is a link, and the accept and decline buttons are shown
		// with the separator while the message button is hidden.
		if(notification.type.equals("FriendRequest")) {
			side_color.setBackgroundColor(Color.parseColor("#ef8c22"));

			// Both name parts are capitalised and joined by one space. Every span below is
			// measured from user_name.length(), so the sentence must begin with exactly this
			// string.
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			SpannableString ss1 = new SpannableString(user_name + " " + mContext.getString(R.string.notifications_friend_request));

			// Tapping the name tells the fragment the name part was hit. The span covers 0 to the
			// name length, e.g. 0 to 7 for a 7-character name.
			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);


			// Colour and bold cover the same range as the click span. SPAN_EXCLUSIVE_EXCLUSIVE
			// keeps text inserted at either edge out of the style.
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			// LinkMovementMethod routes taps on the TextView to its clickable spans; without it
			// the spans would only look styled. Every branch that sets span text also sets this.
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.VISIBLE);
			declline_button.setVisibility(View.VISIBLE);
		} 
		else if(notification.type.equals("FriendRequestApproved")) {
			side_color.setBackgroundColor(Color.parseColor("#ef8c22"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			SpannableString ss1 = new SpannableString(user_name + " " + mContext.getString(R.string.notifications_friend_request_approove));

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);


			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.VISIBLE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		} 
		else if(notification.type.equals("TripInvitationApproved")) {
			side_color.setBackgroundColor(Color.parseColor("#88c455"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String trip_name = notification.trip.title;
			String str = "";
			// The female-form text is used for any non-null gender other than male; a null gender
			// takes the default form.
			if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
				str = mContext.getString(R.string.notifications_trip_parts_approved_f);
			} else {
				str = mContext.getString(R.string.notifications_trip_parts_approved);
			}
			String all_str = user_name + " " + str + " " + trip_name;
			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);


			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


			// The title span is measured back from the end. A 40-character sentence with a
			// 12-character title gives 28 to 40. This works because the title is the last thing
			// appended.
			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_TRIP);
				}
			}, all_str.length() - trip_name.length(), all_str.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		} else if(notification.type.equals("NewMessage")) {
			// New messages leave the card content untouched
		}
		else if(notification.type.equals("NewTripPost")) {
			// NewTripPost: a name link, a trip link only when the trip is open to the viewer, and
			// the post thumbnail when one exists.
			side_color.setBackgroundColor(Color.parseColor("#88c455"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String trip_name = notification.trip.title;

			String str = "";

			// The default text is taken first and replaced only when gender is exactly female, so
			// a null or any other value keeps the default. The other branches instead test for not
			// male.
			str = mContext.getString(R.string.notifications_new_trip_post);			
			if(notification.friend.gender != null && notification.friend.gender.equals("female")) {
				str = mContext.getString(R.string.notifications_new_trip_post_f);
			} 


			String all_str = user_name + " " + str + " " + trip_name;

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The title becomes a link only when the trip is followed or joined, or its type is
			// Public. Otherwise it stays plain text and cannot open the trip.
			if(notification.trip.isFollowing || notification.trip.joined || ( notification.trip.type != null && notification.trip.type.equals("Public") )) {
				ss1.setSpan(new MyClickableSpan() {					

					@Override
					public void onClick(View textView) {
						fragment.clickNotification(notification, N_TYPE_TRIP);
					}
				}, all_str.length() - trip_name.length(), all_str.length(), 0);


				ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			// Any exception while reading post, thumb or remote hides the thumbnail instead of
			// failing the bind. INVISIBLE, unlike the GONE set earlier, keeps the space the image
			// would take.
			try {
				if(notification.post.thumb.remote != null) {
					// Tapping the thumbnail opens the full image URL, not the thumbnail, in a
					// popup anchored to the card frame. The context is cast to MainActivity, so
					// the card must be created with that activity as its context.
					posted_image.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							UiUtils.openImagePopup((MainActivity) mContext, notification.post.image.remote, main_frame);
						}
					});
					posted_image.setVisibility(View.VISIBLE);
					// Loads the thumbnail through the shared loader with the same options as the
					// sender picture.
					imageLoader.displayImage(notification.post.thumb.remote, posted_image, options);
				}
				else {
					posted_image.setVisibility(View.INVISIBLE);
				}
			}catch (Exception e) {
				posted_image.setVisibility(View.INVISIBLE);
			}

			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("NewTrip")) {
			side_color.setBackgroundColor(Color.parseColor("#88c455"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String trip_name = notification.trip.title;

			String str = user_name + " ";

			if(notification.friend.gender != null && notification.friend.gender.equals("male")) {
				str = str + mContext.getString(R.string.notifications_new_trip) + " " + trip_name;
			} 
			else {
				str = str + mContext.getString(R.string.notifications_new_trip_f)  + " " + trip_name;
			}

			String all_str = str;

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_TRIP);
				}
			}, all_str.length() - trip_name.length(), all_str.length(), 0);


			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), all_str.length() - trip_name.length(), all_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("NewMeetingPost")) {
			// NewMeetingPost: the sentence comes from a placeholder template chosen by meeting
			// type and gender. {0} is the name, {1} the transport or place label, and {2}, where
			// present, a place name.
			side_color.setBackgroundColor(Color.parseColor("#b4124b"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String trip_name = "";

			String str = "";
			String action_str = "";

			// These type checks are separate ifs rather than an else-if chain. If the meeting type
			// matches none of them, str, action_str and trip_name all stay empty.
			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_meeting_post1_f);
				} else {
					str = mContext.getString(R.string.notifications_meeting_post1);
				}

				// Flights and trains are labelled by their number, falling back to their name when
				// the number is empty; number must be non-null for equals to run.
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				// {0} is replaced first, and the name's position is read later from the unreplaced
				// template.
				action_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}

			if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {

				if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_meeting_post2_f);
				} else {
					str = mContext.getString(R.string.notifications_meeting_post2);
				}
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				// Train templates also take the destination place name in {2}.
				action_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.to_place.name);
			} 

			if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {

				if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_meeting_post3_f);
				} else {
					str = mContext.getString(R.string.notifications_meeting_post3);
				}

				// Cruises are labelled by company name, with the departure place in {2}.
				trip_name = notification.meeting.company.name;

				action_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.from_place.name);
			} 

			if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {

				if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_meeting_post4_f);
				} else {
					str = mContext.getString(R.string.notifications_meeting_post4);
				}

				// Stays are labelled by their place name alone.
				trip_name = notification.meeting.from_place.name;

				action_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			// The name starts where {0} sits in the template. That equals its place in the final
			// text only while no placeholder before {0} in the template is replaced. A template
			// starting with {0} and a 7-character name gives a span of 0 to 7.
			user_name_start_index = str.indexOf("{0}");
			// The label is found by searching the finished sentence, so the span lands on its
			// first occurrence.
			meeting_name_start_index = action_str.indexOf(trip_name);

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();


			SpannableString ss1 = new SpannableString(action_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);


			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			// Thumbnail handling matches NewTripPost. The image is shown and clickable when a
			// thumb URL exists; otherwise, or on any exception, it is left invisible.
			try {
				if(notification.post.thumb.remote != null) {
					posted_image.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							UiUtils.openImagePopup((MainActivity) mContext, notification.post.image.remote, main_frame);
						}
					});
					posted_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(notification.post.thumb.remote, posted_image, options);
				}
				else {
					posted_image.setVisibility(View.INVISIBLE);
				}
			}catch (Exception e) {
				posted_image.setVisibility(View.INVISIBLE);
			}
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("NewPostComment")) {
			// NewPostComment: the sentence is the name, the comment verb, the comment in single
			// quotes, a second text, and then the post message when it is non-empty.
			side_color.setBackgroundColor(Color.parseColor("#b4124b"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String trip_name = "";
			// An empty post message leaves trip_name empty, and the shorter sentence below is
			// used. post.message must be non-null for equals to run.
			if(! notification.post.message.equals("")) {
				trip_name = notification.post.message;
			}
			String message = "'" + notification.comment.message + "'";

			String str1 = "";
			String str2 = "";
			if(notification.friend.gender != null && !notification.friend.gender.equals("male")) {
				str1 = mContext.getString(R.string.notifications_post_comment_f);
			} else { 
				str1 = mContext.getString(R.string.notifications_post_comment);
			}			
			str2 = mContext.getString(R.string.notifications_post_comment2);

			String all_str = "";
			if(! notification.post.message.equals("")) { 
				all_str = user_name + " " + str1 + " " + message + " " + str2 + " " + trip_name;
			} else {
				all_str = user_name + " " + str1 + " " + message + " " + str2;
			}

			// The message span starts at the space before the opening quote and ends after the
			// closing quote. A 7-character name and a 9-character str1 give a start of 7+1+9 = 17.
			// A 6-character quoted message then gives an end of 17+1+6 = 24, covering the space
			// and the quoted text.
			int message_start_index = user_name.length() + 1 + str1.length();
			int message_end_index = user_name.length() + 1 + str1.length() + 1 + message.length();




			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					// The comment link opens the meeting when one is attached, otherwise the trip.
					// With neither, the tap does nothing.
					if(notification.meeting != null) {
						fragment.clickNotification(notification, N_TYPE_MEETING);
					} 
					else if(notification.trip != null) {
						fragment.clickNotification(notification, N_TYPE_TRIP);
					}
				}
			}, message_start_index, message_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), message_start_index, message_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), message_start_index, message_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);								

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			try {
				if(notification.post.thumb.remote != null) {
					posted_image.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							UiUtils.openImagePopup((MainActivity) mContext, notification.post.image.remote, main_frame);
						}
					});
					posted_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(notification.post.thumb.remote, posted_image, options);
				}
				else {
					posted_image.setVisibility(View.INVISIBLE);
				}
			}catch (Exception e) {
				posted_image.setVisibility(View.INVISIBLE);
			}

			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}

		else if(notification.type.equals("FriendJoined")) {
			// FriendJoined: the sentence is a prefix, the name, a join verb, a transport or place
			// label, and a type-specific tail. Span offsets are computed by adding lengths rather
			// than by searching.
			side_color.setBackgroundColor(Color.parseColor("#ef8c22"));
			String trip_name = "";
			String str3 = mContext.getString(R.string.notifications_have_join);
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String prefix = mContext.getString(R.string.notifications_friend);

			String all_str = "", str5 = "";
			// Flight: the label is the transport type text plus the number, or the name when the
			// number is empty. The tail names the last entry of the destination's parents list,
			// which must not be empty.
			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				str5 = mContext.getString(R.string.notifications_have_join4);

				trip_name = UiUtils.getTransType(mContext, notification.meeting.type.id) + " ";
				trip_name += notification.meeting.transportation.number.equals("") ? notification.meeting.transportation.name : notification.meeting.transportation.number;

				all_str = prefix + " " + user_name + " " + str3 + " " + trip_name + " " + str5 + " " + 
						notification.meeting.to_place.parents.get(notification.meeting.to_place.parents.size() - 1).name;
			}

			if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {
				// Train: the label also carries the number caption between the type text and the
				// number, and the tail names the destination itself.
				trip_name = UiUtils.getTransType(mContext, notification.meeting.type.id) + " " + 
						mContext.getString(R.string.notifications_join_number) + " ";
				trip_name += notification.meeting.transportation.number.equals("") ? notification.meeting.transportation.name : notification.meeting.transportation.number;

				str5 = mContext.getString(R.string.notifications_have_join4);

				all_str = prefix + " " + user_name + " " + str3 + " " + trip_name + " " + str5 + " " + notification.meeting.to_place.name;
			}

			if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {
				// Cruise replaces str3 with its own verb before the offsets below are computed, so
				// they use this text's length. The label is the company name followed by the
				// transport type, with no tail.
				str3 = mContext.getString(R.string.notifications_have_join2);

				String transport_type = UiUtils.getTransType(mContext, notification.meeting.type.id);

				trip_name = notification.meeting.company.name + " " + transport_type;

				all_str = prefix + " " + user_name + " " + str3 + " " + trip_name;
			}

			if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {
				// Staying uses its own verb and ends with the start and end dates in the user's
				// format. The have_join4 text sits between the two dates.
				str3 = mContext.getString(R.string.notifications_have_join3);

				str5 = mContext.getString(R.string.notifications_have_join5);

				String str4 = mContext.getString(R.string.notifications_have_join4);

				trip_name = notification.meeting.from_place.name;

				all_str = prefix + " " + user_name + " " + str3 + " " + trip_name + " " + str5 + " " + 
						DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start) + " " + str4 + " " + 
						DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.end);
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			// Offsets follow the concatenation: the name comes after the prefix and a space, and
			// the label after the prefix, name, verb and three spaces. A 6-character prefix,
			// 7-character name and 10-character str3 give a name span of 7 to 14 and a label start
			// of 6+1+7+1+10+1 = 26.
			user_name_start_index = prefix.length() + 1;
			meeting_name_start_index = prefix.length() + 1 + user_name.length() + 1 + str3.length() + 1;

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);


			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("UserJoined")) {
			// UserJoined: same scheme as NewMeetingPost but with the have_join_n templates and no
			// gender choice. The staying template fills {2} and {3} with the start and end dates.
			side_color.setBackgroundColor(Color.parseColor("#88c455"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String trip_name = "";
			String str = "";
			String all_str = "";

			// Here the type checks form an else-if chain, so at most one template is used.
			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				str = mContext.getString(R.string.notifications_have_join_n1);

				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}
			else if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {

				str = mContext.getString(R.string.notifications_have_join_n2);
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.to_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {

				str = mContext.getString(R.string.notifications_have_join_n3);

				trip_name = notification.meeting.company.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.from_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {

				str = mContext.getString(R.string.notifications_have_join_n4);

				trip_name = notification.meeting.from_place.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name)
						.replace("{2}", DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start))
						.replace("{3}", DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.end));
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			// Same index rule as NewMeetingPost. The name start comes from {0} in the template,
			// and the label start from its first occurrence in the finished text.
			user_name_start_index = str.indexOf("{0}");
			meeting_name_start_index = all_str.indexOf(trip_name);

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);

			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, 0);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("SittingRequestApproved")) {
			// SittingRequestApproved: the same four-way template scheme with the sitting_approove
			// texts, where cruise and staying fill only {0} and {1}. The separator and the message
			// button stay visible.
			side_color.setBackgroundColor(Color.parseColor("#cdcfcf"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String trip_name = "";
			String str = "";
			String all_str = "";

			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				str = mContext.getString(R.string.notifications_sitting_approove1);

				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}
			else if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {

				str = mContext.getString(R.string.notifications_sitting_approove2);
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.to_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {

				str = mContext.getString(R.string.notifications_sitting_approove3);

				trip_name = notification.meeting.company.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {

				str = mContext.getString(R.string.notifications_sitting_approove4);

				trip_name = notification.meeting.from_place.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			user_name_start_index = str.indexOf("{0}");
			meeting_name_start_index = all_str.indexOf(trip_name);

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				

			action.setText(ss1);


			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.VISIBLE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("SittingRequestDeclined")) {
			// SittingRequestDeclined: the same layout as the approved case but with the canceled
			// texts, and no separator or buttons.
			side_color.setBackgroundColor(Color.parseColor("#cdcfcf"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String trip_name = "";
			String str = "";
			String all_str = "";

			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				str = mContext.getString(R.string.notifications_sitting_canceled1);

				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}
			else if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {

				str = mContext.getString(R.string.notifications_sitting_canceled2);
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.to_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {

				str = mContext.getString(R.string.notifications_sitting_canceled3);

				trip_name = notification.meeting.company.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {

				str = mContext.getString(R.string.notifications_sitting_canceled4);

				trip_name = notification.meeting.from_place.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			user_name_start_index = str.indexOf("{0}");
			meeting_name_start_index = all_str.indexOf(trip_name);

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);

		}
		else if(notification.type.equals("SittingRequest")) {
			// SittingRequest: the same template scheme with the invitation texts, where cruise
			// also fills {2} with the departure place. The separator and all three buttons are
			// shown so the request can be accepted, declined or answered.
			side_color.setBackgroundColor(Color.parseColor("#cdcfcf"));
			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String trip_name = "";
			String str = "";
			String all_str = "";

			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {

				str = mContext.getString(R.string.notifications_sitting_invitation1);

				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}
			else if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {

				str = mContext.getString(R.string.notifications_sitting_invitation2);
				if(notification.meeting.transportation.number.equals("")) {
					trip_name = notification.meeting.transportation.name;
				}
				else {
					trip_name = notification.meeting.transportation.number;
				}

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.to_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {

				str = mContext.getString(R.string.notifications_sitting_invitation3);

				trip_name = notification.meeting.company.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name).replace("{2}", notification.meeting.from_place.name);
			} 
			else if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {

				str = mContext.getString(R.string.notifications_sitting_invitation4);

				trip_name = notification.meeting.from_place.name;

				all_str = str.replace("{0}", user_name).replace("{1}", trip_name);
			}

			int user_name_start_index = 0, meeting_name_start_index = 0;


			user_name_start_index = str.indexOf("{0}");
			meeting_name_start_index = all_str.indexOf(trip_name);

			int user_name_end_index = user_name_start_index + user_name.length();
			int meeting_name_end_index = meeting_name_start_index + trip_name.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, user_name_start_index, user_name_end_index, 18);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), user_name_start_index, user_name_end_index, 18);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), user_name_start_index, user_name_end_index, 18);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 18);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, 18);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, 18);				

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.VISIBLE);
			accept_button.setVisibility(View.VISIBLE);
			declline_button.setVisibility(View.VISIBLE);
		}
		else if(notification.type.equals("MeetingDelayed")) {
			// MeetingDelayed: a fixed drawable replaces the sender picture. The template takes the
			// flight label, old date, departure code, new start time, arrival code and new end
			// time in {0} to {5}.
			side_color.setBackgroundColor(Color.parseColor("#633d96"));
			user_image.setImageResource(R.drawable.flight_reminder_not);

			String str =  mContext.getString(R.string.notifications_delyed_flight);
			String flight = "";
			String old_date = "";
			String on_date = "";
			String from = "";
			String to = "";

			if(notification.meeting.transportation.number.equals("")) {
				flight = notification.meeting.transportation.name;
			} else {
				flight = notification.meeting.transportation.number;
			}
			// The old date is read from dates_org, while the new times are read from dates.
			old_date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates_org.start);
			from = notification.meeting.from_place.code;
			to = notification.meeting.to_place.code;
			on_date = DateUtils.getTimeInUserFormat(mContext, notification.meeting.dates.start);


			String all_str = str.replace("{0}", flight).replace("{1}", old_date).replace("{2}", 
					from).replace("{3}", on_date).replace("{4}", to).replace("{5}", 
							DateUtils.getTimeInUserFormat(mContext, notification.meeting.dates.end));

			// Only the flight label is linked, located at its first occurrence in the finished
			// text.
			int meeting_name_start_index = all_str.indexOf(flight);
			int meeting_name_end_index = meeting_name_start_index + flight.length();



			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);

			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	


			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());

			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("MeetingCancelled")) {
			// MeetingCancelled: the template takes the flight label and the dates_org start date,
			// and only the label links to the meeting.
			side_color.setBackgroundColor(Color.parseColor("#633d96"));
			user_image.setImageResource(R.drawable.flight_reminder_not);

			String str = mContext.getString(R.string.notifications_cancalled_flight);
			String flight = "";
			String date = "";


			if(notification.meeting.transportation.number.equals("")) {
				flight = notification.meeting.transportation.name;
			}
			else {
				flight = notification.meeting.transportation.number;
			}
			date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates_org.start);

			String all_str = str.replace("{0}", flight).replace("{1}", date);

			int meeting_name_start_index = all_str.indexOf(flight);
			int meeting_name_end_index = meeting_name_start_index + flight.length();

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_end_index, 0);

			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("MeetingReminder")) {
			// MeetingReminder: the picture and template depend on meeting type. The linked part is
			// whatever fills {0}: the destination for flight and train, the company for cruise,
			// and the place for staying.
			side_color.setBackgroundColor(Color.parseColor("#633d96"));


			String str = "";
			String meeting = "";
			String date = ""; 
			String time = "";
			// If the meeting type matches no branch, str stays empty, the index stays 0 and
			// meeting stays empty.
			int meeting_name_start_index = 0;

			if(notification.meeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {
				user_image.setImageResource(R.drawable.flight_reminder_not);

				str =  mContext.getString(R.string.notifications_reminder_flight);
				// The {0} index is read before replacement, so it stays correct only while {0} is
				// the first placeholder in the template.
				meeting_name_start_index = str.indexOf("{0}");
				// Flight reminders name the last entry of the destination's parents list rather
				// than the destination itself, so that list must not be empty.
				meeting = notification.meeting.to_place.parents.get(notification.meeting.to_place.parents.size() - 1).name;
				date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start);
				time = DateUtils.getTimeInUserFormat(mContext, notification.meeting.dates.start);

				str = str.replace("{0}", meeting).replace("{1}", date).replace("{2}", time);

			} else if(notification.meeting.type.id == Meeting.MeetingType.TRAIN.getId()) {
				str =  mContext.getString(R.string.notifications_reminder_train);
				meeting_name_start_index = str.indexOf("{0}");

				user_image.setImageResource(R.drawable.train_reminder_not);

				meeting = notification.meeting.to_place.name;
				date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start);
				time = DateUtils.getTimeInUserFormat(mContext, notification.meeting.dates.start);

				str = str.replace("{0}", meeting).replace("{1}", date).replace("{2}", time);

			} else if(notification.meeting.type.id == Meeting.MeetingType.CRUISE.getId()) {
				str =  mContext.getString(R.string.notifications_reminder_cruise);
				meeting_name_start_index = str.indexOf("{0}");

				user_image.setImageResource(R.drawable.cruise_reminder_not);

				meeting = notification.meeting.company.name;
				String stop = notification.meeting.from_place.name;
				date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start);
				time = DateUtils.getTimeInUserFormat(mContext, notification.meeting.dates.start);

				str = str.replace("{0}", meeting).replace("{1}", stop).replace("{2}", date).replace("{3}", time);

			} else if(notification.meeting.type.id == Meeting.MeetingType.STAYING.getId()) {
				str =  mContext.getString(R.string.notifications_reminder_place);

				meeting_name_start_index = str.indexOf("{0}");

				user_image.setImageResource(R.drawable.place_reminder_not);

				meeting = notification.meeting.to_place.name;
				String start_date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.start);
				String end_date = DateUtils.getDateInUserFormat(mContext, notification.meeting.dates.end);

				str = str.replace("{0}", meeting).replace("{1}", start_date).replace("{2}", end_date);
			}

			SpannableString ss1 = new SpannableString(str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, meeting_name_start_index, meeting_name_start_index + meeting.length(), 0);


			ss1.setSpan(new StyleSpan(Typeface.BOLD), meeting_name_start_index, meeting_name_start_index + meeting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), meeting_name_start_index, meeting_name_start_index + meeting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);

		}
		else if(notification.type.equals("MeetingChanged")) {
			// MeetingChanged: the linked label is the transport type text, a space and the
			// transport number, placed at the very start. The sentence is that label followed by
			// the changed text.
			side_color.setBackgroundColor(Color.parseColor("#633d96"));
			user_image.setImageResource(R.drawable.flight_reminder_not);

			String meeting = "";
			String str = "";

			// Construct string
			meeting += UiUtils.getTransType(mContext, notification.meeting.type.id);
			meeting += " " + notification.meeting.transportation.number;

			str = meeting + " " + mContext.getString(R.string.notifications_has_changed);


			SpannableString ss1 = new SpannableString(str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_MEETING);
				}
			}, 0, meeting.length(), 0);

			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, meeting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, meeting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("TripInvitation")) {
			// TripInvitation: here trip_name holds the whole sentence, made of the name, an
			// invitation verb chosen by gender, and the trip title.
			side_color.setBackgroundColor(Color.parseColor("#67a333"));
			String str = "";

			// If building the name below throws, this initial text is shown in place of the name.
			String user_name = "fake name";
			String trip_name = "";


			try {
				user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			} catch(Exception e) {}

			// Only exactly male selects the default verb, and a null gender also gets it; any
			// other value selects the f form.
			if(notification.friend.gender != null) {
				if(notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_trip_invitation);
				}
				else {
					str = mContext.getString(R.string.notifications_trip_invitationf);
				}
			}
			else { 
				str = mContext.getString(R.string.notifications_trip_invitation);
			}
			trip_name = user_name + " " + str + " " + notification.trip.title;

			int trip_name_start_index = 0;
			int trip_name_end_index = 0;

			// The title span is counted back from the end. A 30-character sentence with an
			// 8-character title gives 22 to 30.
			trip_name_start_index = trip_name.length() - notification.trip.title.length();
			trip_name_end_index = trip_name.length();


			SpannableString ss1 = new SpannableString(trip_name);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The name link is always set, but the title is linked only when privacy equals
			// Public; privacy must be non-null.
			if(notification.trip.privacy.equals("Public")) {
				ss1.setSpan(new MyClickableSpan() {					

					@Override
					public void onClick(View textView) {
						fragment.clickNotification(notification, N_TYPE_TRIP);
					}
				}, trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.VISIBLE);
			declline_button.setVisibility(View.VISIBLE);
		}
		else if(notification.type.equals("TripParticipantInvitation")) {
			side_color.setBackgroundColor(Color.parseColor("#67a333"));
			String str = "";

			String user_name = "fake name";
			String trip_name = "";


			try {
				user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			} catch(Exception e) {}

			if(notification.friend.gender != null) {
				if(notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_trip_invitation);
				}
				else {
					str = mContext.getString(R.string.notifications_trip_invitationf);
				}
			}
			else { 
				str = mContext.getString(R.string.notifications_trip_invitation);
			}
			trip_name = user_name + " " + str + " " + notification.trip.title;

			int trip_name_start_index = 0;
			int trip_name_end_index = 0;

			trip_name_start_index = trip_name.length() - notification.trip.title.length();
			trip_name_end_index = trip_name.length();


			SpannableString ss1 = new SpannableString(trip_name);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if(notification.trip.privacy.equals("Public")) {
				ss1.setSpan(new MyClickableSpan() {					

					@Override
					public void onClick(View textView) {
						fragment.clickNotification(notification, N_TYPE_TRIP);
					}
				}, trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.VISIBLE);
			declline_button.setVisibility(View.VISIBLE);
		}
		else if(notification.type.equals("TripFollowerInvitation")  || notification.type.equals("TripFollowerRequest")) {
			side_color.setBackgroundColor(Color.parseColor("#67a333"));
			String str = "";

			String user_name = "fake name";
			String trip_name = "";


			try {
				user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			} catch(Exception e) {}

			if(notification.friend.gender != null) {
				if(notification.friend.gender.equals("male")) {
					str = mContext.getString(R.string.notifications_trip_f_invitation);
				}
				else {
					str = mContext.getString(R.string.notifications_trip_f_invitationf);
				}
			}
			else { 
				str = mContext.getString(R.string.notifications_trip_f_invitation);
			}
			trip_name = user_name + " " + str + " " + notification.trip.title;

			int trip_name_start_index = 0;
			int trip_name_end_index = 0;

			trip_name_start_index = trip_name.length() - notification.trip.title.length();
			trip_name_end_index = trip_name.length();


			SpannableString ss1 = new SpannableString(trip_name);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if(notification.trip.privacy.equals("Public")) {
				ss1.setSpan(new MyClickableSpan() {					

					@Override
					public void onClick(View textView) {
						fragment.clickNotification(notification, N_TYPE_TRIP);
					}
				}, trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), trip_name_start_index, trip_name_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.VISIBLE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.VISIBLE);
			declline_button.setVisibility(View.VISIBLE);
		}
		else if(notification.type.equals("TripRequestApproved")) {
			// TripRequestApproved: the template's {0} is the trip title, and the sender's name and
			// a space are put in front of the filled template.
			side_color.setBackgroundColor(Color.parseColor("#67a333"));
			String str = mContext.getString(R.string.notifications_trip_invite_aproove);

			// The title position is read from the template before {0} is replaced, then shifted by
			// the name and a space. {0} at 10 in the template with a 7-character name gives a
			// title start of 10+7+1 = 18.
			int titile_start_index = str.indexOf("{0}");			

			str = str.replace("{0}", notification.trip.title);

			String user_name = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String all_str = user_name + " " + str;

			// The title follows the user name and a space
			titile_start_index += user_name.length() + 1;

			SpannableString ss1 = new SpannableString(all_str);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_NAME);
				}
			}, 0, user_name.length(), 0);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new MyClickableSpan() {					

				@Override
				public void onClick(View textView) {
					fragment.clickNotification(notification, N_TYPE_TRIP);
				}
			}, titile_start_index, notification.trip.title.length() + titile_start_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), titile_start_index, notification.trip.title.length() + titile_start_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new StyleSpan(Typeface.BOLD), titile_start_index, notification.trip.title.length() + titile_start_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
		else if(notification.type.equals("TripChanged")) {
			// TripChanged: the sentence is str1, the title and str2 joined by single spaces, then
			// trimmed so an empty str1 leaves no leading space.
			side_color.setBackgroundColor(Color.parseColor("#67a333"));
			String str = notification.trip.title;
			String str1 = mContext.getString(R.string.notifications_trip_changed0);
			String str2 = mContext.getString(R.string.notifications_trip_changed);

			String all_str = str1 + " " + str + " " + str2;				

			all_str = all_str.trim();

			SpannableString ss1 = new SpannableString(all_str);

			int start_index = 0;
			int end_index = 0;

			// With an empty str1 the trimmed text starts with the title, so the link covers 0 to
			// the title length plus one, taking in the following space. A 10-character title gives
			// 0 to 11.
			if(str1.equals("")) {
				start_index = 0;
				end_index = str.length() + 1;

				// Same rule as NewTripPost: only followed, joined or Public trips get a link. The
				// else branch below applies the same test.
				if( notification.trip.isFollowing || notification.trip.joined || ( notification.trip.type != null && notification.trip.type.equals("Public") )) {
					ss1.setSpan(new MyClickableSpan() {					

						@Override
						public void onClick(View textView) {
							fragment.clickNotification(notification, N_TYPE_TRIP);
						}
					}, start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss1.setSpan(new StyleSpan(Typeface.BOLD), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			else {
				// Otherwise the link starts at the space after str1 and ends after the space
				// following the title. A 5-character str1 and a 10-character title give 5 to 17.
				start_index = str1.length();
				end_index = str1.length() + 1 + str.length() + 1;

				if( notification.trip.isFollowing || notification.trip.joined || ( notification.trip.type != null && notification.trip.type.equals("Public") )) {
					ss1.setSpan(new MyClickableSpan() {					

						@Override
						public void onClick(View textView) {
							fragment.clickNotification(notification, N_TYPE_TRIP);
						}
					}, start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss1.setSpan(new StyleSpan(Typeface.BOLD), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#633d96")), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}


			action.setText(ss1);
			action.setMovementMethod(LinkMovementMethod.getInstance());
			sep.setVisibility(View.GONE);
			message_button.setVisibility(View.GONE);
			accept_button.setVisibility(View.GONE);
			declline_button.setVisibility(View.GONE);
		}
	}

	public Notifications.Notification getNotification() {
		return notification;
	}

	/**
	 * Must be called before the card is bound. The card keeps this reference, and
	 * setupInnerViewElements may set its friend field.
	 */
	public void setNotification(Notifications.Notification notification) {
		this.notification = notification;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
