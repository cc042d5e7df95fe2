/*
 * List adapter that turns each MeetingItem of a Meetings object into a row showing transport or
 * stay details, dates and an optional bottom bar with counts and a join button. The constructor
 * checks the host fragment's type once to fix how much of the bottom bar rows show, and getView
 * reads that status for every row. Rows are recycled through a holder stored in the view tag, so
 * getView turns back on views that an earlier item type hid. notTheSameDay compares server start
 * and end dates to decide whether an arrival shows a date as well as a time. updateMeetings swaps
 * in new data and notifies observers.
 */
package com.evdelix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DatesItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.ui.fragments.AddTravelHoodFragment;
import com.evdelix.ui.fragments.AddTripFragment;
import com.evdelix.ui.fragments.SearchFragment;
import com.evdelix.ui.fragments.TripHome;
import com.evdelix.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class TravelHoodsAdapter extends BaseAdapter {


	/**
	 * The three bottom-bar modes are full bar, bar without join button and no bar, and getView
	 * compares them with equals.
	 */
	private static String SHOW_PARTIAL_BOTTOMBAR = "SHOW_PARTIAL_BOTTOMBAR";
	private static String DONT_SHOW_BOTTOMBAR = "DONT_SHOW_BOTTOMBAR";
	private static String SHOW_BOTTOM_BAR = "SHOW_BOTTOM_BAR";
	private Context mContext;
	private Meetings meetings;
	private LayoutInflater inflater;
	private Fragment fragment;
	private String showBottomBarStatus;
	private boolean flightStatResults = false;

	public void setFlightStatResults(boolean value) {
		this.flightStatResults = value;
	}

	public TravelHoodsAdapter(Context context, Meetings meetings, Fragment fragment) {
		this.mContext = context;
		this.meetings = meetings;
		this.fragment = fragment;
		// The full bar is the default; AddTripFragment and TripHome hide it, SearchFragment hides
		// only the join button, and any other fragment keeps the full bar.
		this.showBottomBarStatus = SHOW_BOTTOM_BAR;
		if (this.fragment instanceof AddTripFragment || this.fragment instanceof SearchFragment) {
			if( this.fragment instanceof AddTripFragment){
				showBottomBarStatus = DONT_SHOW_BOTTOMBAR;
			}else if( this.fragment instanceof SearchFragment){
				showBottomBarStatus = SHOW_PARTIAL_BOTTOMBAR;
			}
		} else if (this.fragment instanceof TripHome) {
			this.showBottomBarStatus = DONT_SHOW_BOTTOMBAR;
		}

		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are dropped here, so super never receives null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// A null item list counts as empty, and getItem and getView read meetings.items directly,
		// so they only see positions below this count.
		return meetings.items == null ? 0 : meetings.items.size();
	}

	@Override
	public MeetingItem getItem(int position) {
		return meetings.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void updateMeetings(Meetings meetings) {
		// Keeps the given reference and then notifies observers so the visible rows are rebuilt
		// from it.
		this.meetings = meetings;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so that a recycled row skips findViewById; it is stored as the
	 * row's tag.
	 */
	private class TravelHoodItemHolder {
		private TextView title;
		private TextView value;
		private TextView company;
		private TextView deprats_title;
		private TextView deprats_place;
		private TextView deprats_ap;
		private TextView deprats_time;
		private TextView th_date;
		private TextView arrive_title;
		private TextView arrive_place;
		private TextView arrive_ap;
		private TextView arrive_time;
		private LinearLayout sep;
		private LinearLayout bottom_bar;
		private TextView users;
		private ImageView th_type_icon;
		private LinearLayout join_but;
		private TextView join_but_text;
		private ImageView th_join_icon;
		private TextView empty;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MeetingItem item = meetings.items.get(position);
		TravelHoodItemHolder holder;
		// A fresh row is inflated without a parent and gets its holder once, while a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.th_s_item, null, false);
			holder = new TravelHoodItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.deprats_title = (TextView) convertView.findViewById(R.id.deprats_title);
			holder.deprats_place = (TextView) convertView.findViewById(R.id.deprats_place);
			holder.deprats_ap = (TextView) convertView.findViewById(R.id.deprats_ap);
			holder.deprats_time = (TextView) convertView.findViewById(R.id.deprats_time);
			holder.th_type_icon = (ImageView) convertView.findViewById(R.id.th_type_icon);
			holder.th_date = (TextView) convertView.findViewById(R.id.th_date);
			holder.empty = (TextView) convertView.findViewById(R.id.empty);
			holder.arrive_title = (TextView) convertView.findViewById(R.id.arrive_title);
			holder.arrive_place = (TextView) convertView.findViewById(R.id.arrive_place);
			holder.arrive_ap = (TextView) convertView.findViewById(R.id.arrive_ap);
			holder.arrive_time = (TextView) convertView.findViewById(R.id.arrive_time);
			holder.sep = (LinearLayout) convertView.findViewById(R.id.sep);
			holder.bottom_bar = (LinearLayout) convertView.findViewById(R.id.bottom_bar);
			holder.users = (TextView) convertView.findViewById(R.id.users);
			holder.join_but = (LinearLayout) convertView.findViewById(R.id.join_but);
			holder.join_but_text = (TextView) convertView.findViewById(R.id.join_but_text);
			holder.th_join_icon = (ImageView) convertView.findViewById(R.id.th_join_icon);
			convertView.setTag(holder);
		} else {
			holder = (TravelHoodItemHolder) convertView.getTag();
		}
		// Items with no type keep their slot but are drawn invisible, so the list length does not
		// change.
		if (item.type == null) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			// A recycled row may come from a train or stay row that hid these views, so all of
			// them are shown again before the type branches hide what they do not use.
			holder.value.setVisibility(View.VISIBLE);
			holder.deprats_time.setVisibility(View.VISIBLE);
			holder.arrive_time.setVisibility(View.VISIBLE);
			holder.company.setVisibility(View.VISIBLE);
			holder.deprats_ap.setVisibility(View.VISIBLE);
			holder.arrive_ap.setVisibility(View.VISIBLE);
			if (fragment instanceof TripHome || fragment instanceof AddTripFragment) {
				holder.sep.setVisibility(View.GONE);

			}

			// For a flight, the place headline uses the last entry of the place's parents when
			// there is one and the place's own name otherwise, and the airport line always shows
			// the own name; for example, parents [A, B] put B above the place name.
			if (item.type.id == Meeting.MeetingType.FLIGHT.getId()) {
				String dpName;
				if (item.from_place.parents != null && item.from_place.parents.size() > 0) {
					dpName = item.from_place.parents.get(item.from_place.parents.size() - 1).name;
				} else {
					dpName = item.from_place.name;
				}
				String apName;
				if (item.to_place.parents != null && item.to_place.parents.size() > 0) {
					apName = item.to_place.parents.get(item.to_place.parents.size() - 1).name;
				} else {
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
				// A null company or name throws inside trim(). The exception is caught and the
				// field is cleared.
				try{
					holder.company.setText(item.company.name.trim());
				}catch(Exception e){
					holder.company.setText("");
				}
				// When arrival falls on a later day, the arrival date goes before the time so the
				// row does not read as a same-day arrival.
				if (notTheSameDay(item.dates)) {
					holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end) + " " + DateUtils.getTimeInUserFormat(mContext, item.dates.end));

				} else {
					holder.arrive_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.end));
				}

			} else if (item.type.id == Meeting.MeetingType.TRAIN.getId()) {

				holder.title.setText(mContext.getString(R.string.add_trip_menu_train) + ": ");
				holder.value.setText(item.transportation.number);
				holder.deprats_title.setText(mContext.getString(R.string.th_departs_title) + ":");
				holder.deprats_place.setText(item.from_place.name.trim());
				holder.deprats_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.start));
				holder.th_type_icon.setImageResource(R.drawable.th_search_train_icon);
				holder.th_date.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
				holder.arrive_title.setText(mContext.getString(R.string.th_arrive_title) + ":");
				holder.arrive_place.setText(item.to_place.name.trim());
				try{
					holder.company.setText(item.company.name.trim());
				}catch(Exception e){
					holder.company.setText("");
				}

				if (notTheSameDay(item.dates)) {
					holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end) + " " + DateUtils.getTimeInUserFormat(mContext, item.dates.end));

				} else {
					holder.arrive_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.end));
				}

				// A train has no airport line, so both fields are hidden, and the next row that
				// reuses this view shows them again at the top of getView.
				holder.deprats_ap.setVisibility(View.GONE);
				holder.arrive_ap.setVisibility(View.GONE);
			} else if (item.type.id == Meeting.MeetingType.CRUISE.getId()) {

				holder.title.setText(mContext.getString(R.string.add_trip_menu_cruise) + ": ");
				// The headline value for a cruise is the company name rather than a transport
				// number.
				holder.value.setText(item.company.name);
				holder.deprats_title.setText(mContext.getString(R.string.th_departs_title) + ":");
				holder.deprats_place.setText(item.from_place.name.trim());
				holder.deprats_time.setText(DateUtils.getTimeInUserFormat(mContext, item.dates.start));
				holder.th_type_icon.setImageResource(R.drawable.th_search_cruise_icon);
				holder.th_date.setText(DateUtils.getDateInUserFormat(mContext, item.dates.start));
				holder.arrive_title.setText(mContext.getString(R.string.th_arrive_title) + ":");
				holder.arrive_place.setText(item.to_place.name.trim());
				try{
					holder.company.setText(item.company.name.trim());
				}catch(Exception e){
					holder.company.setText(item.company.name);
				}

				if (notTheSameDay(item.dates)) {
					holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end));
				} else {
					holder.arrive_time.setText(DateUtils.getDateInUserFormat(mContext, item.dates.end) + " " + DateUtils.getTimeInUserFormat(mContext, item.dates.end));
				}

				holder.deprats_ap.setVisibility(View.GONE);
				holder.arrive_ap.setVisibility(View.GONE);
			} else if (item.type.id == Meeting.MeetingType.STAYING.getId()) {


				// A stay uses the slots differently: the destination name fills the date slot, and
				// the departure and arrival slots hold the start and end dates; value, times,
				// company and the empty text are hidden.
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

			// Outside the no-bar mode, the join icon reflects item.joined, and participant and
			// friend counts fill the users text for every type except stays.
			if (showBottomBarStatus.equals(DONT_SHOW_BOTTOMBAR)) {
				holder.bottom_bar.setVisibility(View.GONE);
			} else {
				if (item.joined) {
					holder.th_join_icon.setImageResource(R.drawable.join_on_but);
				} else {
					holder.th_join_icon.setImageResource(R.drawable.join_off_but);
				}

				// Example: 12 participants and 3 friends give "12 " plus the participants label, a
				// line break, then "3 " plus the friends label.
				String ut = item.participants + " " + mContext.getString(R.string.th_particepents_title) + "\n" + item.friends + " " + mContext.getString(R.string.th_friends_title);
				if (item.type.id == Meeting.MeetingType.STAYING.getId()) {
					holder.users.setVisibility(View.GONE);
				} else {
					holder.users.setVisibility(View.VISIBLE);
					holder.users.setText(ut);
				}

				if (showBottomBarStatus.equals(SHOW_PARTIAL_BOTTOMBAR)) {
					holder.join_but.setVisibility(View.GONE);
				} else if (item.joined == false) {
					holder.join_but.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (fragment instanceof AddTravelHoodFragment) {
								((AddTravelHoodFragment) fragment).joinMeetings(item);
							}
						}
					});
				} else {
					holder.join_but.setOnClickListener(null);
				}
			}

		}

		return convertView;
	}

	// True when the end date falls on a later calendar day than the start date
	private boolean notTheSameDay(DatesItem dates) {
		// Both server strings are parsed by DateUtils.getDateFromServer and placed in calendars in
		// the default time zone before fields are compared.
		Date startDate = DateUtils.getDateFromServer(dates.start);
		Date endDate = DateUtils.getDateFromServer(dates.end);
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		// The year is compared first, then the day of year within the same year; for example,
		// start 31 Dec and end 1 Jan of the next year gives true from the year test alone, and an
		// end earlier than the start gives false.
		if (endCal.get(Calendar.YEAR) > startCal.get(Calendar.YEAR)
				|| (endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)
				&& endCal.get(Calendar.DAY_OF_YEAR) > startCal.get(Calendar.DAY_OF_YEAR))) {
			return true;
		}

		return false;
	}

}
