/*
 * Drives MainActivity's home screen through Robolectric against a test backend, covering the
 * friends feed, the home search popup, the social friends upload and each search form. Every test
 * builds a fresh ScreenDriver, seeds accounts or meetings over HTTP as other users, then starts
 * the activity and acts on the active fragment's views. Network answers arrive on their own, so
 * each check polls with app.waitFor, and taps are followed by app.idle so the main looper runs the
 * resulting fragment change. Assertions read static state that the opened screens keep, such as
 * MeetingHome.meeting and TripHome.trip.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.User;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.activities.MainActivity;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;

/** The feed, the quick search, the social friends sync and the searches, from MainActivity's home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    /**
     * A fresh driver per test, so accounts, sessions and the backend's outbox never carry over
     * between tests.
     */
    private ScreenDriver app;
    /**
     * Set by each test's app.start() call; the helpers read the active fragment through it, so
     * none of them may run before a test has started the app.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the backend and app the driver started are always
        // stopped.
        StartTest.stop(app);
    }

    /** A friend's joining a flight reaches the feed; its link opens the meeting. */
    @Test
    public void feedShowsWhatFriendsDo() throws Exception {
        // Made by a friend for two days ahead, so the home feed gets exactly one card for it, as
        // the wait below expects.
        int flight = meeting(friend("Noa", "Katz"), "'meeting_type_id':1,'from_place_id':31,'to_place_id':32,"
                + "'company_id':1,'transportation_number':'LY315'");
        activity = app.start();
        final ListView feed = list(R.id.news_feeds);
        app.waitFor("the feed", () -> feed.getAdapter().getCount() == 1);
        View card = feed.getAdapter().getView(0, null, feed);
        assertEquals("Noa Katz", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        TextView action = (TextView) card.findViewById(R.id.user_action);
        assertTrue(action.getText().toString().contains("LY315"));
        Spanned link = (Spanned) action.getText();
        // The flight number in the card's text is a ClickableSpan; calling onClick on the first
        // one stands in for a tap on it.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(action);
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof MeetingHome);
        // MeetingHome keeps the meeting it shows in a static field, so the id can be checked
        // without reading its views.
        assertEquals(flight, MeetingHome.meeting.id);
    }

    /** A refused feed shows the server's error on the action bar (HomeFragment hands it the whole answer). */
    @Test
    public void feedErrorShowsOnTheActionBar() throws Exception {
        activity = app.start();
        // The start-up connect must have been answered first: refused, it would send the app to the login screen.
        app.settle();
        // Dropping every session makes the signed-in user's token unknown to the backend, so the
        // refresh that follows is refused.
        app.backend.sessions.clear();
        ((HomeFragment) activity.getActiveFragment()).onRefresh();
        app.waitFor("the error", () -> errorShown("_UserToken invalid"));
    }

    /** Two letters offer the searches; trains and cruises are not open yet. */
    @Test
    public void homeSearchBoxOffersTheSearches() throws Exception {
        activity = app.start();
        EditText box = (EditText) screen().findViewById(R.id.search_box);
        box.setText("R");
        // A single letter must not open the popup, so no popup window exists yet.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Each pass types two letters again to reopen the popup and clears the box afterwards, so
        // both options start from the same state.
        for (int option : new int[] {R.id.s_trains, R.id.s_cruises}) {
            box.setText("Ro");
            popup().findViewById(option).performClick();
            app.idle();
            // The coming-soon dialog shows, but home stays the active fragment.
            assertTrue(activity.getActiveFragment() instanceof HomeFragment);
            assertEquals(activity.getString(R.string.coming_soon_pop_title),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            box.setText("");
        }
    }

    /** Home sends the Facebook friends of a Facebook user, then not again for five days. */
    @Test
    public void homeSyncsSocialFriendsEveryFiveDays() throws Exception {
        DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        db.setSocialNetwork("Facebook");
        // The signed-in person and the friends list are static on SocialNetwork, so the finally
        // block below must clear them again.
        SocialNetwork.setSignedInPerson(4, person("fb-dana", "Dana Levi"));
        SocialNetwork.setFriends(4, Arrays.asList(person("fb-noa", "Noa Katz"), person("fb-ben", "Ben Ami")));
        try {
            activity = app.start();
            // Upload is asynchronous; it is complete once the backend holds a friends array under
            // the network's name.
            app.waitFor("the friends", () -> app.me.socialFriends.containsKey("Facebook"));
            JsonArray sent = app.me.socialFriends.get("Facebook");
            assertEquals(2, sent.size());
            // Each sent friend carries the social id as profile and the display name as name, in
            // the order the list was given.
            assertEquals("fb-noa", sent.get(0).getAsJsonObject().get("profile").getAsString());
            assertEquals("Noa Katz", sent.get(0).getAsJsonObject().get("name").getAsString());

            // A day later nothing is fetched.
            app.me.socialFriends.clear();
            // One day in milliseconds: the last fetch is marked 86,400,000 ms ago, inside the
            // five-day window, so the next start must not upload.
            db.setScLastGetFriends(System.currentTimeMillis() - 86400000L);
            activity = app.start();
            // Gives any upload time to arrive, so the empty check below is not passing just
            // because nothing has been answered yet.
            settle();
            assertTrue(app.me.socialFriends.isEmpty());
        } finally {
            SocialNetwork.setSignedInPerson(4, null);
            SocialNetwork.setFriends(4, null);
        }
    }

    /** People found by two letters, narrowed by more, none by a name nobody has; a row opens the profile. */
    @Test
    public void searchPeopleOpensAProfile() throws Exception {
        // Two of the three accounts start with "No", one does not, so two letters give two rows
        // and the full first name gives one.
        Account noa = app.account("Noa", "Katz", "noa@example.test");
        app.account("Nora", "Stein", "nora@example.test");
        app.account("Ben", "Ami", "ben@example.test");
        activity = app.start();
        searchFromHome("No", R.id.s_people);
        final ListView results = list(R.id.search_result);
        app.waitFor("two people", () -> results.getAdapter().getCount() == 2);
        // Waited out before retyping, so a late answer for the old text cannot overwrite the next
        // count.
        settle();
        // A search that finds nobody empties the list.
        ((EditText) screen().findViewById(R.id.search_box)).setText("Zq");
        app.waitFor("nobody", () -> results.getAdapter().getCount() == 0);
        settle();
        ((EditText) screen().findViewById(R.id.search_box)).setText("No");
        app.waitFor("two people", () -> results.getAdapter().getCount() == 2);
        settle();
        ((EditText) screen().findViewById(R.id.search_box)).setText("Noa");
        app.waitFor("one person", () -> results.getAdapter().getCount() == 1);
        // Position 0 is the only row left; the list's item listener opens the profile with that
        // user's id.
        results.performItemClick(null, 0, 0);
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof ProfileFragment);
        assertEquals(noa.id, activity.getActiveFragment().getArguments().getInt("USER_ID"));
    }

    /** Another user's public trip is found, their private one not; a row opens the trip. */
    @Test
    public void searchTripsOpensATrip() throws Exception {
        Account noa = app.account("Noa", "Katz", "noa@example.test");
        // The same owner makes one public and one private trip with the same first word; only the
        // public one may match.
        as(noa, "TripCreate", "{'title':'Rome in spring','description':'','privacy':'Public'}");
        as(noa, "TripCreate", "{'title':'Rome alone','description':'','privacy':'Private'}");
        activity = app.start();
        searchFromHome("Rome", R.id.s_trips);
        final ListView results = list(R.id.search_result);
        app.waitFor("the public trip", () -> results.getAdapter().getCount() == 1);
        // The row's own click listener, not the list's item listener, opens the trip, so the view
        // is built and clicked directly.
        results.getAdapter().getView(0, null, results).performClick();
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof TripHome);
        assertEquals("Rome in spring", TripHome.trip.title);
    }

    /** The arrival airport from the dropdown and the default week find a friend's flight. */
    @Test
    public void searchFlightsOpensAFlight() throws Exception {
        int flight = meeting(friend("Noa", "Katz"), "'meeting_type_id':1,'from_place_id':31,'to_place_id':32,"
                + "'company_id':1,'transportation_number':'LY315'");
        activity = app.start();
        searchFromHome("Heathrow", R.id.s_flights);
        // chooseFirst returns the field's text after the pick, so this checks which airport the
        // first suggestion filled in.
        assertEquals("Heathrow Airport", chooseFirst(R.id.flight_arrive_to));
        assertEquals(flight, openFirstResult().id);
    }

    /** No flight shows the empty text, Back brings the form again, a bad flight number the server's error. */
    @Test
    public void flightSearchEmptyAndBadNumber() throws Exception {
        activity = app.start();
        searchFromHome("Heathrow", R.id.s_flights);
        chooseFirst(R.id.flight_arrive_to);
        searchButton().performClick();
        final TextView empty = (TextView) screen().findViewById(R.id.no_th_title);
        app.waitFor("the empty text", () -> empty.isShown());
        assertEquals(activity.getString(R.string.th_add_no_fth_found), empty.getText().toString());

        // The action-bar button takes the screen from the empty results back to the form, whose
        // search button then shows again.
        activity.getMyActionBar().getActionBut().performClick();
        app.idle();
        assertTrue(searchButton().isShown());
        ((AutoCompleteSearchBox) screen().findViewById(R.id.flight_num)).getAutoCompleteTextView().setText("12345");
        searchButton().performClick();
        app.waitFor("the error", () -> errorShown("transportation_number invalid"));
    }

    /** A cruise found by its port and its line (home says "coming soon", so the search is opened directly). */
    @Test
    public void searchCruisesOpensACruise() throws Exception {
        int cruise = meeting(friend("Noa", "Katz"), "'meeting_type_id':5,'from_place_id':14,'to_place_id':20,'company_id':22");
        activity = app.start();
        // Opened directly because home shows the coming-soon dialog for cruises instead of a
        // search.
        activity.openSearch(SearchFragment.SEARCH_FOR_CRUISES, "Rome");
        app.idle();
        assertEquals("Rome", chooseFirst(R.id.cruise_depture_from));
        // Tapping the field's main layout opens it for typing before text goes into its edit
        // field.
        field(R.id.cruise_company).getMainLayout().performClick();
        field(R.id.cruise_company).getEditText().setText("MSC");
        assertEquals("MSC Cruises", chooseFirst(R.id.cruise_company));
        activity.getMyActionBar().getActionBut().performClick();
        assertEquals(cruise, openFirstResult().id);
    }

    /** A city from the dropdown and the default week show who stays there; a member opens the profile. */
    @Test
    public void searchPlacesShowsWhoIsThere() throws Exception {
        final Account noa = friend("Noa", "Katz");
        // A stay-type meeting placed in the city two days ahead, so it falls inside the form's
        // default week.
        meeting(noa, "'meeting_type_id':6,'to_place_id':42");
        activity = app.start();
        searchFromHome("Rome", R.id.s_places);
        assertEquals("Rome", chooseFirst(R.id.stay_at));
        searchButton().performClick();
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof MeetingHome);
        // The place search opens a MeetingHome whose participant count includes the friend who
        // stays there.
        app.waitFor("who is there", () -> MeetingHome.meeting.participants == 1);
        screen().findViewById(R.id.memmbers_tab).performClick();
        final ListView members = list(R.id.list_view);
        // row returns -1 until the members list has loaded the friend.
        app.waitFor("the members", () -> row(members, noa.id) >= 0);
        members.getAdapter().getView(row(members, noa.id), null, members).performClick();
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof ProfileFragment);
        assertEquals(noa.id, activity.getActiveFragment().getArguments().getInt("USER_ID"));
    }

    /** A stay search needs a chosen place; a place where no one stays shows the empty state. */
    @Test
    public void placeSearchNeedsAPlaceAndMayBeEmpty() throws Exception {
        activity = app.start();
        searchFromHome("Rome", R.id.s_places);
        AutoCompleteEditText stay = field(R.id.stay_at);
        // The field is opened and left with nothing chosen; the search below must then refuse with
        // the missing-place error on the field.
        focused(stay);
        activity.getMyActionBar().getActionBut().performClick();
        searchButton().performClick();
        app.idle();
        assertEquals(activity.getString(R.string.th_palce_null), stay.getEditText().getError().toString());
        // Refused on the form, so the screen does not leave SearchFragment.
        assertTrue(activity.getActiveFragment() instanceof SearchFragment);

        stay.getMainLayout().performClick();
        stay.getEditText().setText("Rom");
        // Only after a real choice from the dropdown does the search go on to MeetingHome.
        chooseFirst(R.id.stay_at);
        searchButton().performClick();
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof MeetingHome);
        app.waitFor("the empty state", () -> screen().findViewById(R.id.no_data_title).isShown());
    }

    // ---- helpers ----

    /** A user who is already a friend of the signed-in one. */
    private Account friend(String fname, String lname) {
        // The email is the lowercased first name, so each name given here must be unique among the
        // test's accounts.
        Account a = app.account(fname, lname, fname.toLowerCase() + "@example.test");
        // Friendship is stored on both accounts, so either side's lists and the feed see it.
        a.friends.add(app.me.id);
        app.me.friends.add(a.id);
        return a;
    }

    /** A meeting another user makes for the day after tomorrow (inside the searches' default week); its id. */
    private int meeting(Account who, String fields) throws Exception {
        // Two days of milliseconds ahead: if today is the 10th, start and end both fall on the
        // 12th, 08:00 to 20:00.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        return as(who, "MeetingCreate", "{" + fields + ",'start_date':'" + day + " 08:00:00','end_date':'" + day + " 20:00:00'}")
                .getInt("id");
    }

    /** Calls the backend as another user would from their own device. */
    private JSONObject as(Account who, String endpoint, String body) throws Exception {
        // The body may use single-quoted JSON; it is parsed here and sent by toString as standard
        // JSON.
        JSONObject o = new JSONObject(body);
        o.put("_ApiToken", "test");
        // Logs the given account in on the backend and uses its token, so the call counts as that
        // user's, not the app's.
        o.put("_UserToken", app.backend.login(who));
        HttpURLConnection c = (HttpURLConnection) new URL(app.backend.baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole response is read before parsing, and both streams close when their blocks
            // end.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Types into home's search box and picks a search from the popup. */
    private void searchFromHome(String text, int option) {
        ((EditText) screen().findViewById(R.id.search_box)).setText(text);
        popup().findViewById(option).performClick();
        app.idle();
        // Picking a search from the popup must replace home with SearchFragment before any form
        // field is touched.
        assertTrue(activity.getActiveFragment() instanceof SearchFragment);
    }

    /** Picks the first suggestion the open field's dropdown offers; the text the field then shows. */
    private String chooseFirst(int id) throws Exception {
        final AutoCompleteEditText field = field(id);
        // The field must hold focus first, or its suggestion list is not shown and the wait below
        // fails.
        focused(field);
        app.waitFor("the suggestions", () -> field.getAutoCompleteListView().isShown());
        // Picks row 0 and idles, so the field's text is already filled when it is read below.
        pick(field.getAutoCompleteListView(), 0);
        return field.getEditText().getText().toString();
    }

    /** Runs the form's search and taps its only result: the meeting it opens. */
    private MeetingItem openFirstResult() throws Exception {
        searchButton().performClick();
        final ListView results = list(R.id.search_result);
        // Waits until the results list is visible and has exactly one row; more rows would fail
        // the wait, not pick one.
        app.waitFor("the result", () -> results.isShown() && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof MeetingHome);
        return MeetingHome.meeting;
    }

    /** Waits for the field the form opened to take focus, which Robolectric's activity does not track itself. */
    private void focused(final AutoCompleteEditText field) throws Exception {
        app.waitFor("the open field", () -> field.getEditText().isFocused());
        // Set only after the wait, so the activity reports the same view that really holds focus.
        shadowOf(activity).setCurrentFocus(field.getEditText());
    }

    /** Lets answers still on their way arrive (a search may have been sent twice). */
    private void settle() throws Exception {
        // Ten rounds of a 30 ms sleep and a main-looper run, about 300 ms in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            app.idle();
        }
    }

    private static SocialPerson person(String id, String name) {
        SocialPerson p = new SocialPerson();
        p.id = id;
        p.name = name;
        p.avatarURL = "";
        return p;
    }

    /**
     * The content view of the latest popup window; valid only after something has opened one.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a row of a list, with the row's view as the list would pass it. */
    private void pick(ListView list, int position) {
        // Builds the row's view itself with no view to reuse and passes it with the position; the
        // row id is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        app.idle();
    }

    /** The form's search button, which SearchFragment adds last to the form. */
    private View searchButton() {
        ViewGroup content = (ViewGroup) screen().findViewById(R.id.search_content);
        // The last child of the search content is the form, and the form's last child is the
        // button.
        ViewGroup form = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return form.getChildAt(form.getChildCount() - 1);
    }

    private static int row(ListView list, int userId) {
        // Walks the adapter's items, skipping anything that is not a User, and returns the first
        // position with that id, or -1 when none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof User && ((User) o).id == userId) {
                return i;
            }
        }
        return -1;
    }

    private AutoCompleteEditText field(int id) {
        return (AutoCompleteEditText) screen().findViewById(id);
    }

    private boolean errorShown(String text) {
        View board = activity.getMyActionBar().getErrorBoard();
        // isShown also needs every parent visible, so a board that is VISIBLE inside a hidden bar
        // does not count.
        return board.isShown() && allText(board).contains(text);
    }

    /**
     * Joins the text of every TextView under the view, depth first, one line each; a view that is
     * neither gives an empty string.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    private View screen() {
        // Looked up again on every call because each navigation swaps the active fragment and its
        // views.
        return activity.getActiveFragment().getView();
    }

    private ListView list(int id) {
        return (ListView) screen().findViewById(id);
    }
}
