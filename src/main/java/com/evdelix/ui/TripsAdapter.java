/*
 * Builds the rows of a list of trips, one per Trip in the list given to the constructor. Each row
 * shows the title, the creator's name, an optional date range, an optional follower and
 * participant count, and the creator's picture. The shared Universal Image Loader fetches that
 * picture asynchronously and puts it into the row when it arrives. Tapping the row or any of its
 * text fields hands that row's Trip to MainActivity.tripTitleClicked, so the adapter must be
 * created with a MainActivity as its context.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.Trip;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class TripsAdapter extends BaseAdapter {

	// Null observers are ignored instead of passed on
	@Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
	}

    private Context mContext; 
	
	private LayoutInflater inflater ;
	private ArrayList<Trip> myTrips;
	private User myUser;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public TripsAdapter(Context context,ArrayList<Trip> trips)
	{
		mContext=context;
		myTrips=trips;
		myUser = DB.getInstance(mContext).getUser();
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Avatars are cached in memory, downsampled by a power of two when decoded, and stored as
		// RGB_565 at two bytes a pixel instead of four for ARGB_8888, so a 100x100 avatar takes
		// about 20 KB.
		options = new DisplayImageOptions.Builder().cacheInMemory().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		
		
		// ImageLoader is a process-wide singleton, so only the first adapter to reach this
		// initialises it with the default configuration and slow-network handling; later ones
		// reuse that setup.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}
	
	/**
	 * Cancels pending loads and empties the loader's memory cache; because the loader is shared,
	 * this also affects other adapters that use it, such as the wall list.
	 */
	public void stopImageLoader()
	{
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return myTrips == null ? 0 : myTrips.size();
	}

	@Override
	public Trip getItem(int position) {
		return myTrips.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final SectionHearder holder = new SectionHearder();
		final Trip trip = myTrips.get(position);
		
		// A new row is inflated on every call and convertView is not reused, so each call builds
		// its own holder and click listeners bound to this position's Trip.
		v = inflater.inflate(R.layout.menu_trip_item, parent, false);
		holder.trip_item = (RelativeLayout)v.findViewById(R.id.trip_item);
	 
		holder.user_image = (ImageView)v.findViewById(R.id.user_image);
		holder.title = (TextView)v.findViewById(R.id.title);
		holder.name = (TextView)v.findViewById(R.id.name);
		holder.dates=(TextView)v.findViewById(R.id.dates);
		holder.fl_pa =(TextView)v.findViewById(R.id.fl_pa);
		holder.expand_but= (ImageView)v.findViewById(R.id.expand_but);
		holder.search_progress=(ProgressBar)v.findViewById(R.id.search_progress);
		
		 // The expand arrow and progress spinner are in the layout but are always hidden in this
		 // list.
		 holder.expand_but.setVisibility(View.GONE);
		 holder.search_progress.setVisibility(View.GONE);
		 holder.user_image.setVisibility(View.VISIBLE);
		 
		 // loadImage only fetches the bitmap, and the listener writes it into this row's ImageView
		 // once it is decoded. Any exception here, such as a Trip without a creator or image, is
		 // swallowed and the layout's default image stays.
		 try{
			  imageLoader.loadImage(trip.created_by.image.remote, options, new ImageLoadingListener() {

				   @Override
				   public void onLoadingStarted(String imageUri, View view) {

				   }

				   @Override
				   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				    // The failure type enum is compared by name; on an out-of-memory failure a
				    // garbage collection is requested and the row keeps its default image.
				    if (failReason.getType().name().equals("OUT_OF_MEMORY"))
				    {
				    	System.gc();
				     
				    }
				   }

				   @Override
				   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    holder.user_image.setImageBitmap(loadedImage);

				   }

				   @Override
				   public void onLoadingCancelled(String imageUri, View view) {

				   }
				  });
			 }catch(Exception e){}
		 

			holder.title.setText(trip.title);
		try{
				// Shown as the by-label followed by first and last name, each with its first
				// letter capitalised; if the creator is missing, the exception is swallowed and
				// the layout's text stays.
				holder.name.setText(mContext.getString(R.string.right_menu_by)+" "+UiUtils.capitalizeFirstLetter(trip.created_by.fname)+" "+UiUtils.capitalizeFirstLetter(trip.created_by.lname));
			}catch(Exception e){}
		
		
		// Without dates the field is removed from the layout; otherwise start and end are
		// formatted in the user's date format and joined with " - ".
		if (trip.dates == null) {
			holder.dates.setVisibility(View.GONE);
		} else {
			try{
			holder.dates.setVisibility(View.VISIBLE);
			holder.dates.setText(DateUtils.getDateInUserFormat(mContext,trip.dates.start) + " - " + DateUtils.getDateInUserFormat(mContext,trip.dates.end));
			}catch(Exception e){}
		}
		
		// The counts line is hidden only when both counts are zero or below; with 3 followers and
		// 0 participants it still shows, as "3 <followers label> | 0 <participants label>".
		if (trip.followers <= 0 && trip.participants <= 0) {
			holder.fl_pa.setVisibility(View.GONE);
		} else {
			String pa_fl = trip.followers+" "+ mContext.getString(R.string.right_menu_followers)+" | ";
			pa_fl+=trip.participants+" "+mContext.getString(R.string.right_menu_Particepents);
			holder.fl_pa.setText(pa_fl);
		}
		
	 
		
		
		
		// The row and each text field get the same handler, so a tap anywhere on them opens this
		// trip; the cast throws ClassCastException on click if the context is not a MainActivity.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).tripTitleClicked(trip);
				}
		});
		
		holder.fl_pa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).tripTitleClicked(trip);
				}
		});
		
		holder.dates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).tripTitleClicked(trip);
				}
		});
		
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).tripTitleClicked(trip);
				}
		});
		
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)mContext).tripTitleClicked(trip);
				}
		});
		
	
	 
		return v;
	}

	/**
	 * Holds this row's views; it is filled fresh on each getView call and never stored as a view
	 * tag.
	 */
	private class SectionHearder {
		public TextView title;
		public TextView name;
		public TextView dates;
		public ImageView expand_but;
		public ImageView user_image;
		public RelativeLayout trip_item;
		public ProgressBar  search_progress;
		public TextView fl_pa;
	}
	
}
