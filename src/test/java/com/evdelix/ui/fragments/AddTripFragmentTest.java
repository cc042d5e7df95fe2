/*
 * Walks a trip through its life on the screens. A friend account is linked both ways, and a flight
 * is created on the server and queued in AddTripFragment.pendingMeetings. The add trip screen is
 * then saved with a name and the invited friend, reopened to rename, and deleted. Each save is
 * checked on the screen that follows and in app.backend's notification list, which must gain one
 * invitation for the friend and lose it when the trip is deleted. Answers arrive asynchronously,
 * so each step ends in app.waitFor.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.MeetingAPI;
import com.evdelix.db.Company;
import com.evdelix.db.DatesItem;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Place;
import com.evdelix.db.TransportationItem;
import com.evdelix.db.TypeItem;
import com.evdelix.ui.activities.MainActivity;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.Backend;

/** A trip made with a pending flight and an invited friend, then renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddTripFragmentTest {
    private ScreenDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void createsEditsAndDeletesATrip() throws Exception {
        app = new ScreenDriver();
        final Account friend = app.account("Noa", "Katz", "noa@example.test");
        // Friendship is set on both accounts before the app starts.
        app.me.friends.add(friend.id);
        friend.friends.add(app.me.id);
        final MainActivity activity = app.start();

        // The flight a search would have queued (MeetingCreate answers its id).
        final MeetingItem flight = flight();
        // The flight is created straight through MeetingAPI. The callback copies the returned id,
        // and an error leaves it at 0, so the wait below would time out.
        MeetingAPI.getInstance(activity).createMeeting(flight, new CallBackInterface() {
            public void onResponse(JSONObject response, int method, int data, String data1) {
                flight.id = response.optInt("id");
            }

            public void onErrorResponse(VolleyError error, int method) {
            }
        });
        // Only after it has a server id is the flight queued, as a search would queue it.
        app.waitFor("the flight", () -> flight.id != 0);
        AddTripFragment.pendingMeetings.add(flight);

        activity.openAddTrip();
        app.waitFor("the add trip screen", () -> activity.getActiveFragment() instanceof AddTripFragment);
        View screen = activity.getActiveFragment().getView();
        // A trip needs a name: Save without one shows the error on the field.
        activity.getMyActionBar().getActionBut().performClick();
        app.idle();
        assertEquals(activity.getString(R.string.add_trip_no_title_error),
                ((EditText) screen.findViewById(R.id.trip_name)).getError().toString());
        ((EditText) screen.findViewById(R.id.trip_name)).setText("Summer in London");
        // The queued flight shows as the one segment in the list.
        assertEquals(1, ((ListView) screen.findViewById(R.id.travel_hoods_list)).getAdapter().getCount());

        // Invite the friend, found through the popup's search.
        screen.findViewById(R.id.invite_but).performClick();
        // The invite popup is the latest PopupWindow the application's shadow recorded.
        final View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.search)).setText("Noa");
        final ListView contacts = (ListView) popup.findViewById(R.id.contacts);
        app.waitFor("the friend in the popup", () -> row(contacts, friend.id) >= 0);
        // The row is looked up again after the wait, because the list fills only once the search
        // answers; the click passes no view.
        contacts.performItemClick(null, row(contacts, friend.id), 0);
        popup.findViewById(R.id.invite_select_but).performClick();
        // Confirming moves the chosen friend into the participants list.
        assertEquals(1, ((ListView) screen.findViewById(R.id.particepents_list)).getAdapter().getCount());

        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("the new trip", () -> activity.getActiveFragment() instanceof TripHome
                && TripHome.trip != null && "Summer in London".equals(TripHome.trip.title));
        // Saving empties the pending list.
        assertTrue(AddTripFragment.pendingMeetings.isEmpty());
        // Exactly one invitation notification is addressed to the friend.
        assertEquals(1, invitations(friend));

        // Edit: the flight and the invitation come back from the server; rename.
        activity.openEditTrip(TripHome.trip);
        // The edit screen loads segments and participants from the server, so the wait covers both
        // lists filling.
        app.waitFor("the edit screen", () -> activity.getActiveFragment() instanceof AddTripFragment
                && list(R.id.travel_hoods_list).getAdapter().getCount() == 1
                && list(R.id.particepents_list).getAdapter().getCount() == 1);
        screen = activity.getActiveFragment().getView();
        ((EditText) screen.findViewById(R.id.trip_name)).setText("Summer in Rome");
        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("the renamed trip", () -> activity.getActiveFragment() instanceof TripHome
                && "Summer in Rome".equals(TripHome.trip.title));

        // Delete, after confirming.
        activity.openEditTrip(TripHome.trip);
        app.waitFor("the edit screen", () -> activity.getActiveFragment() instanceof AddTripFragment);
        activity.getActiveFragment().getView().findViewById(R.id.delete_but).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After deletion the active screen is neither the trip home nor the edit screen.
        app.waitFor("the trip gone", () -> !(activity.getActiveFragment() instanceof TripHome)
                && !(activity.getActiveFragment() instanceof AddTripFragment));
        // Deleting the trip removes the friend's invitation from the backend.
        assertEquals(0, invitations(friend));
    }

    private ListView list(int id) {
        return (ListView) app.activity.getActiveFragment().getView().findViewById(id);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the adapter position of the FriendItem with that user id, or -1 while it is not
     * listed; other row types are skipped.
     */
    private static int row(ListView list, int userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof FriendItem && ((FriendItem) o).id == userId) {
                return i;
            }
        }
        return -1;
    }

    private int invitations(Account to) {
        int n = 0;
        for (Backend.Notification note : app.backend.notifications) {
            // Matches the account by object identity and the type by its exact string.
            n += note.to == to && note.type.equals("TripParticipantInvitation") ? 1 : 0;
        }
        return n;
    }

    private static MeetingItem flight() {
        // Builds a complete flight by hand: type, start and end times, two airports with ids,
        // airline and flight number.
        MeetingItem item = new MeetingItem();
        item.type = new TypeItem();
        item.type.id = Meeting.MeetingType.FLIGHT.getId();
        item.dates = new DatesItem();
        item.dates.start = "2030-07-01 08:00:00";
        item.dates.end = "2030-07-01 12:00:00";
        item.from_place = new Place();
        item.from_place.id = 31;
        item.from_place.name = "Ben Gurion Airport";
        item.to_place = new Place();
        item.to_place.id = 32;
        item.to_place.name = "Heathrow Airport";
        item.company = new Company();
        item.company.id = 1;
        item.company.name = "El Al";
        item.transportation = new TransportationItem();
        item.transportation.number = "LY315";
        item.status = MeetingItem.STATUS_VALID;
        return item;
    }
}
