/*
 * Shows a Comments collection as list rows of author name, relative timestamp, avatar and message.
 * The constructor prepares shared display options and starts the ImageLoader singleton if no other
 * code has started it, and getView uses that loader to fill each row's avatar asynchronously.
 * stopImageLoader halts pending loads and empties the loader's memory cache, and affects every
 * user of the singleton.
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
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.CommentItem;
import com.evdelix.db.Comments;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class CommentAdapter extends BaseAdapter {

	private Comments comments;
	private Context mContext;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * A null observer is ignored instead of being passed to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public CommentAdapter(Context context, Comments comments) {
		this.comments = comments;
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory, downsampled by powers of two and decoded as RGB_565, which
		// uses half the memory of ARGB_8888 per pixel.
		this.options = new DisplayImageOptions.Builder().cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		imageLoader = ImageLoader.getInstance();
		// The singleton is set up only once, so the configuration and slow-network handling from
		// the first adapter apply to later ones.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}

	public void stopImageLoader() {
		this.imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// comments and its items list must be non-null; there is no empty fallback.
		return comments.items.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CommentItem item = comments.items.get(position);
		View view;
		CommentHolder holder = null;

		// A fresh row is inflated on every call without a parent, so layout parameters from the
		// list are not applied at inflation.
		view = inflater.inflate(R.layout.comment_item, null, false);

		if (view.getTag() == null) {
			holder = new CommentHolder();
			holder.user_name = (TextView) view.findViewById(R.id.user_name);
			holder.timestamp = (RelativeTimeTextView) view
					.findViewById(R.id.timestamp);

			holder.user_image = (ImageView) view.findViewById(R.id.user_image);
			holder.message = (TextView) view.findViewById(R.id.message);
			view.setTag(holder);
		} else {
			holder = (CommentHolder) view.getTag();
		}

		final CommentHolder pholder = holder;

		// First and last names are each capitalized by UiUtils and joined with one space.
		pholder.user_name.setText(
				new StringBuilder()
						.append(UiUtils.capitalizeFirstLetter(item.user.fname))
						.append(" ")
						.append(UiUtils.capitalizeFirstLetter(item.user.lname))
						.toString());

		// created must be in the server format that DateUtils.getDateFromServer parses; the result
		// becomes the reference time the timestamp view counts from.
		pholder.timestamp.setReferenceTime(DateUtils
				.getDateFromServer(item.created).getTime());
		
		// Any failure while starting the avatar load, including a missing user image, is
		// swallowed, so the row still shows its text.
		try {
			imageLoader.displayImage(item.user.image.remote, pholder.user_image,
				options);
		} catch (Exception e) {
			
		}
		pholder.message.setText(item.message);

		return view;
	}

	/**
	 * Holds the row's child views so they can be reached through the row's tag without searching
	 * again.
	 */
	public class CommentHolder {
		public TextView user_name;
		public RelativeTimeTextView timestamp;
		public ImageView user_image;
		public TextView message;

	}
}
