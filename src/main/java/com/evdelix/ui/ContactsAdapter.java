/*
 * Backs a list of mixed contact rows (friends, users, phone contacts, social-network friends and
 * trip invitations) held as one list of plain objects, plus an optional list of entries already
 * picked. getView chooses a layout by each item's runtime type, loads an avatar, fills the name
 * and subtitle, picks a source icon, and sets the checkbox by asking sameObj whether the item is
 * in the selected list. Three static flags shared by every instance turn on date ranges and a
 * meeting-request button. The hosting Context must be a MainActivity, whose current fragment
 * receives row clicks. updateItems and updateSelected swap the lists and redraw.
 */
package com.evdelix.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.PhoneContact;
import com.evdelix.db.SocialFriendItem;
import com.evdelix.db.TripInvitation;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.ui.fragments.BaseNextToFragment;
import com.evdelix.ui.fragments.MeetingHome;
import com.evdelix.ui.fragments.ProfileFragment;
import com.evdelix.ui.fragments.TripHome;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Rows to show, kept by reference: a null list gives an empty adapter, and changes made by the
	 * caller show up after notifyDataSetChanged.
	 */
	private ArrayList<Object> contacts;
	/**
	 * Entries to mark as chosen; null hides every checkbox, while an empty list shows them all
	 * unchecked.
	 */
	private ArrayList<Object> selectedContacts;
	private LayoutInflater inflater;
	/**
	 * Static, so one setting covers all adapters: when true, friend rows that have dates show
	 * their start and end.
	 */
	public static boolean showDates;
	/**
	 * Static; when true and participant mode is off, friend rows other than the signed-in user's
	 * can show a meeting-request button.
	 */
	public static boolean showNextToRequestBut = false;
	/**
	 * Meeting type id read when the request button is tapped; flight and train ids choose a
	 * different prompt.
	 */
	public static int showNexttoRequestMeetingType;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Signed-in user, read from the database at construction; its id keeps the request button off
	 * the user's own row.
	 */
	private User myUser;
	/**
	 * True shows a friend icon on friend rows; false hides that icon, which in turn enables the
	 * request button and the row click handler.
	 */
	private boolean showAsParticepents = true;
	
	/**
	 * Leaves participant mode on. Builds image options that cache in memory, subsample by powers
	 * of two and decode to RGB_565, and configures the shared ImageLoader.
	 */
	public ContactsAdapter(Context ctx, ArrayList<Object> ct,ArrayList<Object> selctedContact) {
		contacts = ct;
		selectedContacts = selctedContact;
		mContext = ctx;
		inflater = (LayoutInflater) mContext.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
    	
    	options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		
		imageLoader = ImageLoader.getInstance();
		myUser = DB.getInstance(mContext).getUser();
		// The loader is a process-wide singleton, so it is configured only when no earlier caller
		// has done so.
		if (!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
		
		
	}
	/**
	 * Same setup as the other constructor, but lets the caller turn participant mode off, which
	 * moves friend rows to the request-button layout.
	 */
	public ContactsAdapter(Context ctx, ArrayList<Object> ct,ArrayList<Object> selctedContact, boolean asParticeps) {
		contacts = ct;
		selectedContacts = selctedContact;
		mContext = ctx;
		showAsParticepents = asParticeps;
		myUser = DB.getInstance(mContext).getUser();
		inflater = (LayoutInflater) mContext.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
    	
    	options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
		
	}
	/**
	 * Drops a null observer instead of passing it to the base class, whose observable rejects
	 * null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	   if (observer != null) {
	      super.unregisterDataSetObserver(observer);
	   }
	}
	/**
	 * Stops pending loads and empties the memory cache of the shared singleton loader, so this
	 * also affects every other user of it.
	 */
	public void stopImageLoader(){
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null instead of throwing, but an out-of-range position still throws.
		return contacts != null ? contacts.get(position): null;
	}

	/**
	 * Every row reports id 0, so ids can't tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Unlike getCount, this step assumes contacts is non-null.
		final Object obj = contacts.get(position);
    	ContactHolder holder;
    	TitleHolder theTitleHolder;
    	// Friend items with id -1 or -2 are section headers: -1 labels the friends section and -2
    	// the participants section.
    	if (obj instanceof FriendItem && (((FriendItem)obj).id == -1 || ((FriendItem)obj).id == -2)){
    		
    		theTitleHolder = new TitleHolder();
    		// Headers are inflated fresh each time and get no ContactHolder tag, so a convertView
    		// is never reused for them.
    		convertView = inflater.inflate(R.layout.invite_contact_title, parent, false);
    		theTitleHolder.title = ((TextView) convertView.findViewById(R.id.title));
    		if (((FriendItem)obj).id == -1){
    			theTitleHolder.title.setText(mContext.getResources().getString(R.string.meeting_home_friends));
    		}
    		else{
    			theTitleHolder.title.setText(mContext.getResources().getString(R.string.meeting_home_participants));
    		}
    		
    	}
    	else{
    		
    		if (convertView == null) {
    			holder = new ContactHolder();
    			convertView = inflater.inflate(R.layout.invite_contact_item, parent, false);
    			holder.user_image = ((ImageView) convertView.findViewById(R.id.user_image));
    			holder.user_name = ((TextView) convertView.findViewById(R.id.user_name));
    			holder.profile_title = ((TextView) convertView.findViewById(R.id.profile_title));
    			holder.dates_title = ((TextView) convertView.findViewById(R.id.dates_title));
    			holder.check_box = ((ImageView) convertView.findViewById(R.id.check_box));
    			holder.contact_type_icon = ((ImageView) convertView.findViewById(R.id.contact_type_icon));
    			holder.request_but = ((ImageView)convertView.findViewById(R.id.request_but));
    			holder.request_but_text = ((TextView)convertView.findViewById(R.id.request_but_text));
    			convertView.setTag(holder);
    		} else {
    			holder = (ContactHolder) convertView.getTag();
    			// A recycled header view carries no tag, so it can't serve as a contact row, and a
    			// contact layout is inflated instead.
    			if (holder == null){
    				holder = new ContactHolder();
        			convertView = inflater.inflate(R.layout.invite_contact_item, parent, false);
        			holder.user_image = ((ImageView) convertView.findViewById(R.id.user_image));
        			holder.user_name = ((TextView) convertView.findViewById(R.id.user_name));
        			holder.profile_title = ((TextView) convertView.findViewById(R.id.profile_title));
        			holder.dates_title = ((TextView) convertView.findViewById(R.id.dates_title));
        			holder.check_box = ((ImageView) convertView.findViewById(R.id.check_box));
        			holder.contact_type_icon = ((ImageView) convertView.findViewById(R.id.contact_type_icon));
        			holder.request_but = ((ImageView)convertView.findViewById(R.id.request_but));
        			holder.request_but_text = ((TextView)convertView.findViewById(R.id.request_but_text));
        			convertView.setTag(holder);
    			}
    		}
    		// Avatar step: each type has its own image source, and some of them fall back to the
    		// bundled default picture on failure.
    		if (obj instanceof FriendItem){
    			try{
    				String remote;
    				remote = ((FriendItem)obj).image.remote;
    				// The URL loads asynchronously through the shared loader; a null image field
    				// throws here and lands in the catch below, which shows the default picture.
    				imageLoader.displayImage(remote, holder.user_image, options);
    			}
    			catch(Exception e){
    				 // if can't load from web, load default image
    				Bitmap default_img;
    		    	default_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
    		    	
    	    	    holder.user_image.setImageBitmap(default_img);
    			}
    		}
    		else if(obj instanceof User){
    			String remote;
				remote = ((User)obj).image.remote;
    			try{
    				imageLoader.displayImage(remote, holder.user_image, options);
    			}
    			catch(Exception e){
    			}	
    		}
    		else if(obj instanceof PhoneContact){
    			// A URI string for the contact's photo, decoded at once through MediaStore; a
    			// failed read is only logged, leaving whatever the view already showed.
    			String path = ((PhoneContact)obj).userImage;
    			if (path != null){
    				try {
    					Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(path));
    					holder.user_image.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}	
    			}
    			else{
    				try{
    					Bitmap default_img;
    	    	    	default_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
    	    	    	holder.user_image.setImageBitmap(default_img);
    				}
    				catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}
    		else if(obj instanceof SocialFriendItem){
    			try{
    				String userImage = ((SocialFriendItem)obj).image;
    				imageLoader.displayImage(userImage, holder.user_image, options);
    			}
    			catch(Exception e){}
    		}
    		else{
    			// Types without an image source, such as TripInvitation, get the bundled default
    			// picture.
    			try{
    				Bitmap default_img;
    		    	default_img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
    		    	holder.user_image.setImageBitmap(default_img);
    		    }
    		    catch(Exception e){
    		    	e.printStackTrace();
    		    }
    		}
    		
    		
    		String name = "";
    		String description = "";
    		// Hidden first so that a recycled view keeps no other row's dates; only friend rows
    		// with dates show it again.
    		holder.dates_title.setVisibility(View.GONE);
    		if (obj instanceof FriendItem){
    			// Names are joined as "first last", with each part capitalized by UiUtils.
    			name = UiUtils.capitalizeFirstLetter(((FriendItem)obj).fname) + " " + UiUtils.capitalizeFirstLetter(((FriendItem)obj).lname);
    			description = ((FriendItem)obj).description;
    			if (showDates){
        			try{
        				if (((FriendItem)obj).dates != null){
        					// Both ends go through the user's date format; any failure leaves the
        					// field hidden.
        					holder.dates_title.setText(DateUtils.getDateInUserFormat(mContext, ((FriendItem)obj).dates.start) + " - " + DateUtils.getDateInUserFormat(mContext, ((FriendItem)obj).dates.end));
        					holder.dates_title.setVisibility(View.VISIBLE);
        				}
        			}
        			catch(Exception e){}
        		}
    		}
    		else if(obj instanceof User){
    			name = UiUtils.capitalizeFirstLetter(((User)obj).fname) + " " + UiUtils.capitalizeFirstLetter(((User)obj).lname);
    			description = ((User)obj).description;
    		}
    		else if(obj instanceof TripInvitation){
    			name = UiUtils.capitalizeFirstLetter(((TripInvitation)obj).name);
    			description = "";
    		}
    		else if(obj instanceof PhoneContact){
    			name = UiUtils.capitalizeFirstLetter(((PhoneContact)obj).fname)  + " " + UiUtils.capitalizeFirstLetter(((PhoneContact)obj).lname);
    			// Phone contacts show their email, or the phone number when there is no email.
    			if (((PhoneContact)obj).email != null){
    				description = ((PhoneContact)obj).email;
    			}
    			else{
    				description = ((PhoneContact)obj).phoneNumber;
    			}
    		}
    		else if(obj instanceof SocialFriendItem){
    			name = ((SocialFriendItem)obj).name;
    			description = ((SocialFriendItem)obj).type;
    		}
    		holder.user_name.setText(name);
    		// A null or empty subtitle collapses its line.
    		if (description != null && !description.equals("")){
    			holder.profile_title.setVisibility(View.VISIBLE);
    			holder.profile_title.setText(description);
    		}
    		else{
    			holder.profile_title.setVisibility(View.GONE);
    		}
    		
    		// Defaults: icon shown and request widgets hidden, so a recycled view starts from a
    		// known state before the per-type rules below.
    		holder.contact_type_icon.setVisibility(View.VISIBLE);
    		holder.request_but.setVisibility(View.GONE);
    		holder.request_but_text.setVisibility(View.GONE);
    		if (obj instanceof FriendItem){
    			if (showAsParticepents){
    				holder.contact_type_icon.setImageResource(R.drawable.nextto_user_friend_icon);
    			}
    			else{
    				holder.contact_type_icon.setVisibility(View.GONE);
    				// Requires myUser to be loaded; the user's own row never gets a button.
    				if (showNextToRequestBut == true && ((FriendItem)obj).id != myUser.id){
    					holder.profile_title.setVisibility(View.VISIBLE);
    					// Forces the subtitle visible here, even for an empty description.
    					holder.profile_title.setText(((FriendItem)obj).description);
    					// The request state string chooses the label and button art; a null state
    					// shows no button, and only the none state is clickable.
    					if (((FriendItem)obj).SittingRequest != null){
		    				holder.request_but.setVisibility(View.VISIBLE);
		    				holder.request_but_text.setVisibility(View.VISIBLE);
		    				// Clears any listener left on a recycled view; a listener is attached
		    				// again only for the none state.
		    				holder.request_but_text.setOnClickListener(null);
		    				if (((FriendItem)obj).SittingRequest.equals(User.noneType)){
		    					holder.request_but_text.setText(mContext.getString(R.string.meeting_request_none));
		    					holder.request_but.setImageResource(R.drawable.nextto_request_but);
		    					// Tapping the label opens a yes/no dialog naming the friend; yes
		    					// dismisses it and broadcasts the request.
		    					holder.request_but_text.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										String message;
				    					if (showNexttoRequestMeetingType == Meeting.MeetingType.FLIGHT.getId() || showNexttoRequestMeetingType == Meeting.MeetingType.TRAIN.getId()){
				    						message = mContext.getString(R.string.meeting_nt_request_content);
				    					}
				    					else{
				    						message = mContext.getString(R.string.meeting_nt_request_content);
				    					}
				    					new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
				    					.setTitleText(mContext.getString(R.string.meeting_nt_request_title))
				    					.setContentText(message + " " + ((FriendItem)obj).fname + "?")
				    					.setConfirmText(mContext.getString(R.string.dialog_yes))
				    					.setCancelText(mContext.getString(R.string.dialog_no))
				    					.showCancelButton(true)
				    					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					                        
					                        @Override
					                        public void onClick(SweetAlertDialog sweetAlertDialog) {
					                        	sweetAlertDialog.dismiss();
					                        }
					                    })
				    					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				                            @Override
				                            public void onClick(SweetAlertDialog sweetAlertDialog) {
				                            	sweetAlertDialog.dismiss();
				                            	// Any receiver for action SEND_MEETING_REQUEST gets
				                            	// the friend's id under the extra key ID.
				                            	Intent myIntent = new Intent("SEND_MEETING_REQUEST");
				        						myIntent.putExtra("ID", ((FriendItem)obj).id);
				        						mContext.sendBroadcast(myIntent);
				                             }
				                        })
				    					.show();
										
									}
								});
		    					
		    					// The same confirmation flow, attached to the button image.
		    					holder.request_but.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										String message;
				    					// The button uses the second prompt text for flights and
				    					// trains and the first text for every other type.
				    					if (showNexttoRequestMeetingType == Meeting.MeetingType.FLIGHT.getId() || showNexttoRequestMeetingType == Meeting.MeetingType.TRAIN.getId()){
				    						message = mContext.getString(R.string.meeting_nt_request_content2);
				    					}
				    					else{
				    						message = mContext.getString(R.string.meeting_nt_request_content);
				    					}
				    					new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
				    					.setTitleText(mContext.getString(R.string.meeting_nt_request_title))
				    					.setContentText(message + " " + ((FriendItem)obj).fname + "?")
				    					.setConfirmText(mContext.getString(R.string.dialog_yes))
				    					.setCancelText(mContext.getString(R.string.dialog_no))
				    					.showCancelButton(true)
				    					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					                        
					                        @Override
					                        public void onClick(SweetAlertDialog sweetAlertDialog) {
					                        	sweetAlertDialog.dismiss();
					                        }
					                    })
				    					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				                            @Override
				                            public void onClick(SweetAlertDialog sweetAlertDialog) {
				                            	sweetAlertDialog.dismiss();
				                            	Intent myIntent = new Intent("SEND_MEETING_REQUEST");
				        						myIntent.putExtra("ID", ((FriendItem)obj).id);
				        						mContext.sendBroadcast(myIntent);
				                             }
				                        })
				    					.show();
									}
								});
		    				}
		    				else if(((FriendItem)obj).SittingRequest.equals(User.declinedType)){
		    					holder.request_but_text.setText(mContext.getString(R.string.meeting_request_declined));
		    					holder.request_but.setImageResource(R.drawable.nextto_request_d_but);
		    					// Declined, approved and pending are labels only: the image
		    					// listener is removed here, and the label's listener was already
		    					// cleared above.
		    					holder.request_but.setOnClickListener(null);
		    				}
		    				else if(((FriendItem)obj).SittingRequest.equals(User.approvedType)){
		    					holder.request_but_text.setText(mContext.getString(R.string.meeting_request_approved));
		    					holder.request_but.setImageResource(R.drawable.nextto_request_a_but);
		    					holder.request_but.setOnClickListener(null);
		    				}
		    				else if(((FriendItem)obj).SittingRequest.equals(User.pendingType)){
		    					holder.request_but_text.setText(mContext.getString(R.string.meeting_request_pending));
		    					holder.request_but.setImageResource(R.drawable.nextto_request_p_but);
		    					holder.request_but.setOnClickListener(null);
		    				}
		    			}
		    		}
    			}
    		}
    		else if (obj instanceof PhoneContact){
    			// Contacts already registered in the app get the app icon; others get the
    			// address-book icon.
    			if (((PhoneContact)obj).exists == true){
    				holder.contact_type_icon.setImageResource(R.drawable.nextto_user_icon);
    			}
    			else{
    				holder.contact_type_icon.setImageResource(R.drawable.contact_user_icon);
    			}
    		}
    		else if (obj instanceof TripInvitation){
    			// An invitation aimed at a user id counts as an app user; any other target type,
    			// such as email or mobile, shows the address-book icon.
    			if (((TripInvitation)obj).to_type.equals("user_id")){
    				holder.contact_type_icon.setImageResource(R.drawable.nextto_user_icon);
    			}
    			else{
    				holder.contact_type_icon.setImageResource(R.drawable.contact_user_icon);
    			}
    		}
    		else if (obj instanceof SocialFriendItem){
    			// Only LinkedIn and Facebook set an icon; any other type leaves the icon a
    			// recycled view already had.
    			if (((SocialFriendItem)obj).type.equals("LinkedIn")){
    				holder.contact_type_icon.setImageResource(R.drawable.linkedin_user_icon);
    			}
    			else if (((SocialFriendItem)obj).type.equals("Facebook")){
    				holder.contact_type_icon.setImageResource(R.drawable.facebook_user_icon);
    			}
    		}
    		else{
    			holder.contact_type_icon.setVisibility(View.GONE);
    		}
    		
    		// A null list hides the checkbox; otherwise the box is checked only when sameObj finds
    		// a match.
    		if (selectedContacts == null){
    			holder.check_box.setVisibility(View.GONE);
    		}
    		else{
    			holder.check_box.setVisibility(View.VISIBLE);
	    		if (selectedContacts.size() > 0){
	    			if (sameObj(obj) == true){
	    				holder.check_box.setImageResource(R.drawable.selected_checkbox);
	    			}	
	    			else{
	    				holder.check_box.setImageResource(R.drawable.unselected_checkbox);
	    			}
	    		}
	    		else{
	    			holder.check_box.setImageResource(R.drawable.unselected_checkbox);
	    		}
    		}
    		final View view = convertView;
    		// Only rows whose type icon ended up hidden get a click handler: friend rows outside
    		// participant mode, and types with no icon rule, such as User.
    		if (holder.contact_type_icon.getVisibility() == View.GONE){
    			// Get appropriate instance of the inherited fragment 
    			String curentFrag = "";
    			// This cast means the adapter only works inside a MainActivity.
    			final BaseNextToFragment currentFragment = ((MainActivity)mContext).getCurrentFragment();
    			try{
    				// If the name lookup fails, the name stays empty and the handler is still
    				// attached.
    				curentFrag = ((MainActivity)mContext).getCurrentFragmentName();
    			}
    			catch(Exception e){}
    			// Rows shown inside AddTripFragment get no click handler.
    			if (!curentFrag.equals("AddTripFragment")){
		    		convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Resets the row background, then passes the position to the current
							// fragment after 100 ms; any other fragment type ignores the click.
							view.setBackgroundColor(mContext.getResources().getColor(R.drawable.unselected));
							if (currentFragment instanceof MeetingHome){
								view.postDelayed(new Runnable() {
		
									@Override
									public void run() { ((MeetingHome)currentFragment).popupContactsClick(position); }
								}, 100);
							}
							else if (currentFragment instanceof ProfileFragment){
								view.postDelayed(new Runnable() {
			
									@Override
									public void run() { ((ProfileFragment)currentFragment).popupContactsClick(position); }
								}, 100);					
							}
							else if (currentFragment instanceof TripHome){
								view.postDelayed(new Runnable() {
								
								@Override
								public void run() { ((TripHome)currentFragment).popupContactsClick(position); }
								}, 100);
							}
						}
					});
    			}
    		}
    	}
    	return convertView;
	}

	/**
	 * Caches a contact row's child views in its tag, so a recycled row skips findViewById.
	 */
	public class ContactHolder {
		private ImageView user_image;
	    private TextView user_name,profile_title,dates_title;
	    private ImageView check_box,contact_type_icon,request_but;
	    private TextView request_but_text;
	}
	/**
	 * Used only while a header is filled in and never stored as a tag.
	 */
	public class TitleHolder {
		private TextView title;
	}
	
	/**
	 * True when obj matches any selected entry by a rule for its type. Friends, users and social
	 * friends match by id. Friends and users also match an invitation whose to_value is their id
	 * as text, so id 42 matches "42". Any exception is logged and gives false.
	 */
	public boolean sameObj(Object obj){
		boolean retval = false;
		try{
			int i;
			if (obj instanceof FriendItem){
				for (i=0;i<selectedContacts.size();i++){
					Object cobj = selectedContacts.get(i);
					if (cobj instanceof FriendItem){
						if (((FriendItem)cobj).id == ((FriendItem)obj).id){
							return true;
						}
					}
					else if (cobj instanceof TripInvitation){
						if (((TripInvitation)cobj).to_value.equals(""+((FriendItem)obj).id)){
							return true;
						}
					}
				}
			}
			else if (obj instanceof SocialFriendItem){
				for (i=0;i<selectedContacts.size();i++){
					Object cobj = selectedContacts.get(i);
					if (cobj instanceof SocialFriendItem){
						if (((SocialFriendItem)cobj).id == ((SocialFriendItem)obj).id){
							return true;
						}
					}
				}
			}
			else if (obj instanceof User){
				for (i=0;i<selectedContacts.size();i++){
					Object cobj = selectedContacts.get(i);
					if (cobj instanceof User){
						if (((User)cobj).id == ((User)obj).id){
							return true;
						}
					}
					else if (cobj instanceof TripInvitation){
						if (((TripInvitation)cobj).to_value.equals(""+ ((User)obj).id)){
							return true;
						}
					}
				}
			}
			else if (obj instanceof PhoneContact){
				for (i=0;i<selectedContacts.size();i++){
					Object cobj = selectedContacts.get(i);
					if (cobj instanceof PhoneContact){
						// Null fields on the selected contact act as wildcards: a selected contact
						// with only fname "Ann" set matches every Ann, whatever the email or
						// phone.
						if (((PhoneContact)cobj).fname == null || ((PhoneContact)cobj).fname.equals(((PhoneContact)obj).fname)){ // first name the same
							if (((PhoneContact)cobj).email == null || ((PhoneContact)cobj).email.equals(((PhoneContact)obj).email)){ // email the same
								if (((PhoneContact)cobj).phoneNumber == null || ((PhoneContact)cobj).phoneNumber.equals(((PhoneContact)obj).phoneNumber)){ //phone number the same
									return true;
								}
							}
						}
					}
					else if (cobj instanceof TripInvitation){
						// The invitation type is compared without regard to case; email
						// invitations match on email and mobile ones on phone number.
						if (((TripInvitation)cobj).to_type.toLowerCase().equals("email")){
							if (((PhoneContact)obj).email != null && ((PhoneContact)obj).email.equals(((TripInvitation)cobj).to_value)){
								return true;
							}
						}
						else if (((TripInvitation)cobj).to_type.toLowerCase().equals("mobile")){
							if (((PhoneContact)obj).phoneNumber != null && ((PhoneContact)obj).phoneNumber.equals(((TripInvitation)cobj).to_value)){
								return true;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return retval;
	}
	/**
	 * Replaces only the selection and redraws, so checkboxes refresh while the rows stay the same.
	 */
	public void updateSelected(ArrayList<Object> tripInvitations){
		selectedContacts = tripInvitations;
		this.notifyDataSetChanged();
	}
	/**
	 * Swaps both lists before a single redraw, so rows and their check state change together.
	 */
	public void updateItems(ArrayList<Object> people, ArrayList<Object> tripInvitations){
		contacts = people;
		selectedContacts = tripInvitations;
		this.notifyDataSetChanged();
	}
}
