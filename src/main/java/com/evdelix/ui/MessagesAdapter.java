/*
 * Shows one row per conversation with the friend's avatar, capitalised name, time of the last
 * update and a preview of the last message, and unread conversations get a different background.
 * Rows are recycled through a holder stored as the view's tag. update swaps the whole Messages
 * object and notifies the list. Avatars load through the shared ImageLoader singleton, which is
 * initialised here only if nothing else has done so.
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
import com.evdelix.db.Messages;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class MessagesAdapter extends BaseAdapter{

	private Messages messages;
	private Context mContext;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
    private ImageLoader imageLoader;

	public MessagesAdapter(Context context, Messages messages){
		mContext = context;
		this.messages = messages;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .build();

		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	if (observer != null) {
	   super.unregisterDataSetObserver(observer);
	    }
	}


	@Override
	public int getCount() {
		return messages.items.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Messages.MessageItem message = messages.items.get(position);

		MessageHolder holder = new MessageHolder();

		// A recycled view without a tag was not built here, so a fresh one is inflated. Otherwise
		// the stored holder is reused, and every field below is set again because the recycled row
		// still shows the previous message.
		if(convertView == null || convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.message_item, parent, false);
			holder.main_frame = (RelativeLayout)convertView.findViewById(R.id.main_frame);
			holder.user_image = (ImageView)convertView.findViewById(R.id.user_image);
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.action_date = (RelativeTimeTextView)convertView.findViewById(R.id.action_date);
			holder.last_message = (TextView)convertView.findViewById(R.id.last_message);
			convertView.setTag(holder);
		}else{
			holder = (MessageHolder)convertView.getTag();
		}

		if(message.viewed){
			holder.main_frame.setBackgroundResource(R.drawable.shadowed);
		}else{
			holder.main_frame.setBackgroundResource(R.drawable.shadowed_unread);
		}

		// Padding is applied after the background because setting a background resource can
		// replace the padding with the drawable's own; 5 dp on each side.
		holder.main_frame.setPadding(BitmapUtils.dpToPx(mContext, 5), BitmapUtils.dpToPx(mContext, 5),
				 					 BitmapUtils.dpToPx(mContext, 5), BitmapUtils.dpToPx(mContext, 5));

        imageLoader.displayImage(message.friend.image.remote, holder.user_image, options);

		// The server timestamp is parsed and handed to the view as epoch milliseconds.
		holder.action_date.setReferenceTime(DateUtils.getDateFromServer(message.updated).getTime());

		// Previews longer than 60 characters become their first 57 plus "...", exactly 60 in
		// total. A 100-character message shows 57 characters, and one of exactly 60 shows whole.
		if(message.last_message.length() > 60){
			holder.last_message.setText(message.last_message.subSequence(0, 57)+"...");
		}else{
			holder.last_message.setText(message.last_message);
		}

		holder.user_name.setText(UiUtils.capitalizeFirstLetter(message.friend.fname) + " "+ 
								 UiUtils.capitalizeFirstLetter(message.friend.lname));

		return convertView;
	}

	/**
	 * Replaces the whole Messages object and notifies observers so the list redraws with the new
	 * items.
	 */
	public void update(Messages messages){
		this.messages = messages;
		notifyDataSetChanged();
	}

	private class MessageHolder{
		private RelativeLayout main_frame;
		private ImageView user_image;
		private TextView user_name;
		private RelativeTimeTextView action_date;
		private TextView last_message;
	}
}
