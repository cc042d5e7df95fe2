/*
 * A list adapter that shows each FriendItem as an image, a capitalized full name and an optional
 * description, and supports filtering by name. The constructor keeps the given Friends as the
 * displayed list and a shallow clone of its items as the unfiltered source. The filter searches
 * that source and assigns the matches to friends.items, which changes the caller's Friends object.
 * Images load through the shared Universal Image Loader singleton, which is initialised on first
 * use.
 */
package com.evdelix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater inflater;
	private Friends friends;
	/**
	 * The unfiltered list that every filter pass searches, so clearing the constraint can bring
	 * back all friends.
	 */
	private Friends copyedFriends;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	public FriendsAdapter(Context c, Friends friends) {
		this.friends = friends;
		copyedFriends = new Friends();
		// A failed clone is only printed, and copyedFriends keeps the state a new Friends() starts
		// with.
		try {
			copyedFriends.items = (ArrayList<FriendItem>) friends.items.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = c;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first adapter initialises it and
		// enables slow-network handling.
		if (!imageLoader.isInited()) {
		    imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		    imageLoader.handleSlowNetwork(true);
		}
	}

	/**
	 * Stops and clears the shared loader, which also affects other screens that use it.
	 */
	public void stopImageLoader() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		return friends.items.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendItem friend = friends.items.get(position);
		// Inflates a new row on every call and ignores convertView; the holder is local to this
		// call only.
		FriendHolder holder = new FriendHolder();
		View view = inflater.inflate(R.layout.friend_item, parent, false);

		holder.user_image = (ImageView) view.findViewById(R.id.user_image);
		holder.user_name = (TextView) view.findViewById(R.id.user_name);
		holder.profile_title = (TextView) view.findViewById(R.id.profile_title);

		// Any exception, such as a null friend.image, falls back to the bundled default avatar.
		try{
			imageLoader.displayImage(friend.image.remote, holder.user_image, options);
		}catch(Exception e){
			Bitmap defaultImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
			holder.user_image.setImageBitmap(defaultImage);
		}
		
		// Shows "Fname Lname", with each part passed through UiUtils.capitalizeFirstLetter.
		holder.user_name.setText(new StringBuilder().append(UiUtils.capitalizeFirstLetter(friend.fname)).append(" ").append(UiUtils.capitalizeFirstLetter(friend.lname)).toString());
		if(friend.description == null){
			holder.profile_title.setVisibility(View.GONE);
		}
		else{
			holder.profile_title.setVisibility(View.VISIBLE);
			holder.profile_title.setText(friend.description);
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Filter calls this on the UI thread after performFiltering; it replaces the
				// displayed list and refreshes the view.
				friends.items = (ArrayList<FriendItem>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<FriendItem> FilteredArrayNames = new ArrayList<FriendItem>();
				// Case-insensitive substring match on "fname lname". For example, "ann sm" matches
				// Ann Smith, and an empty constraint matches every friend.
				constraint = constraint.toString().toLowerCase();
				for (int i = 0; i < copyedFriends.items.size(); i++) {
					FriendItem dataNames = copyedFriends.items.get(i);
					String friendname = new StringBuilder().append(dataNames.fname).append(" ").append(dataNames.lname).toString();
					if (friendname.toLowerCase().contains(constraint.toString())) {
						FilteredArrayNames.add(dataNames);
					}
				}

				results.count = FilteredArrayNames.size();
				results.values = FilteredArrayNames;

				return results;
			}
		};
		return filter;
	}
	
	public class FriendHolder{
		private ImageView user_image;
		private TextView user_name;
		private TextView profile_title;
	}

}
