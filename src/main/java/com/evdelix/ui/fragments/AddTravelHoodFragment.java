/*
 * Builds one of four forms for a trip leg (flight, train, cruise or stay), chosen by the "TYPE"
 * argument, and uses it first to search the server for existing meetings and then, if the user
 * asks, to create a new one. onCreateView inflates the form and wires every field so that tapping
 * it hides the other rows and turns the shared action bar button into a done button. One shared
 * TextWatcher debounces typing into background place, stop or company searches. All replies come
 * back through onResponse: search results fill the list, lookup results fill the focused field's
 * dropdown, and a create reply adds the meeting to AddTripFragment.pendingMeetings and closes the
 * screen. The action bar button's listener is swapped many times, and the flags autoCompleteMode,
 * dateMode and editMode decide which handlers act at each moment.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.CompaniesAPI;
import com.evdelix.api.MeetingAPI;
import com.evdelix.api.PlacesAPI;
import com.evdelix.db.Companies;
import com.evdelix.db.Company;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.DatesItem;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.TrainPlace;
import com.evdelix.db.TrainStopItem;
import com.evdelix.db.TransportationItem;
import com.evdelix.db.TypeItem;
import com.evdelix.ui.AutoCompleteCompaniesAdapter;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompletePlaceAdapter2;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.CustomListView;
import com.evdelix.ui.TimePickerEditText;
import com.evdelix.ui.TravelHoodsAdapter;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;
import com.google.android.gms.analytics.HitBuilders;
import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for finding a meeting by flight, train, cruise or place, then joining it or creating a
 * new one. Every server reply arrives through onResponse, and the method code picks the branch.
 * The fragment acts as its own callback, list item click listener and focus change listener, so
 * one instance handles the events from all of its views.
 */
public class AddTravelHoodFragment extends BaseNextToFragment implements CallBackInterface, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	/**
	 * Constants for the current type of joining meeting
	 */
	public static final String JOIN_CREATE_MEET_FLIGHT = "JOIN_CREATE_MEET_FLIGHT";
	/**
	 * These values are meant for the "TYPE" argument, but every comparison in this class uses
	 * string literals with the same text, so a change here alone would not change which form is
	 * built or which branch runs.
	 */
	public static final String JOIN_CREATE_MEET_TRAIN = "JOIN_CREATE_MEET_TRAIN";
	public static final String JOIN_CREATE_MEET_PLACE = "JOIN_CREATE_MEET_PLACE";
	public static final String JOIN_CREATE_MEET_CRUESE = "JOIN_CREATE_MEET_CRUESE";
	
	
	/**
	 * Local meetings
	 * Static, so the last search result is shared by every instance and outlives this fragment.
	 */
	public static Meetings meetings;
	/**
	 * meeting for create new one
	 * Static, so every instance of this fragment shares it. When it is set before the flight form
	 * is built, its destination prefills the departure field. It is cleared after that one use.
	 */
	public static MeetingItem flightFromMeeting;
	/**
	 * meeting for create new one
	 * Static, so a value set before this screen opens is read once by setEditMode and then
	 * cleared.
	 */
	public static MeetingItem placeFromMeeting;
	
	
    /** 
     * Current type of joining/creating meeting
     * Chooses which form is built: one of the JOIN_CREATE_MEET_* values passed as the "TYPE"
     * argument. Every branch compares against these exact strings, including the CRUESE spelling.
     * It picks the texts and buttons shown and the follow-up flags set after a join.
     * Only "JOIN_CREATE_MEET_TRAIN", "JOIN_CREATE_MEET_CRUESE" and "JOIN_CREATE_MEET_PLACE" are
     * handled by the save listener. With this starting value, a save tap only hides errors and
     * resets autoCompleteMode.
     */
    private String currentStatus = JOIN_CREATE_MEET_FLIGHT;

	/**
	 * Local Views
	 */
	private TravelHoodsAdapter travelHoodsAdapter;
	/**
	 * view is the fragment root, which holds the result list, the no-results title and the
	 * not-found bar; add_view is the type-specific form that goes into changeable_view and gets
	 * select_but appended as its last child.
	 */
	private View view, add_view;
	/**
	 * The single pending debounce thread for the shared watcher; each qualifying keystroke
	 * replaces it with a new one, so a burst of typing leaves only the newest thread to send a
	 * request.
	 */
	private Thread searchThread;
	/**
	 * Set by the watcher when it interrupts a live search thread; each search thread clears it
	 * when it starts and skips its request if it finds it set after its one-second wait.
	 */
	private boolean threadKill = false;
	/**
	 * editMode is read by the done handlers when they are clicked. When set, they call
	 * showSaveActionBut; otherwise they bring back select_but and release the action bar button.
	 * autoCompleteMode is true while one field has the screen to itself, whether that is its
	 * autocomplete list or a date or time picker. Other fields ignore clicks while it is set, and
	 * the shared watcher searches only while it is set.
	 * dateMode is set with autoCompleteMode while a date or time picker is open, and cleared with
	 * it when the picker closes.
	 * already_loading is set just before each search request. While it is true, taps on the select
	 * button do nothing. onCreateView resets it to false.
	 */
	private boolean editMode = false,
			autoCompleteMode = false, dateMode = false, already_loading=false, alreadyShown=false;
	/**
	 * Holds add_view. Its visibility marks result mode: onResponse hides it when the list slides
	 * in, the Back handler shows it again, and getIsOnResultMode reads GONE as result mode.
	 */
	private LinearLayout changeable_view;
	// flights area on both Join and Create
	
	
	
	private LinearLayout flight_num_layout,from_date_layout,departure_layout,arrive_layout;
	/**
	 * Separator rows of the flight form. They are looked up only in the flight branch of
	 * onCreateView, so showSeperators and hideSeperators can only be called while the flight form
	 * is built.
	 */
	private RelativeLayout flight_num_layout_sep,from_date_layout_sep,departure_layout_sep,arrive_layout_sep;
	
	
	/**
	 * FormValidator.validate(this, ...) in the select and save handlers checks annotated fields
	 * and reports an empty value with this message; order 1 puts start dates before end dates in
	 * the check.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText flight_date_from;
	/**
	 * Airport fields of the flight form; a pick in either dropdown goes through autoCompleteCick,
	 * which stores it in selectedFrom or selectedTo according to the focused field's id.
	 */
	private AutoCompleteEditText flight_depture_from, flight_arrive_to;
	/**
	 * Icons beside the flight rows; the expand handlers hide the icon of the row being edited so
	 * the row can use the full width, and the done handlers change it back.
	 */
	private ImageView add_flight_dep_icon, add_flight_arr_icon,add_flight_from_date_icon,add_flight_to_date_icon;
	// trains area on both Join and Create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText train_date_from;
	/**
	 * Station fields of the train form. Their lookups go to getTrainStops, and a picked stop
	 * carries its stop id in google_place_id, which is what the train schedule search sends.
	 */
	private AutoCompleteEditText train_depture_from, train_arrive_to;
	/**
	 * Time of the train departure; its getServerTIME value is appended after a space to the date
	 * both in the join search and in the new meeting's start.
	 */
	private TimePickerEditText train_time_from;
	// cruise area on both Join and Create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText cruise_date_from;
	/**
	 * order 2 makes the end date follow the start date in validation, matching the from/to pair in
	 * the cruise form.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText cruise_date_to;
	/**
	 * cruise_company searches companies and feeds companyItemClicked, which sets selectedCompany;
	 * cruise_depture_from searches cities and feeds autoCompleteCick, which sets selectedFrom.
	 */
	private AutoCompleteEditText cruise_company, cruise_depture_from;
	/**
	 * Time of day for the cruise; it is hidden while joining and shown by setEditMode, and on save
	 * the same time is appended to both the start and the end date.
	 */
	private TimePickerEditText cruise_time_from;
	/**
	 * Ship name box; it has no watcher-driven search here, and its plain text is sent as the
	 * transportation filter when searching and as both transportation name and number when saving.
	 */
	private AutoCompleteSearchBox cruise_ship;

	// city area for create
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText stay_date_from;
	/**
	 * order 2 keeps the stay end date after the start date in the validation order.
	 */
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText stay_date_to;
	/**
	 * Single place field of the stay form; a pick sets both selectedFrom and selectedTo to the
	 * same item because a stay begins and ends at one place.
	 */
	private AutoCompleteEditText stay_at;
	/**
	 * Set by companyItemClicked and cleared by the company field's clear action; sent as cid, with
	 * -1 when nothing is chosen, and required by the cruise save handler.
	 */
	private CompanyItem selectedCompany;

	/**
	 * One watcher for every autocomplete field. Each field's onClick removes and re-adds it so it
	 * is attached once, and item-click handlers detach it before writing the chosen name so that
	 * text does not start another search.
	 */
	private TextWatcher watcher;
	/**
	 * Origin chosen from a dropdown; the select handlers clear it when the field's text is blank,
	 * and send -1 as its id when it is null.
	 */
	private PlaceItem selectedFrom;
	/**
	 * Destination chosen from a dropdown; for the stay form it is the place being saved, and it is
	 * the one the stay save handler requires.
	 */
	private PlaceItem selectedTo;
	/**
	 * Flight number box; two or more characters collapse the route rows, and on search its text is
	 * checked for a letters-then-digits shape before it is sent.
	 */
	private AutoCompleteSearchBox flight_num;
	/**
	 * Button on the not-found bar, made visible only for the flight form; its click leaves result
	 * mode and brings the form back.
	 */
	private Button search_by_flightstat;
	/**
	 * Created in code rather than taken from a layout, so whichever form is inflated gets the same
	 * search button at its end; it is hidden while a field is expanded and in create mode.
	 */
	private Button select_but;
	/**
	 * The AutoCompleteEditText whose inner field last gained focus, set by onFocusChange. Lookup
	 * replies fill this field's dropdown, and autoCompleteCick reads its id to decide which
	 * selection a pick fills.
	 */
	private AutoCompleteEditText currentTextViewFocused;
	/**
	 * Company list behind the company dropdown; companyItemClicked indexes it by the tapped
	 * position, so it must hold the list that the dropdown is showing.
	 */
	private Companies companies;
	/**
	 * Raw reply of the Google city search, kept until onResponse converts it into places.
	 */
	private GooglePlaces googlePlaces;
	/**
	 * Place list behind the place and stop dropdowns; each place, Google city or stop reply
	 * rebuilds it, and autoCompleteCick reads it by the tapped position.
	 */
	private Places places;
	/**
	 * The meeting whose join request is in flight. The method 33 reply gives it an id and moves it to
	 * AddTripFragment.pendingMeetings.
	 * Holds the item most recently passed to createMeeting. It is replaced on every successful
	 * submit.
	 */
	private MeetingItem pendingMettingJoined;
	/**
	 * Raw reply of the train stop search, kept until onResponse converts it into places.
	 */
	private TrainPlace trainPlace;
	/**
	 * Button on the not-found bar for non-flight forms; it asks for confirmation before switching
	 * the screen into create mode.
	 */
	private Button no_meetings_but;
	/**
	 * Animation object for the not-found bar, replaced on each showBarAnimation call so each slide
	 * starts fresh with a 200 ms duration.
	 */
	private Animation manimation;
	/**
	 * The row between the flight number and the route rows; it is shown only when neither mode of
	 * search has been committed to.
	 */
	private RelativeLayout or_layout;
	/**
	 * not_found_title is the text on the not-found bar; no_th_title is shown over the empty list
	 * with a type-specific message when a search finds nothing.
	 */
	private TextView not_found_title,no_th_title;
	/**
	 * Bar below the results; its own visibility is what showBarAnimation reads to decide whether
	 * it is already open.
	 */
	private RelativeLayout no_flight_meeting;
	/**
	 * Result list; it stays hidden until a search reply arrives and is emptied with a fresh
	 * adapter when the user goes back to the form.
	 */
	private CustomListView listView;

    /**
     * Builds the view for the type in the "TYPE" argument: inflates the root and the type's form,
     * appends select_but, wires all listeners, and for the stay form goes straight into create
     * mode. Fields of the other form types stay null, so later code must test currentStatus before
     * touching them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.add_travelhood_fragment, null, false);
        Bundle bundle = getArguments();
        // Cleared on each view build because select_but ignores taps while it is true.
        already_loading = false;
        // If getArguments returns null the exception is swallowed and currentStatus keeps its
        // flight default.
        try{
            currentStatus = (String) bundle.get("TYPE");
        }catch(Exception e){}
        // Join titles; setEditMode replaces the title with the matching create title when the user
        // switches to creating a meeting.
        if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
            screenName = myActivity.getResources().getString(R.string.th_join_flight);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")){
            screenName = myActivity.getResources().getString(R.string.th_join_train);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_CRUESE")){
            screenName = myActivity.getResources().getString(R.string.th_join_cruese);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_PLACE")){
            screenName = myActivity.getResources().getString(R.string.th_join_place);
        }
        myActivity.getMyActionBar().setTitle(screenName);
        // The root layout holds the form container, the list, the no-results title and the
        // not-found bar shared by all four types.
        changeable_view = (LinearLayout) view.findViewById(R.id.changeable_view);
        listView = (CustomListView) view.findViewById(R.id.list_view);
        no_th_title = (TextView) view.findViewById(R.id.no_th_title);
        LayoutInflater add_inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Picks the form layout; an unknown type falls back to the flight layout, but none of the
        // field-wiring branches below run for it, since they match the four literal values only.
        if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
            add_view = add_inflater.inflate(R.layout.add_flight_view, null, true);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")){
            add_view = add_inflater.inflate(R.layout.add_train_view, null, true);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_CRUESE")){
            add_view = add_inflater.inflate(R.layout.add_criuse_view, null, true);
        }else if(currentStatus.equals("JOIN_CREATE_MEET_PLACE")){
            add_view = add_inflater.inflate(R.layout.add_stay_view, null, true);
        }else{
            add_view = add_inflater.inflate(R.layout.add_flight_view, null, true);
        }
        select_but = new Button(myActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are given in dp and converted with BitmapUtils.dpToPx, so the button
        // keeps the same physical size on any screen density.
        lp.bottomMargin = BitmapUtils.dpToPx(myActivity, 5);
        lp.topMargin = BitmapUtils.dpToPx(myActivity, 12);
        select_but.setLayoutParams(lp);
        select_but.setBackgroundResource(R.drawable.purple_but_selector);
        select_but.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        select_but.setPadding(BitmapUtils.dpToPx(myActivity, 16), BitmapUtils.dpToPx(myActivity, 16),BitmapUtils.dpToPx(myActivity, 16),BitmapUtils.dpToPx(myActivity, 16));
        select_but.setTextColor(Color.WHITE);
        select_but.setTextAppearance(myActivity, R.style.TextAppearance_OpenSansSemibold);
        select_but.setText(R.string.th_select_but_title);
        ((ViewGroup) add_view).addView(select_but);

        // These views of the not-found bar belong to the root layout, not the form, so they exist
        // for every type.
        not_found_title = (TextView) view.findViewById(R.id.not_found_title);
        no_meetings_but = (Button) view.findViewById(R.id.no_meetings_but);
        no_flight_meeting = (RelativeLayout) view.findViewById(R.id.no_flight_meeting);
        search_by_flightstat = (Button) view.findViewById(R.id.search_by_flightstat);
        // Starts hidden; showBarAnimation slides it in after a search reply has arrived.
        no_flight_meeting.setVisibility(View.GONE);

        // Debounced search shared by every autocomplete field: while a field is expanded, each
        // change to two or more characters replaces the pending thread with one that waits a
        // second and then sends one lookup for the field that owns the Editable.
        watcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // Text set while no field is expanded, such as a name written by a dropdown pick,
                // never starts a search.
                if (autoCompleteMode == true)
                {
                    // A single character is not searched: "a" does nothing, while "ab" starts the
                    // one-second timer.
                    if (s.toString().length() > 1)
                    {
                        // A thread that is still alive is interrupted and threadKill is set so it
                        // can skip its request; a thread that already finished is only dropped.
                        if (searchThread != null)
                            if (searchThread.isAlive())
                            {
                                threadKill = true;
                                searchThread.interrupt();
                                searchThread = null;
                            } else
                                searchThread = null;
                        // The runnable holds the Editable itself, not a copy of its text, so the
                        // request uses whatever the field contains once the wait is over.
                        searchThread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                threadKill = false;
                                try
                                {
                                    // Debounce window of 1000 ms; an interrupt ends the sleep
                                    // early and falls through to the threadKill check below.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1)
                                {
                                    e1.printStackTrace();
                                }
                                // The length is checked again after the wait because the user may
                                // have deleted characters in the meantime.
                                if (!threadKill)
                                    if (s.toString().length() > 1)
                                    {
                                        // Because one watcher serves all fields, the branch
                                        // compares s by identity with each field's Editable to
                                        // learn which field was edited.
                                        if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT"))
                                        {
                                            if (s == flight_depture_from.getEditText().getEditableText() 
                                                    || 
                                                    s == flight_arrive_to.getEditText().getEditableText())
                                            {
                                                if(s == flight_depture_from.getEditText().getEditableText())
                                                {
                                                    // showProgress is posted to the view so it runs on
                                                    // the UI thread; this code runs on the search
                                                    // thread.
                                                    flight_depture_from.post(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            flight_depture_from.showProgress();
                                                        }
                                                    });
                                                }else if(s == flight_arrive_to.getEditText().getEditableText())
                                                {
                                                    flight_arrive_to.post(new Runnable() {
                                                        
                                                        @Override
                                                        public void run() {
                                                            flight_arrive_to.showProgress();
                                                        }
                                                    });
                                                }
                                                // Both flight fields use the same airport search;
                                                // the reply comes back through onResponse, which
                                                // fills the dropdown of currentTextViewFocused
                                                // rather than the field that asked.
                                                PlacesAPI.getInstance(myActivity).searchPlaces(s.toString(), Place.PlaceType.AIRPORT.getId(), 1, 100, AddTravelHoodFragment.this);
                                            }
                                        } else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN"))
                                        {
                                            if ((s == train_arrive_to.getEditText().getEditableText())
                                                    || s == train_depture_from.getEditText().getEditableText())
                                            {
                                                if(s == train_arrive_to.getEditText().getEditableText())
                                                {
                                                    train_arrive_to.post(new Runnable() {
                                                        
                                                        @Override
                                                        public void run() {
                                                            train_arrive_to.showProgress();
                                                        }
                                                    });
                                                }else
                                                {
                                                    train_depture_from.post(new Runnable() {
                                                        
                                                        @Override
                                                        public void run() {
                                                            train_depture_from.showProgress();
                                                        }
                                                    });
                                                }
                                                // Both station fields share the stop search; the
                                                // reply branch turns stops into PlaceItems for the
                                                // focused field's dropdown.
                                                PlacesAPI.getInstance(myActivity).getTrainStops(s.toString(), AddTravelHoodFragment.this);
                                            }
                                        } else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
                                            if (s == cruise_company.getEditText().getEditableText()) {
                                                cruise_company.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        cruise_company.showProgress();
                                                    }
                                                });
                                                // The cruise line field searches companies of the
                                                // cruise type; the reply goes to the company branch
                                                // of onResponse.
                                                CompaniesAPI.getInstance(myActivity).searchCompanies(s.toString(), Company.CompanyType.CRUISE.getId(), 1, 100, AddTravelHoodFragment.this);
                                            } else if (s == cruise_depture_from.getEditText().getEditableText()) {
                                                if (s == cruise_depture_from.getEditText().getEditableText()) {
                                                    cruise_depture_from.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            cruise_depture_from.showProgress();
                                                        }
                                                    });
                                                }
                                                // The cruise departure port searches cities through
                                                // the Google place search, whose reply the Google
                                                // branch converts into PlaceItems.
                                                PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(),GooglePlaces.GooglePlacesPlaceType.city.getName(), AddTravelHoodFragment.this);
                                            }
                                        }else if(currentStatus.equals("JOIN_CREATE_MEET_PLACE")){
                                            if(s == stay_at.getEditText().getEditableText()){
                                                stay_at.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        stay_at.showProgress();
                                                    }
                                                });
                                                // The stay field uses the same city search as the
                                                // cruise port.
                                                PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(),GooglePlaces.GooglePlacesPlaceType.city.getName(), AddTravelHoodFragment.this);
                                            }
                                        }
                                    }
                            }
                        });
                        // The thread is started after the previous one was interrupted, so at most
                        // one newly started thread waits at a time.
                        searchThread.start();
                    }
                }
            }
        };

        // Replaces any listener left on the shared action bar button; each field installs its own
        // done handler while it is expanded, and result mode installs a Back handler.
        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        // Shown with an empty label until a field, the result list or create mode gives the button
        // its own text.
        myActivity.getMyActionBar().showActionBut("");

        if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT"))
        {
            flight_num = (AutoCompleteSearchBox) add_view.findViewById(R.id.flight_num);
            flight_depture_from = (AutoCompleteEditText) add_view.findViewById(R.id.flight_depture_from);
            flight_arrive_to = (AutoCompleteEditText) add_view.findViewById(R.id.flight_arrive_to);
            flight_date_from = (CalendarPickerEditText) add_view.findViewById(R.id.flight_date_from);
            flight_depture_from.setHint(myActivity.getResources().getString(R.string.th_depture_title));
            flight_arrive_to.setHint(myActivity.getResources().getString(R.string.th_arrive_title));
            flight_date_from.setHint(myActivity.getResources().getString(R.string.th_from_d_title));
            flight_num.setHint(myActivity.getResources().getString(R.string.th_flight_num_hint));
            flight_num.setCap();
            flight_num_layout = (LinearLayout) add_view.findViewById(R.id.flight_num_layout);
            or_layout = (RelativeLayout) add_view.findViewById(R.id.or_layout);
            departure_layout = (LinearLayout) add_view.findViewById(R.id.departure_layout);
            arrive_layout = (LinearLayout) add_view.findViewById(R.id.arrive_layout);
            from_date_layout = (LinearLayout) add_view.findViewById(R.id.from_date_layout);
            add_flight_from_date_icon = (ImageView) add_view.findViewById(R.id.add_flight_from_date_icon);
            add_flight_to_date_icon = (ImageView) add_view.findViewById(R.id.add_flight_to_date_icon);
            add_flight_arr_icon = (ImageView) add_view.findViewById(R.id.add_flight_arr_icon); 
            add_flight_dep_icon = (ImageView) add_view.findViewById(R.id.add_flight_dep_icon);
            flight_num_layout_sep = (RelativeLayout) add_view.findViewById(R.id.flight_num_layout_sep);
            departure_layout_sep = (RelativeLayout) add_view.findViewById(R.id.departure_layout_sep);
            arrive_layout_sep = (RelativeLayout) add_view.findViewById(R.id.arrive_layout_sep);
            from_date_layout_sep = (RelativeLayout) add_view.findViewById(R.id.from_date_layout_sep);            

            // Live validation covers only the date; the route and flight number are checked by
            // hand in the select handler because either one may be used.
            FormValidator.startLiveValidation(flight_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
            flight_num.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            flight_depture_from.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            flight_arrive_to.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            flight_date_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            // The fragment is the focus listener for these inner fields, so gaining focus records
            // the field's wrapper in currentTextViewFocused for the lookup replies.
            flight_depture_from.getEditText().setOnFocusChangeListener(this);
            flight_arrive_to.getEditText().setOnFocusChangeListener(this);        
            flight_date_from.getEditText().setOnFocusChangeListener(this);
            flight_date_from.setShowTime(false);
            // Switches the flight form between search by number and search by route: with two or
            // more characters the route rows slide away, and with fewer they return. The
            // visibility tests make each switch run once rather than on every keystroke.
            flight_num.getAutoCompleteTextView().addTextChangedListener(new TextWatcher(){
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if(s.length() > 1){
                        if(departure_layout.getVisibility() == View.VISIBLE){
                            // The departure row slides at once; the arrival row's animation
                            // carries the listener that hides both route rows and the OR row when
                            // it ends, so the rows stay visible while sliding.
                            departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                            arrive_layout.setAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                            arrive_layout.getAnimation().setAnimationListener(new Animation.AnimationListener(){
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    departure_layout.setVisibility(View.GONE);
                                    arrive_layout.setVisibility(View.GONE);
                                    or_layout.setVisibility(View.GONE);
                                }
                            });
                            arrive_layout.getAnimation().start();
                            from_date_layout.setAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                            hideSeperators();
                        }
                    }else
                    {
                        // Back to one or zero characters: the route rows are restored only if they
                        // were hidden, then slide down with the separators.
                        if(departure_layout.getVisibility() == View.GONE){
                            departure_layout.setVisibility(View.VISIBLE);
                            arrive_layout.setVisibility(View.VISIBLE);
                            or_layout.setVisibility(View.VISIBLE);
                            departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                            arrive_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                            from_date_layout.setAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                            showSeperators();
                        }                                      
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after)
                {
                }
                @Override
                public void afterTextChanged(Editable s)
                {                    
                }
            });

            // Prefill from a previous meeting: its arrival place becomes this flight's departure.
            // The name is written now and again 300 ms later, after the field's main layout is
            // clicked, and then both the local selection and the static are cleared so the prefill
            // runs only once.
            if(flightFromMeeting != null){
                selectedFrom = new PlaceItem();
                selectedFrom.id = flightFromMeeting.to_place.id;
                selectedFrom.google_place_id = flightFromMeeting.to_place.google_place_id;
                selectedFrom.name = flightFromMeeting.to_place.name;
                flight_depture_from.getEditText().setText(selectedFrom.name);                
                flight_depture_from.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flight_depture_from.getMainLayout().performClick();
                        flight_depture_from.getEditText().setText(selectedFrom.name);
                        // Puts the cursor after the written name so further typing extends it.
                        flight_depture_from.getEditText().setSelection(selectedFrom.name.length());
                        selectedFrom = null;
                        flightFromMeeting = null;
                    }
                }, 300);                
            }

            flight_depture_from.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner(){
                @Override
                public void onShow() {
                    // onShow forces the soft keyboard open for the departure field when its
                    // dropdown appears.
                    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(flight_depture_from, InputMethodManager.SHOW_FORCED);
                }

                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClear() {
                    // Clearing the field drops the chosen departure, so a later search falls back
                    // to the flight number or reports the missing departure.
                    selectedFrom = null;
                }

                // The first tap expands the field: attach the watcher, hide every other row and
                // select_but, and turn the action bar button into a done button. A tap while a
                // field is already expanded only re-attaches the watcher to this field.
                @Override
                public void onClick() {
                    if (autoCompleteMode == false) {
                        // Removing before adding keeps exactly one copy of the shared watcher on
                        // the field, however many times it is tapped.
                        flight_depture_from.getEditText().removeTextChangedListener(watcher);
                        flight_depture_from.getEditText().addTextChangedListener(watcher);
                        autoCompleteMode = true;
                        flight_num_layout.setVisibility(View.GONE);
                        arrive_layout.setVisibility(View.GONE);
                        from_date_layout.setVisibility(View.GONE);
                        or_layout.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        add_flight_dep_icon.setVisibility(View.GONE);
                        hideSeperators();
                        departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                        // Done handler for the departure field: close the dropdown and restore the
                        // rows. With a departure chosen, the flight number and OR rows stay hidden
                        // so the form remains in route mode.
                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flight_depture_from.hideDropDown();
                                departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                                if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
                                    if(selectedFrom == null){
                                        flight_num_layout.setVisibility(View.VISIBLE);
                                        arrive_layout.setVisibility(View.VISIBLE);
                                        from_date_layout.setVisibility(View.VISIBLE);
                                    }else{
                                        flight_num_layout.setVisibility(View.GONE);
                                        or_layout.setVisibility(View.GONE);
                                        arrive_layout.setVisibility(View.VISIBLE);
                                        from_date_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                                if(selectedFrom == null){
                                    showSeperators();
                                    or_layout.setVisibility(View.VISIBLE);
                                }
                                add_flight_dep_icon.setVisibility(View.VISIBLE);
                                select_but.setVisibility(View.VISIBLE);
                                // Releases the action bar button so a later tap does nothing until
                                // another field or the result list installs a handler.
                                myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                myActivity.getMyActionBar().showActionBut("");
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(flight_depture_from.getWindowToken(), 0);
                                // Cleared last, after the layout is restored, so other fields
                                // accept taps again only once this field is closed.
                                autoCompleteMode = false;
                            }
                        });
                        // Labels the button as the done button with its icon for as long as this
                        // field is expanded.
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }else
                    {
                        flight_depture_from.getEditText().removeTextChangedListener(watcher);
                        flight_depture_from.getEditText().addTextChangedListener(watcher);
                    }
                }
            });

            // The arrival field follows the same expand and done flow as the departure field,
            // keeping the arrival row on screen and hiding the others.
            flight_arrive_to.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner() {
                @Override
                public void onShow() {
                }

                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClear() {
                    // Clearing the arrival field drops selectedTo, so the route search would
                    // report the missing arrival.
                    selectedTo = null;
                }

                @Override
                public void onClick() {
                    if (autoCompleteMode == false) {

                        flight_arrive_to.getEditText()
                        .removeTextChangedListener(watcher);
                        flight_arrive_to.getEditText()
                        .addTextChangedListener(watcher);
                        // Forces the keyboard up for the arrival field as soon as it expands,
                        // since this listener has no onShow action.
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(flight_arrive_to, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        flight_num_layout.setVisibility(View.GONE);
                        or_layout.setVisibility(View.GONE);
                        departure_layout.setVisibility(View.GONE);
                        from_date_layout.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        add_flight_arr_icon.setVisibility(View.GONE);
                        hideSeperators();
                        arrive_layout.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flight_arrive_to.hideDropDown();
                                arrive_layout.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT"))
                                {
                                    if(selectedFrom == null){
                                        flight_num_layout.setVisibility(View.VISIBLE);
                                        departure_layout.setVisibility(View.VISIBLE);
                                        from_date_layout.setVisibility(View.VISIBLE);
                                    }else{
                                        flight_num_layout.setVisibility(View.GONE);
                                        departure_layout.setVisibility(View.VISIBLE);
                                        from_date_layout.setVisibility(View.VISIBLE);
                                    }
                                }

                                if(selectedFrom == null){
                                    showSeperators();
                                    or_layout.setVisibility(View.VISIBLE);	
                                }
                                add_flight_arr_icon.setVisibility(View.VISIBLE);
                                select_but.setVisibility(View.VISIBLE);
                                myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                myActivity.getMyActionBar().showActionBut("");
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(flight_arrive_to.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    } else
                    {
                        flight_arrive_to.getEditText()
                        .removeTextChangedListener(watcher);
                        flight_arrive_to.getEditText()
                        .addTextChangedListener(watcher);
                    }
                }
            });


            // The date picker calls onSet once a date is chosen; the handler presses the action
            // bar button, which runs the done handler installed by clicked() and closes the
            // picker.
            flight_date_from
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                }

                @Override
                public void clicked() {
                    // Expands the date row: hides the other rows, sets autoCompleteMode and
                    // dateMode, hides the keyboard and opens the picker. dateMode stops lookup
                    // replies from opening a dropdown over the picker.
                    if (autoCompleteMode == false)
                    {
                        flight_num_layout.setVisibility(View.GONE);
                        or_layout.setVisibility(View.GONE);
                        departure_layout.setVisibility(View.GONE);
                        arrive_layout.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        add_flight_from_date_icon.setVisibility(View.GONE);
                        hideSeperators();
                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(flight_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        from_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        flight_date_from.showPicker();


                        // The date done handler restores rows from two inputs: a non-empty flight
                        // number keeps the route rows hidden; with an empty number, a chosen
                        // departure hides the number row. Example: number "AB123" typed gives
                        // number and date rows shown, route rows gone.
                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                flight_date_from.hidePicker();
                                from_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT"))
                                {
                                    flight_num_layout.setVisibility(View.VISIBLE);
                                    if(flight_num.getAutoCompleteTextView().getText().toString().equals("")){
                                        if (selectedFrom == null) {
                                            departure_layout.setVisibility(View.VISIBLE);
                                            arrive_layout.setVisibility(View.VISIBLE);
                                            from_date_layout.setVisibility(View.VISIBLE);
                                        } else
                                        {
                                            flight_num_layout.setVisibility(View.GONE);
                                            departure_layout.setVisibility(View.VISIBLE);
                                            arrive_layout.setVisibility(View.VISIBLE);
                                            from_date_layout.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        flight_num_layout.setVisibility(View.VISIBLE);
                                        from_date_layout.setVisibility(View.VISIBLE);
                                        arrive_layout.setVisibility(View.GONE);
                                        departure_layout.setVisibility(View.GONE);

                                    }
                                }
                                // Separators and the OR row come back only when neither a flight
                                // number nor a departure has been given.
                                if(flight_num.getAutoCompleteTextView().getText().toString().equals("")){
                                    if(selectedFrom == null){
                                        showSeperators();
                                        or_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                                add_flight_from_date_icon.setVisibility(View.INVISIBLE);
                                select_but.setVisibility(View.VISIBLE);
                                myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                myActivity.getMyActionBar().showActionBut("");
                                // Both flags are cleared together because the picker is closed.
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });        
        } else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN"))
        {
            // Train form: two stations, a date and a time; searching and saving send the stations
            // by their stop ids.
            train_date_from = (CalendarPickerEditText) add_view.findViewById(R.id.train_date_from);
            train_time_from = (TimePickerEditText) add_view.findViewById(R.id.train_time_from);
            train_depture_from = (AutoCompleteEditText) add_view.findViewById(R.id.train_depture_from);
            train_arrive_to = (AutoCompleteEditText) add_view.findViewById(R.id.train_arrive_to);
            train_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
            train_time_from.setHint(myActivity.getResources().getString(R.string.th_from_time_title));
            train_depture_from.setHint(myActivity.getResources().getString(R.string.th_depture_title));
            train_arrive_to.setHint(myActivity.getResources().getString(R.string.th_arrive_title));
            // Live validation is started for the date only; stations and time are checked by hand
            // in the select and save handlers.
            FormValidator.startLiveValidation(train_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
            train_date_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            train_time_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            train_depture_from.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            train_arrive_to.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            // Focus on these inner fields updates currentTextViewFocused for lookup replies.
            train_date_from.getEditText().setOnFocusChangeListener(this);
            train_time_from.getTimeEditText().setOnFocusChangeListener(this);
            train_depture_from.getEditText().setOnFocusChangeListener(this);
            train_arrive_to.getEditText().setOnFocusChangeListener(this);
            // The date picker shows no time because the time has its own field.
            train_date_from.setShowTime(false);

            // The train departure field follows the same expand and done flow as the flight
            // fields, with stop lookups instead of airports.
            train_depture_from.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner()
            {
                @Override
                public void onShow() {}
                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }
                @Override
                public void onHide() {}
                @Override
                public void onClear() {selectedFrom = null;}
                @Override
                public void onClick()
                {
                    if (autoCompleteMode == false)
                    {
                        train_depture_from.getEditText().removeTextChangedListener(watcher);
                        train_depture_from.getEditText().addTextChangedListener(watcher);
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(train_depture_from, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        //hide other views
                        if (editMode)
                        {
                            train_date_from.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_arrive_to.setVisibility(View.GONE);
                        } else
                        {
                            train_date_from.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_arrive_to.setVisibility(View.GONE);
                        }
                        select_but.setVisibility(View.GONE);
                        train_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                train_depture_from.hideDropDown();
                                train_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                // In edit mode the done handler reinstalls the Save handler,
                                // because the button was taken over for done; outside edit mode it
                                // brings back select_but.
                                if (editMode) {
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                } else {
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                }
                                //show other views
                                if (editMode) {
                                    showSaveActionBut();
                                } else {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(train_depture_from.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }  
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    } else
                    {
                        train_depture_from.getEditText().removeTextChangedListener(watcher);
                        train_depture_from.getEditText().addTextChangedListener(watcher);
                    }
                }
            });

            // The train arrival field mirrors the departure field, storing its pick in selectedTo.
            train_arrive_to.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner()
            {
                @Override
                public void onShow() {}
                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }
                @Override
                public void onHide() {}
                @Override
                public void onClear() {selectedTo = null;}
                @Override
                public void onClick()
                {
                    if (autoCompleteMode == false)
                    {
                        train_arrive_to.getEditText().removeTextChangedListener(watcher);
                        train_arrive_to.getEditText().addTextChangedListener(watcher);
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(train_arrive_to, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        //hide other views
                        if (editMode)
                        {
                            train_date_from.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        } else
                        {
                            train_date_from.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        }
                        select_but.setVisibility(View.GONE);
                        train_arrive_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                train_arrive_to.hideDropDown();
                                train_arrive_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (editMode) {
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                } else {
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                }
                                //show other views
                                if (editMode) {
                                    showSaveActionBut();
                                } else {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(train_arrive_to.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }  
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    } 
                    else
                    {
                        train_arrive_to.getEditText().removeTextChangedListener(watcher);
                        train_arrive_to.getEditText().addTextChangedListener(watcher);
                    }
                }
            });

            // As with the flight date, choosing a date presses the done button, which closes the
            // picker through the handler set in clicked().
            train_date_from
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                }

                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        if (editMode)
                        {
                            train_arrive_to.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        } else
                        {
                            train_arrive_to.setVisibility(View.GONE);
                            train_time_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        }
                        select_but.setVisibility(View.GONE);
                        // autoCompleteMode blocks taps on other fields and dateMode keeps lookup
                        // replies from opening a dropdown while the picker is open.
                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(train_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        train_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        train_date_from.showPicker();

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                train_date_from.hidePicker();
                                train_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (editMode)
                                {
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                } else
                                {
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                    train_time_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                }
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });        

            // Only clicked is handled for the time picker; unlike the date pickers, no onSet
            // action is given here, so the time row is closed with the done button.
            train_time_from.setOnItemClickListener(new TimePickerEditText.OnItemClickListener() {
                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        if (editMode)
                        {
                            train_arrive_to.setVisibility(View.GONE);
                            train_date_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        } else
                        {
                            train_arrive_to.setVisibility(View.GONE);
                            train_date_from.setVisibility(View.GONE);
                            train_depture_from.setVisibility(View.GONE);
                        }
                        select_but.setVisibility(View.GONE);
                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(train_time_from.getTimeEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        train_time_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        train_time_from.showPicker();

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                train_time_from.hidePicker();
                                train_time_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (editMode)
                                {
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                } else
                                {
                                    train_arrive_to.setVisibility(View.VISIBLE);
                                    train_date_from.setVisibility(View.VISIBLE);
                                    train_depture_from.setVisibility(View.VISIBLE);
                                }
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });        

        } else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE"))
        {
            // Cruise form: line, ship, departure port, start and end dates and a time; the time is
            // used only when creating.
            cruise_company = (AutoCompleteEditText) add_view.findViewById(R.id.cruise_company);
            cruise_ship = (AutoCompleteSearchBox) add_view.findViewById(R.id.cruise_ship);
            cruise_depture_from = (AutoCompleteEditText) add_view.findViewById(R.id.cruise_depture_from);
            cruise_date_from = (CalendarPickerEditText) add_view.findViewById(R.id.cruise_date_from);
            cruise_date_to = (CalendarPickerEditText) add_view.findViewById(R.id.cruise_date_to);
            cruise_time_from = (TimePickerEditText) add_view.findViewById(R.id.cruise_time_from);
            cruise_company.setHint(myActivity.getResources().getString(R.string.th_cruise_line_hint));
            cruise_ship.setHint(myActivity.getResources().getString(R.string.th_cruise_ship_hint));
            cruise_depture_from.setHint(myActivity.getResources().getString(R.string.th_departs_title));
            cruise_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
            cruise_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
            cruise_time_from.setHint(myActivity.getResources().getString(R.string.th_from_time_title));
            // Both dates get live validation; the other cruise fields are checked in the save
            // handler.
            FormValidator.startLiveValidation(cruise_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
            FormValidator.startLiveValidation(cruise_date_to, add_view, new SimpleErrorPopupCallback(myActivity));
            cruise_company.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            cruise_ship.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            cruise_depture_from.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            cruise_date_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            cruise_date_to.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            cruise_time_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            // Only the port and line fields register focus, so only they can become
            // currentTextViewFocused for replies.
            cruise_depture_from.getEditText().setOnFocusChangeListener(this);
            cruise_company.getEditText().setOnFocusChangeListener(this);
            cruise_date_to.setToDate();

            // Picks in the cruise line dropdown go to companyItemClicked, which reads companies
            // rather than places.
            cruise_company.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner() {
                @Override
                public void onShow() {
                }

                @Override
                public void onItemClicked(int position) {
                    companyItemClicked(position);
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClear() {
                    // Clearing the line drops selectedCompany, so the search sends -1 and the save
                    // handler reports the missing company.
                    selectedCompany = null;
                }

                @Override
                public void onClick() {
                    if (autoCompleteMode == false) {
                        cruise_company.getEditText().removeTextChangedListener(watcher);
                        cruise_company.getEditText().addTextChangedListener(watcher);
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cruise_company, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        cruise_ship.setVisibility(View.GONE);
                        cruise_depture_from.setVisibility(View.GONE);
                        cruise_date_from.setVisibility(View.GONE);
                        cruise_date_to.setVisibility(View.GONE);
                        cruise_time_from.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        cruise_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cruise_company.hideDropDown();
                                cruise_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                                // Outside edit mode the time row stays hidden: the join search
                                // sends dates only, while saving a new cruise appends the time to
                                // both dates.
                                if (editMode) {
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.VISIBLE);
                                } else {
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.GONE);
                                }
                                if (editMode) {
                                    showSaveActionBut();
                                } else {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(cruise_company.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
                    } else {
                        cruise_company.getEditText().removeTextChangedListener(watcher);
                        cruise_company.getEditText().addTextChangedListener(watcher);
                    }
                }
            });

            // The cruise port field follows the same expand and done flow, filling selectedFrom
            // through autoCompleteCick.
            cruise_depture_from.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner(){
                @Override
                public void onShow() {
                }

                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClear() {
                    selectedFrom = null;
                }

                @Override
                public void onClick() {
                    if (autoCompleteMode == false) {
                        cruise_depture_from.getEditText().removeTextChangedListener(watcher);
                        cruise_depture_from.getEditText().addTextChangedListener(watcher);
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cruise_depture_from, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        cruise_company.setVisibility(View.GONE);
                        cruise_ship.setVisibility(View.GONE);
                        cruise_date_from.setVisibility(View.GONE);
                        cruise_date_to.setVisibility(View.GONE);
                        cruise_time_from.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        cruise_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cruise_depture_from.hideDropDown();
                                cruise_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                                if (editMode) {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.VISIBLE);
                                } else {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.GONE);
                                }
                                if (editMode) {
                                    showSaveActionBut();
                                } else {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(cruise_depture_from.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
                    } else {
                        cruise_depture_from.getEditText().removeTextChangedListener(watcher);
                        cruise_depture_from.getEditText().addTextChangedListener(watcher);
                    }
                }
            });

            // After the picker is closed through the done button, the end date is seeded from the
            // chosen start date through setToDateFromDate.
            cruise_date_from
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                    cruise_date_to.setToDateFromDate(cruise_date_from.getServerDATE());
                }

                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        cruise_company.setVisibility(View.GONE);
                        cruise_ship.setVisibility(View.GONE);
                        cruise_depture_from.setVisibility(View.GONE);
                        cruise_date_to.setVisibility(View.GONE);
                        cruise_time_from.setVisibility(View.GONE);

                        select_but.setVisibility(View.GONE);

                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cruise_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        cruise_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        cruise_date_from.showPicker();


                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                cruise_date_from.hidePicker();
                                cruise_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (editMode)
                                {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.VISIBLE);
                                } else
                                {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.GONE);
                                }
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });

            cruise_date_to
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                }

                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        cruise_company.setVisibility(View.GONE);
                        cruise_ship.setVisibility(View.GONE);
                        cruise_depture_from.setVisibility(View.GONE);
                        cruise_date_from.setVisibility(View.GONE);
                        cruise_time_from.setVisibility(View.GONE);

                        select_but.setVisibility(View.GONE);

                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cruise_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        cruise_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        cruise_date_to.showPicker();
                        // When a start date is shown, its text is passed to the end-date picker
                        // before the user picks an end date.
                        if(!cruise_date_from.getEditText().getText().toString().equals(""))
                            cruise_date_to.setDatePicker(cruise_date_from.getEditText().getText().toString());


                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                cruise_date_to.hidePicker();
                                cruise_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                if (editMode)
                                {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.VISIBLE);
                                } else
                                {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_time_from.setVisibility(View.GONE);
                                }
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });

            // Cruise time picker; like the train time picker it is closed with the done button
            // only.
            cruise_time_from.setOnItemClickListener(new TimePickerEditText.OnItemClickListener() {
                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        cruise_company.setVisibility(View.GONE);
                        cruise_ship.setVisibility(View.GONE);
                        cruise_depture_from.setVisibility(View.GONE);
                        cruise_date_from.setVisibility(View.GONE);
                        cruise_date_to.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cruise_time_from.getTimeEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        cruise_time_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        cruise_time_from.showPicker();

                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                cruise_time_from.hidePicker();
                                cruise_time_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                {
                                    cruise_company.setVisibility(View.VISIBLE);
                                    cruise_ship.setVisibility(View.VISIBLE);
                                    cruise_depture_from.setVisibility(View.VISIBLE);
                                    cruise_date_from.setVisibility(View.VISIBLE);
                                    cruise_date_to.setVisibility(View.VISIBLE);
                                }
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });

        } else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE"))
        {
            // Stay form: one place and two dates; it opens straight into create mode.
            stay_at = (AutoCompleteEditText) add_view.findViewById(R.id.stay_at);
            stay_date_from = (CalendarPickerEditText) add_view.findViewById(R.id.stay_date_from);
            stay_date_to = (CalendarPickerEditText) add_view.findViewById(R.id.stay_date_to);
            stay_at.setHint(myActivity.getResources().getString(R.string.th_stay_at_title));
            stay_date_from.setHint(myActivity.getResources().getString(R.string.th_from_stay));
            stay_date_to.setHint(myActivity.getResources().getString(R.string.th_to_stay));
            // Both dates get live validation; the place is checked by the save handler.
            FormValidator.startLiveValidation(stay_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
            FormValidator.startLiveValidation(stay_date_to, add_view, new SimpleErrorPopupCallback(myActivity));
            stay_at.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            stay_date_from.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            stay_date_to.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14),BitmapUtils.dpToPx(myActivity, 14));
            stay_at.getEditText().setOnFocusChangeListener(this);
            stay_date_from.getEditText().setOnFocusChangeListener(this);
            stay_date_to.getEditText().setOnFocusChangeListener(this);
            stay_date_to.setToDate();

            stay_at.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner() {
                @Override
                public void onShow() {
                }

                @Override
                public void onItemClicked(int position) {
                    autoCompleteCick(position);
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClear() {
                    // Clearing the place drops both selections, because a pick in this field set
                    // both.
                    selectedTo = null;
                    selectedFrom = null;
                }

                @Override
                public void onClick() {
                    // The stay field expands like the others; only the two date rows need hiding.
                    if (autoCompleteMode == false) {
                        stay_at.getEditText().removeTextChangedListener(watcher);
                        stay_at.getEditText().addTextChangedListener(watcher);
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(stay_at, InputMethodManager.SHOW_FORCED);
                        autoCompleteMode = true;
                        stay_date_from.setVisibility(View.GONE);
                        stay_date_to.setVisibility(View.GONE);
                        select_but.setVisibility(View.GONE);
                        stay_at.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stay_at.hideDropDown();
                                stay_at.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                                stay_date_from.setVisibility(View.VISIBLE);
                                stay_date_to.setVisibility(View.VISIBLE);
                                if (editMode) {
                                    showSaveActionBut();
                                } else {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(stay_at.getWindowToken(), 0);
                                autoCompleteMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
                    } else {
                        stay_at.getEditText().removeTextChangedListener(watcher);
                        stay_at.getEditText().addTextChangedListener(watcher);
                    }
                }
            });
            // After the start picker is closed, the end date is seeded from the chosen start date.
            stay_date_from
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                    stay_date_to.setToDateFromDate(stay_date_from.getServerDATE());

                }

                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        stay_date_to.setVisibility(View.GONE);
                        stay_at.setVisibility(View.GONE);

                        select_but.setVisibility(View.GONE);

                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(stay_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        stay_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        stay_date_from.showPicker();


                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                stay_date_from.hidePicker();
                                stay_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                stay_date_to.setVisibility(View.VISIBLE);
                                stay_at.setVisibility(View.VISIBLE);
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });        

            stay_date_to
            .setOnItemClickListener(new CalendarPickerEditText.OnItemClickListener() {
                @Override
                public void onSet() {
                    myActivity.getMyActionBar().getActionBut()
                    .performClick();
                }

                @Override
                public void clicked() {
                    if (autoCompleteMode == false)
                    {
                        stay_at.setVisibility(View.GONE);
                        stay_date_from.setVisibility(View.GONE);

                        select_but.setVisibility(View.GONE);
                        autoCompleteMode = true;
                        dateMode = true;
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(stay_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        stay_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_up));
                        stay_date_to.showPicker();
                        // The end-date picker is given the start date's text when one is shown.
                        if(!stay_date_from.getEditText().getText().toString().equals(""))
                            stay_date_to.setDatePicker(stay_date_from.getEditText().getText().toString());


                        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {                        
                            @Override
                            public void onClick(View v) {
                                stay_date_to.hidePicker();
                                stay_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.slide_in_down));
                                stay_at.setVisibility(View.VISIBLE);
                                stay_date_from.setVisibility(View.VISIBLE);
                                if (editMode)
                                    showSaveActionBut();
                                else
                                {
                                    select_but.setVisibility(View.VISIBLE);
                                    myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                                    myActivity.getMyActionBar().showActionBut("");
                                }
                                autoCompleteMode = false;
                                dateMode = false;
                            }
                        });
                        myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok),R.drawable.action_ok_but);
                    }
                }
            });        
            // The stay form has no separate join step: editMode is set here so the check after the
            // listeners calls setEditMode and the form opens with the Save button.
            editMode = true;
        }
        // Searches for existing meetings of the current type. Each branch validates its fields,
        // turns selections into ids with -1 for none, formats dates and sends one search, or marks
        // and shakes the first field that blocks the search.
        select_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while a search is in flight; onResponse and onErrorResponse
                // clear the flag.
                if(!already_loading)
                {
                    myActivity.getMyActionBar().hideErrorsNoAnimation();
                    // Cleared here so a field left expanded does not make later lookup replies
                    // open a dropdown over the result list.
                    autoCompleteMode = false;
                    if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT"))
                    {
                        // After annotated fields pass, the flight branch first clears all earlier
                        // error marks and restores the clear buttons, then runs its own checks.
                        if (FormValidator.validate(AddTravelHoodFragment.this, new SimpleErrorPopupCallback(myActivity)))
                        {
                            flight_num.getAutoCompleteTextView().setError(null);
                            flight_num.getClearBut().setVisibility(View.VISIBLE);
                            flight_depture_from.getClearBut().setVisibility(View.VISIBLE);
                            flight_depture_from.getEditText().setError(null);
                            flight_arrive_to.getEditText().setError(null);
                            flight_arrive_to.getClearBut().setVisibility(View.VISIBLE);
                            flight_date_from.getEditText().setError(null);
                            flight_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            flight_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            flight_date_from.getEditText().setError(null);
                            // A field emptied by typing may still hold an old selection; blank
                            // text counts as no selection.
                            if (flight_depture_from.getEditText().getText()
                                    .toString().trim().equals(""))
                                selectedFrom = null;
                            if (flight_arrive_to.getEditText().getText().toString()
                                    .trim().equals(""))
                                selectedTo = null;
                            // The search request takes -1 when no place is chosen.
                            int fromId;
                            if (selectedFrom == null)
                                fromId = -1;
                            else
                                fromId = selectedFrom.id;
                            int toId;
                            if (selectedTo == null)
                                toId = -1;
                            else
                                toId = selectedTo.id;
                            Date fromDate;
                            Date toDate;
                            String fromDateStr = "";
                            fromDate = new Date();
                            toDate = new Date();
                            // If reading or formatting the date throws, the date field is marked
                            // and shaken and the handler returns, so no request is sent.
                            try
                            {
                                fromDate = flight_date_from.getDateObj();
                                fromDateStr = DateUtils.getDateInPHPFormat(myActivity, fromDate);
                            } catch (Exception e)
                            {
                                try
                                {
                                    flight_date_from.getCalendarIcon().setVisibility(View.GONE);
                                    flight_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_addnew_empty_from));
                                    flight_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                                    return;
                                } catch (Exception ee)
                                {
                                    e.printStackTrace();
                                }
                            }
                            //Try to determine if the flight_num is a flight status number
                            String flight_trans_code = flight_num.getAutoCompleteTextView().getText().toString();
                            // A typed flight number takes priority over the route: with a date and
                            // any number text, the search goes by number and both place ids are
                            // sent as -1.
                            if(!TextUtils.isEmpty(fromDateStr) && !TextUtils.isEmpty(flight_trans_code)){
                                // Spaces are removed before splitting, so "AB 123" becomes
                                // "AB123".
                                flight_trans_code = flight_trans_code.replaceAll(" ", "");
                                try{
                                    //Find the position of the first digit
                                    String company_code = "";
                                    String transportation_number = "";
                                    int splitindex = 0;
                                    // Finds the 1-based position of the first digit: for "AB123"
                                    // the first character that parses is at i = 3, giving
                                    // splitindex 3, company_code "AB" and transportation_number
                                    // "123". A letter makes parseInt throw, and the catch moves on
                                    // to the next character.
                                    for (int i = 1; i < flight_trans_code.length() + 1; i++)
                                    {
                                        String t = flight_trans_code.substring(i - 1, i);
                                        try
                                        {
                                            Integer.parseInt(t);
                                            splitindex = i;
                                            break;
                                        } catch (Exception e)
                                        {
                                            continue;
                                        }
                                    }
                                    // With no digit at all splitindex stays 0 and substring(0, -1)
                                    // throws, which the outer catch reports as an invalid number;
                                    // a leading digit gives an empty company code, reported by the
                                    // else branch below.
                                    company_code = flight_trans_code.substring(0, splitindex - 1);
                                    transportation_number = flight_trans_code.substring(splitindex - 1);
                                    //Check that it is only letters and digits
                                    Pattern pattern = Pattern.compile("^[0-9a-zA-Z]+$");
                                    Matcher matcher = pattern.matcher(company_code);
                                    if(company_code.length() > 0 && matcher.matches() && transportation_number.length() > 0){
                                        myActivity.getMyActionBar().showProgress();
                                        already_loading = true;
                                        // The whole cleaned code is sent, not the split parts; the
                                        // split only checks the code's shape.
                                        MeetingAPI.getInstance(myActivity).searchFlights(fromDateStr, -1, -1, flight_trans_code, AddTravelHoodFragment.this);
                                    }else{
                                        flight_num.getClearBut().setVisibility(View.GONE);
                                        flight_num.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.th_flight_number_invalid));
                                        flight_num.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                                    }
                                }catch(Exception e){
                                    myActivity.getMyActionBar().hideProgress();
                                    flight_num.getClearBut().setVisibility(View.GONE);
                                    flight_num.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.th_flight_number_invalid));
                                    flight_num.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                                }
                            }else if(selectedFrom != null && selectedTo != null && !TextUtils.isEmpty(fromDateStr)){
                                myActivity.getMyActionBar().showProgress();
                                already_loading = true;
                                MeetingAPI.getInstance(myActivity).searchFlights(fromDateStr, fromId, toId, null, AddTravelHoodFragment.this);
                            }else if(selectedFrom == null && selectedTo == null){
                                if(flight_trans_code.equals("")){
                                    flight_num.getClearBut().setVisibility(View.GONE);
                                    flight_num.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.th_flight_number_null));
                                    flight_num.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                                }
                            }else if(selectedFrom == null){
                                // Only the departure is missing, so only that field is marked.
                                flight_depture_from.getClearBut().setVisibility(View.GONE);
                                flight_depture_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_depture_null));
                                flight_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                            }else if(selectedTo == null){
                                flight_arrive_to.getClearBut().setVisibility(View.GONE);
                                flight_arrive_to.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_arrival_null));
                                flight_arrive_to.startAnimation(AnimationUtils.loadAnimation(myActivity,R.anim.shake2));
                            }
                        }
                    }else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN"))
                    {
                        // Train search: date, then time, then both stations, with the stations
                        // sent by stop id.
                        if (FormValidator.validate(AddTravelHoodFragment.this, new SimpleErrorPopupCallback(myActivity)))
                        {
                            Date fromDate;
                            String fromDateStr;
                            train_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            train_date_from.getEditText().setError(null);
                            train_time_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            train_time_from.getTimeEditText().setError(null);
                            // Blank station text clears the matching selection, as in the flight
                            // branch.
                            if (train_depture_from.getEditText().getText()
                                    .toString().trim().equals(""))
                                selectedFrom = null;
                            if (train_arrive_to.getEditText().getText()
                                    .toString().trim().equals(""))
                                selectedTo = null;
                            fromDate = new Date();
                            try
                            {
                                fromDate = train_date_from.getDateObj();
                                fromDateStr = DateUtils.getDateInPHPFormat(myActivity, fromDate);
                            } catch (Exception e)
                            {
                                train_date_from.getCalendarIcon().setVisibility(View.GONE);
                                train_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_date_from_null));
                                return;
                            }
                            // The time is appended after a space; a missing time marks the time
                            // field, but the search still goes ahead with the date alone.
                            if (!TextUtils.isEmpty(train_time_from.getServerTIME()))
                            {
                                fromDateStr += " " + train_time_from.getServerTIME();
                            } else
                            {
                                train_time_from.getCalendarIcon().setVisibility(View.GONE);
                                train_time_from.getTimeEditText().setError(myActivity.getResources().getString(R.string.th_flight_time_from_null));
                            }
                            // Each missing station returns after marking its field, so only the
                            // first gap is shown.
                            if (selectedFrom == null) {
                                train_depture_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_depture_null));
                                return;
                            }
                            if (selectedTo == null) {
                                train_arrive_to.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_arrival_null));
                                return;
                            }
                            myActivity.getMyActionBar().showProgress();
                            already_loading = true;
                            // Stations are sent by google_place_id, which holds the stop id taken
                            // from the stop search.
                            MeetingAPI.getInstance(myActivity).searchTrainSchedule(selectedFrom.google_place_id, selectedTo.google_place_id, fromDateStr, AddTravelHoodFragment.this);

                        }
                    }
                    else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE"))
                    {
                        // Cruise search: all filters are optional and sent as -1 or empty text
                        // when missing; only the date order is enforced.
                        if (FormValidator.validate(AddTravelHoodFragment.this, new SimpleErrorPopupCallback(myActivity)))
                        {
                            Date fromDate;
                            Date toDate;
                            String fromDateStr;
                            String toDateStr;
                            cruise_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            cruise_date_from.getEditText().setError(null);
                            int fromId;
                            if (selectedFrom == null)
                                fromId = -1;
                            else
                                fromId = selectedFrom.id;
                            int toId;
                            if (selectedTo == null)
                                toId = -1;
                            else
                                toId = selectedTo.id;
                            int cid;
                            if (selectedCompany == null)
                                cid = -1;
                            else
                                cid = selectedCompany.id;
                            String trans;
                            // The ship text is sent as typed and may be empty.
                            trans = cruise_ship.getAutoCompleteTextView().getText().toString();
                            fromDateStr = "";
                            toDateStr = "";
                            fromDate = new Date();
                            toDate = new Date();
                            // If a date cannot be read, its Date stays at the time this handler
                            // ran and its string stays empty.
                            try
                            {
                                fromDate = cruise_date_from.getDateObj();
                                fromDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, fromDate);
                            } catch (Exception e)
                            {
                            }
                            try
                            {
                                toDate = cruise_date_to.getDateObj();
                                toDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, toDate);
                            } catch (Exception e)
                            {
                            }
                            // The start must be strictly before the end, so equal dates fail
                            // before() and show the date error on the start field.
                            if (fromDate.before(toDate)) {
                                myActivity.getMyActionBar()
                                        .showProgress();
                                already_loading = true;
                                // Searches cruise meetings between the two dates, filtered by
                                // departure port, ship text and cruise line.
                                MeetingAPI.getInstance(myActivity).searchMeeting("", "", "", fromDateStr, toDateStr, Meeting.MeetingType.CRUISE.getId(), fromId, toId, trans, cid, 1, 100, AddTravelHoodFragment.this);
                            } else {
                                //PROBLEM WITH FROM DATE
                                cruise_date_from.getCalendarIcon().setVisibility(View.GONE);
                                cruise_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
                            }
                        }
                    }
                    else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE"))
                    {
                        // Stay search: the place is optional and the two dates must be in order.
                        if (FormValidator.validate(AddTravelHoodFragment.this, new SimpleErrorPopupCallback(myActivity)))
                        {
                            Date fromDate;
                            Date toDate;
                            String fromDateStr;
                            String toDateStr;
                            stay_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
                            stay_date_to.getCalendarIcon().setVisibility(View.VISIBLE);
                            stay_date_from.getEditText().setError(null);

                            if (stay_at.getEditText().getText()
                                    .toString().trim().equals(""))
                                selectedFrom = null;

                            int fromId;
                            if (selectedFrom == null)
                                fromId = -1;
                            else
                                fromId = selectedFrom.id;

                            int toId;
                            if (selectedTo == null)
                                toId = -1;
                            else
                                toId = selectedTo.id;

                            int cid;
                            if (selectedCompany == null)
                                cid = -1;
                            else
                                cid = selectedCompany.id;

                            fromDateStr = "";
                            toDateStr = "";
                            fromDate = new Date();
                            toDate = new Date();
                            try
                            {
                                fromDate = stay_date_from.getDateObj();
                                // The stay search formats dates without a time, while the cruise
                                // search uses the date-time format.
                                fromDateStr = DateUtils.getDateInPHPFormat(myActivity, fromDate);
                            } catch (Exception e)
                            {
                            }
                            try
                            {
                                toDate = stay_date_to.getDateObj();
                                toDateStr = DateUtils.getDateInPHPFormat(myActivity, toDate);
                            } catch (Exception e)
                            {
                            }
                            // Same strict order test as the cruise branch: a stay must end on a
                            // later day than it starts.
                            if (fromDate.before(toDate)) {
                                myActivity.getMyActionBar()
                                        .showProgress();
                                already_loading = true;
                                MeetingAPI.getInstance(myActivity).searchMeeting("", "", "", fromDateStr, toDateStr, Meeting.MeetingType.STAYING.getId(), fromId, toId, "", cid, 1, 100, AddTravelHoodFragment.this);
                            } else {
                                //PROBLEM WITH FROM DATE
                                stay_date_from.getCalendarIcon().setVisibility(View.GONE);
                                stay_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
                            }
                        }
                    }
                }
            }  
        });
        // The form goes into the container only after all its listeners are wired.
        changeable_view.addView(add_view);
        // The list is hidden until a search reply arrives and swaps it in.
        listView.setVisibility(View.GONE);
        // onCreateView never clears editMode; the stay branch sets it, and this check then turns
        // the form into the create form.
        if (editMode) {
            // false means the action bar button is not clicked first; at this point it only holds
            // the empty handler.
            setEditMode(false);
            // Restores saved selections and the date and time under these keys, and only for the
            // train form.
            if(savedInstanceState != null)
            {
                if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
                    selectedFrom = (PlaceItem) savedInstanceState.getSerializable("selectedFrom");
                    selectedTo = (PlaceItem) savedInstanceState.getSerializable("selectedTo");
                    selectedCompany = (CompanyItem) savedInstanceState.getSerializable("selectedCompany");
                    train_date_from.setDate(savedInstanceState.getString("train_date_from"));
                    train_time_from.setTime(savedInstanceState.getString("train_time_from"));
                }
            }

        }
        return view;
    }	

    /**
     * Shows the four flight separators; its callers are the flight number watcher and the flight
     * done handlers.
     */
    protected void showSeperators() {
        flight_num_layout_sep.setVisibility(View.VISIBLE);	
        departure_layout_sep.setVisibility(View.VISIBLE);
        arrive_layout_sep.setVisibility(View.VISIBLE);
        from_date_layout_sep.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the four flight separators while one flight row has the screen or the number box holds
     * two or more characters.
     */
    protected void hideSeperators() {
        flight_num_layout_sep.setVisibility(View.GONE);	
        departure_layout_sep.setVisibility(View.GONE);
        arrive_layout_sep.setVisibility(View.GONE);
        from_date_layout_sep.setVisibility(View.GONE);
    }

	/**
	 * Turns the action bar button into Save for create mode. Its handler checks the current type's
	 * fields in a fixed order, marks the first one missing, or else builds pendingMettingJoined
	 * and sends createMeeting; the button's handler is cleared before sending, and a create error
	 * brings it back by calling this method again.
	 */
	private void showSaveActionBut() {
		myActivity.getMyActionBar().getActionBut()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myActivity.getMyActionBar().hideErrorsNoAnimation();
						// Cleared so the save does not leave a field treated as expanded.
						autoCompleteMode = false;
						if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
							train_depture_from.getEditText().setError(null);
							train_depture_from.getClearBut().setVisibility(
									View.VISIBLE);
							train_arrive_to.getEditText().setError(null);
							train_arrive_to.getClearBut().setVisibility(
									View.VISIBLE);
							train_date_from.getEditText().setError(null);
							train_date_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							train_time_from.getTimeEditText().setError(null);
							train_time_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							// Train checks run in the order departure, arrival, date, time; only
							// the first failure is marked and shaken.
							if (selectedFrom == null) {
								train_depture_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_departure));
								train_depture_from.getClearBut().setVisibility(
										View.GONE);
								train_depture_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (selectedTo == null) {
								train_arrive_to
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_arival));
								train_arrive_to.getClearBut().setVisibility(
										View.GONE);
								train_arrive_to.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (train_date_from.getDateEditText()
									.getText().toString().equals("")) {
								train_date_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from));
								train_date_from.getCalendarIcon()
										.setVisibility(View.GONE);
								train_date_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (train_time_from.getTimeEditText()
									.getText().toString().equals("")) {
								train_time_from
										.getTimeEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from_time));
								train_time_from.getCalendarIcon()
										.setVisibility(View.GONE);
								train_time_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else {
								Date dateFrom = new Date();
								try {
									dateFrom = new Date(
											train_date_from.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ train_time_from
															.getServerTIME());
								} catch (Exception e) {
								}

								myActivity.getMyActionBar().showProgress();
								// Builds the new train meeting: company id only when one was
								// chosen, both stations with id, stop id and name, type TRAIN, and
								// a start made of the server date, a space and the server time.
								pendingMettingJoined = new MeetingItem();
								pendingMettingJoined.company = new Company();
								if (selectedCompany != null)
									pendingMettingJoined.company.id = selectedCompany.id;
								pendingMettingJoined.from_place = new Place();
								pendingMettingJoined.from_place.id = selectedFrom.id;
								pendingMettingJoined.from_place.google_place_id = selectedFrom.google_place_id;
								pendingMettingJoined.from_place.name = selectedFrom.name;
								pendingMettingJoined.to_place = new Place();
								pendingMettingJoined.to_place.name = selectedTo.name;
								pendingMettingJoined.to_place.id = selectedTo.id;
								pendingMettingJoined.to_place.google_place_id = selectedTo.google_place_id;
								pendingMettingJoined.type = new TypeItem();
								pendingMettingJoined.type.id = Meeting.MeetingType.TRAIN
										.getId();
								pendingMettingJoined.type.name = Meeting.MeetingType.TRAIN
										.getName();
								pendingMettingJoined.dates = new DatesItem();
								pendingMettingJoined.dates.start = train_date_from
										.getServerDATE()
										+ " "
										+ train_time_from.getServerTIME();

								pendingMettingJoined.transportation = new TransportationItem();
								// Clearing the handler before the request blocks a second save;
								// the create reply's error branch reinstalls it.
								myActivity.getMyActionBar().getActionBut()
										.setOnClickListener(null);
								MeetingAPI
										.getInstance(myActivity)
										.createMeeting(pendingMettingJoined,
												AddTravelHoodFragment.this);

							}

						} else if (currentStatus
								.equals("JOIN_CREATE_MEET_CRUESE")) {
							// Old error marks are removed and clear buttons and icons restored
							// before the checks run.
							cruise_company.getEditText().setError(null);
							cruise_company.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_ship.getAutoCompleteTextView().setError(null);
							cruise_ship.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_depture_from.getEditText().setError(null);
							cruise_depture_from.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_date_from.getEditText().setError(null);
							cruise_date_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							cruise_date_to.getEditText().setError(null);
							cruise_date_to.getCalendarIcon().setVisibility(
									View.VISIBLE);
							cruise_time_from.getTimeEditText().setError(null);
							cruise_time_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							// Cruise checks run in the order line, port, ship, start date, time,
							// end date; only the first failure is marked and shaken.
							if (selectedCompany == null) {
								cruise_company
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_company));
								cruise_company.getClearBut().setVisibility(
										View.GONE);
								cruise_company.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (selectedFrom == null) {
								cruise_depture_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_departure));
								cruise_depture_from.getClearBut()
										.setVisibility(View.GONE);
								cruise_depture_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (cruise_ship.getAutoCompleteTextView()
									.getText().toString().equals("")) {
								cruise_ship
										.getAutoCompleteTextView()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_ship));
								cruise_ship.getClearBut()
										.setVisibility(View.GONE);
								cruise_ship.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (cruise_date_from.getDateEditText()
									.getText().toString().equals("")) {
								cruise_date_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from));
								cruise_date_from.getCalendarIcon()
										.setVisibility(View.GONE);
								cruise_date_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (cruise_time_from.getTimeEditText()
									.getText().toString().equals("")) {
								cruise_time_from
										.getTimeEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from_time));
								cruise_time_from.getCalendarIcon()
										.setVisibility(View.GONE);
								cruise_time_from.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (cruise_date_to.getDateEditText()
									.getText().toString().equals("")) {
								cruise_date_to
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_to));
								cruise_date_to.getCalendarIcon().setVisibility(
										View.GONE);
								cruise_date_to.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else {
								// Both Dates are parsed from the shown date text plus the server
								// time with the Date(String) constructor; text it cannot parse
								// leaves the value at the current time.
								Date dateFrom = new Date();
								Date dateTo = new Date();
								try {
									dateFrom = new Date(
											cruise_date_from.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ cruise_time_from
															.getServerTIME());
								} catch (Exception e) {
								}
								try {
									dateTo = new Date(
											cruise_date_to.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ cruise_time_from
															.getServerTIME());
								} catch (Exception e) {
								}
								// Start and end share the same time of day, so the end date must
								// be a later day for before() to pass.
								if (dateFrom.before(dateTo)) {
									myActivity.getMyActionBar().showProgress();
									// The cruise meeting uses the departure port for both
									// from_place and to_place, with the ship text as both
									// transportation name and number.
									pendingMettingJoined = new MeetingItem();
									pendingMettingJoined.company = new Company();
									pendingMettingJoined.company.id = selectedCompany.id;
									pendingMettingJoined.company.name = selectedCompany.name;
									pendingMettingJoined.from_place = new Place();
									pendingMettingJoined.from_place.id = selectedFrom.id;
									pendingMettingJoined.from_place.google_place_id = selectedFrom.google_place_id;
									pendingMettingJoined.from_place.name = selectedFrom.name;
									pendingMettingJoined.to_place = new Place();
									pendingMettingJoined.to_place.name = selectedFrom.name;
									pendingMettingJoined.to_place.id = selectedFrom.id;
									pendingMettingJoined.to_place.google_place_id = selectedFrom.google_place_id;
									pendingMettingJoined.type = new TypeItem();
									pendingMettingJoined.type.id = Meeting.MeetingType.CRUISE
											.getId();
									pendingMettingJoined.type.name = Meeting.MeetingType.CRUISE
											.getName();
									pendingMettingJoined.dates = new DatesItem();
									pendingMettingJoined.dates.start = cruise_date_from
											.getServerDATE()
											+ " "
											+ cruise_time_from.getServerTIME();
									pendingMettingJoined.dates.end = cruise_date_to
											.getServerDATE()
											+ " "
											+ cruise_time_from.getServerTIME();
									pendingMettingJoined.transportation = new TransportationItem();
									pendingMettingJoined.transportation.name = cruise_ship
											.getAutoCompleteTextView()
											.getText().toString();
									pendingMettingJoined.transportation.number = cruise_ship
											.getAutoCompleteTextView()
											.getText().toString();

									myActivity.getMyActionBar().getActionBut()
											.setOnClickListener(null);
									MeetingAPI.getInstance(myActivity)
											.createMeeting(
													pendingMettingJoined,
													AddTravelHoodFragment.this);
								} else {
									cruise_date_from.getCalendarIcon()
											.setVisibility(View.GONE);
									cruise_date_from
											.getEditText()
											.setError(
													myActivity
															.getResources()
															.getString(
																	R.string.th_stay_dates_time_error));
									cruise_date_from
											.startAnimation(AnimationUtils
													.loadAnimation(myActivity,
															R.anim.shake2));
								}

							}

						} else if (currentStatus
								.equals("JOIN_CREATE_MEET_PLACE")) {
							// The stay save runs FormValidator again and then requires a chosen
							// place in selectedTo.
							if (FormValidator
									.validate(
											AddTravelHoodFragment.this,
											new SimpleErrorPopupCallback(
													myActivity))) {
								if (selectedTo == null) {
									stay_at.getEditText()
											.setError(
													myActivity
															.getResources()
															.getString(
																	R.string.th_addnew_empty_stay));
									stay_at.getEditText()
											.startAnimation(
													AnimationUtils
															.loadAnimation(
																	myActivity,
																	R.anim.shake2));
									stay_at.getClearBut().setVisibility(
											View.GONE);
								} else {
									// Once a place is chosen, its error mark and the date marks
									// are cleared before the dates are read.
									stay_at.getEditText().setError(null);
									stay_at.getClearBut().setVisibility(
											View.VISIBLE);
									stay_date_from.getCalendarIcon()
											.setVisibility(View.VISIBLE);
									stay_date_to.getCalendarIcon()
											.setVisibility(View.VISIBLE);
									stay_date_from.getEditText().setError(null);

									Date dateFrom = new Date();
									Date dateTo = new Date();
									String from = "";
									String to = "";
									try {
										dateFrom = stay_date_from.getDateObj();
										from = DateUtils
												.getDateTimeInPHPFormat(
														myActivity, dateFrom);
									} catch (Exception e) {
									}
									try {
										dateTo = stay_date_to.getDateObj();
										to = DateUtils.getDateTimeInPHPFormat(
												myActivity, dateTo);
									} catch (Exception e) {
									}
									// dateFrom is tested for null because getDateObj's result is
									// used as is; the start must be strictly before the end.
									if (dateFrom != null
											&& dateFrom.before(dateTo)) {
										// One Place object is used for both ends of the stay.
										Place stayItem = new Place();
										stayItem.id = selectedTo.id;
										stayItem.google_place_id = selectedTo.google_place_id;
										stayItem.name = selectedTo.name;
										pendingMettingJoined = new MeetingItem();
										pendingMettingJoined.dates = new DatesItem();
										pendingMettingJoined.dates.start = from;
										pendingMettingJoined.dates.end = to;
										pendingMettingJoined.from_place = stayItem;
										pendingMettingJoined.to_place = stayItem;
										pendingMettingJoined.type = new TypeItem();
										pendingMettingJoined.type.id = Meeting.MeetingType.STAYING
												.getId();
										pendingMettingJoined.type.name = Meeting.MeetingType.STAYING
												.getName();
										// Adjust the previous meeting's dates when it is of another type
										try {
											// When the trip's last pending meeting is of another
											// type, the stay start is moved to that meeting's end
											// date. With no pending meetings get(-1) throws, and
											// the catch skips the adjustment.
											if (AddTripFragment.pendingMeetings
													.get(AddTripFragment.pendingMeetings.size() - 1).type.id != pendingMettingJoined.type.id) {
												changePlaceDate(
														pendingMettingJoined,
														AddTripFragment.pendingMeetings.size() - 1);
											}
										} catch (Exception e) {
										}

										myActivity.getMyActionBar()
												.getActionBut()
												.setOnClickListener(null);
										MeetingAPI
												.getInstance(myActivity)
												.createMeeting(
														pendingMettingJoined,
														AddTravelHoodFragment.this);

									} else {
										stay_date_from.getCalendarIcon()
												.setVisibility(View.GONE);
										stay_date_from
												.getEditText()
												.setError(
														myActivity
																.getResources()
																.getString(
																		R.string.th_stay_dates_error));
									}
								}
							}

						}

					}
				});
		// Save label and icon are shown once the handler is in place.
		myActivity.getMyActionBar().showActionBut(
				myActivity.getResources().getString(
						R.string.action_bar_action_save),
				R.drawable.action_save_but);
	}

    /**
     * Copies the end date of the pending meeting at position into pItem's start; a bad position, a
     * null list or missing dates throw inside the try and leave pItem unchanged.
     */
    public void changePlaceDate(MeetingItem pItem, int position){
        try{
            MeetingItem eItem = AddTripFragment.pendingMeetings.get(position);
            if(eItem!=null){
                pItem.dates.start = eItem.dates.end;
            }
        }catch(Exception e){

        }
    }

    /**
     * Joins a meeting from the result list. An item already marked joined is ignored. An item with
     * id 0 does not exist on the server yet, so it is created and the create reply finishes the
     * join; any other item is added to AddTripFragment.pendingMeetings at once and the screen is
     * left.
     */
    public void joinMeetings(final MeetingItem item){
		myActivity.getMyActionBar().hideErrors();
        if(!item.joined){
            pendingMettingJoined = item;
			if(item.id==0){
				//is create
				item.description="flight";
				myActivity.getMyActionBar().showProgress();
				MeetingAPI.getInstance(myActivity).createMeeting(item, this);
			}else{
				AddTripFragment.pendingMeetings.add(item);

				// After a train or flight, showPlaceAdd is set and showFlightAdd cleared; after a
				// cruise or stay the two flags are swapped.
				if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")||currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
					AddTripFragment.showPlaceAdd = true;
					AddTripFragment.showFlightAdd = false;
				}else{
					AddTripFragment.showPlaceAdd = false;
					AddTripFragment.showFlightAdd = true;
				}
		       // getOutFromResultMode clicks the action bar button, which in result mode runs the
		       // Back handler, before onBackPressed leaves the screen.
		       getOutFromResultMode();
			   myActivity.onBackPressed();
			}
        }
    }

    @Override
	public void onResume(){
		super.onResume();
		// The screen view is sent only when the application has a tracker.
		if(NextToApplication.tracker!=null){
            NextToApplication.tracker.setScreenName("ADD NEW TRAVELOOP");
            NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
	}

	/**
	 * Fills the given type's date fields with today and tomorrow and searches that range across
	 * all places. The end is now plus 24*60*60*1000 = 86,400,000 ms. It uses the matching form's
	 * fields, so typeId must match the form that was built.
	 */
	private void getCurrentMeetings(int typeId) {
		Date fromdate = new Date(System.currentTimeMillis());
		Date todate = new Date(System.currentTimeMillis()+24*60*60*1000);
		myActivity.getMyActionBar().showProgress();
		String from = DateUtils.getDateInPHPFormat(myActivity, fromdate);
		String to = DateUtils.getDateInPHPFormat(myActivity, todate);

		if(typeId==Meeting.MeetingType.FLIGHT.getId()){
			flight_date_from.setDate(from);	
		}else if (typeId==Meeting.MeetingType.CRUISE.getId()){				
			cruise_date_from.setDate(from);
			cruise_date_to.setDate(to);
		}else if (typeId==Meeting.MeetingType.TRAIN.getId()){			
			train_date_from.setDate(from);
		}else if (typeId==Meeting.MeetingType.STAYING.getId()){			
			stay_date_from.setDate(from);
			stay_date_to.setDate(to);
		}
		
		MeetingAPI.getInstance(myActivity).searchMeeting("", "", "", from, to, typeId, -1, -1, "", -1, 1, 100, this);
	}

	/**
	 * Handles a tap in the company dropdown by position in companies. Id -1 is the add-new entry
	 * built by the company reply: the field is closed with the done button and the add form opens
	 * with the typed name. Any other item is written into the focused text field with the watcher
	 * detached, stored as selectedCompany, and done is pressed.
	 */
	private void companyItemClicked(int position){
		CompanyItem ci = companies.items.get(position);	
		if(cruise_company!=null)	cruise_company.hideProgress();
		if(ci.id==-1){
			// entry without an id: open the form for adding a new company
			this.onSaveInstanceState(new Bundle());
			myActivity.getMyActionBar().getActionBut().performClick();
			// The add form's company type follows the focused field's id.
			if(currentTextViewFocused.getId()==R.id.cruise_company){
				myActivity.openAddNewItem(ci.name, Company.CompanyType.CRUISE.getId(), -1);
			}else if(currentTextViewFocused.getId()==R.id.train_company){
				myActivity.openAddNewItem(ci.name,Company.CompanyType.RAILWAY.getId(), -1);
			}
        }else{
            try{
                // The current focus must be the inner EditText; a null focus or another view type
                // throws, and the catch drops the tap.
                EditText focusedTextView = (EditText) myActivity.getCurrentFocus();
                focusedTextView.removeTextChangedListener(watcher);
                focusedTextView.setText(ci.name);

                selectedCompany = ci;
                myActivity.getMyActionBar().getActionBut().performClick();
            }catch(Exception e){

            }
		}	
	}

/**
 * Every server reply arrives here, told apart by method. A reply counts as a success when it has
 * no "errors" key, because JSONObject.get throws for a missing key and the success path sits in
 * the catch block.
 */
@Override
public void onResponse(final JSONObject response, final int method, final int type, final String password) {
    // hideProgress is posted through runOnUiThread.
    myActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            myActivity.getMyActionBar().hideProgress();
        }
    });

    // Cleared first so select_but works again whatever the reply holds.
    already_loading = false;
    // Meeting search replies from the flight, train, cruise and stay searches share this branch.
    if (method == 38 || method == 80 || method == 86) {
        // a response without an "errors" key throws here and is handled as a result
        try {
            if (response.get("errors") != null) {
                try {
                    ArrayList<com.evdelix.db.Error> errors = JsonUtils.jsonToErrors(response.getString("errors"));
                    // Only the first error picks the message: an invalid transportation_number
                    // gets the server-side invalid text, a required company_id gets the local
                    // invalid-number text, and anything else goes to the action bar error list.
                    if (errors.get(0).param.equals("transportation_number") && errors.get(0).message.equals("invalid")) {
                        flight_num.getClearBut().setVisibility(View.GONE);
                        flight_num.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.th_flight_number_invalid_server));
                        flight_num.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else if (errors.get(0).param.equals("company_id") && errors.get(0).message.equals("required")) {
                        flight_num.getClearBut().setVisibility(View.GONE);
                        flight_num.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.th_flight_number_invalid));
                        flight_num.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            // The parsed list is kept in the static meetings, which the adapter below and the Back
            // handler use.
            meetings = JsonUtils.jsonToMeetings(response.toString());
            // A non-empty list hides the no-results title after 20 ms; an empty one sets the
            // type's no-results text and shows it after 320 ms, once the list has slid in.
            if (meetings != null && meetings.items != null && meetings.items.size() != 0) {
                no_th_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                               no_th_title.setVisibility(View.GONE);
                    }
                }, 20);

            } else {
                no_th_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
                            no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_fth_found));
                        } else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
                            no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_tth_found));
                        } else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
                            no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_cth_found));
                        } else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE")) {
                            no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_pth_found));
                        }
                        no_th_title.setVisibility(View.VISIBLE);
                    }
                }, 320);
            }


            // Results already added to the trip are removed before the adapter is built, so they
            // are not offered twice.
            if (AddTripFragment.pendingMeetings != null && AddTripFragment.pendingMeetings.size() > 0) {
                removeAlradyaddedMeetings();
            }
            // The adapter is given this fragment along with the results.
            travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
            listView.setAdapter(travelHoodsAdapter);
            // After 300 ms the form is swapped for the list and the action bar button becomes
            // Back. Back closes the bar, empties the list with a fresh Meetings, releases the
            // button and slides the form back; getOutFromResultMode relies on this handler.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeable_view.setVisibility(View.GONE);
                    no_flight_meeting.setVisibility(View.GONE);
                    Animation lanim = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
                    lanim.setFillBefore(true);

                    listView.startAnimation(lanim);
                    listView.setVisibility(View.VISIBLE);

                    myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showBarAnimation(false);
                            meetings = new Meetings();
                            meetings.items = new ArrayList<MeetingItem>();
                            travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, AddTravelHoodFragment.this);
                            listView.setAdapter(travelHoodsAdapter);
                            listView.setVisibility(View.GONE);
                            myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                            myActivity.getMyActionBar().showActionBut("");
                            changeable_view.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.no_th_title).setVisibility(View.GONE);
                            changeable_view.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));

                        }
                    });

                    myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);

                    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }, 300);

            // After 500 ms the not-found bar opens and then follows scrolling: scrolling up hides
            // it and scrolling down shows it again.
            no_flight_meeting.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBarAnimation(true);
                    listView.setOnDetectScrollListner(new CustomListView.OnDetectScrollListner() {
                        @Override
                        public void onScrollUp() {
                            showBarAnimation(false);
                        }

                        @Override
                        public void onScrollDown() {
                            showBarAnimation(true);
                        }

                        @Override
                        public void onNoScroll() {
                        }


                    });
                }
            }, 500);

            // The flight form uses the flightstat button on the bar and hides the create button.
            if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
                no_meetings_but.setVisibility(View.GONE);
                search_by_flightstat.setVisibility(View.VISIBLE);
            }

            if(meetings==null || meetings.items==null || meetings.items.size()==0){
                if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
                not_found_title.setText( myActivity.getResources().getString(R.string.th_flight_not_found2));
                search_by_flightstat.setText(myActivity.getResources().getString(R.string.th_flight_not_found_by_flightstat_parms));
            }
            }else{
                if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
                    not_found_title.setText(myActivity.getResources().getString(R.string.th_flight_not_found2));
                    search_by_flightstat.setText(myActivity.getResources().getString(R.string.th_flight_not_found_by_flightstat_parms));
                }
            }



            // For flights the bar's button only leaves result mode; the other types offer a create
            // button that asks for confirmation first.
            if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
                search_by_flightstat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOutFromResultMode();

                    }
                });

            }else {

                // Non-flight forms show the generic not-found text and the create button instead
                // of the flightstat button.
                not_found_title.setText( myActivity.getResources().getString(R.string.th_all_not_found));
                no_meetings_but.setVisibility(View.VISIBLE);
                search_by_flightstat.setVisibility(View.GONE);
                no_meetings_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myActivity.getMyActionBar().hideErrorsNoAnimation();
                        new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                .setTitleText(myActivity.getResources().getString(R.string.th_add_new_th_warning_title))
                                .setContentText(myActivity.getResources().getString(R.string.th_add_new_th_warning_content))
                                .setCancelText(myActivity.getResources().getString(R.string.th_add_new_th_warning_cancel))
                                .setConfirmText(myActivity.getResources().getString(R.string.th_add_new_th_warning_ok))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // setEditMode(true) first clicks the action bar button,
                                        // still the Back handler, so the form is visible again
                                        // before it is turned into the create form.
                                        setEditMode(true);
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Cancel leaves create mode off, so done handlers keep
                                        // bringing back select_but.
                                        editMode = false;
                                        sDialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }

        }


    } else if (method == 33) {
        // Create reply: errors show in the action bar, and the Save handler is reinstalled because
        // the save handler cleared it before sending.
        try {
            if (response.get("errors") != null) {
                try {
                    myActivity.getMyActionBar().showErrors(response.getString("errors"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showSaveActionBut();
            }
        } catch (Exception e) {
            try {
                // The id from the reply completes pendingMettingJoined, which is then added to the
                // trip. A reply without an integer "id" throws here and is only logged, so the
                // screen stays open.
                pendingMettingJoined.id = response.getInt("id");
                AddTripFragment.pendingMeetings.add(pendingMettingJoined);
                if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")||currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
                    AddTripFragment.showPlaceAdd = true;
                    AddTripFragment.showFlightAdd = false;
                }else{
                    AddTripFragment.showPlaceAdd = false;
                    AddTripFragment.showFlightAdd = true;
                }

                // Outside edit mode the button still holds the Back handler from result mode;
                // clicking it restores the form before the fragment is removed.
                if(!editMode)
                    getOutFromResultMode();
                // Removes this fragment and pops the back stack to return to the trip screen.
                myActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                myActivity.getSupportFragmentManager().popBackStack();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } else if (method == 32) {
        // Company reply: the company field's spinner stops first, whatever the reply holds.
        if (cruise_company != null){
            cruise_company.hideProgress();
        }
        try {
            // Same missing-key test as above; a reply with errors is not processed and shows
            // nothing.
            response.get("errors");
        } catch (Exception e) {
            Companies cItems = JsonUtils.jsonToCompanies(response.toString());
            // An empty reply keeps the previous company list, if any, so the dropdown below can still show
            // the last non-empty results.
            if(companies == null || cItems.items!=null && cItems.items.size()>0)
                companies = cItems;


            // When no company is listed, in edit mode on the cruise or train form, the dropdown
            // offers a single add-new entry with id -1 named after the typed text;
            // companyItemClicked opens the add form for it.
            if(companies.items==null || companies.items.size()==0){
                if (currentTextViewFocused != null && editMode && (currentStatus.equals("JOIN_CREATE_MEET_CRUESE") || currentStatus.equals("JOIN_CREATE_MEET_TRAIN"))) {
                    myActivity.getCurrentFocus().post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The focused view is the inner text field, three levels below
                                // the AutoCompleteEditText wrapper (as in onFocusChange). A failed
                                // cast is caught and logged.
                                final AutoCompleteEditText focusedTextView = (AutoCompleteEditText)  myActivity.getCurrentFocus().getParent().getParent().getParent();
                                // companies is replaced by the one-entry list so a tap at position
                                // 0 maps to the add-new entry.
                                companies = new Companies();
                                companies.items = new ArrayList<CompanyItem>();
                                CompanyItem ci = new CompanyItem();
                                ci.id = -1;
                                ci.name = focusedTextView.getEditText().getText().toString();
                                ci.description = " ADD NEW COMPANY";
                                companies.items.add(ci);
                                focusedTextView.getAutoCompleteListView().setAdapter(new AutoCompleteCompaniesAdapter(myActivity, R.layout.ac_place_item, companies.items));
                                focusedTextView.showDropDown();
                            } catch (Exception e) {
                                Log.d("AddTravelHood-", e.getMessage());
                            }
                        }
                    });
                }

            }

            // A list is shown only while a field is expanded and no picker is open.
            if (companies.items != null && companies.items.size() > 0) {

                myActivity.getCurrentFocus().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                if (autoCompleteMode && !dateMode) {
                                    currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompleteCompaniesAdapter(myActivity, R.layout.ac_place_item, companies.items));
                                    currentTextViewFocused.showDropDown();
                                }
                            }

                        } catch (Exception e) {
                            Log.d("AddTravelHood-", e.getMessage());
                        }
                    }
                });
            }


        }
    } else if (method == 29) {

        // Place reply: every place field present in this form stops its spinner, since the reply
        // does not say which field asked; fields of other forms are null.
        if (flight_depture_from != null)
            flight_depture_from.hideProgress();
        if (flight_arrive_to != null)
            flight_arrive_to.hideProgress();
        if (train_depture_from != null)
            train_depture_from.hideProgress();
        if (train_arrive_to != null)
            train_arrive_to.hideProgress();
        if (cruise_depture_from != null)
            cruise_depture_from.hideProgress();
        if (stay_at != null)
            stay_at.hideProgress();


        try {

            response.get("errors");
        } catch (Exception e) {


            Places myPlaces = JsonUtils.jsonToPlaces(response.toString());
            // As with companies, an empty reply keeps the last non-empty place list, if any.
            if(places == null || myPlaces.items!=null && myPlaces.items.size()>0)
                places = myPlaces;


            // An existing dropdown adapter is updated in place through updateAdapter; otherwise a
            // new AutoCompletePlaceAdapter2 is set. A failure is caught and logged.
            if (places.items != null && places.items.size() > 0) {

                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                if (autoCompleteMode && !dateMode) {
                                    if (currentTextViewFocused.getAutoCompleteListView().getAdapter() == null) {
                                        currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter2(myActivity, places.items));
                                    } else {
                                        ((AutoCompletePlaceAdapter2) currentTextViewFocused.getAutoCompleteListView().getAdapter()).updateAdapter(places.items);
                                    }
                                    currentTextViewFocused.showDropDown();
                                }
                            }

                        } catch (Exception e) {
                            Log.d("AddTravelHood-", e.getMessage());
                        }
                    }
                });
            }else{


                // With no places, in edit mode on the stay, train or cruise form, the dropdown
                // offers a single add-new entry with id -1; autoCompleteCick opens the add-place
                // form for it.
                if (currentTextViewFocused != null && editMode && (currentStatus.equals("JOIN_CREATE_MEET_PLACE") || currentStatus.equals("JOIN_CREATE_MEET_TRAIN") ||currentStatus.equals("JOIN_CREATE_MEET_CRUESE"))) {
                    myActivity.getCurrentFocus().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final AutoCompleteEditText focusedTextView = (AutoCompleteEditText)  myActivity.getCurrentFocus().getParent().getParent().getParent();
                                // places is replaced by the one-entry list so a tap at position 0
                                // reads the add-new entry.
                                places = new Places();
                                places.items = new ArrayList<PlaceItem>();
                                PlaceItem pi = new PlaceItem();
                                pi.id = -1;
                                pi.name = focusedTextView.getEditText().getText().toString();
                                pi.description = " ADD NEW PLACE";
                                places.items.add(pi);
                                focusedTextView.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));
                                focusedTextView.showDropDown();
                            } catch (Exception e) {
                                Log.d("AddTravelHood-", e.getMessage());
                            }
                        }
                    });
                }

            }





        }
    } else if (method == 46) {
        // Google city reply for the cruise port and stay fields; only those two spinners stop.
        if (cruise_depture_from != null)
            cruise_depture_from.hideProgress();
        if (stay_at != null)
            stay_at.hideProgress();

        try {

            response.get("errors");
        } catch (Exception e) {
            googlePlaces = JsonUtils.jsonToGooglePlaces(response.toString());


            // The Google items are converted into PlaceItems in places, so autoCompleteCick can
            // read them by position like any other place list.
            if (googlePlaces.items != null && googlePlaces.items.size() > 0) {

                myActivity.getCurrentFocus().post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                places = new Places();
                                places.items = new ArrayList<PlaceItem>();

                                for (int i = 0; i < googlePlaces.items.size(); i++) {
                                    PlaceItem pi = new PlaceItem();
                                    GooglePlaceItem gpi = googlePlaces.items.get(i);
                                    // The description is "country, state" when a state is given
                                    // and only the country otherwise.
                                    if (gpi.state != null && !gpi.state.equals(""))
                                        pi.description = gpi.country + ", " + gpi.state;
                                    else
                                        pi.description = gpi.country;
                                    pi.name = gpi.name;

                                    // ids containing "gp" are Google place ids, the rest are numeric local ids
                                    if (gpi.place_id.contains("gp"))
                                        pi.google_place_id = gpi.place_id;
                                    else
                                        pi.id = Integer.parseInt(gpi.place_id);


                                    places.items.add(pi);
                                }
                                // places is replaced even when no dropdown is shown, so a later
                                // tap indexes the newest list.
                                if (autoCompleteMode && !dateMode) {
                                    currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter2(myActivity, places.items));
                                    currentTextViewFocused.showDropDown();
                                }

                            }

                        } catch (Exception e) {
                            Log.d("AddTravelHood-", e.getMessage());
                        }
                    }
                });
            }

        }
    } else if (method == 85) {
        // Train stop reply: only the two station spinners stop.
        if (train_depture_from != null)
            train_depture_from.hideProgress();
        if (train_arrive_to != null)
            train_arrive_to.hideProgress();

        try {

            response.get("errors");
        } catch (Exception e) {


            trainPlace = JsonUtils.jsonToTrainPlace(response.toString());


            if (trainPlace.items != null && trainPlace.items.size() > 0) {

                myActivity.getCurrentFocus().post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                places = new Places();
                                places.items = new ArrayList<PlaceItem>();

                                for (int i = 0; i < trainPlace.items.size(); i++) {
                                    PlaceItem pi = new PlaceItem();
                                    TrainStopItem tsi = trainPlace.items.get(i);
                                    // Description is "country, city"; the stop id goes into
                                    // google_place_id, which the train schedule search sends
                                    // later.
                                    pi.description = tsi.country + ", " + tsi.city;
                                    pi.name = tsi.name;
                                    pi.google_place_id = tsi.stop_id;
                                    places.items.add(pi);
                                }
                                if (autoCompleteMode && !dateMode) {
                                    currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter2(myActivity, places.items));
                                    currentTextViewFocused.showDropDown();
                                }
                            }

                        } catch (Exception e) {
                            Log.d("AddTravelHood-", e.getMessage());
                        }
                    }
                });
            }

        }

    }


}

	/**
	 * Network failure for any request: select_but is freed, the progress indicator hidden and the
	 * internet error shown.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int method) {
		already_loading = false;
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		myActivity.getMyActionBar().showInternetERROR();
	}

	/**
	 * Handles a tap in a place or stop dropdown by position in places. Id -1 is the add-new entry:
	 * the field is closed and the add-place form opens as a city with the typed name. Otherwise
	 * the name is written into the focused EditText with the watcher detached, the selection is
	 * stored by the focused wrapper's id, and done is pressed.
	 */
	public void autoCompleteCick(int position) {
		PlaceItem pi;
		try {
			// A position past the list, or places still null, is caught, logged and ignored.
			pi = places.items.get(position);
			// an id of -1 marks the entry for adding a new place
			if (pi.id == -1) {
				onSaveInstanceState(new Bundle());
				myActivity.getMyActionBar().getActionBut().performClick();
				myActivity.openAddNewItem(pi.name, -1, Place.PlaceType.CITY.getId());
				return;
			}
		} catch (Exception error) {
			Log.d("AUTOCOMPLETE-PLACES_ITEM_CLICK", error.getMessage());
			return;
		}
		try {
			// The current focus must be the inner EditText; if it is not, the cast throws and the
			// catch drops the tap silently.
			EditText focusedTextView = (EditText) myActivity.getCurrentFocus();
			focusedTextView.removeTextChangedListener(watcher);
			focusedTextView.setText(pi.name);
			// Departure fields set selectedFrom and arrival fields set selectedTo; stay_at sets
			// both because a stay begins and ends at one place.
			if (currentTextViewFocused.getId() == R.id.flight_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.flight_arrive_to)
				selectedTo = pi;
			else if (currentTextViewFocused.getId() == R.id.train_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.train_arrive_to)
				selectedTo = pi;
			else if (currentTextViewFocused.getId() == R.id.cruise_depture_from)
				selectedFrom = pi;
			else if (currentTextViewFocused.getId() == R.id.stay_at) {
				selectedTo = pi;
				selectedFrom = pi;
			}

			// Pressing the action bar button runs the expanded field's done handler and closes the
			// field.
			myActivity.getMyActionBar().getActionBut().performClick();
		} catch (Exception error) {
		}
	}

	/**
	 * The fragment also listens to list item clicks, which are treated as place picks by position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		autoCompleteCick(position);
	}

	/**
	 * Switches from joining to creating: empties the result list, optionally clicks the action bar
	 * button first (true from the no-meetings dialog, where it runs Back), sets the create title,
	 * shows the fields needed only for creating, applies a stay prefill, and installs Save in
	 * place of select_but.
	 */
	private void setEditMode(boolean click) {
		meetings = new Meetings();
		listView.setSelection(0);
		travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
		listView.setAdapter(travelHoodsAdapter);

		if (click)
			myActivity.getMyActionBar().getActionBut().performClick();

		if (currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")) {
			screenName = myActivity.getResources().getString(R.string.th_add_flight);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
			screenName = myActivity.getResources().getString(R.string.th_add_train);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
			screenName = myActivity.getResources().getString(R.string.th_add_cruese);
		} else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE")) {
			screenName = myActivity.getResources().getString(R.string.th_add_place);
		}

		myActivity.getMyActionBar().setTitle(screenName);

		// Creating a train meeting needs the separate time field shown.
		if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
			train_time_from.setVisibility(View.VISIBLE);
			train_date_from.setShowTime(false);
			train_arrive_to.setVisibility(View.VISIBLE);

		} else if (currentStatus.equals("JOIN_CREATE_MEET_CRUESE")) {
			// The cruise dates drop their time, and the separate time row is shown so one time
			// applies to both ends.
			cruise_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
			cruise_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
			cruise_date_from.setShowTime(false);
			cruise_date_to.setShowTime(false);
			cruise_time_from.setVisibility(View.VISIBLE);
			cruise_time_from.setHint(myActivity.getResources().getString(R.string.th_from_time_title));
		} else if (currentStatus.equals("JOIN_CREATE_MEET_PLACE")) {
			// Stay prefill from a previous meeting. After a flight, the id and name come from the
			// last entry of to_place.parents while google_place_id still comes from to_place; for
			// other types the arrival place is used as is. The stay start is that meeting's end
			// date, and the static is cleared so this runs once.
			if (placeFromMeeting != null) {
				selectedFrom = new PlaceItem();
				if (placeFromMeeting.type.id == Meeting.MeetingType.FLIGHT.getId()) {
					selectedFrom.id = placeFromMeeting.to_place.parents.get(placeFromMeeting.to_place.parents.size() - 1).id;
					selectedFrom.google_place_id = placeFromMeeting.to_place.google_place_id;
					selectedFrom.name = placeFromMeeting.to_place.parents.get(placeFromMeeting.to_place.parents.size() - 1).name;
				} else {
					selectedFrom.id = placeFromMeeting.to_place.id;
					selectedFrom.google_place_id = placeFromMeeting.to_place.google_place_id;
					selectedFrom.name = placeFromMeeting.to_place.name;
				}
				selectedTo = selectedFrom;
				stay_at.getEditText().setText(selectedFrom.name);
				stay_date_from.setDate(placeFromMeeting.dates.end);
				placeFromMeeting = null;
			}
		}

		// Save replaces select_but as the way to submit the form.
		showSaveActionBut();

		select_but.setVisibility(View.GONE);
		editMode = true;
	}

	/**
	 * Reports whether a field or picker currently has the screen to itself.
	 */
	public boolean getAutoCompleteMode() {
		return autoCompleteMode;
	}

	/**
	 * Pressing the action bar button runs the done handler that the expanded field installed.
	 */
	public void goOutFromAutoComplete() {
		myActivity.getMyActionBar().getActionBut().performClick();
	}

	/**
	 * A hidden form means the list is showing; before onCreateView changeable_view is null, the
	 * exception is caught and false is returned.
	 */
	public boolean getIsOnResultMode() {
		boolean isOnRes = false;
		try {
			if (changeable_view.getVisibility() == View.GONE)
				isOnRes = true;
		} catch (Exception e) {
		}
		return isOnRes;
	}

	/**
	 * Leaves result mode only while the Back handler from the search reply is installed; at other
	 * times it runs whatever handler the button holds.
	 */
	public void getOutFromResultMode() {
		myActivity.getMyActionBar().getActionBut().performClick();
	}

	/**
	 * Drops each result whose id is already in pendingMeetings. After a removal i is stepped back
	 * so the item that moved into slot i is checked: results [5, 7, 9] with pending [7] become [5,
	 * 9], and the next pass looks at 9.
	 */
	private void removeAlradyaddedMeetings() {
		if (meetings != null && meetings.items != null) {
			for (int i = 0; i < meetings.items.size(); i++) {
				for (int a = 0; a < AddTripFragment.pendingMeetings.size(); a++) {
					if (AddTripFragment.pendingMeetings.get(a).id == meetings.items.get(i).id) {
						meetings.items.remove(i);
						i--;
						break;
					}
				}
			}
		}
	}

	/**
	 * Slides the not-found bar in or out, doing nothing when it is already in the requested state
	 * as judged by its visibility. Opening sets VISIBLE before the 200 ms slide; closing sets GONE
	 * 200 ms later, once the slide-out has played.
	 */
	protected void showBarAnimation(final boolean open) {
		if (no_flight_meeting.getVisibility() == View.VISIBLE)
			alreadyShown = true;
		else
			alreadyShown = false;
		if (open) {
			if (alreadyShown)
				return;
			no_flight_meeting.setVisibility(View.VISIBLE);
			manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
		} else {
			if (!alreadyShown)
				return;
			manimation = AnimationUtils.loadAnimation(myActivity, R.anim.slide_out_down);
		}

		manimation.setDuration(200);
		no_flight_meeting.setAnimation(manimation);
		manimation.start();
		no_flight_meeting.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!open)
					no_flight_meeting.setVisibility(View.GONE);
			}
		}, 200);
	}

	/**
	 * Only gaining focus updates currentTextViewFocused; losing focus keeps the last wrapper, so
	 * replies arriving later still fill that field's dropdown.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			try {
				// the focused text field sits three levels inside its AutoCompleteEditText
				currentTextViewFocused = (AutoCompleteEditText) v.getParent().getParent().getParent();
			} catch (Exception ignore) {
				Log.d("AddTravelHood-onFocusChanges", ignore.getMessage());
			}
		}
	}
}
