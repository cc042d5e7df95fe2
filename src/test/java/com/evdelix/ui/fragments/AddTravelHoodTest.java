/*
 * Drives MainActivity through ScreenDriver to add trip segments from the new trip screen. Each
 * test opens AddTripFragment from the right menu, picks a segment button and fills the
 * AddTravelHoodFragment form by clicks and text, using app.waitFor on screen state. Added segments
 * collect in the static AddTripFragment.pendingMeetings, which setUp clears because it outlives a
 * test. Helpers find controls without an id, the search button and today's calendar cell, by
 * walking the view tree, and tap sets the focus by hand.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.Meeting;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.TimePickerEditText;
import com.evdelix.ui.activities.MainActivity;
import com.google.gson.JsonArray;
import com.squareup.timessquare.CalendarCellView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A flight found by its number and a stay made new, added to a new trip; a missing cruise line added. */
@RunWith(RobolectricTestRunner.class)
public class AddTravelHoodTest {
    private ScreenDriver app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
        // A new process starts with none (an earlier test may leave its own).
        AddTripFragment.pendingMeetings.clear();
        activity = app.start();
        // The travel plans menu's add button opens a new trip.
        activity.getRightMenu().getAddBut().performClick();
        app.waitFor("the new trip screen", () -> activity.getActiveFragment() instanceof AddTripFragment);
    }

    @After
    public void tearDown() throws Exception {
        StartTest.stop(app);
    }

    /** Join today's LY315 found by its number, then (as offered) a new stay in Venice; the trip gets both. */
    @Test
    public void addAFlightAndAStayToANewTrip() throws Exception {
        // The flight search takes a number and a date; today is picked in the calendar.
        View form = openHood(R.id.flight_but);
        ((AutoCompleteSearchBox) form.findViewById(R.id.flight_num)).getAutoCompleteTextView().setText("LY315");
        pickToday((CalendarPickerEditText) form.findViewById(R.id.flight_date_from));
        selectButton(form).performClick();
        final ListView found = (ListView) form.findViewById(R.id.list_view);
        // Waits until the result list is shown with exactly one row.
        app.waitFor("the flight", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        // Joining the found flight queues it as a pending meeting and returns to the trip screen.
        TripWallTest.row(app, found, 0).findViewById(R.id.join_but).performClick();
        app.waitFor("back on the trip", () -> activity.getActiveFragment() instanceof AddTripFragment
                && AddTripFragment.pendingMeetings.size() == 1);
        // A positive id shows the flight already exists on the server, not only in the pending
        // list.
        assertTrue(AddTripFragment.pendingMeetings.get(0).id > 0);

        // The trip screen offers a stay next.
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer is a SweetAlert dialog, told from others by its title string.
        assertEquals(activity.getString(R.string.th_addnew_addplace_popup_title),
                ((TextView) offer.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.waitFor("the stay form", () -> activity.getActiveFragment() instanceof AddTravelHoodFragment);
        // The view is fetched again because the stay form is a new fragment.
        form = activity.getActiveFragment().getView();
        pickToday((CalendarPickerEditText) form.findViewById(R.id.stay_date_from));
        final AutoCompleteEditText stay = (AutoCompleteEditText) form.findViewById(R.id.stay_at);
        // Choosing the first suggestion leaves the field with the place name as typed.
        choose(stay, "Venice");
        assertEquals("Venice", stay.getEditText().getText().toString());
        // Save makes the stay new on the server.
        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("back with both", () -> activity.getActiveFragment() instanceof AddTripFragment
                && AddTripFragment.pendingMeetings.size() == 2);
        // The second pending meeting is the stay, of the STAYING type.
        assertEquals(Meeting.MeetingType.STAYING.getId(), AddTripFragment.pendingMeetings.get(1).type.id);
        // Both segments show in the trip screen's list.
        assertEquals(2, ((ListView) activity.getActiveFragment().getView().findViewById(R.id.travel_hoods_list))
                .getAdapter().getCount());
        // The latest dialog is dismissed with its cancel button before the trip is named and
        // saved.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

        ((TextView) activity.getActiveFragment().getView().findViewById(R.id.trip_name)).setText("Venice by air");
        // Saving the named trip opens TripHome, whose static trip must then list both segments.
        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("the trip with both", () -> activity.getActiveFragment() instanceof TripHome
                && TripHome.trip != null && TripHome.trip.tripMeetings != null && TripHome.trip.tripMeetings.items.size() == 2);
    }

    /** Rules: a number that is no flight number, or one the server does not know, is marked on the field; an
     * airport that is not found offers nothing. */
    @Test
    public void aWrongFlightNumberIsMarked() throws Exception {
        final View form = openHood(R.id.flight_but);
        final TextView number = ((AutoCompleteSearchBox) form.findViewById(R.id.flight_num)).getAutoCompleteTextView();
        pickToday((CalendarPickerEditText) form.findViewById(R.id.flight_date_from));
        // 315 is refused at once, before any server answer, since the assert follows without a
        // wait.
        number.setText("315");
        selectButton(form).performClick();
        assertEquals(activity.getString(R.string.th_flight_number_invalid), number.getError().toString());

        // XY999 passes the local check, so its error comes only after the server answers, and no
        // result list is shown.
        number.setText("XY999");
        selectButton(form).performClick();
        app.waitFor("the server's word", () -> number.getError() != null
                && activity.getString(R.string.th_flight_number_invalid_server).equals(number.getError().toString()));
        assertEquals(View.GONE, form.findViewById(R.id.list_view).getVisibility());

        // By route: an airport name with no match offers nothing; the next name is found.
        number.setText("");
        final AutoCompleteEditText from = (AutoCompleteEditText) form.findViewById(R.id.flight_depture_from);
        tap(from);
        from.getEditText().setText("Atlantis");
        // The sleep lets the search begin, so the wait below cannot pass on a progress bar that
        // has not shown yet.
        Thread.sleep(1500);
        app.waitFor("the empty answer", () -> from.getProgressBar().getVisibility() == View.GONE);
        assertEquals(View.GONE, from.getAutoCompleteListView().getVisibility());
        from.getEditText().setText("Heathrow");
        app.waitFor("the airport", () -> from.getAutoCompleteListView().getVisibility() == View.VISIBLE);
        // Exactly one airport matches Heathrow.
        assertEquals(1, from.getAutoCompleteListView().getAdapter().getCount());
    }

    /** No cruise found, so a new one; its line is unknown, so it is added (with a description) first; then it saves. */
    @Test
    public void addAMissingCruiseLine() throws Exception {
        final View form = openHood(R.id.cruise_but);
        pickToday((CalendarPickerEditText) form.findViewById(R.id.cruise_date_from));
        pickToday((CalendarPickerEditText) form.findViewById(R.id.cruise_date_to));
        selectButton(form).performClick();
        final View none = form.findViewById(R.id.no_meetings_but);
        // With no cruise in those dates the form shows a button to make a new one, confirmed in a
        // dialog.
        app.waitFor("no cruise", () -> none.isShown());
        none.performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.idle();
        // The action bar title switches to the add cruise screen.
        assertEquals(activity.getString(R.string.th_add_cruese), activity.getMyActionBar().getTitleView().getText().toString());
        ((CalendarPickerEditText) form.findViewById(R.id.cruise_date_to)).setDate(LocalDate.now().plusDays(7).toString());
        String from = date(form, R.id.cruise_date_from), to = date(form, R.id.cruise_date_to);

        final AutoCompleteEditText line = (AutoCompleteEditText) form.findViewById(R.id.cruise_company);
        tap(line);
        line.getEditText().setText("Nordic Star");
        // An unknown line name lists one row, and clicking it opens AddNewItem with the name
        // filled in.
        app.waitFor("the offer to add it", () -> line.getAutoCompleteListView().getVisibility() == View.VISIBLE);
        line.getAutoCompleteListView().performItemClick(TripWallTest.row(app, line.getAutoCompleteListView(), 0), 0, 0);
        app.waitFor("the new item screen", () -> activity.getActiveFragment() instanceof AddNewItem);

        View item = activity.getActiveFragment().getView();
        assertEquals("Nordic Star", ((AutoCompleteSearchBox) item.findViewById(R.id.name)).getAutoCompleteTextView()
                .getText().toString());
        // Saving without a description marks the description field with an error and stays on the
        // screen.
        activity.getMyActionBar().getActionBut().performClick();
        TextView description = (TextView) item.findViewById(R.id.description);
        assertEquals(activity.getString(R.string.add_item_description_empty), description.getError().toString());
        description.setText("Fjords of Norway");
        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("back on the cruise", () -> activity.getActiveFragment() instanceof AddTravelHoodFragment);
        // Asks the backend directly, as app.me, for companies named Nordic Star with the given
        // company_type_id, and reads the first match's description.
        JsonArray lines = app.call(app.me, "SearchCompanies", "q", "Nordic Star",
                "company_type_id", 3).getAsJsonArray("items");
        assertEquals("Fjords of Norway", lines.get(0).getAsJsonObject().get("description").getAsString());

        // Back on the cruise form with the dates as picked: the new line is chosen, the rest filled, and it saves.
        final View back = activity.getActiveFragment().getView();
        assertEquals(from, date(back, R.id.cruise_date_from));
        assertEquals(to, date(back, R.id.cruise_date_to));
        // The new line must now be found by the search field itself.
        choose((AutoCompleteEditText) back.findViewById(R.id.cruise_company), "Nordic Star");
        choose((AutoCompleteEditText) back.findViewById(R.id.cruise_depture_from), "Venice");
        ((AutoCompleteSearchBox) back.findViewById(R.id.cruise_ship)).getAutoCompleteTextView().setText("Star One");
        ((TimePickerEditText) back.findViewById(R.id.cruise_time_from)).setTime("10:00:00");
        activity.getMyActionBar().getActionBut().performClick();
        // The saved cruise is the one pending meeting, and its company is the new line.
        app.waitFor("the cruise on the trip", () -> activity.getActiveFragment() instanceof AddTripFragment
                && AddTripFragment.pendingMeetings.size() == 1);
        assertEquals("Nordic Star", AddTripFragment.pendingMeetings.get(0).company.name);
    }

    private static String date(View form, int id) {
        // Reads the date as shown in the field's text box.
        return ((CalendarPickerEditText) form.findViewById(id)).getDateEditText().getText().toString();
    }

    /** Types into a search field and picks the first suggestion. */
    private void choose(final AutoCompleteEditText field, String text) throws Exception {
        // Focus is set first, as for every field typed into.
        tap(field);
        field.getEditText().setText(text);
        // The text doubles as the wait's label.
        app.waitFor(text, () -> field.getAutoCompleteListView().getVisibility() == View.VISIBLE);
        // The click needs the row's view, taken with TripWallTest.row for position 0.
        field.getAutoCompleteListView().performItemClick(TripWallTest.row(app, field.getAutoCompleteListView(), 0), 0, 0);
        // idle lets the pick settle before the caller reads the field.
        app.idle();
    }

    /** Shows the trip screen's segment buttons and taps one; returns the segment screen's view. */
    private View openHood(int button) throws Exception {
        View trip = activity.getActiveFragment().getView();
        // The add button shows the segment buttons, which are then clicked in the same view.
        trip.findViewById(R.id.add_new_hood_but).performClick();
        trip.findViewById(button).performClick();
        app.waitFor("the segment screen", () -> activity.getActiveFragment() instanceof AddTravelHoodFragment);
        return activity.getActiveFragment().getView();
    }

    /** Taps a search field, which takes the focus (Robolectric reports the activity's focus only as told). */
    private void tap(AutoCompleteEditText field) {
        field.getMainLayout().performClick();
        // The focus goes to the inner edit text, not to the layout that was clicked.
        shadowOf(activity).setCurrentFocus(field.getEditText());
    }

    /** The form's search button (made in code, without an id). */
    private Button selectButton(View form) {
        // Takes the first child of changeable_view as the fields group and its last child as the
        // button, so the button must stay last in that group.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.changeable_view)).getChildAt(0);
        return (Button) fields.getChildAt(fields.getChildCount() - 1);
    }

    /** Opens a date field's calendar and taps today. */
    private void pickToday(CalendarPickerEditText field) {
        field.getMainView().performClick();
        app.idle();
        // today returns null when no cell is today in the shown month, and the click would then
        // throw NullPointerException.
        View today = today(field.getPicker());
        today.performClick();
        app.idle();
    }

    private static View today(View v) {
        // A cell must be today and in the shown month, because a month grid can also show days of
        // neighbouring months.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isToday() && ((CalendarCellView) v).isCurrentMonth()) {
            return v;
        }
        // Depth first, and the first match wins; the loop runs only for a ViewGroup, so any other
        // view that is not today's cell ends its branch with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = today(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
