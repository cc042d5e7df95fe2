/*
 * A form screen for entering a flight, cruise, train or place, where the "TYPE" argument picks the
 * action-bar title. Typing into any of the ten search boxes runs a shared TextWatcher, which
 * starts a company or place search with this fragment as the callback. onResponse fills the
 * dropdown of the focused view from the result. A pick goes to companyItemClicked or onItemClick,
 * which copy the row text into the box and record the chosen item. These steps share the last
 * result lists (places, companies), the box recorded by onFocusChange, and the selfChangeAutoText
 * flag that mutes the watcher while text is set in code.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.CompaniesAPI;
import com.evdelix.api.PlacesAPI;
import com.evdelix.db.Companies;
import com.evdelix.db.Company;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.ui.AutoCompleteCompaniesAdapter;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddNextToFragment extends BaseNextToFragment implements CallBackInterface,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	private Button search_next_to;
	/**
	 * Filled from a response in onResponse just before openNextToResults is called. Being static,
	 * the value outlives this fragment instance.
	 */
	public static Meetings meetings;

	/**
	 * Stays at the flight value when the argument lookup throws, for example when getArguments()
	 * returns null.
	 */
	private String currentStatus = JOIN_CREATE_MEET_FLIGHT;
	/**
	 * These strings are compared against the "TYPE" argument to choose the title.
	 */
	public static final String JOIN_CREATE_MEET_FLIGHT = "JOIN_CREATE_MEET_FLIGHT";
	public static final String JOIN_CREATE_MEET_TRAIN = "JOIN_CREATE_MEET_TRAIN";
	public static final String JOIN_CREATE_MEET_CRUESE = "JOIN_CREATE_MEET_CRUESE";
	public static final String JOIN_CREATE_MEET_PLACE = "JOIN_CREATE_MEET_PLACE";

	private AutoCompleteSearchBox flight_company, flight_from, flight_to,
			cruese_company, cruese_from, cruese_to, train_company,
			train_from, train_to, place_at;
	private DatePicker flight_date, cruese_date, train_date, place_from_date,
			place_to_date;

	private EditText flight_num;
	private LinearLayout new_flight_add, flight_oos, cruese_oos, train_oos,
			place_oos;

	/**
	 * Latest place result that was handed to a dropdown adapter. onItemClick uses the clicked
	 * position as an index into items, so it must match the list the adapter shows.
	 */
	private Places places;
	/**
	 * Latest company result. companyItemClicked indexes it by dropdown position in the same way.
	 */
	private Companies companies;
	/**
	 * Set by onItemClick. A "from" box writes selectedFrom, a "to" box writes selectedTo, and
	 * place_at writes the same item into both.
	 */
	private PlaceItem selectedFrom, selectedTo;
	private CompanyItem selectedCompany;
	/**
	 * Written by onFocusChange when a box gains focus. It stays null until the first box is
	 * focused, and is read to tell which box a result or pick belongs to.
	 */
	private AutoCompleteSearchBox currentTextViewFocused;

	// false while the text is being set from a picked suggestion, so no new search is started
	private boolean selfChangeAutoText = true;
	private ArrayList<String[]> cities;
	/**
	 * One watcher serves all ten boxes. It finds the source box by comparing the Editable it
	 * receives, by reference, with each box's editable text.
	 */
	private TextWatcher watcher;
	private View view;

    @Override
    public void onResume() {
        super.onResume();

        // Skips analytics when no tracker has been set up on the application class.
        if(NextToApplication.tracker != null){
            NextToApplication.tracker.setScreenName("ADD_NEW_TRAVELOOP");
            NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.add_oos_fragment, null, false);

		cities = new ArrayList<String[]>();

		Bundle arguments = getArguments();
		// A null Bundle makes arguments.get throw. The exception is swallowed, so currentStatus
		// keeps its field default.
		try {
			currentStatus = (String) arguments.get("TYPE");
		} catch (Exception e) {

		}

		// Maps the status to a title string. For example, JOIN_CREATE_MEET_TRAIN gives
		// th_add_train. A value that matches none of the four leaves screenName as it was.
		if (currentStatus.equals(JOIN_CREATE_MEET_FLIGHT)) {
			screenName = getString(R.string.th_add_flight);
		} else if (currentStatus.equals(JOIN_CREATE_MEET_TRAIN)) {
			screenName = getString(R.string.th_add_train);
		} else if (currentStatus.equals(JOIN_CREATE_MEET_CRUESE)) {
			screenName = getString(R.string.th_add_cruese);
		} else if (currentStatus.equals(JOIN_CREATE_MEET_PLACE)) {
			screenName = getString(R.string.th_add_place);
		}
		myActivity.getMyActionBar().setTitle(screenName);

		flight_oos = (LinearLayout) view.findViewById(R.id.flight_oos);
		flight_num = (EditText) view.findViewById(R.id.flight_num);
		flight_company = (AutoCompleteSearchBox) view
				.findViewById(R.id.flight_company);
		new_flight_add = (LinearLayout) view.findViewById(R.id.new_flight_add);
		flight_from = (AutoCompleteSearchBox) view
				.findViewById(R.id.flight_from);
		flight_to = (AutoCompleteSearchBox) view.findViewById(R.id.flight_to);
		flight_date = (DatePicker) view.findViewById(R.id.flight_date);

		cruese_oos = (LinearLayout) view.findViewById(R.id.cruese_oos);
		cruese_company = (AutoCompleteSearchBox) view
				.findViewById(R.id.cruese_company);
		cruese_from = (AutoCompleteSearchBox) view
				.findViewById(R.id.cruese_from);
		cruese_to = (AutoCompleteSearchBox) view.findViewById(R.id.cruese_to);
		cruese_date = (DatePicker) view.findViewById(R.id.cruese_date);

		train_oos = (LinearLayout) view.findViewById(R.id.train_oos);
		train_company = (AutoCompleteSearchBox) view
				.findViewById(R.id.train_company);
		train_from = (AutoCompleteSearchBox) view.findViewById(R.id.train_from);
		train_to = (AutoCompleteSearchBox) view.findViewById(R.id.train_to);
		train_date = (DatePicker) view.findViewById(R.id.train_date);

		place_oos = (LinearLayout) view.findViewById(R.id.place_oos);
		place_at = (AutoCompleteSearchBox) view.findViewById(R.id.place_at);
		place_from_date = (DatePicker) view.findViewById(R.id.place_from_date);
		place_to_date = (DatePicker) view.findViewById(R.id.place_to_date);

		search_next_to = (Button) view.findViewById(R.id.search_next_to);
		search_next_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentStatus == JOIN_CREATE_MEET_FLIGHT) {
					if (selectedFrom != null) {
					}

				} else if (currentStatus != JOIN_CREATE_MEET_CRUESE
						&& currentStatus != JOIN_CREATE_MEET_TRAIN) {

				}

			}
		});

		// Only afterTextChanged does work. The other two callbacks are required by the interface.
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
			public void afterTextChanged(Editable s) {
				// Searches start only once the text is longer than two characters and the change
				// was not made in code. For example, "Lu" does nothing and "Lut" starts a search.
				if (s.toString().length() > 2 && selfChangeAutoText) {
					if (s == flight_company.getAutoCompleteTextView()
							.getEditableText()
							|| s == cruese_company.getAutoCompleteTextView()
									.getEditableText()
							|| s == train_company.getAutoCompleteTextView()
									.getEditableText()) {
						// Each company box shows its own spinner and sends the search with its own
						// company type id. The answer comes back through onResponse.
						if (s == flight_company.getAutoCompleteTextView()
								.getEditableText()) {
							flight_company.showProgress();
							CompaniesAPI.getInstance(myActivity)
									.searchCompanies(s.toString(),
											Company.CompanyType.AIRLINE.getId(), 1, 100,
											AddNextToFragment.this);
						} else if (s == cruese_company
								.getAutoCompleteTextView().getEditableText()) {
							cruese_company.showProgress();
							CompaniesAPI.getInstance(myActivity)
									.searchCompanies(s.toString(),
											Company.CompanyType.CRUISE.getId(), 1, 100,
											AddNextToFragment.this);
						} else if (s == train_company
								.getAutoCompleteTextView().getEditableText()) {
							train_company.showProgress();
							CompaniesAPI.getInstance(myActivity)
									.searchCompanies(s.toString(),
											Company.CompanyType.RAILWAY.getId(), 1, 100,
											AddNextToFragment.this);
						}
					} else if (s == flight_from.getAutoCompleteTextView()
							.getEditableText()
							|| (s == flight_to.getAutoCompleteTextView()
									.getEditableText())) {
						// Both flight boxes run the same airport search and differ only in which
						// spinner they show.
						if (s == flight_from.getAutoCompleteTextView()
								.getEditableText()) {
							flight_from.showProgress();

						} else if (s == flight_to.getAutoCompleteTextView()
								.getEditableText()) {
							flight_to.showProgress();
						}

						PlacesAPI.getInstance(myActivity).searchPlaces(
								s.toString(),
								Place.PlaceType.AIRPORT.getId(), 1, 50,
								AddNextToFragment.this);
					} else {
						// Any other watched box (the cruise, train and place boxes) runs a city
						// search after showing its own spinner.
						if (s == cruese_from.getAutoCompleteTextView()
								.getEditableText()) {
							cruese_from.showProgress();
						} else if (s == cruese_to.getAutoCompleteTextView()
								.getEditableText()) {
							cruese_to.showProgress();
						} else if (s == train_from.getAutoCompleteTextView()
								.getEditableText()) {
							train_from.showProgress();
						} else if (s == train_to.getAutoCompleteTextView()
								.getEditableText()) {
							train_to.showProgress();
						} else if (s == place_at.getAutoCompleteTextView()
								.getEditableText()) {
							place_at.showProgress();
						}

						PlacesAPI.getInstance(myActivity).searchPlaces(
								s.toString(),
								Place.PlaceType.CITY.getId(), 1, 50,
								AddNextToFragment.this);
					}
				}
			}
		};

		flight_company.setHint("Air line");
		cruese_company.setHint("Cruise company");
		train_company.setHint("Railway company");
		flight_from.setHint("Flight from");
		flight_to.setHint("Flight to");
		cruese_from.setHint("Cruise from");
		cruese_to.setHint("Cruise to");
		train_from.setHint("Railway from");
		train_to.setHint("Railway to");
		place_at.setHint("At");

		// Every box's inner AutoCompleteTextView gets the shared watcher, this fragment as focus
		// listener, and a click listener. The listener is a wrapper around companyItemClicked for
		// company boxes and this fragment's onItemClick for place boxes.
		flight_company.getAutoCompleteTextView().addTextChangedListener(watcher);
		cruese_company.getAutoCompleteTextView().addTextChangedListener(
				watcher);
		train_company.getAutoCompleteTextView().addTextChangedListener(watcher);
		flight_from.getAutoCompleteTextView().addTextChangedListener(watcher);
		flight_to.getAutoCompleteTextView().addTextChangedListener(watcher);
		cruese_from.getAutoCompleteTextView().addTextChangedListener(watcher);
		cruese_to.getAutoCompleteTextView().addTextChangedListener(watcher);
		train_from.getAutoCompleteTextView().addTextChangedListener(watcher);
		train_to.getAutoCompleteTextView().addTextChangedListener(watcher);
		place_at.getAutoCompleteTextView().addTextChangedListener(watcher);

		flight_company.getAutoCompleteTextView().setOnFocusChangeListener(this);
		cruese_company.getAutoCompleteTextView().setOnFocusChangeListener(this);
		train_company.getAutoCompleteTextView().setOnFocusChangeListener(this);
		flight_from.getAutoCompleteTextView().setOnFocusChangeListener(this);
		flight_to.getAutoCompleteTextView().setOnFocusChangeListener(this);
		cruese_from.getAutoCompleteTextView().setOnFocusChangeListener(this);
		cruese_to.getAutoCompleteTextView().setOnFocusChangeListener(this);
		train_from.getAutoCompleteTextView().setOnFocusChangeListener(this);
		train_to.getAutoCompleteTextView().setOnFocusChangeListener(this);
		place_at.getAutoCompleteTextView().setOnFocusChangeListener(this);

		flight_company.getAutoCompleteTextView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						companyItemClicked(itemView, position);

					}
				});

		cruese_company.getAutoCompleteTextView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						companyItemClicked(itemView, position);
					}
				});

		train_company.getAutoCompleteTextView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						companyItemClicked(itemView, position);
					}
				});

		flight_from.getAutoCompleteTextView().setOnItemClickListener(this);
		flight_to.getAutoCompleteTextView().setOnItemClickListener(this);
		cruese_from.getAutoCompleteTextView().setOnItemClickListener(this);
		cruese_to.getAutoCompleteTextView().setOnItemClickListener(this);
		train_from.getAutoCompleteTextView().setOnItemClickListener(this);
		train_to.getAutoCompleteTextView().setOnItemClickListener(this);
		place_at.getAutoCompleteTextView().setOnItemClickListener(this);

		return view;
	}

	/**
	 * position indexes companies.items, the list last given to the dropdown adapter in onResponse.
	 * An id of -1 marks the placeholder row built there when a search found nothing. Picking it
	 * clears the focused text instead of recording a company.
	 */
	private void companyItemClicked(View view, int position) {
		CompanyItem ci = companies.items.get(position);
		flight_company.hideProgress();
		cruese_company.hideProgress();
		train_company.hideProgress();
		if (ci.id == -1) {
			try {
				((AutoCompleteTextView) myActivity.getCurrentFocus()).setText("");
			} catch (Exception e) {
			}
			if (currentTextViewFocused.getId() == R.id.flight_company) {

			} else if (currentTextViewFocused.getId() == R.id.cruese_company) {

			} else if (currentTextViewFocused.getId() == R.id.cruese_from) {

			}
		} else {
			// The row view is cast to a LinearLayout whose first child holds the display text. A
			// different row layout would throw a ClassCastException here, outside any try.
			LinearLayout rl = (LinearLayout) view;
			TextView tv = (TextView) rl.getChildAt(0);
			// Clearing the flag around setText stops the watcher from starting a new search for
			// the name just picked. It is set back straight after so that later typing searches
			// again.
			selfChangeAutoText = false;
			try {
				AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
				focusedTextView.setText(tv.getText().toString());
			} catch (Exception e){}
			selfChangeAutoText = true;
			// Recorded even when setting the text failed, because the try only wraps the focus
			// lookup and setText.
			selectedCompany = ci;
		}
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		// Clears the spinners that the watcher may have shown before the result is handled.
		flight_company.hideProgress();
		cruese_company.hideProgress();
		flight_from.hideProgress();
		flight_to.hideProgress();
		cruese_from.hideProgress();
		cruese_to.hideProgress();
		train_from.hideProgress();
		train_to.hideProgress();
		place_at.hideProgress();
		// The 29 branch parses the body as places, the 32 branch as companies. The 25 and 38
		// branches handle the other result types passed to this callback.
		if (method == 29){
			// An error is detected when the word "errors" appears anywhere in the JSON text. The
			// flag is reset to true so the next keystroke can search.
			if (response.toString().contains("errors")) {
				selfChangeAutoText = true;
			} else if (selfChangeAutoText) {

				// Replacing places here keeps onItemClick's indexes aligned with the adapter set
				// just below.
				places = JsonUtils.jsonToPlaces(response.toString());

				if (places.items != null && places.items.size() > 0){
					try {
						// Suggestions go to whichever view holds focus now. A null focus or a view
						// that is not an AutoCompleteTextView throws, and the exception is
						// ignored.
						AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
						focusedTextView.setAdapter(new AutoCompletePlaceAdapter(myActivity,
								R.layout.ac_place_item, places.items));
						focusedTextView.showDropDown();
					} catch (Exception e){
					}
				} else if (currentTextViewFocused.getId() == R.id.place_at){
					// no match: offer the typed text as a new place
				    try {
					    // The single placeholder row carries id -1 and the typed text as its name.
					    // onItemClick ignores id -1 rows apart from hiding spinners.
					    AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
						places = new Places();
					    places.items = new ArrayList<>();
					    PlaceItem pi = new PlaceItem();
					    pi.id = -1;
					    pi.name = focusedTextView.getText().toString();
					    pi.description = " ADD NEW PLACE";
					    places.items.add(pi);
					    focusedTextView.setAdapter(new AutoCompletePlaceAdapter(myActivity,
								R.layout.ac_place_item, places.items));
					    focusedTextView.showDropDown();
					} catch (Exception e){
					}
				}
			} else {
				// A result that arrives while the flag is false is dropped, and the flag is set
				// back to true.
				selfChangeAutoText = true;
			}
		} else if (method == 32){
			if (response.toString().contains("errors")) {
				selfChangeAutoText = true;
			} else if (selfChangeAutoText) {

				// The company list is replaced the same way, so companyItemClicked indexes the
				// rows now shown.
				companies = JsonUtils.jsonToCompanies(response.toString());

				if (companies.items != null && companies.items.size() > 0) {
					try {
						AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
						focusedTextView.setAdapter(new AutoCompleteCompaniesAdapter(myActivity,
								R.layout.ac_place_item, companies.items));
						focusedTextView.showDropDown();
					} catch (Exception e){
					}
				} else {
					// Unlike the place case, any company box with no match gets a placeholder. For
					// example, typing "Zqx" with no hits shows one row named "Zqx" with the
					// description " ADD NEW COMPANY".
					try {
						AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
						companies = new Companies();
						companies.items = new ArrayList<>();
						CompanyItem ci = new CompanyItem();
						ci.id = -1;
						ci.name = focusedTextView.getText().toString();
						ci.description = " ADD NEW COMPANY";
						companies.items.add(ci);
						focusedTextView.setAdapter(new AutoCompleteCompaniesAdapter(myActivity, R.layout.ac_place_item, companies.items));
						focusedTextView.showDropDown();
					} catch (Exception e){
					}
				}
			} else {
				selfChangeAutoText = true;
			}
		} else if (method == 25){
			if (response.toString().contains("errors")) {
			} else {
				// On success the screen closes by popping the back stack.
				myActivity.getSupportFragmentManager().popBackStack();
			}
		} else if (method == 38){
			if (response.toString().contains("errors")) {
			} else {

			// The parsed meetings go into the static field. The results screen opens only when
			// items is non-null.
			meetings = JsonUtils.jsonToMeetings(response.toString());

				if(meetings.items != null){
					myActivity.openNextToResults();
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		
	}

	/**
	 * Handles picks from the seven place boxes. position indexes places.items, and a placeholder
	 * row (id -1) records nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		PlaceItem pi = places.items.get(position);
		flight_from.hideProgress();
		flight_to.hideProgress();
		cruese_from.hideProgress();
		cruese_to.hideProgress();
		train_from.hideProgress();
		train_to.hideProgress();
		place_at.hideProgress();
		if (pi.id != -1) {
			LinearLayout rl = (LinearLayout) itemView;
			TextView tv = (TextView) rl.getChildAt(0);
			try {
				AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();
				// The flag is cleared before setText so the watcher ignores the picked text. If
				// the focus lookup or cast throws first, the flag is never cleared and stays true.
				selfChangeAutoText = false;
				focusedTextView.setText(tv.getText().toString());
				selfChangeAutoText = true;
				// The box is identified by currentTextViewFocused, whose id is the layout id used
				// for it in onCreateView.
				if (currentTextViewFocused.getId() == R.id.flight_from) {
					selectedFrom = pi;
				} else if (currentTextViewFocused.getId() == R.id.flight_to) {
					selectedTo = pi;
				} else if (currentTextViewFocused.getId() == R.id.cruese_from) {
					selectedFrom = pi;
				} else if (currentTextViewFocused.getId() == R.id.cruese_to) {
					selectedTo = pi;
				} else if (currentTextViewFocused.getId() == R.id.train_from) {
					selectedFrom = pi;
				} else if (currentTextViewFocused.getId() == R.id.train_to) {
					selectedTo = pi;
				} else if (currentTextViewFocused.getId() == R.id.place_at) {
					selectedTo = pi;
					selectedFrom = pi;
				}
			} catch(Exception e){
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus updates the field. Losing focus keeps the last box, so a dropdown
		// pick still maps to the box that last had focus. A failed cast leaves the previous value
		// in place.
		if (hasFocus) {
			try {
				// the listener sits on the inner text view; its grandparent is the search box
				currentTextViewFocused = (AutoCompleteSearchBox) v.getParent()
						.getParent();
			} catch (Exception e) {

			}
		}
	}
}
