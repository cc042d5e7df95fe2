/*
 * Renders a feed of posts. Each row has the author's name and avatar, a relative time, either a
 * text message or a thumbnail, a comment count and a menu button. Taps on name, avatar, comments
 * and message pass the row position to MainActivity's active fragment, cast to TripHome or
 * MeetingHome by the tripHome flag. The context must be a MainActivity whose active fragment
 * matches that flag. The menu button opens a popup that offers delete for the user's own posts and
 * report for others', and hands the choice to PostMenuIterface.
 */
package com.evdelix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.PostMenuIterface;
import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.PostItem;
import com.evdelix.db.Posts;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.ui.fragments.MeetingHome;
import com.evdelix.ui.fragments.TripHome;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PostsAdapter extends BaseAdapter {
	private Context mContext;
	private Posts posts;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Loaded once from DB; compared with each post's author id to choose between the delete and
	 * report options.
	 */
	private User myUser;
	/**
	 * Selects which fragment type the click handlers cast the active fragment to.
	 */
	private boolean tripHome;
	/**
	 * The most recently opened popup; the menu button listeners dismiss whatever popup this field
	 * refers to when they are clicked.
	 */
	private PopupWindow pw;
	private PostMenuIterface postMenuIterface;

	/**
	 * A null observer is ignored instead of being passed to the base class, which rejects it with
	 * an exception.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public PostsAdapter(Context context, Posts posts, boolean tripHome,
			PostMenuIterface postMenuIterface) {
		this.posts = posts;
		this.mContext = context;
		this.tripHome = tripHome;
		this.postMenuIterface = postMenuIterface;
		this.myUser = DB.getInstance(mContext).getUser();
		this.inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(this.mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}

	/**
	 * Stops the shared singleton and clears its memory cache, which affects every adapter using
	 * it.
	 */
	public void stopImageLoader() {
		this.imageLoader.stop();
		this.imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the list only asks getItem and getView for positions below
		// this count, so they need no null check.
		return this.posts.items == null ? 0 : this.posts.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.posts.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Caches a row's child views and is stored as the row view's tag.
	 */
	public class PostHolder {
		public TextView user_name;
		public RelativeTimeTextView timestamp;
		public ImageView user_image;
		public ProgressBar load_progress;
		public ImageView posted_image;
		public TextView message;
		public TextView comments;
		public LinearLayout sep;
		public LinearLayout comment_but;
		public ImageView post_menu_but;
	}

	/**
	 * Inflates the post menu, shows exactly one of its two buttons, and anchors a new PopupWindow
	 * under the menu button.
	 */
	protected void openPostMenu(View menuView, final PostItem item) {
		LayoutInflater layoutInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = layoutInflater
				.inflate(R.layout.post_menu, null, false);
		LinearLayout delete_but = (LinearLayout) mView
				.findViewById(R.id.delete_but);
		LinearLayout report_but = (LinearLayout) mView
				.findViewById(R.id.report_but);

		// only the author can delete a post; everyone else can report it
		if (item.user.id == this.myUser.id) {
			delete_but.setVisibility(View.VISIBLE);
			delete_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostsAdapter.this.postMenuIterface.removePost(item);
					pw.dismiss();
				}
			});
		} else {
			delete_but.setVisibility(View.GONE);
		}

		// This condition is the exact complement of the one above, so exactly one button is
		// visible for any post.
		if (item.user.id != this.myUser.id) {
			report_but.setVisibility(View.VISIBLE);
			report_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostsAdapter.this.postMenuIterface.reportPost(item);
					pw.dismiss();
				}
			});
		} else {
			report_but.setVisibility(View.GONE);
		}

		// A new popup is created on every open and replaces the previous one in pw.
		pw = new PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		// Together with setOutsideTouchable, the background lets a touch outside the popup close
		// it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		// Shifts the popup 80dp to the left of the anchor's left edge, directly below the anchor.
		pw.showAsDropDown(menuView, -BitmapUtils.dpToPx(mContext, 80), 0);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final PostItem item = this.posts.items.get(position);
		convertView = inflater.inflate(R.layout.post_item, null, false);
		final PostHolder pholder;
		// The holder is built and attached as the tag when the view has none; otherwise the cached
		// holder is reused.
		if (convertView.getTag() == null) {
			pholder = new PostHolder();
			pholder.post_menu_but = (ImageView) convertView
					.findViewById(R.id.post_menu_but);
			pholder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			pholder.timestamp = (RelativeTimeTextView) convertView
					.findViewById(R.id.timestamp);
			pholder.user_image = (ImageView) convertView
					.findViewById(R.id.user_image);
			pholder.load_progress = (ProgressBar) convertView
					.findViewById(R.id.load_progress);
			pholder.posted_image = (ImageView) convertView
					.findViewById(R.id.posted_image);
			pholder.message = (TextView) convertView.findViewById(R.id.message);
			pholder.sep = (LinearLayout) convertView.findViewById(R.id.sep);
			pholder.comments = (TextView) convertView
					.findViewById(R.id.comments);
			pholder.comment_but = (LinearLayout) convertView
					.findViewById(R.id.comment_but);
			convertView.setTag(pholder);
		} else {
			pholder = (PostHolder) convertView.getTag();
		}

		// The author's first and last names are each capitalised and joined by a single space.
		pholder.user_name.setText(UiUtils.capitalizeFirstLetter(item.user.fname)+" "+UiUtils.capitalizeFirstLetter(item.user.lname));
		pholder.timestamp.setReferenceTime(DateUtils.getDateFromServer(
				item.created).getTime());
		// Any exception from the avatar load is swallowed, for example a null user image, so the
		// rest of the row is still filled.
		try {
			this.imageLoader.displayImage(item.user.image.remote,
					pholder.user_image, this.options);
		} catch (Exception e) {

		}

		// The handlers capture the final position. The casts throw ClassCastException if the
		// context is not a MainActivity or if the active fragment does not match tripHome.
		pholder.user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PostsAdapter.this.tripHome){
					((TripHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).userClicked(position);
				}else{
					((MeetingHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).userClicked(position);	
				}				
			}
		});
		pholder.user_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PostsAdapter.this.tripHome){
					((TripHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).userClicked(position);
				}else{
					((MeetingHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).userClicked(position);	
				}				
			}
		});
		// The comment button, the comments label and the message all open the post through
		// postClicked; the name and avatar go to userClicked instead.
		pholder.comment_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PostsAdapter.this.tripHome){
					((TripHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);
				}else{
					((MeetingHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);	
				}				
			}
		});
		pholder.comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PostsAdapter.this.tripHome){
					((TripHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);
				}else{
					((MeetingHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);	
				}				
			}
		});
		pholder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PostsAdapter.this.tripHome){
					((TripHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);
				}else{
					((MeetingHome) ((MainActivity)PostsAdapter.this.mContext).getActiveFragment()).postClicked(position);	
				}				
			}
		});
		
		
		// Image post: the spinner shows while the thumbnail loads. The message is INVISIBLE rather
		// than GONE, so it still takes up layout space.
		if (item.thumb != null) {
			pholder.load_progress.setVisibility(View.VISIBLE);
			pholder.message.setVisibility(View.INVISIBLE);
			pholder.posted_image.setVisibility(View.VISIBLE);

			// The 1dp separator is placed below whichever content view this branch shows, so it is
			// rebuilt in both branches.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					BitmapUtils.dpToPx(mContext, 1));
			lp.addRule(RelativeLayout.BELOW, pholder.posted_image.getId());
			pholder.sep.setLayoutParams(lp);

			// A tap opens the full-size image from item.image, not the thumbnail.
			pholder.posted_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtils.openImagePopup((MainActivity) PostsAdapter.this.mContext,
							item.image.remote, parent);
				}
			});

			// Only onLoadingComplete hides the spinner; on failure or cancellation it stays
			// visible.
			this.imageLoader.displayImage(item.thumb.remote,
					pholder.posted_image, this.options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							pholder.load_progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			// Text post: the spinner and image are removed from the layout, and the message text
			// is shown.
			pholder.load_progress.setVisibility(View.GONE);
			pholder.message.setVisibility(View.VISIBLE);
			pholder.posted_image.setVisibility(View.GONE);
			pholder.message.setText(item.message);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					BitmapUtils.dpToPx(mContext, 1));
			lp.addRule(RelativeLayout.BELOW, pholder.message.getId());
			pholder.sep.setLayoutParams(lp);
		}

		// Shows the count followed by the localised label, for example "3 " plus the
		// trip_home_comments string. A count of zero or less hides the label but keeps its space.
		if (item.total_comments > 0) {
			pholder.comments.setVisibility(View.VISIBLE);
			pholder.comments.setText(item.total_comments + " "
					+ this.mContext.getString(R.string.trip_home_comments));
		} else {
			pholder.comments.setVisibility(View.INVISIBLE);
		}

		// The menu button is captured so that it can serve as the popup's anchor view.
		final View it = pholder.post_menu_but;
		pholder.post_menu_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostMenu(it, item);
			}
		});
		return convertView;
	}
}
