/*
 * Builds one list row per meeting item and turns each item's type into a text description.
 * Flights, cruises and trains get a description plus departure and arrival lines; a stay gets a
 * single description. The constructor sets up image options and the shared ImageLoader singleton.
 * stopImageLoader halts that loader and empties its memory cache. getView inflates a new row on
 * every call and picks a branch by comparing the item's type id with the Meeting.MeetingType ids.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class NextToAdapter extends BaseAdapter {
	private Context mContext;
	private Meetings meetings;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NextToAdapter(Context context, Meetings meetings) {
		this.meetings = meetings;
		this.mContext = context;
		this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so it is configured only when no earlier adapter
		// has done so.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(this.mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}

	/**
	 * Acts on the shared singleton, so loading stops and cached bitmaps are dropped for every
	 * adapter using it, not just this one.
	 */
	public void stopImageLoader() {
		this.imageLoader.stop();
		this.imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// Unlike the posts list, there is no null check here, so meetings.items must be non-null.
		return this.meetings.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.meetings.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Holds the row's text views for a single getView call; it is never stored as a tag.
	 */
	public class OOSHolder {
		private TextView description;
		private TextView times1;
		private TextView times2;
		private TextView participents;
		private TextView friends;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MeetingItem item = this.meetings.items.get(position);
		OOSHolder holder = new OOSHolder();
		// A fresh row is inflated each call, so visibilities start from the layout defaults.
		convertView = inflater.inflate(R.layout.oos_item, parent, false);

		holder.description = (TextView) convertView
				.findViewById(R.id.description);
		holder.times1 = (TextView) convertView.findViewById(R.id.times1);
		holder.times2 = (TextView) convertView.findViewById(R.id.times2);
		holder.participents = (TextView) convertView
				.findViewById(R.id.participents);
		holder.friends = (TextView) convertView.findViewById(R.id.friends);

		// The branches match on type id; an item whose type matches none of the four keeps the
		// layout's default texts.
		if (item.type.id == Meeting.MeetingType.FLIGHT.getId()) {
			holder.description
					.setText("Flight " + item.transportation.name + " from "
							+ item.from_place.name + " to "
							+ item.to_place.name);
			// The start and end values are joined into the text by string conversion, with no date
			// formatting.
			holder.times1.setText("Depture at " + item.dates.start);
			holder.times2.setText("landing at " + item.dates.end);
			holder.participents.setText(item.participants + " particepents");
			// The friend count is a fixed literal in each branch and is not read from the item.
			holder.friends.setText("2 friends");
			// Flight, cruise and train rows show both time lines, while the stay branch hides
			// them.
			holder.times1.setVisibility(View.VISIBLE);
			holder.times2.setVisibility(View.VISIBLE);
		} else if (item.type.id == Meeting.MeetingType.CRUISE.getId()) {
			holder.description.setText("Cruise from " + item.from_place.name
					+ " to " + item.to_place.name);
			holder.times1.setText("Depture at " + item.dates.start);
			holder.times2.setText("Arriving at " + item.dates.end);
			holder.participents.setText(item.participants + " particepents");
			holder.friends.setText("1 friends");
			holder.times1.setVisibility(View.VISIBLE);
			holder.times2.setVisibility(View.VISIBLE);
		} else if (item.type.id == Meeting.MeetingType.TRAIN.getId()) {
			holder.description.setText("Train from " + item.from_place.name
					+ " to " + item.to_place.name);
			holder.times1.setText("Depture at " + item.dates.start);
			holder.times2.setText("Arriving at " + item.dates.end);
			holder.participents.setText(item.participants + " particepents");
			holder.friends.setText("0 friends");
			holder.times1.setVisibility(View.VISIBLE);
			holder.times2.setVisibility(View.VISIBLE);
		} else if (item.type.id == Meeting.MeetingType.STAYING.getId()) {
			// A stay puts its dates into the description and uses only from_place, so it needs
			// neither to_place nor the time lines.
			holder.description.setText(item.from_place.name + " from "
					+ item.dates.start + " to " + item.dates.end);
			holder.times1.setVisibility(View.GONE);
			holder.times2.setVisibility(View.GONE);
			holder.participents.setText(item.participants + " particepents");
			holder.friends.setText("4 friends");
		}

		return convertView;
	}
}
