/*
 * Turns push messages delivered through the GCM library into system notifications, and registers
 * or removes this device with the app's notifications API. onCreate builds the image options and
 * initializes the process-wide image loader before any message arrives. onMessage chooses between
 * a plain app-title notification when an "mp_message" extra is present and a typed payload parsed
 * from the "notification" extra. For typed payloads it first loads the sender's rounded picture
 * into the shared image field, and buildNotification then reads that field as the large icon, so
 * these two steps must keep that order. The register and unregister callbacks keep the
 * server-issued device id in DB, and on logout they wipe the stored session.
 */
package com.evdelix;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gcm.GCMBaseIntentService;
import com.evdelix.api.LoginAPI;
import com.evdelix.api.NotificationsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.Meeting;
import com.evdelix.db.Notifications;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GCM base class calls onMessage, onRegistered, onUnregistered and onError. The image field
 * carries a bitmap from onMessage into buildNotification.
 */
public class GCMIntentService extends GCMBaseIntentService{

	/**
	 * Large icon for the next typed notification. It is only reassigned when the payload has a
	 * friend whose picture loads, so otherwise it keeps the previous message's bitmap, or null
	 * before any load.
	 */
	private Bitmap image;
	/**
	 * Built once in onCreate and passed to every synchronous image load in onMessage.
	 */
	private DisplayImageOptions options;
	/**
	 * Shared singleton from the image-loading library. It is initialized in onCreate only if
	 * nothing else in the process has done so.
	 */
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate() {
		super.onCreate();

	    // Images are cached in memory, downsampled by powers of two, and decoded as RGB_565 at 2
	    // bytes per pixel instead of 4. A 200x200 picture therefore takes 80,000 bytes instead of
	    // 160,000.
	    options = new DisplayImageOptions.Builder()
	    	.cacheInMemory()
	    	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    	.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()) 
	    	.build();
	    
	    imageLoader = ImageLoader.getInstance();
	    // The loader is a process singleton, so this guard keeps whatever configuration an earlier
	    // init set. Only the first initializer also turns on slow-network handling.
	    if(!imageLoader.isInited()){
	    	imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	    	imageLoader.handleSlowNetwork(true);
	    }
    }
	
	@Override
	protected void onError(Context context, String errorId) {
		// Registration errors are only logged. No retry or state change happens here.
		Log.d("GCMIntentService", "onMessage-Error");
	}

	/**
	 * Outcomes of any exception thrown inside are caught by the outer catch and logged, so a
	 * malformed payload produces no notification and does not stop the service.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			// MixPanel push notification
			if (intent.getStringExtra("mp_message") != null) {
				// The presence check above and this read use the same extra. Its text becomes the
				// notification body as is.
				String message = intent.getExtras().getString("mp_message");
				buildMixPanelNotification(context, message);
			} else {
				// Next-to push notifications
				String messageString = intent.getExtras().getString("notification");
				// The raw JSON string is kept alongside the parsed object because
				// buildNotification forwards it to the activity intent.
				Notifications.Notification message = JsonUtils.jsonToNotification(messageString);
				if (message != null) {
					/*
					 * the friend's rounded profile image is used as the notification's large icon
					 */
					if (message.friend != null) {
						// Failure to load or round the picture is swallowed, so the notification
						// is still built, using whatever bitmap the image field already held.
						try {
							// loadImageSync blocks until the bitmap is decoded or read from the
							// memory cache. The result is cropped to a 55dp square for the large
							// icon slot.
							image = BitmapUtils.getRoundedShape(imageLoader.loadImageSync(message.friend.image.remote,options),BitmapUtils.dpToPx(this, 55),BitmapUtils.dpToPx(this, 55));
						} catch (Exception e) {
						}
						// This inner catch logs the raw payload with the exception message, so an
						// exception while composing the text does not reach the outer handler.
						try {
							buildNotification(context,message,messageString);
						} catch (Exception e) {
							android.util.Log.d("buildNotification", messageString+" "+e.getMessage());
						}
					} else {
						// Without a friend the image field is not touched before building, so any
						// branch that sets the large icon uses the bitmap left from an earlier
						// message.
						try {
							buildNotification(context,message,messageString);
						} catch (Exception e) {
							android.util.Log.d("buildNotification", messageString+" "+e.getMessage());
						}
					}
				} else {
					Log.d("GCMIntentService", "onMessage-No notification");
					if (message.type.equals("MeetingReminder")) {
						if (message.meeting.type.id == Meeting.MeetingType.FLIGHT.getId())
							image=BitmapFactory.decodeResource(getResources(), R.drawable.flight_reminder_not);
						else if (message.meeting.type.id == Meeting.MeetingType.TRAIN.getId())
							image=BitmapFactory.decodeResource(getResources(), R.drawable.train_reminder_not);
						else if (message.meeting.type.id == Meeting.MeetingType.CRUISE.getId())
							image=BitmapFactory.decodeResource(getResources(), R.drawable.cruise_reminder_not);
						else if (message.meeting.type.id == Meeting.MeetingType.STAYING.getId())
							image=BitmapFactory.decodeResource(getResources(), R.drawable.place_reminder_not);
					} else if (message.type.equals("MeetingChanged")) {
						image=BitmapFactory.decodeResource(getResources(),R.drawable.flight_reminder_not);
					}
				}
			}
		} catch (Exception e) {
			Log.d("GCMIntentService", "onMessage: " + e.getMessage());
		}
	}

	/**
	 * Builds a simple notification whose title is the app name and whose text is the message.
	 * Because it always posts under the same id and request code, each new message of this kind
	 * replaces the previous one on screen.
	 */
	protected void buildMixPanelNotification(Context context, String message) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// This action separates these intents from the "PUSHNOTIFICATION" ones that
		// buildNotification creates for the same activity.
		notificationIntent.setAction("PUSHMIXPANEL");
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity instance receives the intent
		// through onNewIntent instead of being recreated, and activities above it are finished.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// set intent so it does not start a new activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		String appTitle = context.getResources().getString(R.string.app_name);

		NotificationCompat.Builder ns = new NotificationCompat.Builder(context);
		ns.setSmallIcon(R.drawable.top_bar_logo);
		ns.setContentTitle(appTitle);
		ns.setContentText(message);
		ns.setContentIntent(contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		ns.setAutoCancel(true);
		
		Notification n = ns.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// Lights, vibration and sound are added to the defaults on the built object, on top of
		// whatever the builder produced.
		n.defaults |= Notification.DEFAULT_LIGHTS;
    	n.defaults |= Notification.DEFAULT_VIBRATE;
    	n.defaults |= Notification.DEFAULT_SOUND;
    	// Applies the same title, text and content intent directly on the built Notification.
    	n.setLatestEventInfo(context, appTitle, message, contentIntent);

		//Post notification
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// This fixed id is shared by all messages of this kind. A typed payload whose id happens
		// to equal it would also replace this notification, and the reverse.
		notificationManager.notify(23454, n);
	}
	
	/**
	 * Picks a title, body and icons from notification.type through a chain of string comparisons.
	 * It then posts the notification under notification.id, records the payload in DB and
	 * broadcasts a refresh. Each branch dereferences the fields its type needs, such as friend,
	 * meeting, trip or post. A missing one throws out of this method, and onMessage logs it, so
	 * nothing is posted or stored.
	 */
	protected void buildNotification(Context context, Notifications.Notification notification, String messageString) {
		// set intent so it does not start a new activity
		Intent notificationIntent;
		notificationIntent= new Intent(context, MainActivity.class);
		notificationIntent.setAction("PUSHNOTIFICATION");
		// The opening activity receives the unparsed JSON payload, not the parsed object.
		notificationIntent.putExtra("NOTIFICATION", messageString);
		
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The payload id is the request code, so each posted notification keeps its own
		// PendingIntent and NOTIFICATION extra, because Intent matching ignores extras. A repeated
		// id updates the PendingIntent of the notification it replaces.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notification.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder ns = new NotificationCompat.Builder(context);
		// Both strings stay empty when the type matches no branch below, and a notification with
		// an empty title and text is still posted.
		String messageTitle="";
		String messageAlert="";

		// Types about a person use that friend's capitalized first and last name as the title and
		// the loaded picture as the large icon.
		if (notification.type.equals("FriendRequest")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = getString(R.string.notifications_friend_request);
			
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("FriendRequestApproved")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = getString(R.string.notifications_friend_request_approove);
			
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("TripInvitationApproved")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			// Exactly "male" selects the masculine string, and any other non-null gender selects
			// the feminine one. The trip title is appended after a space.
			messageAlert = ((notification.friend.gender.equals("male")) ? getString(R.string.notifications_trip_parts_approved) : getString(R.string.notifications_trip_parts_approved_f))+" "+notification.trip.title;
			
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("NewMessage")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = getString(R.string.notifications_send_message);

			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("NewMeetingPost")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String txt;
			String m;
			// Only flights, trains, cruises and stays set messageAlert. Any other type leaves it ""
			// while the title is still set.
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				if (notification.friend.gender.equals("male"))
					txt = getString(R.string.notifications_meeting_post1);
				else
					txt = getString(R.string.notifications_meeting_post1_f);
				// An empty flight or train number falls back to the transportation name. For
				// example, number "" and name "X" gives m = "X". A null number throws here.
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				// String.replace swaps every literal occurrence. {0} is removed and {1} becomes m,
				// so a template "A{0} {1}" with m "C" yields "A C".
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				if (notification.friend.gender.equals("male"))
					txt = getString(R.string.notifications_meeting_post2);
				else
					txt = getString(R.string.notifications_meeting_post2_f);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				// Train templates also fill {2} with the destination place name.
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.to_place.name);
			} else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				if (notification.friend.gender.equals("male"))
					txt = getString(R.string.notifications_meeting_post3);
				else
					txt = getString(R.string.notifications_meeting_post3_f);
				
				// Cruises are identified by company name, and their {2} is the departure place,
				// not the destination.
				m = notification.meeting.company.name;
				
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.from_place.name);
			} else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				if (notification.friend.gender.equals("male"))
					txt = getString(R.string.notifications_meeting_post4);
				else
					txt = getString(R.string.notifications_meeting_post4_f);
				// Stays use from_place as the place name, and only {1} is filled.
				m = notification.meeting.from_place.name;

				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} 
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("NewTripPost")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String m = notification.trip.title;
			// The test is inverted compared with the other branches. Only exactly "female" gets
			// the feminine string, and any other value gets the masculine one.
			messageAlert = ((notification.friend.gender.equals("female")) ? getString(R.string.notifications_new_trip_post_f) : getString(R.string.notifications_new_trip_post))+" "+m;

			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("NewPostComment")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname) + " " + UiUtils.capitalizeFirstLetter(notification.friend.lname);

			String post = getString(R.string.notifications_image);
			// Without message text the post is described by the image label. Otherwise the text is
			// wrapped in double quotes, as the comment is just below.
			if (notification.post.message!=null && !notification.post.message.equals(""))
				post = "\"" + notification.post.message + "\"";
			String comment = "\"" + notification.comment.message + "\"";

			String m = (notification.friend.gender.equals("male")) ? getString(R.string.notifications_post_comment) : getString(R.string.notifications_post_comment_f);
			String p = getString(R.string.notifications_post_comment2);

			// Result layout is verb, quoted comment, connector, post. For example, comment "ok" on
			// an image post gives m + " \"ok\" " + p + " " + image label.
			messageAlert = m + " " +comment + " " + p + " " + post;

			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("FriendJoined")) {
			// The title has a trailing space.
			messageTitle = getString(R.string.notifications_friend)+" "+UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname)+" ";
			String txt = getString(R.string.notifications_have_join);
			String m;
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()){
				// Flight text is the transport type label, a space, then the number or name,
				// appended to the "joined" text.
				m = UiUtils.getTransType(this, notification.meeting.type.id)+" ";
				m += (notification.meeting.transportation.number.equals("")) ? notification.meeting.transportation.name : notification.meeting.transportation.number;
				messageAlert = txt+" "+m;
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				m = UiUtils.getTransType(this, notification.meeting.type.id)+" "+getString(R.string.notifications_join_number)+" ";
				m += (notification.meeting.transportation.number.equals("")) ? notification.meeting.transportation.name : notification.meeting.transportation.number;
				String txt2 = getString(R.string.notifications_have_join4);
				// Train text adds a number label before the id, then a second phrase and the
				// destination name.
				messageAlert = txt+" "+m+" "+txt2+" "+notification.meeting.to_place.name;
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				txt = getString(R.string.notifications_have_join2);
				// Cruise puts the company name before the transport type label and uses a
				// different leading phrase.
				m = notification.meeting.company.name+" "+UiUtils.getTransType(this, notification.meeting.type.id);
				messageAlert = txt+" "+m;
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				txt = getString(R.string.notifications_have_join3);
				String txt2 = getString(R.string.notifications_have_join5);
				String txt3 = getString(R.string.notifications_have_join4);
				
				m = notification.meeting.from_place.name;
				// Stay text joins the place, its start date and its end date, each formatted by
				// DateUtils in the user's date format.
				messageAlert = txt+" "+m+" "+txt2+" "+ DateUtils.getDateInUserFormat(this, notification.meeting.dates.start)+" "+txt3+" "+DateUtils.getDateInUserFormat(this, notification.meeting.dates.end);
			}  
			
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("UserJoined")) {
			messageTitle = "fake name ";
			// If reading the friend's names throws, the title keeps the value assigned just above,
			// and the rest of the branch still runs.
			try {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname)+" ";
			} catch (Exception e) {
			}
			String txt;
			String m;
			// Same placeholder scheme as NewMeetingPost: {0} is blanked, {1} is the vehicle,
			// company or place.
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				txt = getString(R.string.notifications_have_join_n1);
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				txt = getString(R.string.notifications_have_join_n2);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
		
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.to_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				txt = getString(R.string.notifications_have_join_n3);
				
				m = notification.meeting.company.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.from_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				txt = getString(R.string.notifications_have_join_n4);
				
				m = notification.meeting.from_place.name;
				// Stays here also fill {2} and {3} with the formatted start and end dates.
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", DateUtils.getDateInUserFormat(this, notification.meeting.dates.start)).replace("{3}", DateUtils.getDateInUserFormat(this, notification.meeting.dates.end));
			}
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("SittingRequestApproved")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String txt;
			String m;
			// Flights and trains use number-or-name for {1}. Trains add the destination in {2}.
			// Cruises and stays fill only {1}.
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				txt = getString(R.string.notifications_sitting_approove1);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				txt = getString(R.string.notifications_sitting_approove2);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.to_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				txt = getString(R.string.notifications_sitting_approove3);
				
				m = notification.meeting.company.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				txt = getString(R.string.notifications_sitting_approove4);
				
				m = notification.meeting.from_place.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			}
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("SittingRequestDeclined")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String txt;
			String m;
			// Same per-type placeholder mapping as the approval branch, using the cancellation
			// templates.
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				txt = getString(R.string.notifications_sitting_canceled1);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				txt = getString(R.string.notifications_sitting_canceled2);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.to_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				txt = getString(R.string.notifications_sitting_canceled3);
				
				m = notification.meeting.company.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				txt = getString(R.string.notifications_sitting_canceled4);
				
				m = notification.meeting.from_place.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			}
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("SittingRequest")) {
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			String txt;
			String m;
			// Unlike the approval and cancellation branches, the cruise template here also gets
			// {2}, the departure place.
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				txt = getString(R.string.notifications_sitting_invitation1);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				txt = getString(R.string.notifications_sitting_invitation2);
				
				if (notification.meeting.transportation.number.equals("")){
					m = notification.meeting.transportation.name;
				} else {
					m = notification.meeting.transportation.number;
				}
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.to_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				txt = getString(R.string.notifications_sitting_invitation3);
				
				m = notification.meeting.company.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m).replace("{2}", notification.meeting.from_place.name);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				txt = getString(R.string.notifications_sitting_invitation4);
				
				m = notification.meeting.from_place.name;
				messageAlert = txt.replace("{0}", "").replace("{1}", m);
			}
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("MeetingDelayed")) {
			// No large icon is set for this type. The title is a fixed string and the body
			// describes the change.
			ns.setSmallIcon(R.drawable.flight_reminder_not);
			String txt = getString(R.string.notifications_delyed_flight);
			String m;
			if (notification.meeting.transportation.number.equals("")){
				m = notification.meeting.transportation.name;
			} else {
				m = notification.meeting.transportation.number;
			}
			
			String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates_org.start);
			String start = notification.meeting.from_place.code;
			String end = notification.meeting.to_place.code;
			String newStart = DateUtils.getTimeInUserFormat(this, notification.meeting.dates.start);
			String newEnd = DateUtils.getTimeInUserFormat(this, notification.meeting.dates.end);
			// {0} is the flight id, {1} the original departure date from dates_org, {2} and {4}
			// the origin and destination codes, and {3} and {5} the new departure and arrival
			// times from dates.
			messageAlert = txt.replace("{0}", m).replace("{1}", s).replace("{2}", start).replace("{3}", newStart).replace("{4}", end).replace("{5}", newEnd);
			messageTitle = getString(R.string.notifications_change);
		} else if (notification.type.equals("MeetingCancelled")) {
			ns.setSmallIcon(R.drawable.flight_reminder_not);
			String txt = getString(R.string.notifications_cancalled_flight);
			String m;
			if (notification.meeting.transportation.number.equals("")){
				m = notification.meeting.transportation.name;
			} else {
				m = notification.meeting.transportation.number;
			}
			String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates_org.start);
			// Only the flight id and original date are filled. The date comes from dates_org, not
			// dates.
			messageAlert = txt.replace("{0}", m).replace("{1}", s);
			messageTitle = getString(R.string.notifications_change);
		} else if (notification.type.equals("MeetingReminder")) {
			ns.setSmallIcon(R.drawable.top_bar_logo);
			ns.setLargeIcon(image);
			if (notification.meeting.type.id==Meeting.MeetingType.FLIGHT.getId()) {
				String txt = getString(R.string.notifications_reminder_flight);
				// Uses the name of the last entry in the destination's parents list. With three
				// parents that is index 2, and an empty list throws.
				String m = notification.meeting.to_place.parents.get(notification.meeting.to_place.parents.size()-1).name;
				String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates.start);
				String start = DateUtils.getTimeInUserFormat(this, notification.meeting.dates.start);
				messageAlert = txt.replace("{0}", m).replace("{1}", s).replace("{2}", start);
			} else if (notification.meeting.type.id==Meeting.MeetingType.TRAIN.getId()) {
				String txt = getString(R.string.notifications_reminder_train);
				String m = notification.meeting.to_place.name;
				String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates.start);
				String start = DateUtils.getTimeInUserFormat(this, notification.meeting.dates.start);
				messageAlert = txt.replace("{0}", m).replace("{1}", s).replace("{2}", start);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.CRUISE.getId()) {
				String txt = getString(R.string.notifications_reminder_cruise);
				String m = notification.meeting.company.name;
				String city = notification.meeting.from_place.name;
				String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates.start);
				String start = DateUtils.getTimeInUserFormat(this, notification.meeting.dates.start);
				// Cruise reminders fill four placeholders: company, departure city, date and time.
				messageAlert = txt.replace("{0}", m).replace("{1}", city).replace("{2}", s).replace("{3}", start);
			}  else if (notification.meeting.type.id==Meeting.MeetingType.STAYING.getId()) {
				String txt = getString(R.string.notifications_reminder_place);
				String m = notification.meeting.to_place.name;
				String s = DateUtils.getDateInUserFormat(this, notification.meeting.dates.start);
				String end = DateUtils.getDateInUserFormat(this, notification.meeting.dates.end);
				// Stay reminders show the destination and its start and end dates, with no time.
				messageAlert = txt.replace("{0}", m).replace("{1}", s).replace("{2}", end);
			}
			messageTitle = getString(R.string.notifications_reminder);
		} else if (notification.type.equals("MeetingChanged")) {
			ns.setLargeIcon(image);
			ns.setSmallIcon(R.drawable.top_bar_logo);
			// The title is the transportation name. Only a fixed "has changed" text forms the
			// body.
			messageTitle = notification.meeting.transportation.name;
			messageAlert = getString(R.string.notifications_has_changed);
		} else if (notification.type.equals("TripParticipantInvitation") || notification.type.equals("TripInvitation")) {
			String invitationText = getString(R.string.notifications_trip_invitation);
			invitationText = invitationText.replace("{0}", notification.trip.title);
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = invitationText;
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("TripFollowerInvitation")) {
			String invitationText = getString(R.string.notifications_trip_f_invitation);
			invitationText = invitationText.replace("{0}", notification.trip.title);
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = invitationText;
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("TripRequestApproved")) {
			String invitationText = getString(R.string.notifications_trip_invite_aproove);
			invitationText = invitationText.replace("{0}", notification.trip.title);
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = invitationText;
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("TripChanged")) {
			String mtitle = getString(R.string.trip_home_screen_name);
			String name = notification.trip.title;
			String atxt = getString(R.string.notifications_trip_changed);
			String all = mtitle+" "+name+" "+atxt;
			// This title comes from the trip's creator, not from the friend field used by other
			// types.
			messageTitle = UiUtils.capitalizeFirstLetter(notification.trip.created_by.fname)+" "+UiUtils.capitalizeFirstLetter(notification.trip.created_by.lname);
			messageAlert = all;
			ns.setSmallIcon(R.drawable.top_bar_logo);
		} else if (notification.type.equals("NewTrip")) {
			String invitationText = getString(R.string.notifications_new_trip);
			messageTitle = UiUtils.capitalizeFirstLetter(notification.friend.fname)+" "+UiUtils.capitalizeFirstLetter(notification.friend.lname);
			messageAlert = invitationText+" "+notification.trip.title;
			ns.setSmallIcon(R.drawable.top_bar_logo);
		}
		
		
		// These run after the type chain and apply whatever the chosen branch, or none, produced.
		ns.setContentTitle(messageTitle);
		ns.setContentText(messageAlert);
		ns.setContentIntent(contentIntent);
		ns.setAutoCancel(true);
		
		Notification n = ns.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_LIGHTS;
    	n.defaults |= Notification.DEFAULT_VIBRATE;
    	n.defaults |= Notification.DEFAULT_SOUND;
    	n.setLatestEventInfo(context, messageTitle, messageAlert, contentIntent);
    	
    	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    	// Logs type and id at INFO, so posted notifications can be matched against stored
    	// payloads.
    	Log.println(Log.INFO, "NEXTTO", "GCM-buildNotification-TYPE:"+notification.type+":ID:"+notification.id);
    	// Posting under the payload id replaces a still-shown notification with the same id,
    	// matching the PendingIntent request code above.
    	notificationManager.notify(notification.id, n);
    	
    	// The payload is only stored after notify returns, so a failure anywhere above leaves no
    	// pending entry.
    	DB.getInstance(context).addPendingPushNotifications(notification);
    	// The broadcast follows the add call and carries no data. Receivers must read what they
    	// need from DB.
    	context.sendBroadcast(new Intent(MainActivity.REFRESH_CONNECT));
	}

	/**
	 * A null or empty registration id does nothing. Otherwise the device is registered with the
	 * API, and the id returned in the response is stored as the device id that onUnregistered
	 * later sends.
	 */
	@Override
	protected void onRegistered(final Context context, String registration_id) {
		if (registration_id != null && !registration_id.equals("")) {
			NotificationsAPI.getInstance(context).addDevice(registration_id, new CallBackInterface() {
					@Override
					public void onResponse(JSONObject response,int reqId,int statusCode,String requestId) {
						try {
							// A response without an "id" key prints the stack trace, leaves the
							// stored device id unchanged, and still logs success below.
							DB.getInstance(GCMIntentService.this).setDeviceID(response.getString("id"));
						} catch (JSONException e) { e.printStackTrace(); }
						Log.println(Log.INFO, "NEXTTO", "GCM-onRegistered-OK");
					}
					@Override
					public void onErrorResponse(VolleyError response,int reqId) {
						Log.println(Log.ERROR, "NEXTTO",  "GCM-onRegistered-ERROR : "+response.getMessage());
					}
				});
		}
	}

	@Override
	protected void onUnregistered(final Context context, String registration_id) {
		if (registration_id != null && !registration_id.equals("")) {
			// The server call sends the device id stored at registration, not the GCM registration
			// id, which here is only checked for being non-empty.
			NotificationsAPI.getInstance(context).removeDevice(DB.getInstance(this).getDeviceID(), new CallBackInterface() {
				@Override
				public void onResponse(JSONObject response,int reqId,int statusCode,String requestId) {
					Log.println(Log.INFO, "NEXTTO", "GCM-onUnregistered-OK");
					// Local data is wiped only when the static logout flag is set. Resetting it to
					// false afterwards means a later unregister does not wipe again.
					if (MainActivity.do_logout) {
						DB.getInstance(GCMIntentService.this).setUser(null);
						DB.getInstance(GCMIntentService.this).setToken(null);
						DB.getInstance(GCMIntentService.this).setDeviceID(null);
						DB.getInstance(GCMIntentService.this).setMessages(null);
						DB.getInstance(GCMIntentService.this).setNewsFeeds(null);
						DB.getInstance(GCMIntentService.this).setNotifications(null);
						DB.getInstance(GCMIntentService.this).setMenuFriends(null);
						// Zero resets the last-fetch time for friends, so the next friends load is
						// not skipped as recent.
						DB.getInstance(GCMIntentService.this).setScLastGetFriends(0L);
						DB.getInstance(GCMIntentService.this).setSocialNetwork(null);
						DB.getInstance(GCMIntentService.this).setMenuTrips("participant", null);
						DB.getInstance(GCMIntentService.this).setMenuTrips("follower", null);
						LoginAPI.getInstance(context).clearCache();
						
						// Pending payloads stored by buildNotification are dropped together with
						// the session data.
						DB.getInstance(GCMIntentService.this).clearAllPendingPushNotifications();
						MainActivity.do_logout=false;
						
						// cancel all notification that are already shown
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
						// Removes all of this app's notifications still shown, from both builders.
						notificationManager.cancelAll();
					}
				}
				@Override
				public void onErrorResponse(VolleyError response,int reqId) {
					// The error path repeats the success path's cleanup, so logout finishes even
					// when the server call fails. The two lists must be kept identical.
					Log.println(Log.ERROR, "NEXTTO",  "GCM-onUnregistered-ERROR : "+response.getMessage());
					if (MainActivity.do_logout) {
						DB.getInstance(GCMIntentService.this).setUser(null);
						DB.getInstance(GCMIntentService.this).setToken(null);
						DB.getInstance(GCMIntentService.this).setDeviceID(null);
						DB.getInstance(GCMIntentService.this).setMessages(null);
						DB.getInstance(GCMIntentService.this).setNewsFeeds(null);
						DB.getInstance(GCMIntentService.this).setNotifications(null);
						DB.getInstance(GCMIntentService.this).setMenuFriends(null);
						DB.getInstance(GCMIntentService.this).setScLastGetFriends(0L);
						DB.getInstance(GCMIntentService.this).setSocialNetwork(null);
						DB.getInstance(GCMIntentService.this).setMenuTrips("participant", null);
						DB.getInstance(GCMIntentService.this).setMenuTrips("follower", null);
						
						LoginAPI.getInstance(context).clearCache();
						DB.getInstance(GCMIntentService.this).clearAllPendingPushNotifications();
						MainActivity.do_logout=false;
						
						// cancel all notification that are already shown
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
						notificationManager.cancelAll();
					}
				}
			});
		}
	}

}
