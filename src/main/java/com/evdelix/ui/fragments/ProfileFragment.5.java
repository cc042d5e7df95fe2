package com.evdelix.ui.fragments;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.applidium.headerlistview.HeaderListView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.Friends;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.GooglePlaces;
import com.evdelix.db.ImageReturn;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.Trip;
import com.evdelix.db.TripMeetings;
import com.evdelix.db.Trips;
import com.evdelix.db.User;
import com.evdelix.ui.AutoCompletePlaceAdapter;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.LanguagesCompletionView;
import com.evdelix.ui.MenuTripsAdapter;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;
import com.tokenautocomplete.FilteredArrayAdapter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen fragment. Every API reply reaches onResponse, and the branch is picked by the
 * integer method code the request was made with. The trip lists use list type 0 for past trips, 1
 * for ongoing trips and 2 for future trips.
 */
public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {
    private View view;

    private View all_edit;

    private HeaderListView past_plans_list;
    private HeaderListView ongoing_plans_list;
    private HeaderListView future_plans_list;

    private Friends friends;
    private boolean meTyped = true;
    private String user_name_text = null;
    private ArrayAdapter<LangItem> languagesAdapter;
    private Languages returnedLangs;

    private GooglePlaces googlePlaces;

    private Places places;

    private PopupWindow pw;

    private ArrayList<Trip> pastTrips;
    private ArrayList<Trip> ongoingTrips;
    private ArrayList<Trip> futureTrips;

    /**
     * Only one trip id is held. A meetings reply is attached to whichever trip was clicked most
     * recently, even if it was requested for an earlier click.
     */
    private int pendingTripID;

    private User myUser;

    /**
     * Page 1 replaces the friends list and any later page appends to it, so this must be 1 for a
     * fresh load.
     */
    private int friendsPageIndex = 1;

    public void tripTitleClicked(Trip tripItem) {
        User myOwnUser = DB.getInstance(myActivity).getUser();
        // A trip opens only if the user joined it, follows it, created it, or its privacy is
        // exactly "Public". Any other trip gets an info dialog instead.
        if (tripItem.joined || tripItem.isFollowing || tripItem.created_by.id == myOwnUser.id || tripItem.privacy.equals("Public")) {
            try {
                // pw is null when no popup is showing. The empty catch absorbs the resulting
                // exception so the trip still opens.
                pw.dismiss();
                pw = null;
            } catch (Exception e) {

            }
            myActivity.openTrip(tripItem);
        } else {
            new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE).setTitleText(myActivity.getResources().getString(R.string.profile_friend_tp)).setContentText(myActivity.getResources().getString(R.string.profile_private_trip)).setConfirmText(myActivity.getResources().getString(R.string.dialog_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                                                                                                                                                                                                                                                                           @Override
                                                                                                                                                                                                                                                                                                                                           public void onClick(SweetAlertDialog sDialog) {
                                                                                                                                                                                                                                                                                                                                               sDialog.dismiss();
                                                                                                                                                                                                                                                                                                                                           }
                                                                                                                                                                                                                                                                                                                                       }
            ).show();
        }
    }

    /**
     * type picks the list: 0 past, 1 ongoing, 2 future. Any other value does nothing.
     */
    public void tripItemClicked(Trip trip, int type) {
        pendingTripID = trip.id;
        if (type == 2) {
            int index = getTripIndexByID(futureTrips, pendingTripID);
            // A null tripMeetings means the meetings are not loaded yet. The menu opens with a
            // loading flag and a fetch starts. Closing the menu clears tripMeetings, so the next
            // open fetches again.
            if (futureTrips.get(index).tripMeetings == null) {
                futureTrips.get(index).menu_opened = true;
                futureTrips.get(index).menu_show_loading = true;
                // A new adapter is built on every toggle. The list height is then recomputed,
                // because opening or closing the menu changes the rows shown.
                MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, 2);
                try {
                    future_plans_list.setAdapter(futureAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
                // Only the first 100 meetings are requested. The reply arrives in onResponse with
                // method 45, and pendingTripID picks the trip there.
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (futureTrips.get(index).menu_opened) {
                    futureTrips.get(index).menu_opened = false;
                    futureTrips.get(index).tripMeetings = null;
                } else {
                    futureTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, 2);
                try {
                    future_plans_list.setAdapter(futureAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
            }
        } else if (type == 0) {
            int index = getTripIndexByID(pastTrips, pendingTripID);
            if (pastTrips.get(index).tripMeetings == null) {
                pastTrips.get(index).menu_opened = true;
                pastTrips.get(index).menu_show_loading = true;
                MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, 0);
                try {
                    past_plans_list.setAdapter(pastAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (pastTrips.get(index).menu_opened) {
                    pastTrips.get(index).menu_opened = false;
                    pastTrips.get(index).tripMeetings = null;
                } else {
                    pastTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, 0);
                try {
                    past_plans_list.setAdapter(pastAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
            }
        } else if (type == 1) {
            int index = getTripIndexByID(ongoingTrips, pendingTripID);
            if (ongoingTrips.get(index).tripMeetings == null) {
                ongoingTrips.get(index).menu_opened = true;
                ongoingTrips.get(index).menu_show_loading = true;
                MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, 1);
                try {
                    ongoing_plans_list.setAdapter(ongoingAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
                TripsAPI.getInstance(myActivity).getTripMeetings(pendingTripID, 1, 100, type, trip.type, this);
            } else {
                if (ongoingTrips.get(index).menu_opened) {
                    ongoingTrips.get(index).menu_opened = false;
                    ongoingTrips.get(index).tripMeetings = null;
                } else {
                    ongoingTrips.get(index).menu_opened = true;
                }
                MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, 1);
                try {
                    ongoing_plans_list.setAdapter(ongoingAdapter);
                } catch (Exception e) {

                }
                UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
            }
        }
    }

    /**
     * Linear search by id. It returns 0 when no trip matches, so callers then act on the first
     * trip. An empty list makes the callers' get(0) throw IndexOutOfBoundsException.
     */
    private int getTripIndexByID(ArrayList<Trip> trips, int tripid) {
        int index = 0;
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).id == tripid) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Closes the trip popup if one is open, then opens the meeting.
     */
    public void meetingItemClicked(MeetingItem item) {
        try {
            pw.dismiss();
            pw = null;
        } catch (Exception e) {

        }
        myActivity.openMeeting(item);
    }


    @Override
    public void onResponse(JSONObject response, int method, int data, String data1) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myActivity.getMyActionBar().hideProgress();
                myActivity.getMyActionBar().hideErrorsNoAnimation();
            }
        });
        // The view is shown for every reply, including error replies, before any branch runs.
        view.setVisibility(View.VISIBLE);
        // A missing "errors" key makes response.get throw, which marks a successful response
        if (method == 8) {

            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception ex) {

                // Only the two image fields are copied into the stored user. The user is saved
                // back before the screen moves on.
                ImageReturn image = JsonUtils.JsonToImageReturn(response.toString());
                myUser = DB.getInstance(myActivity).getUser();
                myUser.image = image.image;
                myUser.image_large = image.image_large;
                setUserImage(myUser, true);
                DB.getInstance(myActivity).setUser(myUser);

                moveToView();

            }

        } else if (method == 6) {

            try {

                if (response.get("errors") != null) {
                    myActivity.getMyActionBar().showErrors(response.toString());
                }

            } catch (Exception e) {

                myUser = JsonUtils.jsonToUser(response.toString());

                // The parsed user is written to the local DB only while user_name_text is null. In
                // every other case it stays in memory only.
                if (user_name_text == null) {
                    DB.getInstance(myActivity).setUser(myUser);
                }

                updateScreen();


            }

        } else if (method == 10) {

            try {
                // The reply body is not parsed here. On success the in-memory myUser is what gets
                // saved, after the screen is updated.
                response.get("errors");
            } catch (Exception e) {

                updateScreen();
                DB.getInstance(myActivity).setUser(myUser);

                myActivity.getLeftMenu().updateData();

            }

        } else if (method == 13 || method == 14) {

            try {
                if (response.get("errors") != null) {

                    myActivity.getMyActionBar().showErrors(response.toString());
                }
            } catch (Exception e) {
                // On success the profile is reloaded, then doConnect(false) runs.
                getProfile();
                myActivity.doConnect(false);
            }

        } else if (method == 16) {

            try {


                if (response.get("errors") != null) {
                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {

                getProfile();

            }


        } else if (method == 17) {


            try {


                if (response.get("errors") != null) {
                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

                getProfile();
                myActivity.doConnect(false);

            }

        } else if (method == 31) {

            // Rebuilt from scratch on each reply. Earlier language suggestions are discarded.
            returnedLangs = JsonUtils.jsonToLanguages(response.toString());
            languagesAdapter = new FilteredArrayAdapter<LangItem>(myActivity, R.layout.simple_string_item, returnedLangs.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Reuses a recycled row when the list offers one, and inflates a new one only
                    // when convertView is null.
                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.simple_string_item, parent, false);
                    }


                    LangItem p = getItem(position);
                    TextView parameter = (TextView) convertView.findViewById(R.id.parameter);
                    parameter.setText(p.name);

                    return convertView;
                }

                @Override
                protected boolean keepObject(LangItem obj, String mask) {
                    mask = mask.toLowerCase();
                    return obj.name.toLowerCase().startsWith(mask);
                }
            };


            ((LanguagesCompletionView) all_edit).setAdapter(languagesAdapter);


        } else if (method == 46) {

            ((AutoCompleteSearchBox) all_edit).hideProgress();

            try {

                if (response.get("errors") != null) {

                    // An error reply only resets meTyped. The suggestion dropdown is left
                    // unchanged.
                    meTyped = true;

                }

            } catch (Exception e) {

                googlePlaces = JsonUtils.jsonToGooglePlaces(response.toString());

                // A null or empty result list leaves the previous dropdown as it was.
                if (googlePlaces.items != null && googlePlaces.items.size() > 0) {

                    places = new Places();
                    places.items = new ArrayList<PlaceItem>();
                    for (int i = 0; i < googlePlaces.items.size(); i++) {

                        PlaceItem pi = new PlaceItem();
                        GooglePlaceItem gpi = googlePlaces.items.get(i);

                        // country "France" with an empty state gives "France". With state
                        // "Normandy" it gives "France, Normandy".
                        if (gpi.state == null || gpi.state.equals("")) {

                            pi.description = gpi.country;

                        } else {

                            pi.description = gpi.country + ", " + gpi.state;

                        }

                        pi.name = gpi.name;

                        // An id containing "gp" is kept as a string in google_place_id. Any other
                        // id must be a decimal integer, because Integer.parseInt throws
                        // NumberFormatException otherwise, and that exception leaves onResponse.
                        if (gpi.place_id.contains("gp")) {
                            pi.google_place_id = gpi.place_id;
                        } else {
                            pi.id = Integer.parseInt(gpi.place_id);
                        }

                        places.items.add(pi);

                    }


                    try {
                        // Suggestions go to whichever view has focus now. If that is null or not
                        // an AutoCompleteTextView, the exception is swallowed and no dropdown
                        // appears.
                        AutoCompleteTextView focusedTextView = (AutoCompleteTextView) myActivity.getCurrentFocus();

                        focusedTextView.setAdapter(new AutoCompletePlaceAdapter(myActivity, R.layout.ac_place_item, places.items));

                        focusedTextView.showDropDown();
                    } catch (Exception e1) {

                    }

                }
            }

        } else if (method == 9) {

            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception e) {

                try {
                    // A later page replaces info with the newest page's info and appends its
                    // items. A parse failure on any page is swallowed and the shown list is left
                    // unchanged.
                    if (friendsPageIndex == 1) {
                        friends = JsonUtils.jsonToFriends(response.toString());
                    } else {
                        Friends moreFriends = JsonUtils.jsonToFriends(response.toString());
                        friends.info = moreFriends.info;
                        friends.items.addAll(moreFriends.items);
                    }
                    // An empty result shows nothing new, so the friends already on screen stay.
                    if (friends != null && friends.items != null && friends.items.size() != 0) {
                        showUserFriends(friends);
                    }
                } catch (Exception exx) {

                }

            }

        } else if (method == 55) {

            try {

                if (response.get("errors") != null) {

                    try {
                        myActivity.getMyActionBar().showErrors(response.getString("errors"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }


                }

            } catch (Exception e) {

                Trips trips = JsonUtils.jsonToTrips(response.toString());

                // No trips at all is reported as an error instead of showing empty lists.
                if (trips.items != null && trips.items.size() > 0) {

                    try {

                        showUserPlans(trips);

                    } catch (Exception e1) {
                    }

                } else {
                    myActivity.getMyActionBar().showErrors(myActivity.getResources().getString(R.string.profile_friend_tp_error));
                }

            }

        } else if (method == 45) {

            myActivity.getMyActionBar().hideProgress();

            try {

                response.get("errors");
            } catch (Exception exx) {

                Meetings meetings = JsonUtils.jsonToMeetings(response.toString());
                // data picks the list the same way type does in tripItemClicked. A value of -1
                // skips all of them.
                if (data != -1) {
                    if (data == 2) {
                        int index = getTripIndexByID(futureTrips, pendingTripID);
                        // A fresh TripMeetings also marks the trip as loaded, so the next click on
                        // it closes the menu instead of fetching again.
                        futureTrips.get(index).tripMeetings = new TripMeetings();
                        futureTrips.get(index).tripMeetings.items = meetings.items;
                        futureTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter futureAdapter = new MenuTripsAdapter(myActivity, futureTrips, this, 2);
                        future_plans_list.setAdapter(futureAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
                    }
                    if (data == 1) {
                        int index = getTripIndexByID(ongoingTrips, pendingTripID);
                        ongoingTrips.get(index).tripMeetings = new TripMeetings();
                        ongoingTrips.get(index).tripMeetings.items = meetings.items;
                        ongoingTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(myActivity, ongoingTrips, this, 1);
                        ongoing_plans_list.setAdapter(ongoingAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
                    }
                    if (data == 0) {
                        int index = getTripIndexByID(pastTrips, pendingTripID);
                        pastTrips.get(index).tripMeetings = new TripMeetings();
                        pastTrips.get(index).tripMeetings.items = meetings.items;
                        pastTrips.get(index).menu_show_loading = false;
                        MenuTripsAdapter pastAdapter = new MenuTripsAdapter(myActivity, pastTrips, this, 0);
                        past_plans_list.setAdapter(pastAdapter);
                        UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
                    }
                }

            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int method) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myActivity.getMyActionBar().hideProgress();
            }
        });
        // Every failed request shows the same internet error, whatever its method code. It is
        // shown from the calling thread, while hiding the progress is posted to the UI thread.
        myActivity.getMyActionBar().showInternetERROR();
    }
}
