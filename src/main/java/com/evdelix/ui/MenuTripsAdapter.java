/*
 * Turns a list of trips into a sectioned list for a header list view, where each trip becomes a
 * section header and each item in that trip's meetings becomes a row beneath it. The list lives in
 * myTrips. Section counts, row counts and every view lookup read it directly. updateItems replaces
 * the list and clear empties it, and neither notifies observers. Header and row views are inflated
 * fresh on every call. Their clicks go to the hosting MainActivity or, when a ProfileFragment was
 * passed in, to that fragment, which also turns on profile colours and the private-trip overlay.
 * Creator avatars load through the shared ImageLoader singleton, which stopImageLoader halts and
 * clears.
 */
package com.evdelix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.DatesItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Trip;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.ui.fragments.ProfileFragment;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;

/**
 * Suppresses the deprecation warnings raised by the java.util.Date year, month and day accessors
 * used in notTheSameDay.
 */
@SuppressWarnings("deprecation")
public class MenuTripsAdapter extends SectionAdapter {
    /**
     * Values passed in as type and handed back unchanged with every header click, so the receiver
     * can tell which trip list the header came from.
     */
    public static final int PAST_TRIPS 	  = 0;
    public static final int ONGOING_TRIPS = 1;
    public static final int FUTURE_TRIPS  = 2;

	private ArrayList<Trip> myTrips;
	private Context mContext;
	private int tripsType = 0;
	/**
	 * User read once from the DB singleton at construction; its id is compared with each trip
	 * creator's id when deciding whether a private trip is covered.
	 */
	private User myUser;

	/**
	 * Null when the adapter serves MainActivity. When set, clicks go to this fragment, rows get
	 * the darker profile colours, and private trips can be covered.
	 */
	private ProfileFragment profileFragment;

	private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


	/**
	 * Builds one image option set: memory caching, power-of-two downsampling, and RGB_565, which
	 * uses 2 bytes per pixel instead of 4 for ARGB_8888. The process-wide ImageLoader is
	 * initialised only if nothing has done so yet, so a second adapter reuses the existing
	 * configuration.
	 */
	public MenuTripsAdapter(Context context, ArrayList<Trip> trips, ProfileFragment fragment, int type){
		myTrips = trips;
		mContext = context;
		tripsType = type;
		profileFragment = fragment;
		myUser = DB.getInstance(mContext).getUser();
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

	/**
	 * Null observers are dropped here, so super is only ever called with a real observer.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	if (observer != null) {
	   super.unregisterDataSetObserver(observer);
	    }
	}

	/**
	 * Because the loader is a singleton, stopping it and clearing its memory cache also affects
	 * other users of it, such as MessagesAdapter.
	 */
	public void stopImageLoader(){
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	/**
	 * One section per trip, including trips with no meetings; such a trip gets a header with zero
	 * rows.
	 */
	@Override
	public int numberOfSections() {
		return myTrips.size();
	}

	/**
	 * Returns 0 for a null list, an empty list, a trip without meetings, or meetings without
	 * items; otherwise the trip's item count, e.g. 3 items give 3 rows.
	 */
	@Override
	public int numberOfRows(int section){
		if(myTrips == null) return 0;
		else{
			if(myTrips.size() == 0) return 0;
			else{
				if(myTrips.get(section).tripMeetings == null) return 0;
				else{
					if(myTrips.get(section).tripMeetings.items == null) return 0;
					else{
						return myTrips.get(section).tripMeetings.items.size();
					}
				}
			}
		}
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
	    return true;
	}

	/**
	 * Every header reports type 1, which lies within the range 0 to 1 that a count of 2 allows.
	 */
	@Override
	public int getSectionHeaderViewTypeCount() {
	    return 2;
	}

	@Override
	public int getSectionHeaderItemViewType(int section) {
	    return 1;
	}

	public int getSectionsCount() {
		return myTrips.size();
	}


	/**
	 * Builds the row for one meeting item by inflating a new layout each time without reusing
	 * convertView, then fills its departure and arrival fields by meeting type. Items of any other
	 * type keep the layout's default texts, and the bottom bar is hidden in every case.
	 */
	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {

		final MeetingItem item = myTrips.get(section).tripMeetings.items.get(row);

		TravelHoodItemHolder holder = new TravelHoodItemHolder();

		View view = inflater.inflate(R.layout.th_s_m_item, null, false);

		holder.main_item_view = (LinearLayout)view.findViewById(R.id.main_item_view);
		holder.title = (TextView)view.findViewById(R.id.title);
		holder.value = (TextView)view.findViewById(R.id.value);
		holder.company = (TextView)view.findViewById(R.id.company);
		holder.deprats_title = (TextView)view.findViewById(R.id.deprats_title);
		holder.deprats_place = (TextView)view.findViewById(R.id.deprats_place);
		holder.deprats_ap = (TextView)view.findViewById(R.id.deprats_ap);
		holder.deprats_time = (TextView)view.findViewById(R.id.deprats_time);
		holder.th_type_icon = (ImageView)view.findViewById(R.id.th_type_icon);
		holder.th_date = (TextView)view.findViewById(R.id.th_date);
		holder.empty = (TextView)view.findViewById(R.id.empty);
		holder.arrive_title = (TextView)view.findViewById(R.id.arrive_title);
		holder.arrive_place = (TextView)view.findViewById(R.id.arrive_place);
		holder.arrive_ap = (TextView)view.findViewById(R.id.arrive_ap);
		holder.arrive_time = (TextView)view.findViewById(R.id.arrive_time);
		holder.sep = (LinearLayout)view.findViewById(R.id.sep);

		holder.bottom_bar = (LinearLayout)view.findViewById(R.id.bottom_bar);
		holder.users = (TextView)view.findViewById(R.id.users);

		holder.join_but = (LinearLayout)view.findViewById(R.id.join_but);
		holder.join_but_text = (TextView)view.findViewById(R.id.join_but_text);
		holder.th_join_icon = (ImageView)view.findViewById(R.id.th_join_icon);

		holder.bottom_bar.setVisibility(View.GONE);

		// Profile-screen rows get a darker background and a visible separator line.
		if(profileFragment != null){
			holder.main_item_view.setBackgroundColor(Color.parseColor("#434b61"));
			holder.sep.setBackgroundColor(Color.parseColor("#656e84"));
			holder.sep.setVisibility(View.VISIBLE);
		}


		// For flights the place line shows the last entry of the place's parents when that list is
		// non-empty, and otherwise the place's own name; the _ap line always shows the place's own
		// name. For example, parents [X, Y] on place Z show Y above Z.
		if(item.type.id == Meeting.MeetingType.FLIGHT.getId()){

			String dpName = "";
			String apName = "";

			if(item.from_place.parents != null){
				if(item.from_place.parents.size() > 0) {
					dpName = item.from_place.parents.get(item.from_place.parents.size() - 1).name;
				}else{
					dpName = item.from_place.name;
				}
			}else{
				dpName = item.from_place.name;
			}

			if(item.to_place.parents != null){
				if(item.to_place.parents.size() > 0) {
					apName = item.to_place.parents.get(item.to_place.parents.size() - 1).name;
				}else{
					apName = item.to_place.name;
				}
			}else{
				apName = item.to_place.name;
			}


			holder.title.setText(mContext.getString(R.string.add_trip_menu_flight) + ": ");
			holder.value.setText(item.transportation.number);
			holder.deprats_title.setText(mContext.getString(R.string.th_departs_title) + ":");
			holder.deprats_place.setText(dpName);
			holder.deprats_ap.setText(item.from_place.name);
			holder.deprats_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.start));
			holder.th_type_icon.setImageResource(R.drawable.th_search_flight_icon);
			holder.th_date.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
			holder.arrive_title.setText(mContext.getString(R.string.th_arrive_title) + ":");
			holder.arrive_place.setText(apName);
			holder.arrive_ap.setText(item.to_place.name);
			// A missing company, or any other failure while reading it, is swallowed and leaves
			// the layout's default company text.
			try{ holder.company.setText(item.company.name.trim()); }catch (Exception e){}


			// An arrival on a later calendar day prefixes the arrival time with its date, e.g.
			// leaving at 23:00 and landing at 06:00 the next day shows both.
			if(notTheSameDay(item.dates)){
				holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end)+" "+
						DateUtils.getTimeInUserFormat(mContext, item.dates.end));
			}else{
				holder.arrive_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.end));
			}

		}else
		if(item.type.id == Meeting.MeetingType.TRAIN.getId()){
			holder.title.setText(mContext.getString(R.string.add_trip_menu_train) + ": ");
			holder.value.setText(item.transportation.number);
			holder.deprats_title.setText(mContext.getString(R.string.th_departs_title) + ":");
			holder.deprats_place.setText(item.from_place.name.trim());
			holder.deprats_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.start));
			holder.th_type_icon.setImageResource(R.drawable.th_search_train_icon);
			holder.th_date.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
			holder.arrive_title.setText(mContext.getString(R.string.th_arrive_title) + ":");
			holder.arrive_place.setText(item.to_place.name.trim());
			holder.company.setText(item.company.name.trim());
			if(notTheSameDay(item.dates)){
				holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end)+" "+
						DateUtils.getTimeInUserFormat(mContext, item.dates.end));
			}else{
				holder.arrive_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.end));
			}

			holder.deprats_ap.setVisibility(View.GONE);
			holder.arrive_ap.setVisibility(View.GONE);
		}else
		if(item.type.id == Meeting.MeetingType.CRUISE.getId()){
			holder.title.setText(mContext.getString(R.string.add_trip_menu_cruise) + ": ");
			holder.value.setText(item.company.name);
			holder.deprats_title.setText(mContext.getString(R.string.th_departs_title) + ":");
			holder.deprats_place.setText(item.from_place.name.trim());
			holder.deprats_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.start));
			holder.th_type_icon.setImageResource(R.drawable.th_search_cruise_icon);
			holder.th_date.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
			holder.arrive_title.setText(mContext.getString(R.string.th_arrive_title) + ":");;
			holder.arrive_place.setText(item.to_place.name.trim());
			holder.company.setText(item.company.name.trim());
			if(notTheSameDay(item.dates)){
				holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end));
			}else{
				holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end)+" "+
						DateUtils.getTimeInUserFormat(mContext, item.dates.end));
			}

			holder.deprats_ap.setVisibility(View.GONE);
			holder.arrive_ap.setVisibility(View.GONE);
		}else
		if(item.type.id == Meeting.MeetingType.STAYING.getId()){
			holder.title.setText(mContext.getString(R.string.add_trip_menu_place));
			holder.value.setVisibility(View.INVISIBLE);
			holder.deprats_title.setText(mContext.getString(R.string.th_from_stay) + ":");
			holder.deprats_place.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
			holder.deprats_time.setVisibility(View.GONE);
			holder.th_date.setText(item.to_place.name.trim());
			holder.th_type_icon.setImageResource(R.drawable.th_search_place_icon);
			holder.arrive_title.setText(mContext.getString(R.string.th_to_stay) + ":");
			holder.arrive_place.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end));
			holder.arrive_time.setVisibility(View.GONE);

			holder.company.setVisibility(View.GONE);
			holder.empty.setVisibility(View.GONE);

			holder.deprats_ap.setVisibility(View.GONE);
			holder.arrive_ap.setVisibility(View.GONE);
		}


		// When no fragment was given, the context must be a MainActivity, or the cast throws
		// ClassCastException on click.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).meetingItemClicked(item);
				else
					profileFragment.meetingItemClicked(item);
			}
		});


		return view;
	}

	// True when the end date falls on a later calendar day than the start date
	private boolean notTheSameDay(DatesItem dates){
		// Year, month and day of month are compared separately, so 08:00 and 22:00 on one date
		// count as the same day. An end on an earlier day also returns true.
		boolean retval = false;
		Date startDate = DateUtils.getDateFromServer(dates.start);
		Date endDate = DateUtils.getDateFromServer(dates.end);

		if(endDate.getYear() != startDate.getYear() || endDate.getMonth() != startDate.getMonth()
				|| endDate.getDate() != startDate.getDate()){
			retval = true;
		}
		return retval;
	}


	/**
	 * Inflates a fresh trip header on each call and loads the creator's avatar. It reflects the
	 * trip's menu_opened and menu_show_loading flags in the expand icon and spinner, then attaches
	 * the click handlers.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

		SectionHearder holder = new SectionHearder();
		final Trip tripItem = myTrips.get(section);

        View view = inflater.inflate(R.layout.menu_trip_item, parent, false);

        holder.private_background = (ImageView)view.findViewById(R.id.private_background);
		holder.trip_item = (RelativeLayout)view.findViewById(R.id.trip_item);
		holder.user_image = (ImageView)view.findViewById(R.id.user_image);
		holder.title = (TextView)view.findViewById(R.id.title);
		holder.name = (TextView)view.findViewById(R.id.name);
		holder.dates = (TextView)view.findViewById(R.id.dates);
		holder.fl_pa = (TextView)view.findViewById(R.id.fl_pa);
		holder.expand_but = (ImageView)view.findViewById(R.id.expand_but);
		holder.search_progress = (ProgressBar)view.findViewById(R.id.search_progress);
		holder.private_layout = (LinearLayout)view.findViewById(R.id.private_layout);

		holder.user_image.setVisibility(View.VISIBLE);

		// Any exception while starting the load, e.g. a trip without a creator or image, falls
		// back to the bundled default avatar.
		try{
			imageLoader.displayImage(tripItem.created_by.image.remote, holder.user_image, options);

		}catch(Exception e){
			Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_default_man);
			holder.user_image.setImageBitmap(defaultBitmap);
		}


		// These flags are stored on the Trip itself, so a change only shows once this header is
		// rebuilt.
		if(tripItem.menu_opened){
			holder.expand_but.setImageResource(R.drawable.trip_minus_sign);
		}else{
			holder.expand_but.setImageResource(R.drawable.trip_plus_sign);
		}

		if(tripItem.menu_show_loading){
			holder.search_progress.setVisibility(View.VISIBLE);
		}else{
			holder.search_progress.setVisibility(View.GONE);
		}

		holder.title.setText(tripItem.title);

		// On the profile screen the overlay covers a trip only when all of these hold: privacy is
		// exactly "Private", and myUser has not joined it, did not create it and does not follow
		// it. A private trip the user follows shows normally.
		if(profileFragment != null){
			if(tripItem.privacy.equals("Private") && (!tripItem.joined) && (tripItem.created_by.id != myUser.id) && (!tripItem.isFollowing)){
				holder.private_layout.setVisibility(View.VISIBLE);
				holder.private_background.setVisibility(View.VISIBLE);
			}else{
				holder.private_layout.setVisibility(View.GONE);
				holder.private_background.setVisibility(View.GONE);
			}
		}else{
			holder.private_layout.setVisibility(View.GONE);
			holder.private_background.setVisibility(View.GONE);
		}

		// If the creator or their names are missing, the failure is swallowed and the name view
		// keeps its layout text.
		try{
			holder.name.setText(mContext.getString(R.string.right_menu_by) + " "+
								UiUtils.capitalizeFirstLetter(tripItem.created_by.fname) + " "+
								UiUtils.capitalizeFirstLetter(tripItem.created_by.lname));

		}catch(Exception e){}


		// A trip without dates hides the range. A formatting failure leaves the view visible with
		// its previous text.
		if(tripItem.dates == null){
			holder.dates.setVisibility(View.GONE);
		}else{
			try{
				holder.dates.setVisibility(View.VISIBLE);
				holder.dates.setText(DateUtils.getDateInUserFormat(mContext, tripItem.dates.start)
						+" - "+DateUtils.getDateInUserFormat(mContext, tripItem.dates.end));
			}catch(Exception e){}
		}

		// Hidden only when both counts are zero or below; 0 followers and 2 participants still
		// show, as "0 <followers label> | 2 <participants label>".
		if(tripItem.followers <= 0 && tripItem.participants <= 0){
			holder.fl_pa.setVisibility(View.GONE);
		}else{
			String pa_fl = tripItem.followers + " " + mContext.getString(R.string.right_menu_followers) + " | "+
							tripItem.participants + " " + mContext.getString(R.string.right_menu_Particepents);
			holder.fl_pa.setText(pa_fl);
		}

		// Tapping the header background reports the trip with this adapter's list type. Tapping
		// the counts, dates, name or title views reports a title click instead, because their own
		// listeners handle the tap.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).tripItemClicked(tripItem, tripsType);
				else
					profileFragment.tripItemClicked(tripItem, tripsType);
			}
		});

		holder.fl_pa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).tripTitleClicked(tripItem);
				else
					profileFragment.tripTitleClicked(tripItem);

			}
		});

		holder.dates.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).tripTitleClicked(tripItem);
				else
					profileFragment.tripTitleClicked(tripItem);

			}
		});

		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).tripTitleClicked(tripItem);
				else
					profileFragment.tripTitleClicked(tripItem);

			}
		});

		holder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(profileFragment == null)
					((MainActivity)mContext).tripTitleClicked(tripItem);
				else
					profileFragment.tripTitleClicked(tripItem);

			}
		});

	    return view;
	}

	/**
	 * References to one header's views, filled during a single getSectionHeaderView call and not
	 * kept as a tag.
	 */
	private class SectionHearder{
		public ImageView user_image;
		public TextView title;
		public RelativeLayout trip_item;
		public TextView name;
		public TextView dates;
		public TextView fl_pa;
		public ImageView expand_but;
		public ProgressBar search_progress;
		public LinearLayout private_layout;
		public ImageView private_background;
	}

	/**
	 * References to one row's views, filled during a single getRowView call.
	 */
	private class TravelHoodItemHolder{
		private LinearLayout main_item_view;
		private TextView title;
		private TextView value;
		private TextView company;
		private TextView deprats_title;
		private TextView deprats_place;
		private TextView deprats_ap;
		private TextView deprats_time;
		private ImageView th_type_icon;
		private TextView th_date;
		private TextView empty;
		private TextView arrive_title;
		private TextView arrive_place;
		private TextView arrive_ap;
		private TextView arrive_time;
		private LinearLayout sep;
		private LinearLayout bottom_bar;
		private TextView users;
		private LinearLayout join_but;
		private TextView join_but_text;
		private ImageView th_join_icon;
	}

	/**
	 * Returns null when the trip has no meetings or no item list, the same cases in which
	 * numberOfRows reports zero rows.
	 */
	@Override
	public MeetingItem getRowItem(int section, int row){
		if(myTrips.get(section).tripMeetings == null) return null;
		else{
			if(myTrips.get(section).tripMeetings.items == null) return null;
			else{
				return myTrips.get(section).tripMeetings.items.get(row);
			}
		}
	}


	/**
	 * Only the reference is swapped and observers are not notified, so the list shows the new
	 * trips once it is next redrawn.
	 */
	public void updateItems(ArrayList<Trip> trips){
		myTrips = trips;
	}

	/**
	 * The list is held by reference, so this also empties the list the caller passed in.
	 */
	public void clear(){
		myTrips.clear();
	}
}
