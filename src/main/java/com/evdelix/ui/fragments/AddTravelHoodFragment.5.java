package com.evdelix.ui.fragments;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.db.Companies;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.TrainPlace;
import com.evdelix.db.TrainStopItem;
import com.evdelix.ui.AutoCompleteCompaniesAdapter;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompletePlaceAdapter2;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CustomListView;
import com.evdelix.ui.TravelHoodsAdapter;
import com.evdelix.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for finding a meeting by flight, train, cruise or place, then joining it or creating a
 * new one. Every server reply arrives through onResponse, and the method code picks the branch.
 */
public class AddTravelHoodFragment extends BaseNextToFragment implements CallBackInterface, AdapterView.OnItemClickListener, View.OnFocusChangeListener

{
/**
 * One of JOIN_CREATE_MEET_FLIGHT, _TRAIN, _CRUESE or _PLACE, spelled exactly as the comparisons
 * below expect. It picks the texts and buttons shown and the follow-up flags set after a join.
 */
private String currentStatus = "JOIN_CREATE_MEET_FLIGHT";
private View view;
private AutoCompleteSearchBox flight_num;
private AutoCompleteEditText flight_depture_from, flight_arrive_to, train_depture_from, train_arrive_to, cruise_depture_from, stay_at, cruise_company;
private AutoCompleteEditText currentTextViewFocused;
private Companies companies;
private Places places;
private GooglePlaces googlePlaces;
private TrainPlace trainPlace;
private RelativeLayout no_flight_meeting;
private CustomListView listView;
private Button no_meetings_but, search_by_flightstat;
private TextView no_th_title, not_found_title;
private LinearLayout changeable_view;

private boolean editMode = false, autoCompleteMode = false, dateMode = false, already_loading = false;
/**
 * Static, so the last search result is shared by every instance and outlives this fragment.
 */
public static Meetings meetings;
private TravelHoodsAdapter travelHoodsAdapter;

/**
 * The meeting whose join request is in flight. The method 33 reply gives it an id and moves it to
 * AddTripFragment.pendingMeetings.
 */
private MeetingItem pendingMettingJoined;


@Override
public void onResponse(final JSONObject response, final int method, final int type, final String password) {
    // Posted through runOnUiThread, so the progress indicator is hidden on the UI thread whichever
    // thread delivers the reply.
    myActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            myActivity.getMyActionBar().hideProgress();
        }
    });

    // Cleared for every method code, including error replies, so another request can start.
    already_loading = false;
    if (method == 38 || method == 80 || method == 86) {
        // a response without an "errors" key throws here and is handled as a result
        try {
            if (response.get("errors") != null) {
                try {
                    ArrayList<com.evdelix.db.Error> errors = JsonUtils.jsonToErrors(response.getString("errors"));
                    // Only the first error decides the inline message. Any other first error goes
                    // to the action bar as the whole errors string.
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
            // Success path. A reply without "errors" makes get() throw, so the result is parsed
            // here.
            meetings = JsonUtils.jsonToMeetings(response.toString());
            if (meetings != null && meetings.items != null && meetings.items.size() != 0) {
                // Hidden at 20 ms. The no-results text is shown at 320 ms, after the list slide-in
                // at 300 ms.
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


            // Runs before the adapter is built, so meetings already queued in AddTripFragment are
            // not offered again.
            if (AddTripFragment.pendingMeetings != null && AddTripFragment.pendingMeetings.size() > 0) {
                removeAlradyaddedMeetings();
            }
            travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, this);
            listView.setAdapter(travelHoodsAdapter);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeable_view.setVisibility(View.GONE);
                    no_flight_meeting.setVisibility(View.GONE);
                    Animation lanim = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_up);
                    lanim.setFillBefore(true);

                    listView.startAnimation(lanim);
                    listView.setVisibility(View.VISIBLE);

                    // While results are shown, the action button acts as "back". It empties the
                    // list and brings back the search form.
                    myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showBarAnimation(false);
                            meetings = new Meetings();
                            meetings.items = new ArrayList<MeetingItem>();
                            travelHoodsAdapter = new TravelHoodsAdapter(myActivity, meetings, AddTravelHoodFragment.this);
                            listView.setAdapter(travelHoodsAdapter);
                            listView.setVisibility(View.GONE);
                            // Clears its own listener, so the back action runs only once per
                            // result view.
                            myActivity.getMyActionBar().getActionBut().setOnClickListener(null);
                            myActivity.getMyActionBar().showActionBut("");
                            changeable_view.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.no_th_title).setVisibility(View.GONE);
                            changeable_view.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_down));

                        }
                    });

                    myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.th_screen_back), R.drawable.action_cancel_but);

                    // The keyboard would otherwise cover the list that just slid in.
                    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }, 300);

            // Starts after the list reveal at 300 ms. From then on, scrolling up hides the bar and
            // scrolling down shows it again.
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



            // Flight searches offer leaving result mode to search by other parameters. The other
            // types offer creating a new meeting after a confirmation dialog.
            if(currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
                search_by_flightstat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOutFromResultMode();

                    }
                });

            }else {

                not_found_title.setText( myActivity.getResources().getString(R.string.th_all_not_found));
                no_meetings_but.setVisibility(View.VISIBLE);
                search_by_flightstat.setVisibility(View.GONE);
                no_meetings_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myActivity.getMyActionBar().hideErrorsNoAnimation();
                        new SweetAlertDialog(myActivity, 4)
                                .setTitleText(myActivity.getResources().getString(R.string.th_add_new_th_warning_title))
                                .setContentText(myActivity.getResources().getString(R.string.th_add_new_th_warning_content))
                                .setCancelText(myActivity.getResources().getString(R.string.th_add_new_th_warning_cancel))
                                .setConfirmText(myActivity.getResources().getString(R.string.th_add_new_th_warning_ok))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Confirming switches to edit mode. Cancelling leaves
                                        // editMode false, which keeps the "add new" dropdown
                                        // fallbacks below off.
                                        setEditMode(true);
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        editMode = false;
                                        sDialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }

        }


    } else if (method == 33) {
        try {
            // Same pattern as above: get("errors") throws when the key is absent, so the join
            // result is read in the catch.
            if (response.get("errors") != null) {
                try {
                    myActivity.getMyActionBar().showErrors(response.getString("errors"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The save button is shown again after an error so the user can retry.
                showSaveActionBut();
            }
        } catch (Exception e) {
            try {
                // Throws if pendingMettingJoined is null or the reply has no "id". Either way the
                // inner catch only prints, and the fragment stays open.
                pendingMettingJoined.id = response.getInt("id");
                AddTripFragment.pendingMeetings.add(pendingMettingJoined);
                // After a train or flight meeting, AddTripFragment next suggests adding a place.
                // After a cruise or place meeting, it next suggests a flight.
                if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")||currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
                    AddTripFragment.showPlaceAdd = true;
                    AddTripFragment.showFlightAdd = false;
                }else{
                    AddTripFragment.showPlaceAdd = false;
                    AddTripFragment.showFlightAdd = true;
                }

                if(!editMode)
                    getOutFromResultMode();
                // Removes this fragment and pops the back stack, returning to AddTripFragment.
                myActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                myActivity.getSupportFragmentManager().popBackStack();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } else if (method == 32) {
        if (cruise_company != null){
            cruise_company.hideProgress();
        }
        try {
            // The value is discarded. The call only throws when "errors" is absent, which routes
            // success into the catch.
            response.get("errors");
        } catch (Exception e) {
            Companies cItems = JsonUtils.jsonToCompanies(response.toString());
            // An empty reply keeps the previous company list, so the dropdown below can still show
            // the last non-empty results.
            if(cItems.items!=null && cItems.items.size()>0)
                companies = cItems;


            if(companies.items==null || companies.items.size()==0){
                // The "add new company" row is offered only in edit mode, for cruise or train,
                // with a field focused.
                if (currentTextViewFocused != null && editMode && (currentStatus.equals("JOIN_CREATE_MEET_CRUESE") || currentStatus.equals("JOIN_CREATE_MEET_TRAIN"))) {
                    myActivity.getCurrentFocus().post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The focused view is the inner text field. Its grandparent is the
                                // AutoCompleteEditText wrapper. A failed cast is caught and
                                // logged.
                                final AutoCompleteEditText focusedTextView = (AutoCompleteEditText)  myActivity.getCurrentFocus().getParent().getParent();
                                companies = new Companies();
                                companies.items = new ArrayList<CompanyItem>();
                                CompanyItem ci = new CompanyItem();
                                // id -1 marks the typed text as a new company rather than an
                                // existing one.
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

            if (companies.items != null && companies.items.size() > 0) {

                myActivity.getCurrentFocus().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // instanceof is also false when nothing has focus yet (null).
                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                // Results are shown only while autocomplete is on and no date is
                                // being picked. Otherwise the data is stored but not displayed.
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
            // As with companies, an empty reply keeps the last non-empty place list.
            if(myPlaces.items!=null && myPlaces.items.size()>0)
                places = myPlaces;


            if (places.items != null && places.items.size() > 0) {

                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                if (autoCompleteMode && !dateMode) {
                                    // An existing adapter is updated in place instead of replaced.
                                    // It is cast to AutoCompletePlaceAdapter2, and a failed cast
                                    // is caught and logged.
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


                // The "add new place" row is offered only in edit mode, for place, train or
                // cruise.
                if (currentTextViewFocused != null && editMode && (currentStatus.equals("JOIN_CREATE_MEET_PLACE") || currentStatus.equals("JOIN_CREATE_MEET_TRAIN") ||currentStatus.equals("JOIN_CREATE_MEET_CRUESE"))) {
                    myActivity.getCurrentFocus().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final AutoCompleteEditText focusedTextView = (AutoCompleteEditText)  myActivity.getCurrentFocus().getParent().getParent();
                                places = new Places();
                                places.items = new ArrayList<PlaceItem>();
                                PlaceItem pi = new PlaceItem();
                                // id -1 marks the typed text as a new place to be created.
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
        if (cruise_depture_from != null)
            cruise_depture_from.hideProgress();
        if (stay_at != null)
            stay_at.hideProgress();

        try {

            response.get("errors");
        } catch (Exception e) {
            // Unlike places and companies, this result is replaced even when empty. An empty reply
            // just shows no dropdown.
            googlePlaces = JsonUtils.jsonToGooglePlaces(response.toString());


            if (googlePlaces.items != null && googlePlaces.items.size() > 0) {

                myActivity.getCurrentFocus().post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (currentTextViewFocused instanceof AutoCompleteEditText) {
                                // Rebuilt from scratch, so the places list now holds only these
                                // results, not the method 29 ones.
                                places = new Places();
                                places.items = new ArrayList<PlaceItem>();

                                for (int i = 0; i < googlePlaces.items.size(); i++) {
                                    PlaceItem pi = new PlaceItem();
                                    GooglePlaceItem gpi = googlePlaces.items.get(i);
                                    // Example: country "France" with state "" gives "France". With
                                    // state "Alsace" it gives "France, Alsace".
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
        if (train_depture_from != null)
            train_depture_from.hideProgress();
        if (train_arrive_to != null)
            train_arrive_to.hideProgress();

        try {

            response.get("errors");
        } catch (Exception e) {


            // Replaced even when empty, the same as googlePlaces.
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
                                    // Example: country "Italy" and city "Rome" give "Italy, Rome".
                                    // A null part shows as "null".
                                    pi.description = tsi.country + ", " + tsi.city;
                                    pi.name = tsi.name;
                                    // The stop id is kept in google_place_id, and id stays at its
                                    // default, so stops are told apart by that field alone.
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


}
