/*
 * Drives the app's meeting and messaging screens under Robolectric against the backend of a
 * ScreenDriver, with the signed-in user (app.me) and a second account, noa, made friends in setUp.
 * Each test first builds server state through call(), which posts JSON straight to the backend as
 * a chosen account, as another person's app would. It then opens a screen with openFromFeed or
 * openInbox, acts on its views and uses app.waitFor before each check that needs a network round
 * trip. Results are checked on screen and again on the server through call (members,
 * conversations). tearDown hands the driver to StartTest.stop, which also drops the DB singleton,
 * so the next setUp starts from a new driver and DB instance.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.db.FriendItem;
import com.evdelix.db.PostItem;
import com.evdelix.db.User;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.ContactsCompletionView;
import com.evdelix.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;

/** A meeting (view, join/leave, members and the sitting request, wall) and messages. */
@RunWith(RobolectricTestRunner.class)
public class MeetingMessagesTest {
    /**
     * Replaced in every setUp; supplies the backend, the signed-in account me and the start, idle
     * and waitFor helpers that every test relies on.
     */
    private ScreenDriver app;
    private Account noa;
    /**
     * Set by openFromFeed, openInbox or a test itself; errors() and inbox() read it, so they only
     * work after one of those has run.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new driver per test, so no accounts, meetings or messages carry over from the previous
        // test.
        app = new ScreenDriver();
        noa = app.account("Noa", "Katz", "noa@example.test");
        // Both friend lists get the other's id, so the backend treats the pair as friends: Noa's
        // meetings reach the user's home feed, and she is the one friend the compose screen
        // offers.
        app.me.friends.add(noa.id);
        noa.friends.add(app.me.id);
    }

    @After
    public void tearDown() throws Exception {
        // Shares StartTest's teardown, so this class also resets the DB singleton after each test.
        StartTest.stop(app);
    }

    /** A friend's join on the home feed opens the flight: header, join button off, no post box. */
    @Test
    public void viewsAMeetingFromTheHomeFeed() throws Exception {
        // Noa creates the flight, so she is its only member and the user is not; that is why
        // post_layout is expected to be GONE.
        int flight = flight(noa);
        View screen = openFromFeed();
        // MeetingHome keeps the open meeting in a static field; comparing ids shows that the
        // tapped link led to this flight.
        assertEquals(flight, MeetingHome.meeting.id);
        assertEquals("LY315", text(screen, R.id.value));
        assertEquals("El Al", text(screen, R.id.company));
        assertEquals("Ben Gurion Airport", text(screen, R.id.deprats_ap));
        assertEquals("Heathrow Airport", text(screen, R.id.arrive_ap));
        assertEquals(View.GONE, screen.findViewById(R.id.post_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.valid_strip).getVisibility());
    }

    /** Leave (confirmed) goes back; a flight of one's trip is joined again with one tap. */
    @Test
    public void leavesAndJoinsAMeetingOfAPlan() throws Exception {
        // The user creates the flight (and so is a member), then attaches it to a new trip, and
        // Noa joins it, which gives two members and a meeting tied to one of the user's trips.
        int flight = flight(app.me);
        int trip = call(app.me, "TripCreate", "title", "London").getInt("id");
        call(app.me, "MeetingTripAttach", "trip_id", trip, "meeting_id", flight);
        call(noa, "MeetingJoin", "id", flight);
        View screen = openFromFeed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.post_layout).getVisibility());

        // While the user is a member, leave_but leaves, after a confirm dialog; after leaving, the
        // same button joins.
        screen.findViewById(R.id.leave_but).performClick();
        confirm();
        app.waitFor("the leave", () -> activity.getActiveFragment() instanceof HomeFragment);
        // Only Noa is left after the leave.
        assertEquals(1, members(flight));

        screen = openFromFeed();
        // Not joined but still attached to a trip: this is the state in which one tap rejoins
        // without a dialog.
        assertTrue(!MeetingHome.meeting.joined && MeetingHome.meeting.MeetingAttachedToUserTrips);
        screen.findViewById(R.id.leave_but).performClick();
        // The lambda needs an effectively final variable, and screen was reassigned above.
        final View joined = screen;
        app.waitFor("the join", () -> MeetingHome.meeting.joined
                && joined.findViewById(R.id.post_layout).getVisibility() == View.VISIBLE);
        // Back to two members: Noa and the user.
        assertEquals(2, members(flight));
    }

    /** Joining a flight of no plan of one's own, once confirmed, starts a plan with it. */
    @Test
    public void joiningAMeetingOutsideThePlansStartsAPlan() throws Exception {
        // Noa's flight belongs to none of the user's trips, so joining takes the plan path and not
        // a direct join.
        int flight = flight(noa);
        View screen = openFromFeed();
        screen.findViewById(R.id.leave_but).performClick();
        confirm();
        // Confirming leads to AddTripFragment instead of joining on the spot; the member count
        // staying at 1 (line below) shows that no join was sent.
        assertTrue(activity.getActiveFragment() instanceof AddTripFragment);
        // The flight is queued as the last entry of AddTripFragment's static pending list, for the
        // new plan to take.
        assertEquals(flight, AddTripFragment.pendingMeetings.get(AddTripFragment.pendingMeetings.size() - 1).id);
        assertEquals(1, members(flight));
        // The list is static, so it is cleared here to keep this entry from reaching later tests.
        AddTripFragment.pendingMeetings.clear();
    }

    /**
     * The members tab lists both; the sitting request reaches Noa and shows as pending, then approved; the
     * departures section; a message from the member menu.
     */
    @Test
    public void asksAMemberToSitNextTo() throws Exception {
        // The user creates the flight, so the members are the user and Noa.
        int flight = flight(app.me);
        call(noa, "MeetingJoin", "id", flight);
        // Omer's meeting reverses the places (32 to 31) later the same day, so he arrives where
        // this flight departs and turns up in the departures section.
        call(app.account("Omer", "Tal", "omer@example.test"), "MeetingCreate", "meeting_type_id", 1, "start_date",
                "2030-07-01 13:00:00", "end_date", "2030-07-01 18:00:00", "from_place_id", 32, "to_place_id", 31);
        View screen = openFromFeed();
        // The members tab swaps the list's content to the member rows and section entries.
        screen.findViewById(R.id.memmbers_tab).performClick();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Members come from the server, so the test waits until Noa's row can be built.
        app.waitFor("the members", () -> row(list, "Noa Katz") != null);
        // FLIGHT (2), Noa, Dana, DEP, ARR
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The user's own row has no request button.
        assertEquals(View.GONE, row(list, "Dana Levi").findViewById(R.id.request_but).getVisibility());

        // Away from the app and back: the screen still takes the request.
        app.background();
        // The request button opens a popup menu for that member instead of sending at once.
        row(list, "Noa Katz").findViewById(R.id.request_but).performClick();
        // Sending from the menu still needs the confirm dialog that follows.
        latestPopup().getContentView().findViewById(R.id.send_request_but).performClick();
        confirm();
        // Waits for both sides: the backend holds Noa's SittingRequest from the user, and her row
        // reads as pending.
        app.waitFor("the request", () -> app.backend.find(noa, "SittingRequest", app.me) != null
                && text(row(list, "Noa Katz"), R.id.request_but_text).equals(activity.getString(R.string.meeting_request_pending)));

        // The departures section: who else is in Tel Aviv that day (Omer lands there).
        list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list).performClick();
        // The departures entry sits at position header+3 in the order counted above; clicking it
        // swaps the list to that section, so Omer's row appears and Noa's does not.
        app.idle();
        assertTrue(row(list, "Omer Tal") != null && row(list, "Noa Katz") == null);

        // Noa approves; back on the flight's section her row says so, and her menu offers only a message.
        call(noa, "NotificationApproved", "id", app.backend.find(noa, "SittingRequest", app.me).id);
        // Position header+0 is the flight's own section entry; clicking it reloads the members,
        // now with Noa's approval.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        app.waitFor("the approval", () -> row(list, "Noa Katz") != null && text(row(list, "Noa Katz"), R.id.request_but_text)
                .equals(activity.getString(R.string.meeting_request_approved)));
        // Once the request is approved, the same button's menu hides send_request_but and keeps
        // only messaging.
        row(list, "Noa Katz").findViewById(R.id.request_but).performClick();
        View menu = latestPopup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.send_request_but).getVisibility());
        menu.findViewById(R.id.send_msg_but).performClick();
        app.idle();
        View compose = activity.getActiveFragment().getView();
        // The compose screen opens with Noa already as its single recipient.
        assertEquals(1, ((ContactsCompletionView) compose.findViewById(R.id.searchView)).getObjects().size());
        ((EditText) compose.findViewById(R.id.body)).setText("Thanks!");
        compose.findViewById(R.id.send_msg_but).performClick();
        // Sending returns to the meeting screen.
        app.waitFor("the message", () -> activity.getActiveFragment() instanceof MeetingHome);
        // Noa's unarchived list holds exactly the one conversation the message created.
        assertEquals(1, call(noa, "ConversationList", "archive", "unarchive").getJSONArray("items").length());
    }

    /** A members row recycled from a declined request to one that can still be asked shows the asking button. */
    @Test
    public void aRecycledMemberRowShowsItsOwnRequestState() throws Exception {
        // No server state is needed; the adapter is fed hand-built items.
        activity = app.start();
        // Static switch for the request button in ContactsAdapter; it is turned off again right
        // after the rows are built.
        ContactsAdapter.showNextToRequestBut = true;
        ArrayList<Object> members = new ArrayList<Object>();
        // Two items for the same person: first a declined request, then one with no request, so
        // the second may still be asked.
        for (String state : new String[] {User.declinedType, User.noneType}) {
            FriendItem member = new FriendItem();
            member.id = noa.id;
            member.fname = "Noa";
            member.lname = "Katz";
            member.SittingRequest = state;
            members.add(member);
        }
        ContactsAdapter adapter = new ContactsAdapter(activity, members, null, false);
        // Row 0 (declined) is built fresh and then passed as the convertView for row 1 (none), so
        // the reused view must have its button set from the second item and not kept from the
        // first.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // Reset before any assertion can throw, so the static flag never stays on for other tests.
        ContactsAdapter.showNextToRequestBut = false;
        ImageView button = (ImageView) row.findViewById(R.id.request_but);
        // The shadow records which resource the drawable came from, which shows that the asking
        // image replaced the declined state's image.
        assertEquals(R.drawable.nextto_request_but, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** A too short post is refused on the field; a post with notify reaches the wall and the members. */
    @Test
    public void postsOnAMeetingWall() throws Exception {
        int flight = flight(app.me);
        call(noa, "MeetingJoin", "id", flight);
        View screen = openFromFeed();
        EditText post = (EditText) screen.findViewById(R.id.post_text);
        // One character is below the screen's minimum length.
        post.setText("a");
        screen.findViewById(R.id.post_but_image).performClick();
        // The refusal is an error on the field itself, so no request is made.
        assertEquals(activity.getString(R.string.trip_home_min_nomessage), post.getError().toString());

        post.setText("Boarding at gate B4");
        ((CheckBox) screen.findViewById(R.id.notify_checkbox)).setChecked(true);
        screen.findViewById(R.id.post_but_image).performClick();
        final ListView wall = (ListView) screen.findViewById(R.id.list_view);
        // Done when the wall has exactly one item past its headers and that item is this message.
        app.waitFor("the post on the wall", () -> wall.getAdapter().getCount() == wall.getHeaderViewsCount() + 1
                && ((PostItem) wall.getAdapter().getItem(wall.getHeaderViewsCount())).message.equals("Boarding at gate B4"));
        // With notify checked, the backend created a NewMeetingPost notification for Noa from the
        // user.
        assertTrue(app.backend.find(noa, "NewMeetingPost", app.me) != null);

        // A comment from the post's popup; the wall reloads with it counted.
        wall.getAdapter().getView(wall.getHeaderViewsCount(), null, wall).findViewById(R.id.comments).performClick();
        // The comments button opens a popup; the test waits until it is showing before typing into
        // it.
        app.waitFor("the comments", () -> latestPopup() != null && latestPopup().isShowing());
        ((EditText) latestPopup().getContentView().findViewById(R.id.c_text)).setText("Gate changed to B6");
        latestPopup().getContentView().findViewById(R.id.r_but).performClick();
        // The wall reloads and the post's comment counter reads 1.
        app.waitFor("the comment", () -> ((PostItem) wall.getAdapter().getItem(wall.getHeaderViewsCount())).total_comments == 1);

        // A picture from the gallery, posted as an image.
        File png = new File(activity.getCacheDir(), "gate.png");
        // A small 40x30 PNG in the cache dir stands in for the gallery pick.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.picture_but).performClick();
        // picture_but starts an activity for a result; the shadow answers that same request with
        // RESULT_OK and a file Uri of the PNG.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // Two posts now, and the one at the first position carries a thumbnail, so the image post
        // is listed above the earlier text post.
        app.waitFor("the picture on the wall", () -> wall.getAdapter().getCount() == wall.getHeaderViewsCount() + 2
                && ((PostItem) wall.getAdapter().getItem(wall.getHeaderViewsCount())).thumb != null);

        // Left on another device meanwhile: the server's refusal shows on the action bar.
        call(app.me, "MeetingLeave", "id", flight);
        // The user has left on the server, but the screen still offers the post box.
        post.setText("Still here?");
        screen.findViewById(R.id.post_but_image).performClick();
        // The server's refusal text reaches the action bar's error board.
        app.waitFor("the error", () -> errors().equals("meeting_id denied"));
    }

    /** The inbox lists Noa's conversation; swiped into the archive, back out, then deleted. */
    @Test
    public void archivesUnarchivesAndDeletesAConversation() throws Exception {
        // Noa messages the user, so the inbox starts with one conversation.
        call(noa, "MessageCompose", "user_id", app.me.id, "body", "Hi Dana");
        final SwipeMenuListView list = openInbox();
        // Button 0 in the inbox archives the row.
        swipeAndTap(list, 0);
        // With nothing left unarchived, the list is hidden and the empty-state title shows.
        app.waitFor("the archive", () -> list.getVisibility() == View.GONE && conversations("archive") == 1);
        assertEquals(activity.getString(R.string.messages_no_data), text(inbox(), R.id.no_data_title));

        // archive_but switches the inbox to the archived conversations.
        inbox().findViewById(R.id.archive_but).performClick();
        app.waitFor("the archived row", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        // In the archive view, button 0 unarchives.
        swipeAndTap(list, 0);
        app.waitFor("the unarchive", () -> conversations("unarchive") == 1);
        // unarchive_but switches back to the normal list.
        inbox().findViewById(R.id.unarchive_but).performClick();
        app.waitFor("the row back", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals("Hi Dana", text(list.getAdapter().getView(0, null, list), R.id.last_message));
        // Button 1 deletes; afterwards the conversation is in neither list.
        swipeAndTap(list, 1);
        app.waitFor("the delete", () -> list.getVisibility() == View.GONE && conversations("unarchive") == 0);
        assertEquals(0, conversations("archive"));
    }

    /** The conversation opens from the inbox; empty and blank replies are refused, a reply is sent and shown. */
    @Test
    public void readsAConversationAndReplies() throws Exception {
        call(noa, "MessageCompose", "user_id", app.me.id, "body", "Hi Dana");
        SwipeMenuListView inbox = openInbox();
        // An item click on row 0 opens that conversation.
        inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
        app.waitFor("the conversation", () -> activity.getActiveFragment() instanceof MessageViewFragment
                && ((ListView) activity.getActiveFragment().getView().findViewById(R.id.messages)).getAdapter().getCount() == 1);
        View screen = activity.getActiveFragment().getView();
        EditText reply = (EditText) screen.findViewById(R.id.reply_message);
        // An empty reply is refused on the field, with no request.
        screen.findViewById(R.id.reply_but).performClick();
        assertEquals(activity.getString(R.string.message_view_rply_empty), reply.getError().toString());

        // Blanks pass the screen's check; the server's refusal shows on the action bar.
        reply.setText("   ");
        // Spaces pass the screen's empty check, so this reply does reach the server.
        screen.findViewById(R.id.reply_but).performClick();
        app.waitFor("the refusal", () -> !errors().isEmpty());
        assertEquals("body required", errors());

        reply.setText("Hi Noa, see you on board");
        screen.findViewById(R.id.reply_but).performClick();
        final ListView thread = (ListView) screen.findViewById(R.id.messages);
        app.waitFor("the reply", () -> thread.getAdapter().getCount() == 2);
        // The field is cleared once the reply is accepted.
        assertEquals("", reply.getText().toString());
        // Read back as Noa: index 0 is her message and index 1 is the reply.
        JSONArray seen = call(noa, "ConversationView", "user_id", app.me.id).getJSONArray("messages");
        assertEquals("Hi Noa, see you on board", seen.getJSONObject(1).getString("message"));
        // Noa's message leads to her profile.
        thread.performItemClick(thread.getAdapter().getView(0, null, thread), 0, 0);
        // A tap on Noa's message opens her profile.
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof ProfileFragment);
    }

    /** Compose from the inbox: no recipient is refused; a friend and a stranger found by name both get it. */
    @Test
    public void composesAMessageToAFriendAndAStranger() throws Exception {
        // Omer is not a friend, so he can only be found by searching his name.
        Account omer = app.account("Omer", "Tal", "omer@example.test");
        openInbox();
        // The user has no conversations yet.
        assertEquals(activity.getString(R.string.messages_no_data), text(inbox(), R.id.no_data_title));
        inbox().findViewById(R.id.compose_but).performClick();
        app.waitFor("the friends", () -> activity.getActiveFragment() instanceof ComposeFragment
                && ((ListView) activity.getActiveFragment().getView().findViewById(R.id.autocomplete)).getAdapter() != null);
        View screen = activity.getActiveFragment().getView();
        final ListView choices = (ListView) screen.findViewById(R.id.autocomplete);
        ContactsCompletionView to = (ContactsCompletionView) screen.findViewById(R.id.searchView);
        // Sending with no recipient puts an error on the recipient field.
        screen.findViewById(R.id.send_msg_but).performClick();
        assertEquals(activity.getString(R.string.compose_select_friends_error), to.getError().toString());

        // The only suggestion at first is Noa, the one friend.
        assertEquals(1, choices.getAdapter().getCount());
        // A null view is enough, because the list's item listener works from the position.
        choices.performItemClick(null, 0, 0);
        app.idle();
        // Typing a name makes the suggestions list search beyond friends.
        to.append("Omer");
        app.waitFor("the stranger", () -> choices.getAdapter().getCount() == 1
                && ((FriendItem) choices.getAdapter().getItem(0)).fname.equals("Omer"));
        choices.performItemClick(null, 0, 0);
        app.idle();
        // Two recipient tokens: Noa and Omer.
        assertEquals(2, to.getObjects().size());
        ((EditText) screen.findViewById(R.id.body)).setText("Same flight on Monday?");
        screen.findViewById(R.id.send_msg_but).performClick();
        // After sending, the app shows the inbox with one conversation per recipient.
        app.waitFor("the inbox", () -> activity.getActiveFragment() instanceof MessagesFragment
                && inbox().findViewById(R.id.messages_list).getVisibility() == View.VISIBLE
                && ((ListView) inbox().findViewById(R.id.messages_list)).getAdapter().getCount() == 2);
        // Each recipient got it: one unarchived conversation for Noa and one for Omer.
        assertEquals(1, call(noa, "ConversationList", "archive", "unarchive").getJSONArray("items").length());
        assertEquals(1, call(omer, "ConversationList", "archive", "unarchive").getJSONArray("items").length());
    }

    /** The backend's answer to one call as a user (the way another person's app would make it). */
    private JSONObject call(Account who, String endpoint, Object... kv) throws Exception {
        // Every request carries the app's API token and a user token the backend issues for that
        // account, so the call acts as that person.
        JSONObject body = new JSONObject().put("_ApiToken", Defines.API_TOKEN).put("_UserToken", app.backend.login(who));
        // kv holds key/value pairs; an odd length throws ArrayIndexOutOfBoundsException, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.backend.baseUrl() + endpoint).openConnection();
        // Enabling output and writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body; an empty body throws
        // NoSuchElementException, and an error status makes getInputStream throw.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** El Al LY315 from Ben Gurion to Heathrow, made (and so joined) by who; its id. */
    private int flight(Account who) throws Exception {
        // Always the same flight: type 1, place 31 to place 32, company 1, number LY315. Its
        // creator becomes a member.
        return call(who, "MeetingCreate", "meeting_type_id", 1, "start_date", "2030-07-01 08:00:00",
                "end_date", "2030-07-01 12:00:00", "from_place_id", 31, "to_place_id", 32, "company_id", 1,
                "transportation_number", "LY315").getInt("id");
    }

    /** Starts the app and taps the flight number on the first home feed card (a friend joined it). */
    private View openFromFeed() throws Exception {
        // Launches the app again, which replaces this.activity.
        activity = app.start();
        final ListView feed = (ListView) activity.getActiveFragment().getView().findViewById(R.id.news_feeds);
        app.waitFor("the feed card", () -> feed.getAdapter().getCount() > 0);
        // Row 0 is built fresh from the adapter, without depending on what the list has laid out.
        TextView action = (TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.user_action);
        Spanned link = (Spanned) action.getText();
        // Calls the first clickable span of the action text directly, which is the flight-number
        // link.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(action);
        // MeetingHome.meeting.company and the number field being set show that the meeting details
        // have arrived, not just that the fragment is open.
        app.waitFor("the meeting", () -> activity.getActiveFragment() instanceof MeetingHome
                && MeetingHome.meeting.company != null && text(activity.getActiveFragment().getView(), R.id.value).length() > 0);
        return activity.getActiveFragment().getView();
    }

    private void confirm() {
        // Presses confirm on the most recent dialog, which is a SweetAlert one, then idles so its
        // action runs.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.idle();
    }

    private static PopupWindow latestPopup() {
        // The latest popup the application has shown, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int members(int meeting) throws Exception {
        // Counted from Noa's side, which works whether or not the user is still a member.
        return call(noa, "MeetingUsers", "id", meeting).getJSONArray("items").length();
    }

    private int conversations(String which) throws Exception {
        // The user's conversations for one archive state: "archive" or "unarchive".
        return call(app.me, "ConversationList", "archive", which).getJSONArray("items").length();
    }

    /** The member row showing that name, or null. */
    private static View row(ListView list, String name) {
        // Starts after the headers and builds each row fresh; section rows, which have no
        // user_name, are skipped; the first match wins.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView n = (TextView) v.findViewById(R.id.user_name);
            if (n != null && n.getText().toString().equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** What the action bar's error board says. */
    private String errors() {
        StringBuilder s = new StringBuilder();
        // Each board line is a ViewGroup whose child 1 holds the text; lines are joined with no
        // separator.
        ViewGroup board = activity.getMyActionBar().getErrorBoard();
        for (int i = 0; i < board.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) board.getChildAt(i);
            s.append(((TextView) line.getChildAt(1)).getText());
        }
        // A hidden board counts as no error, even if old lines are still inside it.
        return board.getVisibility() == View.VISIBLE ? s.toString() : "";
    }

    /** Left menu, Messages; the inbox once its first page is in. */
    private SwipeMenuListView openInbox() throws Exception {
        // Reuses an activity that is already running, so a test can open the inbox after another
        // screen.
        if (activity == null) {
            activity = app.start();
        }
        activity.getLeftMenu().getMessagesBut().performClick();
        // Done once the list has an adapter or the empty-state title exists, which covers an empty
        // inbox too.
        app.waitFor("the inbox", () -> activity.getActiveFragment() instanceof MessagesFragment
                && (((ListView) inbox().findViewById(R.id.messages_list)).getAdapter() != null
                || inbox().findViewById(R.id.no_data_title) != null));
        return (SwipeMenuListView) inbox().findViewById(R.id.messages_list);
    }

    private View inbox() {
        // The active fragment's view, which is whatever screen is showing at the moment.
        return activity.getActiveFragment().getView();
    }

    /** Swipes the first row left until its menu shows and taps a button of it (0 archive/unarchive, 1 delete). */
    private void swipeAndTap(ListView list, int button) {
        View first = list.getChildAt(0);
        // Starts 10 px from the row's right edge at its vertical middle; five moves of 100 px
        // each, then release at 500 px left of the start.
        float y = first.getTop() + first.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 500, y, 0));
        // After the swipe, the first child's child 1 holds the menu buttons, and button is an
        // index into it.
        app.idle();
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(button).performClick();
    }

    private static String text(View screen, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
