/*
 * Builds one row per wall post, showing the author's picture, name, post text and a comment count.
 * Rows are recycled through convertView, with a WallPostHolder stored as the view tag, so the view
 * lookups happen only when a row is first inflated. Pictures come from the same process-wide
 * Universal Image Loader singleton the trip list uses, which is set up by whichever adapter
 * reaches it first.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.WallPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class WallAdapter extends BaseAdapter {
	
	private ArrayList<WallPost> posts;
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public WallAdapter(Context context, ArrayList<WallPost> posts) {
		this.posts = posts;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These are the same image options as the trip list: in-memory cache, power-of-two
		// downsampling and RGB_565 decoding at two bytes a pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}
	
	/**
	 * Stops the shared loader's pending work and clears its memory cache, which affects every
	 * adapter using the singleton.
	 */
	public void stopImageLoader() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// The posts list must be non-null; the count is its size.
		return this.posts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.posts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final WallPost item = this.posts.get(position);
		WallPostHolder holder = null;
		
		// Only a newly inflated row does the findViewById lookups; a recycled row gets its holder
		// back from the tag set below.
		if(convertView == null) {
			holder = new WallPostHolder();
			
			convertView = inflater.inflate(R.layout.wall_post_item, arg2, false);
			holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.wall_post = (TextView) convertView.findViewById(R.id.wall_post);
			holder.comment_but = (TextView) convertView.findViewById(R.id.comment_but);
			holder.comments_bum = (TextView) convertView.findViewById(R.id.comments_bum);
			
			convertView.setTag(holder);
		} else {
			holder = (WallPostHolder) convertView.getTag();
		}
		
		// Final copy of the holder so the anonymous listener can capture it.
		final WallPostHolder holder1 = holder;
		
	  // Cleared first so a recycled row does not show the previous post's picture while the new
	  // one loads.
	  holder.user_image.setImageDrawable(null);
	  // displayImage binds the load to this ImageView, and the listener also sets the decoded
	  // bitmap on the holder's view when loading completes.
	  imageLoader.displayImage(item.userImage, holder.user_image, options, new ImageLoadingListener() {

		   @Override
		   public void onLoadingStarted(String imageUri, View view) {

		   }

		   @Override
		   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		    // On an out-of-memory failure a garbage collection is requested and the image stays
		    // cleared.
		    if (failReason.getType().name().equals("OUT_OF_MEMORY"))
		    {
		    	System.gc();
		     
		    }
		   }

		   @Override
		   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    holder1.user_image.setImageBitmap(loadedImage);

		   }

		   @Override
		   public void onLoadingCancelled(String imageUri, View view) {

		   }
		  });
		
		holder.user_name.setText(item.name);
		holder.wall_post.setText(item.postText);
		// The count is always followed by " comments", so one comment reads "1 comments"; the
		// comments list must be non-null.
		holder.comments_bum.setText(item.comments.size() + " comments");
		
		return convertView;
	}
	
	public class WallPostHolder {
		private ImageView user_image;
		private TextView user_name;
		private TextView wall_post;
		private TextView comment_but;
		private TextView comments_bum;
	}

}
