package com.evdelix.ui.fragments;

import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.db.Companies;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.TrainPlace;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.CustomListView;
import com.evdelix.ui.TimePickerEditText;
import com.evdelix.ui.TravelHoodsAdapter;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

/**
 * The fragment acts as its own callback, list item click listener and focus change listener, so
 * one instance handles the events from all of its views.
 */
public class AddTravelHoodFragment extends BaseNextToFragment implements CallBackInterface, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	/**
	 * Constants for the current type of joining meeting
	 */
	public static final String JOIN_CREATE_MEET_FLIGHT = "JOIN_CREATE_MEET_FLIGHT";
	public static final String JOIN_CREATE_MEET_TRAIN = "JOIN_CREATE_MEET_TRAIN";
	public static final String JOIN_CREATE_MEET_PLACE = "JOIN_CREATE_MEET_PLACE";
	public static final String JOIN_CREATE_MEET_CRUESE = "JOIN_CREATE_MEET_CRUESE";
	
	
	/**
	 * Local meetings
	 */
	public static Meetings meetings;
	/**
	 * meeting for create new one
	 */
	public static MeetingItem flightFromMeeting;
	/**
	 * meeting for create new one
	 */
	public static MeetingItem placeFromMeeting;
	
	
    /** 
     * Current type of joining/creating meeting
     */
    private String currentStatus = JOIN_CREATE_MEET_FLIGHT;

	/**
	 * Local Views
	 */
	private TravelHoodsAdapter travelHoodsAdapter;
	private View view, add_view;
	private Thread searchThread;
	private boolean threadKill = false;
	private boolean editMode = false,
			autoCompleteMode = false, dateMode = false, already_loading=false, alreadyShown=false;
	private LinearLayout changeable_view;
	// flights area on both Join and Create
	
	
	
	private LinearLayout flight_num_layout,from_date_layout,departure_layout,arrive_layout;
	private RelativeLayout flight_num_layout_sep,from_date_layout_sep,departure_layout_sep,arrive_layout_sep;
	
	
	/**
	 * The form validation library checks annotated fields in ascending order, so a section's start
	 * date is checked before its end date. The flight, train, cruise and stay start dates all
	 * report the same message.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText flight_date_from;
	private AutoCompleteEditText flight_depture_from, flight_arrive_to;
	private ImageView add_flight_dep_icon, add_flight_arr_icon,add_flight_from_date_icon,add_flight_to_date_icon;
	// trains area on both Join and Create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText train_date_from;
	private AutoCompleteEditText train_depture_from, train_arrive_to;
	private TimePickerEditText train_time_from;
	// cruise area on both Join and Create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText cruise_date_from;
	/**
	 * Order 2 puts this check after cruise_date_from, so an empty start date is reported first.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText cruise_date_to;
	private AutoCompleteEditText cruise_company, cruise_depture_from;
	private TimePickerEditText cruise_time_from;
	private AutoCompleteSearchBox cruise_ship;

	// city area for create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText stay_date_from;
	/**
	 * Checked after stay_date_from, like the cruise end date, and shares the cruise end date's
	 * message.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText stay_date_to;
	private AutoCompleteEditText stay_at;
	private CompanyItem selectedCompany;

	private TextWatcher watcher;
	private PlaceItem selectedFrom;
	private PlaceItem selectedTo;
	private AutoCompleteSearchBox flight_num;
	private Button search_by_flightstat;
	private Button select_but;
	private AutoCompleteEditText currentTextViewFocused;
	private Companies companies;
	private GooglePlaces googlePlaces;
	private Places places;
	private MeetingItem pendingMettingJoined;
	private TrainPlace trainPlace;
	private Button no_meetings_but;
	private Animation manimation;
	private RelativeLayout or_layout;
	private TextView not_found_title,no_th_title;
	private RelativeLayout no_flight_meeting;
	private CustomListView listView;
	
	
}
