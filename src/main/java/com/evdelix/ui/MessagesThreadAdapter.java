/*
 * Builds one list row per message in a conversation and mirrors each row's layout depending on who
 * sent it. The constructor loads the local user from DB and prepares the shared ImageLoader
 * singleton. getView inflates a new row on every call. For each row it picks the sender's avatar
 * and name, then builds RelativeLayout params in code: the friend's messages go on the left and
 * everything else on the right. Last it fills the avatar, name, text and timestamp.
 */
package com.evdelix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.MessagesThread;
import com.evdelix.db.User;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class MessagesThreadAdapter extends BaseAdapter{
	private Context mContext;
	private MessagesThread messagesThread;
	private LayoutInflater inflater;
	/**
	 * Local user, read once in the constructor; every message whose sender is not the friend is
	 * shown with this user's name and avatar.
	 */
	private User me;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * BaseAdapter's observable rejects a null observer with an exception; this guard makes a null
	 * unregister a no-op instead.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	public MessagesThreadAdapter(Context context, MessagesThread messagesThread) {
		this.mContext = context;
		this.messagesThread = messagesThread;
		// Read only here, so changes to the stored user made later are not seen by this adapter
		// instance.
		this.me = DB.getInstance(this.mContext).getUser();
		this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Images are cached in memory, downsampled by powers of two, and decoded as RGB_565, which
		// takes 2 bytes per pixel instead of the 4 used by ARGB_8888.
		this.options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer()).build();	
        // ImageLoader is a process-wide singleton shared with the other adapters, so it is
        // configured only by whichever adapter finds it uninitialised first.
        this.imageLoader = ImageLoader.getInstance();
        if (!this.imageLoader.isInited()){
        	this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.mContext));
        	this.imageLoader.handleSlowNetwork(true);      
        }
	}

	@Override
	public int getCount() {
		// Reads the thread's list directly, so messages must be non-null for the list to render.
		return this.messagesThread.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messagesThread.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Groups the row's child views for one getView call; it is not stored as a tag and so is
	 * rebuilt for each row.
	 */
	private class MessageHolder {
		private ImageView user_image;
		private TextView user_name;
		private TextView message;
		private RelativeTimeTextView message_date;
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessagesThread.MessageThreadItem item = this.messagesThread.messages.get(position);
		MessageHolder holder = new MessageHolder();
		// convertView is ignored and a new row is inflated every time, so each row starts from the
		// layout's defaults before its params are replaced below.
		convertView = inflater.inflate(R.layout.message_thread_item, parent, false);
		holder.user_image = (ImageView)convertView.findViewById(R.id.user_image);
		holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
		holder.message = (TextView)convertView.findViewById(R.id.message);
		holder.message_date = (RelativeTimeTextView)convertView.findViewById(R.id.message_date);

		String image;
		String username;
		// Only a sender equal to the friend's id takes this branch; any other sender id is
		// rendered as the local user.
		if (item.from==this.messagesThread.friend.id){			
			image = this.messagesThread.friend.image.remote;
			username = UiUtils.capitalizeFirstLetter(this.messagesThread.friend.fname)+" "+UiUtils.capitalizeFirstLetter(this.messagesThread.friend.lname);
			
			// Friend layout: a 55dp square avatar pinned left, with name, message and date stacked
			// to its right, each with a 10dp left margin.
			RelativeLayout.LayoutParams user_image_lp = new RelativeLayout.LayoutParams(BitmapUtils.dpToPx(this.mContext, 55), BitmapUtils.dpToPx(this.mContext, 55));
			user_image_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
			holder.user_image.setLayoutParams(user_image_lp);			
			
			RelativeLayout.LayoutParams user_name_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// RIGHT_OF and BELOW rules refer to view ids, so they depend on those ids being set in
			// message_thread_item.
			user_name_lp.addRule(RelativeLayout.RIGHT_OF, holder.user_image.getId());
			user_name_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			holder.user_name.setLayoutParams(user_name_lp);			
			
			RelativeLayout.LayoutParams message_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			message_lp.addRule(RelativeLayout.BELOW, holder.user_name.getId());
			message_lp.addRule(RelativeLayout.RIGHT_OF, holder.user_image.getId());
			message_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			holder.message.setLayoutParams(message_lp);			
			
			RelativeLayout.LayoutParams message_date_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			message_date_lp.addRule(RelativeLayout.BELOW, holder.message.getId());
			message_date_lp.addRule(RelativeLayout.RIGHT_OF, holder.user_image.getId());
			message_date_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			// The date sits 5dp below the message text.
			message_date_lp.topMargin = BitmapUtils.dpToPx(this.mContext, 5);
			holder.message_date.setLayoutParams(message_date_lp);			
			
		}else{
			// Own-message layout: avatar pinned right, and text views placed between the parent's
			// left edge and the avatar.
			image = this.me.image.remote;
			username = UiUtils.capitalizeFirstLetter(this.me.fname)+" "+UiUtils.capitalizeFirstLetter(this.me.lname);
			
			RelativeLayout.LayoutParams user_image_lp = new RelativeLayout.LayoutParams(BitmapUtils.dpToPx(this.mContext, 55), BitmapUtils.dpToPx(this.mContext, 55));
			user_image_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
			holder.user_image.setLayoutParams(user_image_lp);			
			
			RelativeLayout.LayoutParams user_name_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// ALIGN_PARENT_LEFT together with LEFT_OF bounds the name on both sides, between the
			// parent's left edge and the avatar.
			user_name_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			user_name_lp.addRule(RelativeLayout.LEFT_OF, holder.user_image.getId());
			user_name_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			holder.user_name.setLayoutParams(user_name_lp);			
			
			RelativeLayout.LayoutParams message_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			message_lp.addRule(RelativeLayout.BELOW, holder.user_name.getId());
			message_lp.addRule(RelativeLayout.LEFT_OF, holder.user_image.getId());
			message_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			message_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			holder.message.setLayoutParams(message_lp);			
			
			RelativeLayout.LayoutParams message_date_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			message_date_lp.addRule(RelativeLayout.BELOW, holder.message.getId());
			// The date is only aligned left and below the message; it has no LEFT_OF rule against
			// the avatar.
			message_date_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			message_date_lp.leftMargin = BitmapUtils.dpToPx(this.mContext, 10);
			message_date_lp.topMargin = BitmapUtils.dpToPx(this.mContext, 5);
			holder.message_date.setLayoutParams(message_date_lp);				
		}
		
		// Loads the avatar asynchronously into the view using the options built in the
		// constructor.
		this.imageLoader.displayImage(image, holder.user_image, this.options);
		holder.user_name.setText(username);
		holder.message.setText(item.message);
		// The server timestamp is parsed to a Date, and its epoch milliseconds become the view's
		// reference time.
		holder.message_date.setReferenceTime(DateUtils.getDateFromServer(item.created).getTime());		
		
		return convertView;
	}
}
