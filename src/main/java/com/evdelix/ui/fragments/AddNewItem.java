/*
 * Builds a form that creates either a company or a place, chosen by the static companyType: a
 * value above -1 gives a company form with name and description, otherwise a place form with a
 * name and a parent place. The parent is picked from search results: while autocomplete mode is
 * on, typing starts a background thread that waits one second and then calls PlacesAPI, and
 * onResponse fills the dropdown of the focused field. Tapping an entry stores it in selectedPlace.
 * The action bar button is rebound as needed: in autocomplete mode it is an OK button that leaves
 * the mode, otherwise it checks the fields and sends a create request through CompaniesAPI or
 * PlacesAPI. Save replies also reach onResponse, which shows server errors or hides the keyboard
 * and goes back.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.CompaniesAPI;
import com.evdelix.api.PlacesAPI;
import com.evdelix.db.Company;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewItem extends BaseNextToFragment implements CallBackInterface, View.OnFocusChangeListener {

    /**
     * Set before the fragment is created; any value above -1 switches the form to company mode,
     * and that value is sent as the new company's type id.
     */
    public static int companyType = -1;
    public static int placeType = -1;
    /**
     * Copied into the name field when the view is built, so the form opens with this text already
     * typed.
     */
    public static String name_start; //default name for add new item
    private AutoCompleteEditText parent_place;
    private AutoCompleteSearchBox name;
    private EditText description;
    /**
     * True while the parent field is being searched; the text watcher only starts searches and
     * onResponse only shows results while this is set.
     */
    private boolean autoCompleteMode = false;
    private TextWatcher watcher;
    /**
     * The single pending search; each new keystroke drops the previous thread so only the last
     * text typed is searched.
     */
    private Thread searchThread;
    /**
     * Set before interrupting an old search so that, once woken, it skips its request.
     */
    private boolean threadKill = false;
    private View view;
    private Places places;
    private Places googlePlaces;
    /**
     * The parent chosen from the dropdown; it stays null until an entry with id above -1 is tapped
     * and is reset to null by the clear button. Place mode will not save while it is null.
     */
    private PlaceItem selectedPlace;
    /**
     * The autocomplete field that last gained focus, set by onFocusChange; search results are
     * shown in its dropdown.
     */
    private AutoCompleteEditText currentTextViewFocused;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are skipped when no tracker is set up; otherwise each resume sends one screen
        // view named after this class.
        if (NextToApplication.tracker != null) {
            NextToApplication.tracker.setScreenName(this.getClass().getSimpleName());
            NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is attached by the fragment system and
        // not here.
        view = inflater.inflate(R.layout.add_new_item, null, false);
        parent_place = (AutoCompleteEditText) view.findViewById(R.id.parent_place);
        name = (AutoCompleteSearchBox) view.findViewById(R.id.name);
        description = (EditText) view.findViewById(R.id.description);
        name.getAutoCompleteTextView().setText(name_start);
        // 14 dp is turned into pixels for the current screen density before it is used as padding
        // on all four sides.
        name.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14));
        parent_place.setHint(myActivity.getResources().getString(R.string.add_item_parent));
        parent_place.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14), BitmapUtils.dpToPx(myActivity, 14));

        // Company mode hides the parent field; place mode hides the description, so each mode
        // shows only the fields its save handler checks.
        if (companyType > -1) {
            parent_place.setVisibility(View.GONE);
            screenName = getString(R.string.add_item_sn_company);
        } else {
            parent_place.setVisibility(View.VISIBLE);
            screenName = myActivity.getResources().getString(R.string.add_item_sn_place);
            description.setVisibility(View.GONE);
        }
        myActivity.getMyActionBar().setTitle(screenName);
        watcher = new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Text set in code while not searching, such as a picked entry's name, must not
                // start a search.
                if (!autoCompleteMode) return;
                // One character or none is too short to search; for example "P" returns here,
                // while "Pa" goes on to start the delayed search.
                if (s.toString().length() <= 1) return;
                // Any earlier search that is still sleeping is marked and interrupted so that a
                // burst of keystrokes leads to only one request.
                if (searchThread != null) {
                    if (searchThread.isAlive()) {
                        threadKill = true;
                        searchThread.interrupt();
                        searchThread = null;
                    } else {
                        searchThread = null;
                    }
                }
                searchThread = new Thread(new Runnable() {
                    public void run() {
                        threadKill = false;
                        try {
                            // Debounce wait of 1000 ms; an interrupt cuts it short, and the code
                            // after it then sees threadKill set and sends nothing.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!threadKill) {
                            // Only edits made in the parent field lead to a search, because this
                            // watcher could be attached to another editable.
                            if (s == parent_place.getEditText().getEditableText()) {
                                // The progress indicator must be changed on the UI thread, so it
                                // is posted to the view rather than called from this worker
                                // thread.
                                parent_place.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        parent_place.showProgress();
                                    }
                                });
                                // The search is limited to country-type places, which fits the
                                // save path that stores the new place as a city under the picked
                                // parent.
                                PlacesAPI.getInstance(myActivity).searchPlaces(s.toString(), Place.PlaceType.COUNTRY.getId(), 1, 50, AddNewItem.this);
                            }
                        }
                    }
                });
                searchThread.start();
            }
        };
        parent_place.getEditText().setOnFocusChangeListener(this);
        parent_place.setAutoCompleteListner(new AutoCompleteEditText.AutoCompleteListner() {

            @Override
            public void onShow() {
            }

            @Override
            public void onItemClicked(int position) {
                // The position indexes the list from the latest search reply, so the adapter must
                // have been built from the same places.items.
                PlaceItem pi = places.items.get(position);
                if (pi.id > -1) {
                    try {
                        EditText focusedTextView = (EditText) myActivity.getCurrentFocus();
                        // The watcher is taken off before setText, so writing the picked name does
                        // not start a new search; onClick adds it back.
                        focusedTextView.removeTextChangedListener(watcher);
                        focusedTextView.setText(pi.name);
                        // Any failure here, such as no focused view or one that is not an
                        // EditText, is caught and leaves selectedPlace unchanged.
                        selectedPlace = pi;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onHide() {

            }

            @Override
            public void onClear() {
                selectedPlace = null;
            }

            @Override
            public void onClick() {
                // The first tap on the parent field enters autocomplete mode; later taps only make
                // sure the watcher is attached.
                if (!autoCompleteMode) {
                    // Removing before adding keeps the watcher registered exactly once, so one
                    // keystroke never starts two searches.
                    parent_place.getEditText().removeTextChangedListener(watcher);
                    parent_place.getEditText().addTextChangedListener(watcher);
                    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(parent_place, InputMethodManager.SHOW_FORCED);
                    autoCompleteMode = true;
                    // While searching, the other fields are hidden so the dropdown has room below
                    // the parent field.
                    name.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    parent_place.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up));
                    // The action button becomes an OK button whose listener ends the search,
                    // brings the form back and restores the save listener.
                    myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parent_place.hideDropDown();
                            parent_place.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));
                            name.setVisibility(View.VISIBLE);
                            description.setVisibility(View.GONE);
                            // Restores the same save checks as the listener set at the end of
                            // onCreateView, because entering autocomplete mode replaced it.
                            myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Company save: name first, then description; only the first
                                    // empty field gets an error and a shake, and a request is sent
                                    // only when both are filled.
                                    if (companyType > -1) { //COMPANY
                                        name.getAutoCompleteTextView().setError(null);
                                        description.setError(null);
                                        if (name.getAutoCompleteTextView().getText().toString().equals("")) {
                                            name.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.add_item_name_empty));
                                            name.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                                        } else if (description.getText().toString().equals("")) {
                                            description.setError(myActivity.getResources().getString(R.string.add_item_description_empty));
                                            description.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                                        } else {
                                            Company company = new Company();
                                            company.company_type_id = companyType;
                                            company.name = name.getAutoCompleteTextView().getText().toString();
                                            company.description = description.getText().toString();
                                            myActivity.getMyActionBar().showProgress();
                                            CompaniesAPI.getInstance(myActivity).createCompany(company, AddNewItem.this);
                                        }
                                    } else { //Place
                                        // Place save: errors are cleared first, and the clear
                                        // button is hidden while the parent error shows, then
                                        // shown again on the next try.
                                        parent_place.getEditText().setError(null);
                                        parent_place.getClearBut().setVisibility(View.VISIBLE);
                                        name.getAutoCompleteTextView().setError(null);
                                        if (selectedPlace == null) {
                                            parent_place.getEditText().setError(myActivity.getResources().getString(R.string.add_item_parent_empty));
                                            parent_place.getClearBut().setVisibility(View.GONE);
                                            parent_place.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                                        } else if (name.getAutoCompleteTextView().getText().toString().equals("")) {
                                            name.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.add_item_name_empty));
                                            name.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                                        } else {
                                            myActivity.getMyActionBar().showProgress();
                                            Place place = new Place();
                                            place.name = name.getAutoCompleteTextView().getText().toString();
                                            // New places are always saved as cities, with the
                                            // chosen search entry's id as the parent.
                                            place.place_type_id = Place.PlaceType.CITY.getId();
                                            place.parent_place_id = selectedPlace.id;
                                            PlacesAPI.getInstance(myActivity).createPlace(place, AddNewItem.this);
                                        }
                                    }
                                }
                            });
                            // The save button label and icon are shown after a 100 ms delay on the
                            // action bar's queue rather than at once.
                            myActivity.getMyActionBar().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.action_bar_action_save), R.drawable.action_save_but);
                                }
                            }, 100);
                            InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(parent_place.getWindowToken(), 0);
                            // Cleared last, so searches stop and any late search reply is no
                            // longer shown in a dropdown.
                            autoCompleteMode = false;
                        }
                    });
                    myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_autocomplete_ok), R.drawable.action_ok_but);
                } else {
                    parent_place.getEditText().removeTextChangedListener(watcher);
                    parent_place.getEditText().addTextChangedListener(watcher);
                }
            }
        });
        // Initial save listener; it holds the same checks as the one set again when autocomplete
        // mode ends.
        myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (companyType > -1) { //COMPANY
                    name.getAutoCompleteTextView().setError(null);
                    description.setError(null);
                    if (name.getAutoCompleteTextView().getText().toString().equals("")) {
                        name.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.add_item_name_empty));
                        name.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else if (description.getText().toString().equals("")) {
                        description.setError(myActivity.getResources().getString(R.string.add_item_description_empty));
                        description.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else {
                        Company company = new Company();
                        company.company_type_id = companyType;
                        company.name = name.getAutoCompleteTextView().getText().toString();
                        company.description = description.getText().toString();
                        myActivity.getMyActionBar().showProgress();
                        CompaniesAPI.getInstance(myActivity).createCompany(company, AddNewItem.this);
                    }
                } else { //Place
                    parent_place.getEditText().setError(null);
                    parent_place.getClearBut().setVisibility(View.VISIBLE);
                    name.getAutoCompleteTextView().setError(null);
                    if (selectedPlace == null) {
                        parent_place.getEditText().setError(myActivity.getResources().getString(R.string.add_item_parent_empty));
                        parent_place.getClearBut().setVisibility(View.GONE);
                        parent_place.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else if (name.getAutoCompleteTextView().getText().toString().equals("")) {
                        name.getAutoCompleteTextView().setError(myActivity.getResources().getString(R.string.add_item_name_empty));
                        name.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
                    } else {
                        myActivity.getMyActionBar().showProgress();
                        Place place = new Place();
                        place.name = name.getAutoCompleteTextView().getText().toString();
                        place.place_type_id = Place.PlaceType.CITY.getId();
                        place.parent_place_id = selectedPlace.id;
                        PlacesAPI.getInstance(myActivity).createPlace(place, AddNewItem.this);
                    }
                }
            }
        });


        // Shows the save button 100 ms after the view is built, posted on the action bar's queue.
        myActivity.getMyActionBar().postDelayed(new Runnable() {
            @Override
            public void run() {
                myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.action_bar_action_save), R.drawable.action_save_but);
            }
        }, 100);
        return view;
    }

    @Override
    public void onResponse(JSONObject response, int method, int requestData, String requestTag) {
        // Every reply ends the parent field's spinner, whatever kind of request it answers.
        parent_place.hideProgress();
        // Search reply: it is ignored when its text contains "errors" or when it has no items, so
        // the last good list and dropdown stay in place.
        if (method == 29) {
            if (!response.toString().contains("errors")) {
                Places result = JsonUtils.jsonToPlaces(response.toString());
                if (result.items != null && result.items.size() > 0) {
                    places = result;
                    // The dropdown is updated on the UI thread by posting to the focused view,
                    // since this callback does not run there.
                    myActivity.getCurrentFocus().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The instanceof test also fails for null, and the mode check
                                // drops results that arrive after the user has left autocomplete
                                // mode.
                                if ((currentTextViewFocused instanceof AutoCompleteEditText) && autoCompleteMode) {
                                    currentTextViewFocused.getAutoCompleteListView().setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));
                                    currentTextViewFocused.showDropDown();
                                }
                            } catch (Exception e) {
                                Log.d("AddNewItem", e.getMessage());
                            }
                        }
                    });
                }
            }
        } else if (method == 47) {
            if (!(response.toString().contains("ZERO_RESULTS"))) {

            }
        } else if (method == 46) {
            if (!(response.toString().contains("ZERO_RESULTS"))) {

            }
        } else if (method == 30) {
            myActivity.getMyActionBar().hideProgress();
            if (response.toString().contains("errors")) {
                try {
                    myActivity.getMyActionBar().showErrors(response.getString("errors"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On success the keyboard is hidden on the view's queue and the fragment is left
                // with a back press.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                myActivity.onBackPressed();
            }
        } else if (method == 25) {
            myActivity.getMyActionBar().hideProgress();
            if (response.toString().contains("errors")) {
                try {
                    myActivity.getMyActionBar().showErrors(response.getString("errors"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                myActivity.onBackPressed();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int method) {
        parent_place.hideProgress();
        myActivity.getMyActionBar().hideProgress();
        Log.d("AddNewItem", String.valueOf(error));
    }

    /**
     * Lets callers check whether the parent search is open before calling goOutFromAutoComplete.
     */
    public boolean getAutoCompleteMode() {
        return autoCompleteMode;
    }

    /**
     * Clicks whatever listener the action button has now: in autocomplete mode that is the OK
     * listener, which leaves the mode; otherwise it is the save listener.
     */
    public void goOutFromAutoComplete() {
        myActivity.getMyActionBar().getActionBut().performClick();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            try {
                // The focus listener sits on the inner edit text, three levels below the
                // AutoCompleteEditText. If the cast fails, the previous value is kept.
                currentTextViewFocused = (AutoCompleteEditText) v.getParent().getParent().getParent();
            } catch (Exception e) {
            }
        }
    }

}
