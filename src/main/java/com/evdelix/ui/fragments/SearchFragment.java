package com.evdelix.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.CompaniesAPI;
import com.evdelix.api.MeetingAPI;
import com.evdelix.api.PlacesAPI;
import com.evdelix.api.SearchAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.Companies;
import com.evdelix.db.Company.CompanyType;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.DatesItem;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.GooglePlaces.GooglePlacesPlaceType;
import com.evdelix.db.Meeting.MeetingType;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.Place.PlaceType;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.Trips;
import com.evdelix.db.TypeItem;
import com.evdelix.ui.AutoCompleteCompaniesAdapter;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompleteEditText.AutoCompleteListner;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.FriendsAdapter;
import com.evdelix.ui.TravelHoodsAdapter;
import com.evdelix.ui.TripsAdapter;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.JsonUtils;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request this screen sends names the fragment itself as its callback, so the single
 * onResponse has to tell replies apart by their method value. The fragment is also the focus
 * listener for the inner EditTexts of form fields, which is how onFocusChange learns which
 * autocomplete wrapper is active.
 */
public class SearchFragment extends BaseNextToFragment implements 
										CallBackInterface,
										OnItemClickListener,
										OnFocusChangeListener{
	
	/**
	 * Root of the inflated layout; onResponse posts the switch to result mode on it and finds
	 * no_th_title through it.
	 */
	private View view;
	/**
	 * The per-type form, which stays null for people and trips. Its visibility doubles as the
	 * result-mode flag: GONE means the result list is showing, which is what getIsOnResultMode
	 * checks.
	 */
	private View add_view;

	private EditText search_box;
	private ListView search_result;
	private FriendsAdapter friendsAdapter;
	/**
	 * Watcher for search_box in the people and trips modes; the form fields share the separate
	 * field watcher below.
	 */
	private TextWatcher textWatcher;
	
	private TripsAdapter tripsAdapter;
	private TravelHoodsAdapter travelHoodsAdapter;
	
	private AutoCompleteEditText flight_depture_from;
	private AutoCompleteEditText flight_arrive_to;
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText flight_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null,order = 2)
	private CalendarPickerEditText flight_date_to;
	private AutoCompleteSearchBox flight_num;
	/**
	 * Last autocomplete wrapper whose inner EditText gained focus, set by onFocusChange.
	 * Suggestion replies are shown in its drop-down, and autoCompleteCick compares its id with the
	 * form ids to decide whether a picked place is the origin, the destination or both.
	 */
	private AutoCompleteEditText currentTextViewFocused;

	private LinearLayout flight_num_layout;
	private RelativeLayout or_layout;
    private LinearLayout departure_layout;
    private LinearLayout arrive_layout;
    private LinearLayout from_date_layout;
    private LinearLayout to_date_layout;
    
    private ImageView add_flight_from_date_icon;
    private ImageView add_flight_to_date_icon;
    private ImageView add_flight_arr_icon;
    private ImageView add_flight_dep_icon;
    
    /**
     * True while one field is expanded on its own and the other rows are hidden. The watcher
     * searches only in this mode, suggestion replies are shown only in it, and each field's click
     * handler expands its field only while this is false, so two fields are never expanded at
     * once.
     */
    private boolean autoCompleteMode = false;
    /**
     * Set together with autoCompleteMode while a date picker is open. Suggestion replies check it,
     * so a place or company list that arrives late does not open a drop-down over the picker.
     */
    private boolean dateMode=false;

    /**
     * Places picked from suggestions. The select handler sends their ids as origin and
     * destination, or -1 when a value is null. For flights and trains, a field whose text is blank
     * drops its stored place first, so an old pick is not sent after its text is erased.
     */
    private PlaceItem selectedFrom;
    private PlaceItem selectedTo;
    
    private AutoCompleteEditText train_company;
    @NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText train_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null,order = 2)
	private CalendarPickerEditText train_date_to;
	private AutoCompleteSearchBox train_transport_line;
	private AutoCompleteEditText train_depture_from;
	private AutoCompleteEditText train_arrive_to;
	
	private AutoCompleteSearchBox cruise_ship;
	private AutoCompleteEditText cruise_company;
	@NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText cruise_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null,order = 2)
	private CalendarPickerEditText cruise_date_to;
	private AutoCompleteEditText cruise_depture_from;

    
    @NotEmpty(messageId = R.string.th_flight_date_from_null,order = 1)
	private CalendarPickerEditText stay_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null,order = 2)
	private CalendarPickerEditText stay_date_to;
	private AutoCompleteEditText stay_at;
	
	private RelativeLayout flight_num_layout_sep;
	private RelativeLayout departure_layout_sep;
	private RelativeLayout arrive_layout_sep;
	private RelativeLayout from_date_layout_sep;
	
	/**
	 * Only the stay branch of the select handler assigns these fields, because the flight, train
	 * and cruise branches declare locals with the same names. onResume reads them to put the stay
	 * dates back when the screen returns with results still held.
	 */
	private Date fromDate;
	private Date toDate;
	/**
	 * Page number passed to the people and trip searches; nothing in this class changes it from 1.
	 */
	private int pageIndex=1;
	
	private Button select_but;
	
	/**
	 * Company picked from the train or cruise company suggestions; its id goes out as the company
	 * filter, or -1 when nothing is picked.
	 */
	private CompanyItem selectedCompany;
	
	private LinearLayout search_content;
	
	private RelativeLayout search_layout;
	
	/**
	 * Message shown with the result list when a meeting search finds nothing; onResponse sets its
	 * text for the active search type.
	 */
	private TextView no_th_title;
	
	/**
	 * Read each time the view is created to choose which screen to build; a null value is handled
	 * like SEARCH_FOR_PEOPLE. Because the field is static, every instance shares the same value.
	 */
	public static String currentSearchType; 
	/**
	 * Text carried into the screen: it prefills search_box, or, after 300 ms, the first
	 * autocomplete field of a form. The form paths call searchTerm.length() on it.
	 */
	public static String searchTerm;
	public static final String SEARCH_FOR_FLIGHTS="SEARCH_FOR_FLIGHTS";
	public static final String SEARCH_FOR_TRAINS="SEARCH_FOR_TRAINS";
	public static final String SEARCH_FOR_PLACES="SEARCH_FOR_PLACES";
	public static final String SEARCH_FOR_CRUISES="SEARCH_FOR_CRUISES";
	public static final String SEARCH_FOR_TRIPS="SEARCH_FOR_TRIPS";
	public static final String SEARCH_FOR_PEOPLE="SEARCH_FOR_PEOPLE";
	
	/**
	 * Last parsed replies. places holds the list behind the current place drop-down, so
	 * autoCompleteCick can index it with the tapped position; Google results are converted into
	 * places before being shown for the same reason. companies plays this role for company lists.
	 */
	private GooglePlaces googlePlaces;
	private Places places;
	private Companies companies;
	private Meetings meetings;
	
	/**
	 * Background thread that holds the pending delayed suggestion request; it is replaced every
	 * time a field's text changes in expanded mode.
	 */
	private Thread searchThread;
	
	/**
	 * Shared by every form field. Tapping a field removes the watcher from it and then adds it
	 * back, so it is registered only once; since one watcher serves all fields, it finds the
	 * source field by comparing the Editable it receives with each field's own.
	 */
	private TextWatcher watcher;
	
	private int currentListPosition=0;

	private CardArrayAdapter adapter;
	
	/**
	 * Reports the screen view when an analytics tracker exists, then restores stay dates when
	 * results are still held.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(NextToApplication.tracker!=null){
    		NextToApplication.tracker.setScreenName("SEARCH");
          NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    	}
		// A non-empty travelHoodsAdapter means results were shown earlier. The stay branch of the
		// select handler leaves a one-item placeholder in it, so this also holds after a stay
		// search has been opened. Any failure, for example when the stay pickers were never bound
		// because another search type is active, is swallowed.
		if (travelHoodsAdapter!=null && !travelHoodsAdapter.isEmpty()) {
			try {
				stay_date_from.setDate(DateUtils.getDateTimeInPHPFormat(myActivity,fromDate));
				stay_date_to.setDate(DateUtils.getDateTimeInPHPFormat(myActivity,toDate));
			} catch (Exception e) {
			}
		}
	} 
	
	/**
	 * Builds the screen for currentSearchType. People and trips reuse search_box with a watcher
	 * that queries the server. Every other type hides search_box, inflates a form into add_view,
	 * appends a generated select button and wires each field. When travelHoodsAdapter still holds
	 * results from before, the flight, train and cruise forms open straight in result mode;
	 * otherwise they get default dates and open their first field with searchTerm after 300 ms.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         // With a null root, the root element's layout_ attributes are not applied at inflation
         // time; the fragment machinery attaches the returned view itself.
         view = inflater.inflate(R.layout.search_fragment, null, false);
         screenName = myActivity.getResources().getString(R.string.search_screen_name);
         // The action button is reset here; later steps swap its label and listener each time the
         // screen changes state.
         myActivity.getMyActionBar().setTitle(screenName);
         myActivity.getMyActionBar().show();
         myActivity.getMyActionBar().hideActionBut();
         search_layout = (RelativeLayout)view.findViewById(R.id.search_layout);
         search_box = (EditText)view.findViewById(R.id.search_box);
         search_result = (ListView)view.findViewById(R.id.search_result);
         myActivity.getMyActionBar().showActionBut("");
         search_content=(LinearLayout) view.findViewById(R.id.search_content);
         no_th_title = (TextView) view.findViewById(R.id.no_th_title);
         
         // The null check comes before equals, so a null type safely takes the people path.
         if (currentSearchType==null || currentSearchType.equals(SEARCH_FOR_PEOPLE)) {
        	 search_layout.setVisibility(View.VISIBLE);
 			textWatcher = new TextWatcher() {
 				@Override
 				public void onTextChanged(CharSequence s, int start, int before,
 						int count) {
 				}
 				
 				@Override
 				public void beforeTextChanged(CharSequence s, int start, int count,
 						int after) {
 				}
 				
 				// Two characters ask the server for up to 300 users of any relation type; longer
 				// text only filters what that request loaded. For example, typing "jo" loads
 				// matches, then "joh" and "john" narrow them through friendsAdapter's filter with
 				// no new request. One character or none does nothing, so the last list stays on
 				// screen.
 				@Override
 				public void afterTextChanged(final Editable s) {
 					if(s.toString().length()>2){
 						if (friendsAdapter!=null) {
 							friendsAdapter.getFilter().filter(s.toString());
 						}
 					}
 					else if (s.toString().length()==2) {
 		  				myActivity.runOnUiThread(new Runnable() {
 							
 							@Override
 							public void run() {
 												myActivity.getMyActionBar().showProgress();
 							}
 						});
 						SearchAPI.getInstance(myActivity).searchUsers(
 								s.toString(),
 								pageIndex,
 								300,SearchAPI.relationTypeAll,
 								SearchFragment.this);
 					}
 				}
 			};
 			// The watcher is attached before setText, so the prefilled term passes through it too;
 			// a two-character term therefore sends a request there as well as the explicit one
 			// below.
 			search_box.addTextChangedListener(textWatcher);
 			
 			
 			search_box.setText(searchTerm);
 				
 			myActivity.getMyActionBar().showProgress();
 			search_result.setBackgroundColor(Color.parseColor("#88c455"));
 			// Loads results for searchTerm right away with the list's green background set; the
 			// reply is shown by onResponse.
 			SearchAPI.getInstance(myActivity).searchUsers(
 						searchTerm,
 						pageIndex,
 						300,
 						SearchAPI.relationTypeAll,
 						SearchFragment.this);
 			
 			// Hides the keyboard, then opens the tapped user's profile with their id and "fname
 			// lname". Errors are only logged or swallowed, for example a tap before friendsAdapter
 			// exists.
 			search_result.setOnItemClickListener(new OnItemClickListener() {
 				@Override
 				public void onItemClick(AdapterView<?> parent, View view, int position,
 						long id) {
 					try {
 						InputMethodManager imm = (InputMethodManager) myActivity
 								.getSystemService(Activity.INPUT_METHOD_SERVICE);
 						imm.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
 					} catch (Exception e) {
 						Log.d("SearchFragment-","TravelFriendsFragmnt-friends_list_but.setOnClickListener(new OnClickListener():"+e.getMessage());
 					}
 					try {
 						FriendItem friend = (FriendItem) friendsAdapter.getItem(position);
 						myActivity.openProfile(friend.id, friend.fname+" "+friend.lname);
 					} catch (Exception e) {
 					}
 				}
 			});
         }
        else if (currentSearchType.equals(SEARCH_FOR_TRIPS)) {
        	search_layout.setVisibility(View.VISIBLE);
        	 search_result.setPadding(
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7));
        	 // Here setText runs before the watcher is attached, so the prefilled term does not
        	 // fire it; the explicit request below covers it.
        	 search_box.setText(searchTerm);
 			
        	 textWatcher = new TextWatcher() {
          			@Override
          			public void onTextChanged(CharSequence s, int start, int before,
          					int count) {
          			}
          			
          			@Override
          			public void beforeTextChanged(CharSequence s, int start, int count,
          					int after) {
          			}
          			
          			@Override
          			public void afterTextChanged(final Editable s) {
          				
          				if(s.toString().length()>1){
          					myActivity.runOnUiThread(new Runnable() {
          						
          						@Override
          						public void run() {
          							myActivity.getMyActionBar().showProgress();
          						}
          					});
          					TripsAPI.getInstance(myActivity).searchTrips(s.toString(), 
          							pageIndex, 
          							300, 
          							SearchFragment.this);
          				}
          			}
          		};
          	search_box.addTextChangedListener(textWatcher);
          			
             myActivity.getMyActionBar().showProgress();
 			TripsAPI.getInstance(myActivity)
 					.searchTrips(
 							searchTerm,
 							pageIndex, 
 							300, 
 							SearchFragment.this);
 				
 			// Tapping a trip row only hides the keyboard.
 			search_result.setOnItemClickListener(new OnItemClickListener() {
 				@Override
 				public void onItemClick(AdapterView<?> parent, View view, int position,
 						long id) {
 					try {
 						InputMethodManager imm = (InputMethodManager) myActivity
 								.getSystemService(Activity.INPUT_METHOD_SERVICE);
 						imm.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
 					} catch (Exception e) {
 						Log.d("SearchFragment-","TravelFriendsFragmnt-friends_list_but.setOnClickListener(new OnClickListener():"+e.getMessage());
 					}
 				}
 			});
        }
        else {
        	search_layout.setVisibility(View.GONE);
        	 search_result.setPadding(
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7),
                     BitmapUtils.dpToPx(myActivity,7));
        	 watcher = new TextWatcher() {
  					@Override
  					public void onTextChanged(CharSequence s, int start, int before,
  							int count) {
  					}
  					
  					@Override
  					public void beforeTextChanged(CharSequence s, int start, int count,
  							int after) {
  					}
  					
  					@Override
  					public void afterTextChanged(final Editable s) {
  						// Acts only while a field is expanded and holds at least two characters;
  						// other changes, such as text written by autoCompleteCick after the
  						// watcher is removed, start nothing.
  						if (autoCompleteMode) {
  							if (s.toString().length()>1) {
  	  							// A thread that is still alive is interrupted, so its sleep ends
  	  							// early, and flagged through threadKill so it returns without
  	  							// searching; a finished thread is simply dropped.
  	  							if (searchThread!=null) {
  	  								if (searchThread.isAlive()) {
  	  									threadKill =true;
  	  									searchThread.interrupt();
  	  									searchThread=null;
  	  								}
  	  								else {
  	  									searchThread=null;
  	  								}
  	  							}
  	  							// waits a second before searching, so only the last keystroke triggers a request
  	  							searchThread = new Thread(new Runnable() {
  	  								@Override
  	  								public void run() {
  	  									// The new thread clears the flag when it starts. An
  	  									// interrupted sleep only prints the stack trace and falls
  	  									// through to the flag check.
  	  									threadKill = false;
  	  									try {
  	  									    Thread.sleep(1000);
  	  									} catch(InterruptedException e) {
  	  									    e.printStackTrace();
  	  									}
  	  									if (threadKill) {
  	  										return;
  	  									}
  	  									// The length is read again after the wait because s is the
  	  									// live Editable and may have been shortened meanwhile.
  	  									// Each branch below finds the source field by identity,
  	  									// posts showProgress to it so the spinner starts on the UI
  	  									// thread, and then sends the matching request; the reply
  	  									// arrives in onResponse.
  	  									if (s.toString().length()>1) {
  	  										if (currentSearchType.equals(SEARCH_FOR_FLIGHTS)) {
  	  											// Flight departure and arrival both search places of
  	  											// the airport type, first page, 50 results.
  	  											if (s==flight_depture_from.getEditText().getEditableText() || s==flight_arrive_to.getEditText().getEditableText()) {
  	  												if (s==flight_depture_from.getEditText().getEditableText()) {
  	  													flight_depture_from.post(new Runnable() {
  														
  														@Override
  														public void run() {
  															flight_depture_from.showProgress();
  														}
  													});
  	  												}
  	  												else if (s==flight_arrive_to.getEditText().getEditableText()) {
  	  													flight_arrive_to.post(new Runnable() {
  															
  															@Override
  															public void run() {
  																flight_arrive_to.showProgress();
  															}
  														});
  	  												}
  	  												PlacesAPI.getInstance(myActivity).searchPlaces(s.toString(), PlaceType.AIRPORT.getId(), 1, 50, SearchFragment.this);
  	  											}
  	  										}
  	  										else if (currentSearchType.equals(SEARCH_FOR_PLACES)) {
  	  											// Stay text searches Google places of the city type.
  	  											if (s==stay_at.getEditText().getEditableText()) {
  	  												stay_at.post(new Runnable() {
  														
  														@Override
  														public void run() {
  															stay_at.showProgress();
  														}
  													});
  	  												PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(), GooglePlacesPlaceType.city.getName(), SearchFragment.this);
  	  											}
  	  										}
  	  										else if (currentSearchType.equals(SEARCH_FOR_TRAINS)) {
  	  											// The train company field searches railway
  	  											// companies, first page of 50; the two station
  	  											// fields search Google cities.
  	  											if (s==train_company.getEditText().getEditableText()) {
  	  												train_company.post(new Runnable() {
  														
  														@Override
  														public void run() {
  															train_company.showProgress();
  														}
  													});
  	  												CompaniesAPI.getInstance(myActivity).searchCompanies(s.toString(), CompanyType.RAILWAY.getId(), 1, 50, SearchFragment.this);
  	  											}
  	  											else if (s==train_arrive_to.getEditText().getEditableText() || s==train_depture_from.getEditText().getEditableText()) {
  	  												if (s==train_arrive_to.getEditText().getEditableText()) {
  	  													train_arrive_to.post(new Runnable() {
  	  														
  	  														@Override
  	  														public void run() {
  	  															train_arrive_to.showProgress();
  	  														}
  	  													});
  	  												}
  	  												else {
  	  													train_depture_from.post(new Runnable() {
  	  														
  	  														@Override
  	  														public void run() {
  	  															train_depture_from.showProgress();
  	  														}
  	  													});
  	  												}
  	  												PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(), GooglePlacesPlaceType.city.getName(), SearchFragment.this);
  	  											}
  	  										}
  	  										else if (currentSearchType.equals(SEARCH_FOR_CRUISES)) {
  	  											// The cruise line field searches cruise companies;
  	  											// the departure field searches Google cities.
  	  											if (s==cruise_company.getEditText().getEditableText()) {
  	  												cruise_company.post(new Runnable() {
  														
  														@Override
  														public void run() {
  															cruise_company.showProgress();
  														}
  													});
  	  												CompaniesAPI.getInstance(myActivity).searchCompanies(s.toString(), CompanyType.CRUISE.getId(), 1, 50, SearchFragment.this);
  	  											}
  	  											else if (s==cruise_depture_from.getEditText().getEditableText()) {
  	  												if (s==cruise_depture_from.getEditText().getEditableText()) {
  	  													cruise_depture_from.post(new Runnable() {
  														
  														@Override
  														public void run() {
  															cruise_depture_from.showProgress();
  														}
  													});
  	  												}
  	  												PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(), GooglePlacesPlaceType.city.getName(), SearchFragment.this);
  	  											}
  	  										}
  	  									}
  	  								}
  	  							});
  	  							searchThread.start();
  	  						}
  						}
  					}
  				};
        	 search_box.addTextChangedListener(watcher);
        	 // Chooses the form layout for the search type.
        	 LayoutInflater add_inflater = (LayoutInflater) myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        	 if (currentSearchType.equals(SEARCH_FOR_FLIGHTS)) {
        		 add_view = add_inflater.inflate(R.layout.add_flight_view,null,true);
				}
        	 else if (currentSearchType.equals(SEARCH_FOR_PLACES)) {
        		 add_view = add_inflater.inflate(R.layout.add_stay_view,null,true);
				}
        	 else if (currentSearchType.equals(SEARCH_FOR_CRUISES)) {
        		 add_view = add_inflater.inflate(R.layout.add_criuse_view,null,true);
				}
        	 else if (currentSearchType.equals(SEARCH_FOR_TRAINS)) {
        		 add_view = add_inflater.inflate(R.layout.add_train_view,null,true);
				}
        	 // Builds the select button in code: full width, 12 dp top and 5 dp bottom margin, 16
        	 // dp padding on every side and 16 sp text. It is appended after the form's own
        	 // children, so it is always the last row.
        	 select_but = new Button(myActivity);
        	 LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        	 lp.bottomMargin = BitmapUtils.dpToPx(myActivity, 5);
        	 lp.topMargin = BitmapUtils.dpToPx(myActivity, 12);
        	 select_but.setLayoutParams(lp);
        	 select_but.setBackgroundResource(R.drawable.purple_but_selector);
        	 select_but.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        	 select_but.setPadding(BitmapUtils.dpToPx(myActivity, 16), 
        			 				BitmapUtils.dpToPx(myActivity, 16), 
        			 				BitmapUtils.dpToPx(myActivity, 16), 
        			 				BitmapUtils.dpToPx(myActivity, 16));
        	 select_but.setTextColor(Color.WHITE);
        	 select_but.setTextAppearance(myActivity, R.style.TextAppearance_OpenSansSemibold);
        	 select_but.setText(R.string.th_select_search_but_title);
        	 ((ViewGroup)add_view).addView(select_but);
        	 select_but.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears earlier errors, then runs the branch for the active type. Each branch
					// validates the @NotEmpty pickers, resets the from-date icon and error, reads
					// both dates, and searches only when the from-date comes strictly before the
					// to-date; otherwise it hides the from-date's calendar icon and puts the dates
					// error on that field.
					myActivity.getMyActionBar().hideErrors();
					if (currentSearchType.equals(SEARCH_FOR_FLIGHTS)) {
						if (FormValidator.validate(SearchFragment.this, new SimpleErrorPopupCallback(myActivity))) {
							flight_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
							flight_date_to.getCalendarIcon().setVisibility(View.VISIBLE);
							flight_date_from.getEditText().setError(null);
							// A blank field drops its stored place, so the id read just below
							// becomes -1.
							if (flight_depture_from.getEditText().getText().toString().trim().equals("")) {
								selectedFrom = null;
							}
							if (flight_arrive_to.getEditText().getText().toString().trim().equals("")) {
								selectedTo = null;
							}
							int fromId = selectedFrom==null ? -1 : selectedFrom.id;
							int toId = selectedTo==null ? -1 : selectedTo.id;
							
							String fromDateStr = "";
							String toDateStr = "";
							// Both dates start as now. If a picker throws, its Date keeps that
							// value and its string stays empty, and the comparison below uses that
							// moment.
							Date fromDate = new Date(), toDate = new Date();
							try {
								fromDate = flight_date_from.getDateObj();
								fromDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, fromDate);
							} catch (Exception e1) {}
							try {
								toDate = flight_date_to.getDateObj();
								toDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, toDate);
							} catch (Exception e1) {}
							
							// Strict test: equal dates are rejected, and so is a from-date after
							// the to-date.
							if (fromDate.before(toDate)) {
								myActivity.getMyActionBar().showProgress();
								// Spaces are removed from the flight number, so "AB 12" is sent as
								// "AB12"; an empty code is sent unchanged.
								String flight_trans_code = flight_num.getAutoCompleteTextView().getText().toString();
								if(!TextUtils.isEmpty(flight_trans_code)){
									flight_trans_code=flight_trans_code.replaceAll(" ", "");
			}
								// Flight search: three empty leading strings, the date range, the
								// FLIGHT type, origin and destination ids, the flight code, -1 for
								// company, and page 1 of 100. The reply swaps the form for the
								// results in onResponse.
								MeetingAPI.getInstance(myActivity).searchMeeting(
																				"",
																				"", 
																				"", 
																				fromDateStr, 
																				toDateStr, 
																				MeetingType.FLIGHT.getId(), 
																				fromId, 
																				toId,
																				flight_trans_code,
																				-1,
																				1, 
																						100, 
																				SearchFragment.this);
							}
							else {
								flight_date_from.getCalendarIcon().setVisibility(View.GONE);
								flight_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
							}
							
						}
					}
					else if (currentSearchType.equals(SEARCH_FOR_PLACES)) {
						if (FormValidator.validate(SearchFragment.this, new SimpleErrorPopupCallback(myActivity))) {
							stay_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
							stay_date_to.getCalendarIcon().setVisibility(View.VISIBLE);
							stay_date_from.getEditText().setError(null);
							if (stay_at.getEditText().getText().toString().trim().equals("")) {
								selectedFrom = null;
							}
							
							// A stay needs a picked place. Without one, the clear button is
							// hidden, an error is set and the field shakes, and nothing else
							// happens.
							if (selectedFrom==null) {
								stay_at.getClearBut().setVisibility(View.GONE);
								stay_at.getEditText().setError(myActivity.getResources().getString(R.string.th_palce_null));
								stay_at.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
						}
							else {
								
							int fromId = selectedFrom==null ? -1 : selectedFrom.id;
							int toId = selectedTo==null ? -1 : selectedTo.id;
							int compId = selectedCompany==null ? -1 : selectedCompany.id;
							String fromDateStr = "";
							String toDateStr = "";
								// These assign the fields, not locals, so onResume can restore the
								// stay dates later.
								fromDate = new Date();
								toDate = new Date();
							try {
								fromDate = stay_date_from.getDateObj();
								fromDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, fromDate);
							} catch (Exception e1) {}
							try {
								toDate = stay_date_to.getDateObj();
								toDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, toDate);
							} catch (Exception e1) {}
							
							if (fromDate.before(toDate)) {
									// No server search is sent for a stay. A MeetingItem is built
									// with the chosen dates, the picked place as both from and to
									// place (carrying its id, Google place id and name), the
									// STAYING type and an empty status, and is handed to
									// openSearchMeeting.
									MeetingItem item = new MeetingItem();
									item.dates = new DatesItem();
									item.dates.start = fromDateStr;
									item.dates.end = toDateStr;
									item.from_place = new Place();
									item.from_place.id=fromId;
									item.from_place.google_place_id = selectedFrom.google_place_id;
									item.from_place.name = selectedFrom.name;
									item.to_place = item.from_place;
									item.type = new TypeItem();
									item.type.id = MeetingType.STAYING.getId();
									item.type.name = MeetingType.STAYING.getName();
									item.status = "";
									myActivity.openSearchMeeting(item);
									// Leaves a one-item placeholder list in travelHoodsAdapter.
									// Back on this screen, onResume and the stay setup below then
									// treat results as present: the dates are restored from
									// fromDate and toDate instead of being reset, and the stay
									// field is not opened again.
									meetings = new Meetings();
									meetings.items = new ArrayList<MeetingItem>();
									meetings.items.add(new MeetingItem());
									travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings,SearchFragment.this);
									search_result.setAdapter(travelHoodsAdapter);
							}
							else {
								stay_date_from.getCalendarIcon().setVisibility(View.GONE);
								stay_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
							}
							}
						}
					}
					else if (currentSearchType.equals(SEARCH_FOR_TRAINS)) {
						// Same checks as flights. The line number is sent unchanged as the
						// transport code, and the picked railway company's id is sent as the
						// company filter.
						if (FormValidator.validate(SearchFragment.this, new SimpleErrorPopupCallback(myActivity))) {
							train_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
							train_date_to.getCalendarIcon().setVisibility(View.VISIBLE);
							train_date_from.getEditText().setError(null);
							if (train_depture_from.getEditText().getText().toString().trim().equals("")) {
								selectedFrom = null;
							}
							if (train_arrive_to.getEditText().getText().toString().trim().equals("")) {
								selectedTo = null;
							}
							int fromId = selectedFrom==null ? -1 : selectedFrom.id;
							int toId = selectedTo==null ? -1 : selectedTo.id;
							int companyId = selectedCompany==null ? -1 : selectedCompany.id;
							
							String fromDateStr = "";
							String toDateStr = "";
							Date fromDate = new Date(), toDate = new Date();
							try {
								fromDate = train_date_from.getDateObj();
								fromDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, fromDate);
							} catch (Exception e1) {}
							try {
								toDate = train_date_to.getDateObj();
								toDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, toDate);
							} catch (Exception e1) {}
							
							if (fromDate.before(toDate)) {
								myActivity.getMyActionBar().showProgress();
								// Unlike the flight code, spaces in the train number are kept.
								String train_number = train_transport_line.getAutoCompleteTextView().getText().toString();
								MeetingAPI.getInstance(myActivity).searchMeeting(
																				"",
																				"", 
																				"", 
																				fromDateStr, 
																				toDateStr, 
																				MeetingType.TRAIN.getId(), 
																				fromId, 
																				toId,
																				train_number,
																				companyId, 
																				1, 
																				100, 
																				SearchFragment.this);
							}
							else {
								train_date_from.getCalendarIcon().setVisibility(View.GONE);
								train_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
							}
							
						}
					}
					else if (currentSearchType.equals(SEARCH_FOR_CRUISES)) {
						// Differs from flights and trains in two ways: only the from-date picker's
						// icon and error are reset, and origin and destination are read without a
						// blank-text check, so a pick stays until onClear drops it. The ship name
						// is sent as the transport code.
						if (FormValidator.validate(SearchFragment.this, new SimpleErrorPopupCallback(myActivity))) {
							cruise_date_from.getCalendarIcon().setVisibility(View.VISIBLE);
							cruise_date_from.getEditText().setError(null);
							int fromId = selectedFrom==null ? -1 : selectedFrom.id;
							int toId = selectedTo==null ? -1 : selectedTo.id;
							int companyId = selectedCompany==null ? -1 : selectedCompany.id;
							
							String trans = cruise_ship.getAutoCompleteTextView().getText().toString();
							
							String fromDateStr = "";
							String toDateStr = "";
							Date fromDate = new Date(), toDate = new Date();
							try {
								fromDate = cruise_date_from.getDateObj();
								fromDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, fromDate);
							} catch (Exception e) {}
							try {
								toDate = cruise_date_to.getDateObj();
								toDateStr = DateUtils.getDateTimeInPHPFormat(myActivity, toDate);
							} catch (Exception e) {}
							
							if (fromDate.before(toDate)) {
								myActivity.getMyActionBar().showProgress();
								MeetingAPI.getInstance(myActivity).searchMeeting(
																				"",
																				"", 
																				"", 
																				fromDateStr, 
																				toDateStr, 
																				MeetingType.CRUISE.getId(), 
																				fromId, 
																				toId,
																				trans,
																				companyId, 
																				1, 
																				100, 
																				SearchFragment.this);
							}
							else {
								cruise_date_from.getCalendarIcon().setVisibility(View.GONE);
								cruise_date_from.getEditText().setError(myActivity.getResources().getString(R.string.th_flight_dates_error));
							}
							
						}
					}
				}
			});
        	
        	 // Result rows open the tapped meeting from travelHoodsAdapter.
        	 search_result.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					myActivity.openMeeting(travelHoodsAdapter.getItem(position));
				}
			});
        	
        	if (currentSearchType.equals(SEARCH_FOR_FLIGHTS)) {
        		// Binds the flight widgets and their separator rows. The separators are bound only
        		// here, which is why only flight handlers call showSeperators and hideSeperators.
        		flight_num = (AutoCompleteSearchBox)add_view.findViewById(R.id.flight_num);
        		flight_depture_from = (AutoCompleteEditText)add_view.findViewById(R.id.flight_depture_from);
        		flight_arrive_to = (AutoCompleteEditText)add_view.findViewById(R.id.flight_arrive_to);
        		flight_date_from = (CalendarPickerEditText)add_view.findViewById(R.id.flight_date_from);
        		flight_date_to = (CalendarPickerEditText)add_view.findViewById(R.id.flight_date_to);

        		
        		flight_depture_from.setHint(myActivity.getResources().getString(R.string.th_depture_title));
        		flight_arrive_to.setHint(myActivity.getResources().getString(R.string.th_arrive_title));
        		flight_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
        		flight_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
        		flight_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
        		flight_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
        		flight_num.setHint(myActivity.getResources().getString(R.string.th_flight_num_hint));
        		
        		flight_num.setCap();
        		
        		flight_num_layout = (LinearLayout)add_view.findViewById(R.id.flight_num_layout);
        		or_layout = (RelativeLayout)add_view.findViewById(R.id.or_layout);
        		departure_layout = (LinearLayout)add_view.findViewById(R.id.departure_layout);
        		arrive_layout= (LinearLayout)add_view.findViewById(R.id.arrive_layout);
        		from_date_layout= (LinearLayout)add_view.findViewById(R.id.from_date_layout);
        		to_date_layout= (LinearLayout)add_view.findViewById(R.id.to_date_layout);
        		
        		add_flight_from_date_icon= (ImageView)add_view.findViewById(R.id.add_flight_from_date_icon);
        		add_flight_to_date_icon = (ImageView)add_view.findViewById(R.id.add_flight_to_date_icon);
        		add_flight_arr_icon= (ImageView)add_view.findViewById(R.id.add_flight_arr_icon);
        		add_flight_dep_icon= (ImageView)add_view.findViewById(R.id.add_flight_dep_icon);
        		
        		flight_num_layout_sep = (RelativeLayout)add_view.findViewById(R.id.flight_num_layout_sep);
        		departure_layout_sep = (RelativeLayout)add_view.findViewById(R.id.departure_layout_sep);
        		arrive_layout_sep = (RelativeLayout)add_view.findViewById(R.id.arrive_layout_sep);
        		from_date_layout_sep = (RelativeLayout)add_view.findViewById(R.id.from_date_layout_sep);

        		// Live validation re-checks each date picker against its @NotEmpty rule as its
        		// value changes, using the same popup callback as the check on submit.
        		FormValidator.startLiveValidation(flight_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
        		FormValidator.startLiveValidation(flight_date_to, add_view, new SimpleErrorPopupCallback(myActivity));

        		flight_num.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));

        		flight_depture_from.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		flight_arrive_to.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		flight_date_from.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		flight_date_to.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		
        		// Focus on these inner EditTexts updates currentTextViewFocused; see
        		// onFocusChange.
        		flight_depture_from.getEditText().setOnFocusChangeListener(this);
        		flight_arrive_to.getEditText().setOnFocusChangeListener(this);
        		flight_date_from.getEditText().setOnFocusChangeListener(this);
        		flight_date_to.getEditText().setOnFocusChangeListener(this);
        		
        		flight_date_to.setToDate();
        		
        		
        		
        		// A picked suggestion goes through autoCompleteCick, which stores the place and
        		// presses the action button to leave expanded mode. Clearing the field drops
        		// selectedFrom.
        		flight_depture_from.setAutoCompleteListner(new AutoCompleteListner() {
					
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
						// On the first tap: moves the shared watcher onto this field, forces the
						// keyboard up, sets autoCompleteMode, hides every other row, this row's
						// icon, the separators and the select button, and slides this row up. The
						// action button becomes an OK button whose listener undoes each of those
						// steps.
						if (!autoCompleteMode) {
							flight_depture_from.getEditText().removeTextChangedListener(watcher);
							flight_depture_from.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							// A keyboard shown with SHOW_FORCED stays up until hidden explicitly,
							// which the OK listener does with flags 0.
							imm.showSoftInput(flight_depture_from, InputMethodManager.SHOW_FORCED);							

							autoCompleteMode = true;
							flight_num_layout.setVisibility(View.GONE);
							arrive_layout.setVisibility(View.GONE);
							from_date_layout.setVisibility(View.GONE);
							or_layout.setVisibility(View.GONE);
							to_date_layout.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							add_flight_dep_icon.setVisibility(View.GONE);
							hideSeperators();
							departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			// Undoes the expanded state. Clearing the listener and setting
        			// autoCompleteMode to false lets any field be expanded again.
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								flight_depture_from.hideDropDown();
								departure_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        						flight_num_layout.setVisibility(View.VISIBLE);
        						arrive_layout.setVisibility(View.VISIBLE);
        						from_date_layout.setVisibility(View.VISIBLE);
        						to_date_layout.setVisibility(View.VISIBLE);
								add_flight_dep_icon.setVisibility(View.VISIBLE);
        						or_layout.setVisibility(View.VISIBLE);
        						select_but.setVisibility(View.VISIBLE);
								showSeperators();
								myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
								myActivity.getMyActionBar().showActionBut("");
								InputMethodManager imm = (InputMethodManager) myActivity
										.getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(flight_depture_from.getWindowToken(), 0);
								autoCompleteMode=false;
							}
						});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					// Already expanded: the watcher is only attached again, still once.
        					flight_depture_from.getEditText().removeTextChangedListener(watcher);
        					flight_depture_from.getEditText().addTextChangedListener(watcher);
        				}
					}
				});
        		// The arrival field works like departure, but clearing it drops selectedTo.
        		flight_arrive_to.setAutoCompleteListner(new AutoCompleteListner() {
					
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
						selectedTo = null;
					}
					
					@Override
					public void onClick() {
						if (!autoCompleteMode) {
							// Takes the watcher off the departure field and puts it on the arrival
							// field, so text from the departure field no longer starts searches
							// while arrival is expanded.
							flight_depture_from.getEditText().removeTextChangedListener(watcher);
							flight_arrive_to.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.showSoftInput(flight_arrive_to, InputMethodManager.SHOW_FORCED);
							autoCompleteMode = true;
							flight_num_layout.setVisibility(View.GONE);
							or_layout.setVisibility(View.GONE);
							departure_layout.setVisibility(View.GONE);
							from_date_layout.setVisibility(View.GONE);
							to_date_layout.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							add_flight_arr_icon.setVisibility(View.GONE);
							hideSeperators();
							arrive_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								flight_arrive_to.hideDropDown();
								arrive_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        						flight_num_layout.setVisibility(View.VISIBLE);
        						departure_layout.setVisibility(View.VISIBLE);
        						from_date_layout.setVisibility(View.VISIBLE);
        						to_date_layout.setVisibility(View.VISIBLE);
								add_flight_arr_icon.setVisibility(View.VISIBLE);
        						or_layout.setVisibility(View.VISIBLE);
        						select_but.setVisibility(View.VISIBLE);
								showSeperators();
								myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
								myActivity.getMyActionBar().showActionBut("");
								InputMethodManager imm = (InputMethodManager) myActivity
										.getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(flight_arrive_to.getWindowToken(), 0);
								autoCompleteMode=false;
							}
						});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					flight_depture_from.getEditText().removeTextChangedListener(watcher);
        					flight_arrive_to.getEditText().addTextChangedListener(watcher);
        				}
        			}
        		});
        		
        		// onSet runs when a date is chosen. Pressing the action button runs the close
        		// listener installed by clicked(), then the new from-date is passed to the to-date
        		// picker through setToDateFromDate.
        		flight_date_from.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
					
					@Override
					public void onSet() {
						myActivity.getMyActionBar().getActionBut().performClick();
			flight_date_to.setToDateFromDate(flight_date_from.getServerDATE());
					}
					
					@Override
					public void clicked() {
						// Opens the picker in the same one-row mode as the text fields and also
						// sets dateMode.
						if (!autoCompleteMode) {
							flight_num_layout.setVisibility(View.GONE);
							or_layout.setVisibility(View.GONE);
							departure_layout.setVisibility(View.GONE);
							arrive_layout.setVisibility(View.GONE);
							to_date_layout.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							add_flight_from_date_icon.setVisibility(View.GONE);
							hideSeperators();
        						autoCompleteMode = true;
        						dateMode = true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// HIDE_IMPLICIT_ONLY closes only a keyboard that was not explicitly requested.
					imm.hideSoftInputFromWindow(flight_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
							from_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				flight_date_from.showPicker();
							myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
					flight_date_from.hidePicker();
									from_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
									flight_num_layout.setVisibility(View.VISIBLE);
								departure_layout.setVisibility(View.VISIBLE);
									arrive_layout.setVisibility(View.VISIBLE);
									from_date_layout.setVisibility(View.VISIBLE);
									to_date_layout.setVisibility(View.VISIBLE);
									// On close, the date icon is set to INVISIBLE rather than
									// VISIBLE, so it keeps its space in the row but is not drawn.
									add_flight_from_date_icon.setVisibility(View.INVISIBLE);
									or_layout.setVisibility(View.VISIBLE);
									select_but.setVisibility(View.VISIBLE);
									showSeperators();
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
									myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
								}
							});
							myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
					}
				});
        		// The to-date picker only closes itself on onSet; it does not touch the from-date.
        		flight_date_to.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
					
					@Override
					public void onSet() {
						myActivity.getMyActionBar().getActionBut().performClick();
			}
					
					@Override
					public void clicked() {
						if (!autoCompleteMode) {
							flight_num_layout.setVisibility(View.GONE);
							or_layout.setVisibility(View.GONE);
							departure_layout.setVisibility(View.GONE);
							arrive_layout.setVisibility(View.GONE);
							from_date_layout.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							add_flight_to_date_icon.setVisibility(View.GONE);
							hideSeperators();
							autoCompleteMode = true;
							dateMode=true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(flight_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
							to_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				flight_date_to.showPicker();
							myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
					flight_date_to.hidePicker();
									to_date_layout.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
									flight_num_layout.setVisibility(View.VISIBLE);
								or_layout.setVisibility(View.VISIBLE);
									departure_layout.setVisibility(View.VISIBLE);
									arrive_layout.setVisibility(View.VISIBLE);
									from_date_layout.setVisibility(View.VISIBLE);
									to_date_layout.setVisibility(View.VISIBLE);
									select_but.setVisibility(View.VISIBLE);
									add_flight_to_date_icon.setVisibility(View.INVISIBLE);
									showSeperators();
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
									myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
								}
							});
							myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
					}
				});
        		
        		// Results kept from before are shown at once with the form hidden. The action
        		// button then leaves the screen by removing this fragment and popping the back
        		// stack, instead of going back to the form as it does after a fresh search.
        		if (travelHoodsAdapter!=null && !travelHoodsAdapter.isEmpty()) {
        			search_result.setAdapter(travelHoodsAdapter);
        			autoCompleteMode = false;
        			search_result.setVisibility(View.VISIBLE);
        			add_view.setVisibility(View.GONE);
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
    				    
    				    @Override
    				    public void onClick(View v) {
    				    	myActivity.getSupportFragmentManager().beginTransaction().remove(SearchFragment.this).commit();
    						myActivity.getSupportFragmentManager().popBackStack();
    				    }
    				});
    		         myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);
        		}
        		else {
        			// Default range runs from now to seven days later: 7 * 24 * 3600000 is
        			// 604,800,000 ms, which still fits in an int before it is added to the long
        			// timestamp.
        			flight_date_from.setDate(DateUtils.getDateTimeInPHPFormatDefaultTZ(myActivity,new Date(System.currentTimeMillis())));
        			flight_date_to.setDate(DateUtils.getDateTimeInPHPFormatDefaultTZ(myActivity,new Date(System.currentTimeMillis()+(7 * 24 * 3600000))));
            
            // After 300 ms, expands the arrival field as if it were tapped and types searchTerm
            // into it with the caret at the end; that text change starts the delayed suggestion
            // search. By then search_content.addView below has attached the form.
            flight_arrive_to.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				    flight_arrive_to.getMainLayout().performClick();
				    flight_arrive_to.getEditText().setText(searchTerm);
				    flight_arrive_to.getEditText().setSelection(searchTerm.length());
				}
			}, 300);
        		}
				// The form is added to the screen only here, after all its wiring is done.
				search_content.addView(add_view);
			}
			else if (currentSearchType.equals(SEARCH_FOR_PLACES)) {
				// The stay form has one place field and two date pickers shown without time.
				stay_at = (AutoCompleteEditText)add_view.findViewById(R.id.stay_at);
				stay_date_from = (CalendarPickerEditText)add_view.findViewById(R.id.stay_date_from);
				stay_date_to = (CalendarPickerEditText)add_view.findViewById(R.id.stay_date_to);
				stay_date_from.setShowTime(false);
				stay_date_to.setShowTime(false);
        		
				stay_at.setHint(myActivity.getResources().getString(R.string.th_stay_at_title));
				stay_date_from.setHint(myActivity.getResources().getString(R.string.th_from_stay));
				stay_date_to.setHint(myActivity.getResources().getString(R.string.th_to_stay));
        		
				FormValidator.startLiveValidation(stay_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
				FormValidator.startLiveValidation(stay_date_to, add_view, new SimpleErrorPopupCallback(myActivity));
				
				stay_at.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
				stay_date_from.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
				stay_date_to.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		
				stay_at.getEditText().setOnFocusChangeListener(this);
				stay_date_from.getEditText().setOnFocusChangeListener(this);
				stay_date_to.getEditText().setOnFocusChangeListener(this);
        		
				// A stay uses one place for both ends, so clearing it drops both selections and
				// autoCompleteCick stores the pick in both.
				stay_at.setAutoCompleteListner(new AutoCompleteListner() {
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
						selectedTo = null;
					}
					
					@Override
					public void onClick() {
						if (!autoCompleteMode) {
							// Same expanded mode as flights, but stays have no separators or
							// icons; only the two pickers and the select button are hidden.
							stay_at.getEditText().removeTextChangedListener(watcher);
							stay_at.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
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
									select_but.setVisibility(View.VISIBLE);
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
									myActivity.getMyActionBar().showActionBut("");
									InputMethodManager imm = (InputMethodManager) myActivity
											.getSystemService(Activity.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(stay_at.getWindowToken(), 0);
									autoCompleteMode=false;
								}
							});
							myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
						else {
							stay_at.getEditText().removeTextChangedListener(watcher);
							stay_at.getEditText().addTextChangedListener(watcher);
						}
					}
				});
				
				// The stay from-date does not move the to-date, unlike the flight, train and
				// cruise from-date pickers.
				stay_date_from.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
					@Override
					public void onSet() {
						myActivity.getMyActionBar().getActionBut().performClick();
					}
					
					@Override
					public void clicked() {
						if (!autoCompleteMode) {
							stay_date_to.setVisibility(View.GONE);
							stay_at.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
        						autoCompleteMode = true;
        						dateMode = true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stay_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
							stay_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				stay_date_from.showPicker();
							myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
					stay_date_from.hidePicker();
									stay_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
									stay_date_to.setVisibility(View.VISIBLE);
				stay_at.setVisibility(View.VISIBLE);
									select_but.setVisibility(View.VISIBLE);
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
									myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
								}
							});
							myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
					}
				});
				stay_date_to.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
					
					@Override
					public void onSet() {
						myActivity.getMyActionBar().getActionBut().performClick();
							}
					
					@Override
					public void clicked() {
						if (!autoCompleteMode) {
							stay_at.setVisibility(View.GONE);
							stay_date_from.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							autoCompleteMode = true;
							dateMode=true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stay_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
							stay_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				stay_date_to.showPicker();
							myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
					stay_date_to.hidePicker();
									stay_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
									stay_at.setVisibility(View.VISIBLE);
				stay_date_from.setVisibility(View.VISIBLE);
									select_but.setVisibility(View.VISIBLE);
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
									myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
								}
							});
							myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
					}
				});
        		
				// Defaults and the opening of the stay field apply only when no results are held;
				// otherwise onResume supplies the dates. Unlike the other forms, this branch does
				// not show the held result list again.
				if (travelHoodsAdapter==null ||travelHoodsAdapter.isEmpty()) {
					
					// Date-only strings, to match the pickers' hidden time.
					stay_date_from.setDate(DateUtils.getDateInPHPFormat(myActivity,new Date(System.currentTimeMillis())));
					stay_date_to.setDate(DateUtils.getDateInPHPFormat(myActivity,new Date(System.currentTimeMillis()+(7 * 24 * 3600000))));
						
					stay_at.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						    stay_at.getMainLayout().performClick();
						    stay_at.getEditText().setText(searchTerm);
						    stay_at.getEditText().setSelection(searchTerm.length());
						}
					}, 300);
        		}
				search_content.addView(add_view);
			}
			else if (currentSearchType.equals(SEARCH_FOR_TRAINS)) {
				// The train form has company, line number, two stations and two dates, with the
				// same expand, OK and result-mode patterns as flights.
				train_company = (AutoCompleteEditText)add_view.findViewById(R.id.train_company);
				train_date_from = (CalendarPickerEditText)add_view.findViewById(R.id.train_date_from);
				train_depture_from = (AutoCompleteEditText)add_view.findViewById(R.id.train_depture_from);
        		
				train_arrive_to = (AutoCompleteEditText)add_view.findViewById(R.id.train_arrive_to);

				train_company.setHint(myActivity.getResources().getString(R.string.th_company_hint));
				train_transport_line.setHint(myActivity.getResources().getString(R.string.th_transport_hint));
				train_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
				train_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
				train_depture_from.setHint(myActivity.getResources().getString(R.string.th_depture_title));
				train_arrive_to.setHint(myActivity.getResources().getString(R.string.th_arrive_title));
				
				FormValidator.startLiveValidation(train_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
				FormValidator.startLiveValidation(train_date_to, add_view, new SimpleErrorPopupCallback(myActivity));
        		
        		train_company.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		train_transport_line.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
				train_date_from.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
				train_depture_from.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		train_arrive_to.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
				train_date_to.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		
        		train_company.getEditText().setOnFocusChangeListener(this);
        		train_date_from.getEditText().setOnFocusChangeListener(this);
        		train_date_to.getEditText().setOnFocusChangeListener(this);
        		train_depture_from.getEditText().setOnFocusChangeListener(this);
        		train_arrive_to.getEditText().setOnFocusChangeListener(this);

        		train_date_to.setToDate();
        		
        		// A picked company goes through companyItemClicked, which reads companies rather
        		// than places; clearing the field drops selectedCompany.
        		train_company.setAutoCompleteListner(new AutoCompleteListner() {
					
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
						selectedCompany =null;
					}
					
					@Override
					public void onClick() {
						if (!autoCompleteMode) {
							train_company.getEditText().removeTextChangedListener(watcher);
							train_company.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.showSoftInput(train_company, InputMethodManager.SHOW_FORCED);
        				
							autoCompleteMode = true;
							train_transport_line.setVisibility(View.GONE);
							train_date_from.setVisibility(View.GONE);
							train_depture_from.setVisibility(View.GONE);
        				train_arrive_to.setVisibility(View.GONE);
        				train_date_to.setVisibility(View.GONE);
        				select_but.setVisibility(View.GONE);
        				train_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							train_company.hideDropDown();
        						train_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        					train_transport_line.setVisibility(View.VISIBLE);
        					train_date_from.setVisibility(View.VISIBLE);
        					train_date_to.setVisibility(View.VISIBLE);
        					train_depture_from.setVisibility(View.VISIBLE);
        					train_arrive_to.setVisibility(View.VISIBLE);
        					select_but.setVisibility(View.VISIBLE);
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(train_company.getWindowToken(), 0);
        					autoCompleteMode=false;
        				}
        			});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					train_company.getEditText().removeTextChangedListener(watcher);
        					train_company.getEditText().addTextChangedListener(watcher);
        				}
        			}
        		});
        		// The departure station stores into selectedFrom and the arrival station into
        		// selectedTo through autoCompleteCick.
        		train_depture_from.setAutoCompleteListner(new AutoCompleteListner() {
        			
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
        				if (!autoCompleteMode) {
        					train_depture_from.getEditText().removeTextChangedListener(watcher);
        					train_depture_from.getEditText().addTextChangedListener(watcher);
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.showSoftInput(train_depture_from, InputMethodManager.SHOW_FORCED);
        				
        					autoCompleteMode = true;
        					train_transport_line.setVisibility(View.GONE);
        					train_date_from.setVisibility(View.GONE);
        					train_date_to.setVisibility(View.GONE);
        					train_company.setVisibility(View.GONE);
        				train_arrive_to.setVisibility(View.GONE);
        				select_but.setVisibility(View.GONE);
        				train_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							train_depture_from.hideDropDown();
        						train_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        					train_transport_line.setVisibility(View.VISIBLE);
        					train_date_from.setVisibility(View.VISIBLE);
        					train_date_to.setVisibility(View.VISIBLE);
        					train_company.setVisibility(View.VISIBLE);
        					train_arrive_to.setVisibility(View.VISIBLE);
        					select_but.setVisibility(View.VISIBLE);
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(train_depture_from.getWindowToken(), 0);
        					autoCompleteMode=false;
        				}
        			});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					train_depture_from.getEditText().removeTextChangedListener(watcher);
        					train_depture_from.getEditText().addTextChangedListener(watcher);
        				}
        			}
        		});
        		// Clearing the arrival station drops only selectedTo.
        		train_arrive_to.setAutoCompleteListner(new AutoCompleteListner() {
					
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
						selectedTo = null;
					}
					
					@Override
					public void onClick() {
						if (!autoCompleteMode) {
							train_arrive_to.getEditText().removeTextChangedListener(watcher);
							train_arrive_to.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.showSoftInput(train_arrive_to, InputMethodManager.SHOW_FORCED);
        				
							autoCompleteMode = true;
							train_company.setVisibility(View.GONE);
							train_transport_line.setVisibility(View.GONE);
							train_date_from.setVisibility(View.GONE);
							train_date_to.setVisibility(View.GONE);
							train_depture_from.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							train_arrive_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							train_arrive_to.hideDropDown();
        						train_arrive_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        					train_company.setVisibility(View.VISIBLE);
        					train_transport_line.setVisibility(View.VISIBLE);
        					train_date_from.setVisibility(View.VISIBLE);
        					train_date_to.setVisibility(View.VISIBLE);
        					train_depture_from.setVisibility(View.VISIBLE);
        					select_but.setVisibility(View.VISIBLE);
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(train_arrive_to.getWindowToken(), 0);
        					autoCompleteMode=false;
        				}
        			});
        			myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					train_arrive_to.getEditText().removeTextChangedListener(watcher);
        					train_arrive_to.getEditText().addTextChangedListener(watcher);
        				}
        			}
        		});
        		// As for flights, choosing the from-date closes the picker and then passes the
        		// date on to the to-date picker.
        		train_date_from.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
        			@Override
					public void onSet() {
        				myActivity.getMyActionBar().getActionBut().performClick();
			    train_date_to.setToDateFromDate(train_date_from.getServerDATE());
        			}
        			
        			@Override
        			public void clicked() {
        				if (!autoCompleteMode) {
        					train_company.setVisibility(View.GONE);
        					train_transport_line.setVisibility(View.GONE);
        					train_arrive_to.setVisibility(View.GONE);
					train_depture_from.setVisibility(View.GONE);
        					select_but.setVisibility(View.GONE);
        						autoCompleteMode = true;
        						dateMode = true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(train_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        					train_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				train_date_from.showPicker();
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
					train_date_from.hidePicker();
        							train_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        							train_company.setVisibility(View.VISIBLE);
        							train_transport_line.setVisibility(View.VISIBLE);
        							train_arrive_to.setVisibility(View.VISIBLE);
        							train_date_to.setVisibility(View.VISIBLE);
								train_depture_from.setVisibility(View.VISIBLE);
        							select_but.setVisibility(View.VISIBLE);
        							myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        							myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
        						}
        					});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        			}
        		});
        		train_date_to.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
		
		@Override
		public void onSet() {
			    myActivity.getMyActionBar().getActionBut().performClick();
		}
        			
        			@Override
        			public void clicked() {
        				if (!autoCompleteMode) {
        					train_company.setVisibility(View.GONE);
        					train_transport_line.setVisibility(View.GONE);
        					train_arrive_to.setVisibility(View.GONE);
        					train_date_from.setVisibility(View.GONE);
					train_depture_from.setVisibility(View.GONE);
        					select_but.setVisibility(View.GONE);
							autoCompleteMode = true;
							dateMode=true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(train_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
							train_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				train_date_to.showPicker();
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
					train_date_to.hidePicker();
        							train_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        							train_company.setVisibility(View.VISIBLE);
        							train_transport_line.setVisibility(View.VISIBLE);
        							train_arrive_to.setVisibility(View.VISIBLE);
        							train_date_from.setVisibility(View.VISIBLE);
        							train_depture_from.setVisibility(View.VISIBLE);
        							select_but.setVisibility(View.VISIBLE);
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        							myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
        						}
        					});
        					myActivity.getMyActionBar().showActionBut(getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        			}
        		});
        		// Same result-mode start as flights: held results are shown and the action button
        		// leaves the screen.
        		if (travelHoodsAdapter!=null && !travelHoodsAdapter.isEmpty()) {
        			search_result.setAdapter(travelHoodsAdapter);
        			autoCompleteMode = false;
        			search_result.setVisibility(View.VISIBLE);
        			add_view.setVisibility(View.GONE);
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
    				    
    				    @Override
    				    public void onClick(View v) {
    				    	myActivity.getSupportFragmentManager().beginTransaction().remove(SearchFragment.this).commit();
    						myActivity.getSupportFragmentManager().popBackStack();
    				    }
    				});
    		         myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);
        		}
        		else {
        			// Train defaults use date-only strings; flight and cruise defaults use
        			// date-time strings in the default time zone.
        			train_date_from.setDate(DateUtils.getDateInPHPFormat(myActivity,new Date(System.currentTimeMillis())));
        			train_date_to.setDate(DateUtils.getDateInPHPFormat(myActivity,new Date(System.currentTimeMillis()+(7 * 24 * 3600000))));
            
            train_arrive_to.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				    train_arrive_to.getMainLayout().performClick();
				    train_arrive_to.getEditText().setText(searchTerm);
				    train_arrive_to.getEditText().setSelection(searchTerm.length());
				}
			}, 300);
        		}
				search_content.addView(add_view);
			}
        	else if (currentSearchType.equals(SEARCH_FOR_CRUISES)) {
        		// The cruise form has line, ship, departure port and dates.
        		cruise_company = (AutoCompleteEditText)add_view.findViewById(R.id.cruise_company);
        		cruise_ship = (AutoCompleteSearchBox)add_view.findViewById(R.id.cruise_ship);
        		cruise_depture_from = (AutoCompleteEditText)add_view.findViewById(R.id.cruise_depture_from);
        		cruise_date_from = (CalendarPickerEditText)add_view.findViewById(R.id.cruise_date_from);
        		cruise_date_to = (CalendarPickerEditText)add_view.findViewById(R.id.cruise_date_to);
        		
        		cruise_company.setHint(myActivity.getResources().getString(R.string.th_cruise_line_hint));
        		cruise_ship.setHint(myActivity.getResources().getString(R.string.th_cruise_ship_hint));
        		cruise_depture_from.setHint(myActivity.getResources().getString(R.string.th_departs_title));
        		cruise_date_from.setHint(myActivity.getResources().getString(R.string.th_from_title));
        		cruise_date_to.setHint(myActivity.getResources().getString(R.string.th_to_title));
        		
        		FormValidator.startLiveValidation(cruise_date_from, add_view, new SimpleErrorPopupCallback(myActivity));
        		FormValidator.startLiveValidation(cruise_date_to, add_view, new SimpleErrorPopupCallback(myActivity));

        		
        		cruise_company.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		cruise_ship.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		cruise_depture_from.getMainLayout().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		cruise_date_from.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		cruise_date_to.getMainView().setPadding(
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14),
        				BitmapUtils.dpToPx(myActivity,14));
        		
        		// Only these two fields get the focus listener, so focusing a cruise date picker
        		// leaves currentTextViewFocused unchanged.
        		cruise_depture_from.getEditText().setOnFocusChangeListener(this);
        		cruise_company.getEditText().setOnFocusChangeListener(this);

        		cruise_date_to.setToDate();
        		
        		// Cruise line picks go through companyItemClicked, as train companies do.
        		cruise_company.setAutoCompleteListner(new AutoCompleteListner() {
					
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
						selectedCompany =null;
					}
					
					@Override
					public void onClick() {
						if (!autoCompleteMode) {
							cruise_company.getEditText().removeTextChangedListener(watcher);
							cruise_company.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.showSoftInput(cruise_company, InputMethodManager.SHOW_FORCED);
        				
							autoCompleteMode = true;
							cruise_ship.setVisibility(View.GONE);
							cruise_depture_from.setVisibility(View.GONE);
							cruise_date_from.setVisibility(View.GONE);
							cruise_date_to.setVisibility(View.GONE);
							select_but.setVisibility(View.GONE);
							cruise_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							cruise_company.hideDropDown();
        						cruise_company.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        					cruise_ship.setVisibility(View.VISIBLE);
        					cruise_depture_from.setVisibility(View.VISIBLE);
        					cruise_date_from.setVisibility(View.VISIBLE);
        					cruise_date_to.setVisibility(View.VISIBLE);
							select_but.setVisibility(View.VISIBLE);
							myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(cruise_company.getWindowToken(), 0);
        					autoCompleteMode=false;
        				}
        			});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
						}
						else {
							cruise_company.getEditText().removeTextChangedListener(watcher);
							cruise_company.getEditText().addTextChangedListener(watcher);
						}
					}
				});
        		cruise_depture_from.setAutoCompleteListner(new AutoCompleteListner() {
        			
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
						if (!autoCompleteMode) {
							cruise_depture_from.getEditText().removeTextChangedListener(watcher);
							cruise_depture_from.getEditText().addTextChangedListener(watcher);
							InputMethodManager imm = (InputMethodManager) myActivity
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.showSoftInput(cruise_depture_from, InputMethodManager.SHOW_FORCED);
        				
							autoCompleteMode = true;
							cruise_company.setVisibility(View.GONE);
							cruise_ship.setVisibility(View.GONE);
							cruise_date_from.setVisibility(View.GONE);
        				cruise_date_to.setVisibility(View.GONE);
        				select_but.setVisibility(View.GONE);
        				cruise_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
							cruise_depture_from.hideDropDown();
        						cruise_depture_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        					cruise_company.setVisibility(View.VISIBLE);
        					cruise_ship.setVisibility(View.VISIBLE);
        					cruise_date_from.setVisibility(View.VISIBLE);
        					cruise_date_to.setVisibility(View.VISIBLE);
        					select_but.setVisibility(View.VISIBLE);
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        					InputMethodManager imm = (InputMethodManager) myActivity
        							.getSystemService(Activity.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(cruise_depture_from.getWindowToken(), 0);
        					autoCompleteMode=false;
        				}
        			});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        				else {
        					cruise_depture_from.getEditText().removeTextChangedListener(watcher);
        					cruise_depture_from.getEditText().addTextChangedListener(watcher);
        				}
        			}
        		});
        		// Choosing the from-date closes the picker, then the date is handed to the to-date
        		// picker.
        		cruise_date_from.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
        			
        			@Override
					public void onSet() {
        				myActivity.getMyActionBar().getActionBut().performClick();
			cruise_date_to.setToDateFromDate(cruise_date_from.getServerDATE());
        			}
        			
        			@Override
        			public void clicked() {
        				if (!autoCompleteMode) {
        					cruise_company.setVisibility(View.GONE);
        					cruise_ship.setVisibility(View.GONE);
        					cruise_depture_from.setVisibility(View.GONE);
        					cruise_date_to.setVisibility(View.GONE);
        					select_but.setVisibility(View.GONE);
        						autoCompleteMode = true;
        						dateMode = true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cruise_date_from.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        					cruise_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				cruise_date_from.showPicker();
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
					cruise_date_from.hidePicker();
        							cruise_date_from.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        							cruise_company.setVisibility(View.VISIBLE);
        							cruise_ship.setVisibility(View.VISIBLE);
        							cruise_depture_from.setVisibility(View.VISIBLE);
        							cruise_date_to.setVisibility(View.VISIBLE);
        							select_but.setVisibility(View.VISIBLE);
									myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        							myActivity.getMyActionBar().showActionBut("");
									autoCompleteMode=false;
									dateMode=false;
        						}
        					});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        			}
        		});
        		cruise_date_to.setOnItemClickListener(new com.evdelix.ui.CalendarPickerEditText.OnItemClickListener() {
        			
        			@Override
					public void onSet() {
        				 myActivity.getMyActionBar().getActionBut().performClick();
        			}
        			
        			@Override
        			public void clicked() {
        				if (!autoCompleteMode) {
        					cruise_company.setVisibility(View.GONE);
        					cruise_ship.setVisibility(View.GONE);
        					cruise_depture_from.setVisibility(View.GONE);
        					cruise_date_from.setVisibility(View.GONE);
        					select_but.setVisibility(View.GONE);
        						autoCompleteMode = true;
        						dateMode = true;
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cruise_date_to.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        					cruise_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
				cruise_date_to.showPicker();
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
					cruise_date_to.hidePicker();
        							cruise_date_to.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
        							cruise_company.setVisibility(View.VISIBLE);
        							cruise_ship.setVisibility(View.VISIBLE);
        							cruise_depture_from.setVisibility(View.VISIBLE);
        							cruise_date_from.setVisibility(View.VISIBLE);
        							select_but.setVisibility(View.VISIBLE);
        					myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
        					myActivity.getMyActionBar().showActionBut("");
        							autoCompleteMode=false;
        							dateMode=false;
        						}
        					});
        					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
        				}
        			}
        		});
        		// Same result-mode start as flights and trains.
        		if (travelHoodsAdapter!=null && !travelHoodsAdapter.isEmpty()) {
        			search_result.setAdapter(travelHoodsAdapter);
        			autoCompleteMode = false;
        			search_result.setVisibility(View.VISIBLE);
        			add_view.setVisibility(View.GONE);
        			myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
    				    
    				    @Override
    				    public void onClick(View v) {
    				    	myActivity.getSupportFragmentManager().beginTransaction().remove(SearchFragment.this).commit();
    						myActivity.getSupportFragmentManager().popBackStack();
    				    }
    				});
    		         myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);
        		}
        		else {
        			cruise_date_from.setDate(DateUtils.getDateTimeInPHPFormatDefaultTZ(myActivity,new Date(System.currentTimeMillis())));
        			cruise_date_to.setDate(DateUtils.getDateTimeInPHPFormatDefaultTZ(myActivity,new Date(System.currentTimeMillis()+(7 * 24 * 3600000))));
            
            // Cruises open the departure field with searchTerm, whereas flights and trains open
            // the arrival field.
            cruise_depture_from.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				    cruise_depture_from.getMainLayout().performClick();
				    cruise_depture_from.getEditText().setText(searchTerm);
				    cruise_depture_from.getEditText().setSelection(searchTerm.length());
				}
			}, 300);
        		}
				search_content.addView(add_view);
			}
         }
	return view;
	}
	
	/**
	 * Lets the host ask whether a field is expanded. No value equals both constants, so the
	 * condition holds for every non-null type and the flag itself is returned; a null type throws
	 * inside the try and gives false.
	 */
	public boolean getAutoCompleteMode(){
		try {
			if (!currentSearchType.equals(SEARCH_FOR_PEOPLE) ||
    			!currentSearchType.equals(SEARCH_FOR_TRIPS)) {
    			 return autoCompleteMode;
    			}
			else return false;
		} catch (Exception e) {
			return false;
		}
	}
    /**
     * Closes the current step by pressing the action button, which runs whichever listener it
     * holds: OK for an expanded field, back in result mode.
     */
    public void goOutFromAutoComplete(){
    	if (!currentSearchType.equals(SEARCH_FOR_PEOPLE) || !currentSearchType.equals(SEARCH_FOR_TRIPS)) {
    	myActivity.getMyActionBar().getActionBut().performClick();
    	}
    }
	/**
	 * True when a form exists and is hidden, meaning the result list is showing. For people and
	 * trips add_view is null, so reading its visibility throws and the catch leads to false.
	 */
	public boolean getIsOnResultMode(){
		try {
			if (!currentSearchType.equals(SEARCH_FOR_PEOPLE) ||
					!currentSearchType.equals(SEARCH_FOR_TRIPS)) {
				 if (add_view.getVisibility() == View.GONE){
					 return true;
				 }
			}
		} catch (Exception e) {}
		
		return false;
	}
	
	/**
	 * Leaves result mode through the action button's current listener; any error is ignored.
	 */
	public void getOutFromResultMode(){
		try {
			 myActivity.getMyActionBar().getActionBut().performClick();
		} catch (Exception e) {}
	}
	/**
	 * Called only from flight handlers, because the separator rows are bound only in the flight
	 * setup.
	 */
	protected void showSeperators() {
		flight_num_layout_sep.setVisibility(View.VISIBLE);
		departure_layout_sep.setVisibility(View.VISIBLE);
		arrive_layout_sep.setVisibility(View.VISIBLE);
		from_date_layout_sep.setVisibility(View.VISIBLE);
	}
	protected void hideSeperators() {
		flight_num_layout_sep.setVisibility(View.GONE);
		departure_layout_sep.setVisibility(View.GONE);
		arrive_layout_sep.setVisibility(View.GONE);
		from_date_layout_sep.setVisibility(View.GONE);
	}
	/**
	 * Network errors are not handled here; spinners and progress started for the request are left
	 * as they are.
	 */
	@Override
	public void onErrorResponse(VolleyError e, int method) {
	}
	

	/**
	 * Set by the watcher to tell a sleeping search thread to return without searching; each new
	 * thread clears it when it starts.
	 */
	private boolean threadKill=false;
	
	// a response is treated as successful when it has no "errors" key
	@Override
	public void onResponse(final JSONObject result, int method, int requestId, String tag ) {
		// Every reply first clears the action bar's errors and progress. JSONObject.get throws
		// JSONException for a key that is not present, so each branch's catch block is where a
		// successful body is parsed; the try block only reports errors.
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().hideProgress();
		// The method value picks the parser: 11 friends, 66 trips, 38 meetings, 46 Google places,
		// 29 places and 32 companies.
		if (method == 11) {
			try {
				// For friends, the whole body is shown as the error text; the trips and meetings
				// branches show only the errors value, and the suggestion branches show nothing.
				if (result.get("errors")!=null) {
					myActivity.getMyActionBar().showErrors(result.toString());
				}
			} catch (Exception e) {
				Friends friends = JsonUtils.jsonToFriends(result.toString());
				// Each answer replaces the list, an empty one too; an unreadable response keeps it.
				if (friends!=null && friends.items!=null) {
					friendsAdapter = new FriendsAdapter(myActivity, friends);
					search_result.setAdapter(friendsAdapter);
					search_result.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (method == 66) {
			try {
				if (result.get("errors")!=null) {
					try {
						myActivity.getMyActionBar().showErrors(result.getString("errors"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Each trips reply replaces the adapter with its items and makes the list visible.
				Trips trips = JsonUtils.jsonToTrips(result.toString());
				tripsAdapter = new TripsAdapter(myActivity, trips.items);
				search_result.setAdapter(tripsAdapter);
				search_result.setVisibility(View.VISIBLE);
			}
		}
		else
		if (method == 38) {
			try {
				if (result.get("errors")!=null) {
					try {
						myActivity.getMyActionBar().showErrors(result.getString("errors"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// meetings is replaced by every successful reply; the item click listener and the
				// back button read the adapter built from it.
				meetings = JsonUtils.jsonToMeetings(result.toString());
				// The "nothing found" message is switched after 250 ms, while the list swap below
				// waits 200 ms.
				if (meetings!=null && meetings.items!=null && meetings.items.size()!=0) {
					no_th_title.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							no_th_title.setVisibility(View.GONE);
						}
					}, 250);
				}
				else {
					no_th_title.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
								// The text depends on the type; for any other type the earlier
								// text is kept but still shown.
								if (currentSearchType.equals(SEARCH_FOR_FLIGHTS)) {
									no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_fth_found));
								}
								else if (currentSearchType.equals(SEARCH_FOR_TRAINS)) {
									no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_tth_found));
								}
								else if (currentSearchType.equals(SEARCH_FOR_CRUISES)) {
									no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_cth_found));
								}
								else if (currentSearchType.equals(SEARCH_FOR_PLACES)) {
									no_th_title.setText(myActivity.getResources().getString(R.string.th_add_no_pth_found));
								}
								no_th_title.setVisibility(View.VISIBLE);
							
						}
					}, 250);
				}
				// The list is set even when it is empty, so every error-free meeting reply moves
				// the screen into result mode.
				travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, SearchFragment.this);
				search_result.setAdapter(travelHoodsAdapter);
				// After 200 ms: hides the form, slides the list in (setFillBefore applies the
				// starting frame before the animation begins), turns the action button into a back
				// button and hides the keyboard.
				view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					add_view.setVisibility(View.GONE);
					Animation lanim = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
					lanim.setFillBefore(true);
					search_result.startAnimation(lanim);
					search_result.setVisibility(View.VISIBLE);
					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Back from results: empties the adapter, hides the list and the
							// message, clears the action listener and slides the form back in.
							// travelHoodsAdapter is left empty, so a later recreate gives default
							// dates again instead of result mode.
							meetings = new Meetings();
							meetings.items = new ArrayList<MeetingItem>();
							travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings,SearchFragment.this);
							search_result.setAdapter(travelHoodsAdapter);
							search_result.setVisibility(View.GONE);
							myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
			   				myActivity.getMyActionBar().showActionBut("");
							add_view.setVisibility(View.VISIBLE);
							view.findViewById(R.id.no_th_title).setVisibility(View.GONE);
							add_view.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
						}
					});
					myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);
					InputMethodManager imm = (InputMethodManager) myActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 200);
			}
		}
		else if (method == 46) {
        	// Progress is stopped on every field that could have asked for Google places, since
        	// the reply does not say which one did.
        	if(train_depture_from!=null){
        		train_depture_from.hideProgress();
			}
        	if (train_arrive_to!=null) {
        		train_arrive_to.hideProgress();
			}
        	if (cruise_depture_from!=null) { 
        		cruise_depture_from.hideProgress();
			}
        	if (stay_at!=null) {
        		stay_at.hideProgress();
			}
			try {
				if (result.get("errors")!=null) {
				}
			} catch (Exception e) {
				// Only a non-empty list is shown; an empty one leaves the current drop-down as it
				// was.
				googlePlaces = JsonUtils.jsonToGooglePlaces(result.toString());
				if (googlePlaces.items!=null && googlePlaces.items.size()>0) {
	    			// Posted to the focused view, so the conversion and the drop-down update run
	    			// from its message queue after this callback returns.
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
										// The description is "country, state" when a state is
										// present, or the country alone otherwise.
										if (gpi.state!=null && !gpi.state.equals("")) {
											pi.description = gpi.country+", "+gpi.state;
										}
										else {
											pi.description = gpi.country;
										}
										pi.name = gpi.name;
										// An id containing "gp" is kept as google_place_id and the
										// PlaceItem id is left as constructed; any other id is
										// parsed as the numeric id, so a non-numeric one throws
										// and the whole update is abandoned with a log line.
										if (gpi.place_id.contains("gp")) {
											pi.google_place_id = gpi.place_id;
										}
										else {
										pi.id = Integer.parseInt(gpi.place_id);
										}
										places.items.add(pi);
									}
									
									// Shown only while a text field, not a picker, is expanded, so
									// replies that arrive after OK was pressed are dropped; places
									// is still replaced in that case.
									if (autoCompleteMode && !dateMode) {
										currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));
										currentTextViewFocused.showDropDown();
									}	
								}
							} catch (Exception e) {
								Log.d("SearchFragment-",e.getMessage());
							}
							
						}
					});
	    			
	    			
				}
			}
		}
		else if (method == 29) {
        	// Place replies can come from flight, train, cruise or stay fields, so all of them
        	// stop their progress.
        	if (flight_depture_from!=null) {
        		flight_depture_from.hideProgress();
			}
        	if (flight_arrive_to!=null) {
        		flight_arrive_to.hideProgress();
			}
        	if (stay_at!=null) {
        		stay_at.hideProgress();
			}
        	if (train_depture_from!=null) {
        		train_depture_from.hideProgress();
			}
        	if (train_arrive_to!=null) {
        		train_arrive_to.hideProgress();
			}
        	if (cruise_depture_from!=null) {
        		cruise_depture_from.hideProgress();
        	}
			try {
				if (result.get("errors")!=null) {
				}
			} catch (Exception e) {
		    	// The parsed places become the list autoCompleteCick indexes into, even when the
		    	// drop-down is not shown.
		    	places = JsonUtils.jsonToPlaces(result.toString());
		    	if (places.items!=null && places.items.size()>0) {
	    			myActivity.getCurrentFocus().post(new Runnable() {
						
						@Override
						public void run() {
							try {
					    		if (currentTextViewFocused instanceof AutoCompleteEditText) {
					    			// As for Google places, a list that arrives outside text-field
					    			// expanded mode is not shown.
					    			if (autoCompleteMode && !dateMode) {
					    			    
											currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));
											currentTextViewFocused.showDropDown();
										}
									}
							} catch (Exception e) {
							}
							
						}
					});
	    			
	    			
				}
			}
		}
		else if (method == 32) {
        	// Company replies can come from either the train or the cruise company field.
        	if (train_company!=null) {
        		train_company.hideProgress();
			}
        	if (cruise_company!=null) {
        		cruise_company.hideProgress();
			}
			try {
				if (result.get("errors")!=null) {
				}
			} catch (Exception e) {
		    	// The parsed companies become the list companyItemClicked indexes into.
		    	companies = JsonUtils.jsonToCompanies(result.toString());
		    	if (companies.items!=null && companies.items.size()>0) {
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
								Log.d("SearchFragment-",e.getMessage());
							}
							
						}
					});
	    			
	    			
				}
			}
		}
	}

	/**
	 * Listeners are set on inner EditTexts, so focus is reported for the EditText and not for its
	 * wrapper.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			try {
				// The third ancestor of the EditText is taken as its AutoCompleteEditText wrapper.
				// If the cast fails, the previous value is kept; losing focus never clears it.
				currentTextViewFocused = (AutoCompleteEditText) v.getParent().getParent().getParent();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Takes the company at the drop-down position from the last company reply and stops both
	 * company spinners.
	 */
	private void companyItemClicked(int position) {
		CompanyItem ci = companies.items.get(position);
		
		if (cruise_company!=null) {
			cruise_company.hideProgress();
		}
		if (train_company!=null) {
			train_company.hideProgress();
		}
		// An id of -1 is ignored. Otherwise the watcher is taken off the focused EditText before
		// its text is set, so writing the name starts no new search. Unlike autoCompleteCick, this
		// does not press the action button, so the field stays expanded until the user taps OK.
		if (ci.id!=-1) {
			try {
				EditText focusedTextView = (EditText)myActivity.getCurrentFocus();
				focusedTextView.removeTextChangedListener(watcher);
				focusedTextView.setText(ci.name);
				selectedCompany = ci;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Resolves a tapped suggestion against places and stores it by the id of the focused wrapper.
	 */
	public void autoCompleteCick(int position) {
		PlaceItem pi;
		int id;
		try {
			// A position outside places, or places not yet loaded, returns quietly.
			pi = places.items.get(position);
			id = pi.id;
		} catch (Exception e) {
			return;
		}
		try {
			if (id!=-1) {
				EditText focusedTextView = (EditText)myActivity.getCurrentFocus();
				// The watcher is removed first so the name written below does not start another
				// search. The field stays silent until it is tapped again and attaches the watcher
				// once more.
				focusedTextView.removeTextChangedListener(watcher);
				focusedTextView.setText(pi.name);
				// Departure fields store into selectedFrom and arrival fields into selectedTo. The
				// stay field stores into both, since a stay uses one place for both ends.
				if (currentTextViewFocused.getId() == R.id.flight_depture_from) {
					selectedFrom =pi;
				}
				else if (currentTextViewFocused.getId() == R.id.flight_arrive_to) {
					selectedTo = pi;
				}
				else if (currentTextViewFocused.getId() == R.id.train_depture_from) {
					selectedFrom = pi;
				}
				else if (currentTextViewFocused.getId() == R.id.train_arrive_to) {
					selectedTo =pi;
				}
				else if (currentTextViewFocused.getId() == R.id.cruise_depture_from) {
					selectedFrom = pi;
				}
				else if (currentTextViewFocused.getId() == R.id.stay_at) {
					selectedTo = pi;
					selectedFrom = pi;
				}
				// Pressing the action button runs the OK listener of the expanded field, which
				// restores the form and ends autoCompleteMode.
				myActivity.getMyActionBar().getActionBut().performClick();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * The fragment's own item-click entry point also routes to autoCompleteCick; the lists wired
	 * in onCreateView use their own listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		autoCompleteCick(position);
	}
	
	
}
