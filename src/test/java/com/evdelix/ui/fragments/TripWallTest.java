/*
 * Exercises the trip screens end to end. Each test first seeds state through direct backend calls
 * made as different accounts (the as helper logs each account in once and reuses its token). It
 * then starts the main activity, drives it by clicking views, and waits on conditions because the
 * screens load asynchronously. Helpers find rows in lists, scrolling when needed, open a trip from
 * the travel plans drawer or from a home feed card, and read posts off the wall. noa exists in
 * every test; avi is created only by the tests that need it.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.PostItem;
import com.evdelix.ui.RightMenu;
import com.evdelix.ui.activities.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;

/** Trips from the program's start: travel plans menu, trip screen, follow, members, wall, comments. */
@RunWith(RobolectricTestRunner.class)
public class TripWallTest {
    private ScreenDriver app;
    private Account noa, avi;
    /**
     * Token cache for the as helper, so each account logs in at most once per test.
     */
    private final Map<Account, String> tokens = new HashMap<Account, String>();

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
        noa = app.account("Noa", "Katz", "noa@example.test");
    }

    @After
    public void tearDown() throws Exception {
        // Teardown goes through StartTest's stop helper instead of calling the driver directly.
        StartTest.stop(app);
    }

    /** The right menu lists own and followed plans; a row unfolds its meetings, which open. */
    @Test
    public void travelPlansMenuListsOwnAndFollowedTrips() throws Exception {
        // One trip of the user's own with a flight in the future, plus one of noa's trips that the
        // user follows, so each of the two lists should get exactly one row.
        int london = trip(app.me, "Summer in London", "Public");
        flight(app.me, london, "LY315", 31, 32, "2030-07-01 08:00:00", "2030-07-01 11:40:00");
        int rome = trip(noa, "Rome in spring", "Public");
        as(app.me, "TripJoin", "id", rome, "type", "follower");
        final MainActivity activity = app.start();
        final RightMenu menu = activity.getRightMenu();
        // Both lists must be filled before the drawer is opened, because the assertions below read
        // counts without waiting.
        app.waitFor("the plans", () -> menu.getFuturePlansList().getListView().getAdapter().getCount() == 1
                && menu.getOngoingFollowPlansList().getListView().getAdapter().getCount() == 1);
        // (The drawer slides open in draw passes, which Robolectric does not run; its views are there all the same.)
        activity.getMyActionBar().getPlansBut().performClick();
        // The own trip's only meeting lies ahead, so nothing is past.
        assertEquals(0, menu.getPastPlansList().getListView().getAdapter().getCount());

        // The trip's row unfolds with its flight; the flight opens its meeting.
        final ListView future = menu.getFuturePlansList().getListView();
        assertEquals("Summer in London", text(row(future, 0), R.id.title));
        // Clicking a trip row inserts its meeting rows under it, so the count grows from 1 to 2
        // and the flight becomes row 1.
        row(future, 0).performClick();
        app.waitFor("the trip's flight", () -> future.getAdapter().getCount() == 2);
        assertEquals("LY315", text(row(future, 1), R.id.value));
        row(future, 1).performClick();
        // Lets the click's fragment change run before the active fragment is checked.
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof MeetingHome);

        // The followed trip's title opens the trip.
        ListView followed = menu.getOngoingFollowPlansList().getListView();
        // The title view is clicked, not the row, because the title is what opens the trip.
        row(followed, 0).findViewById(R.id.title).performClick();
        app.waitFor("the followed trip", () -> activity.getActiveFragment() instanceof TripHome
                && "Rome in spring".equals(text(activity.getActiveFragment().getView(), R.id.title)));
    }

    /** The trip screen shows its details, two of its meetings (all in a popup) and its wall. */
    @Test
    public void tripScreenShowsTheTripItsMeetingsAndWall() throws Exception {
        int london = trip(app.me, "Summer in London", "Public");
        // The description is set by an update after creation, which checks that the screen shows
        // the updated trip.
        as(app.me, "TripUpdate", "id", london, "title", "Summer in London", "description", "Two weeks, three flights");
        flight(app.me, london, "LY315", 31, 32, "2030-07-01 08:00:00", "2030-07-01 11:40:00");
        flight(app.me, london, "BA164", 32, 31, "2030-07-10 09:15:00", "2030-07-10 16:05:00");
        // Three flights let the test check the limit: the screen lists two and the show-more popup
        // lists all three.
        flight(app.me, london, "LY5101", 31, 39, "2030-07-11 07:30:00", "2030-07-11 08:20:00");
        // noa's follow gives one follower; the one participant expected below is the owner.
        as(noa, "TripJoin", "id", london, "type", "follower");
        post(app.me, london, "Packing");
        post(noa, london, "See you at Heathrow");
        final MainActivity activity = openPlan("Summer in London");
        final View screen = activity.getActiveFragment().getView();
        app.waitFor("the wall", () -> posts(screen).size() == 2);
        assertEquals("Two weeks, three flights", text(screen, R.id.desscription));
        // The byline is expected to carry the signed-in account's full name after the localized
        // prefix.
        assertEquals(activity.getString(R.string.right_menu_by) + " Dana Levi", text(screen, R.id.name));
        assertEquals("1 " + activity.getString(R.string.right_menu_followers), text(screen, R.id.follower_but));
        assertEquals("1 " + activity.getString(R.string.right_menu_Particepents), text(screen, R.id.particepent_but));
        // The owner gets the edit button and no follow button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_but).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.follow_but).getVisibility());
        // Newest first: noa's post was created last, so it is at index 0.
        assertEquals("See you at Heathrow", posts(screen).get(0).message);
        assertEquals("Packing", posts(screen).get(1).message);
        assertEquals(2, ((ListView) screen.findViewById(R.id.travel_hoods_list)).getAdapter().getCount());
        screen.findViewById(R.id.show_more_layout).performClick();
        app.idle();
        // The show-more popup is reached through the fragment's pw field.
        assertEquals(3, ((ListView) ((TripHome) activity.getActiveFragment()).pw.getContentView()
                .findViewById(R.id.travel_hoods_list)).getAdapter().getCount());
    }

    /** A friend's follow in the feed leads to a public trip; follow shows the post box, unfollow leaves. */
    @Test
    public void followAndUnfollowAPublicTrip() throws Exception {
        // friendFollows puts a feed card in the signed-in user's home feed that links to the trip.
        friendFollows("Paris for the weekend", "Public");
        final MainActivity activity = openFromFeed(app.start(), "Paris for the weekend");
        final View screen = activity.getActiveFragment().getView();
        final TextView follow = (TextView) screen.findViewById(R.id.follow_but);
        assertEquals(activity.getString(R.string.trip_home_follow_but), follow.getText().toString());
        // The post box stays hidden until the viewer follows.
        assertEquals(View.GONE, screen.findViewById(R.id.post_layout).getVisibility());

        follow.performClick();
        app.waitFor("the follow", () -> activity.getString(R.string.trip_home_unfollow_but).equals(follow.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.post_layout).getVisibility());
        // Two followers: noa, who followed during setup, and the signed-in user.
        assertEquals(2, users(avi, "Paris for the weekend", "follower").size());
        // The travel plans menu now lists it among the followed trips.
        app.waitFor("the followed plan", () -> activity.getRightMenu().getOngoingFollowPlansList().getListView()
                .getAdapter().getCount() == 1);

        // A second click unfollows, which closes the trip screen and returns to home.
        follow.performClick();
        app.waitFor("the screen closed", () -> activity.getActiveFragment() instanceof HomeFragment);
        assertEquals(1, users(avi, "Paris for the weekend", "follower").size());
    }

    /** Rules: a private trip shows neither follow nor post box; a trip gone meanwhile shows the server's error. */
    @Test
    public void privateTripOffersNoFollowAndAGoneTripShowsTheError() throws Exception {
        // Two cards, one private and one public. The private one is opened first, and the public
        // one is used for the deleted-trip case.
        friendFollows("Quiet retreat", "Private");
        friendFollows("Paris for the weekend", "Public");
        final MainActivity activity = openFromFeed(app.start(), "Quiet retreat");
        View screen = activity.getActiveFragment().getView();
        assertEquals(View.GONE, screen.findViewById(R.id.follow_but).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.post_layout).getVisibility());
        // The viewer is not the owner, so no edit button either.
        assertEquals(View.GONE, screen.findViewById(R.id.edit_but).getVisibility());

        activity.onBackPressed();
        app.waitFor("home", () -> activity.getActiveFragment() instanceof HomeFragment);
        openFromFeed(activity, "Paris for the weekend");
        // The trip is deleted on the backend while its screen is open, so the follow request fails
        // with the server's error.
        as(avi, "TripDelete", "id", tripId(avi, "Paris for the weekend"));
        activity.getActiveFragment().getView().findViewById(R.id.follow_but).performClick();
        final View board = activity.getMyActionBar().getErrorBoard();
        app.waitFor("the error", () -> board.getVisibility() == View.VISIBLE);
        // The message is read from the second child of the error board's first child.
        assertEquals(activity.getString(R.string.id_invalid), label(((ViewGroup) board).getChildAt(0), 1));
    }

    /** The participants open a profile; the followers get a message. */
    @Test
    public void tripMembersOpenTheirProfileAndGetAMessage() throws Exception {
        avi = app.account("Avi", "Cohen", "avi@example.test");
        int london = trip(app.me, "Summer in London", "Public");
        // The invitation code returned by TripInvite is redeemed by noa through TripInviteHandle,
        // which makes noa a participant.
        String code = as(app.me, "TripInvite", "id", london, "type", "participant", "user_id", noa.id).get("invitation").getAsString();
        as(noa, "TripInviteHandle", "invitation", code);
        as(avi, "TripJoin", "id", london, "type", "follower");
        final MainActivity activity = openPlan("Summer in London");
        final TripHome trip = (TripHome) activity.getActiveFragment();

        trip.getView().findViewById(R.id.particepent_but).performClick();
        // Two participants, the owner and noa; noa's row is at position 1.
        app.waitFor("the participants", () -> trip.pw != null && contacts(trip).getAdapter().getCount() == 2);
        assertEquals(activity.getString(R.string.trip_home_memmbers).toUpperCase(), text(trip.pw.getContentView(), R.id.title));
        assertEquals("Noa Katz", text(row(contacts(trip), 1), R.id.user_name));
        row(contacts(trip), 1).performClick();
        // The profile fragment must be the one opened for noa's id, which it carries in its
        // USER_ID argument.
        app.waitFor("Noa's profile", () -> activity.getActiveFragment() instanceof ProfileFragment
                && activity.getActiveFragment().getArguments().getInt("USER_ID") == noa.id);

        activity.onBackPressed();
        app.waitFor("the trip again", () -> activity.getActiveFragment() instanceof TripHome);
        final TripHome again = (TripHome) activity.getActiveFragment();
        again.getView().findViewById(R.id.follower_but).performClick();
        // avi is the only follower.
        app.waitFor("the followers", () -> again.pw != null && contacts(again).getAdapter().getCount() == 1);
        // The followers popup's button leads to the message compose screen.
        again.pw.getContentView().findViewById(R.id.invite_select_but).performClick();
        app.waitFor("the compose screen", () -> activity.getActiveFragment() instanceof ComposeFragment);
        View compose = activity.getActiveFragment().getView();
        ListView offered = (ListView) compose.findViewById(R.id.autocomplete);
        // The compose screen offers exactly one recipient, the follower.
        assertEquals(1, offered.getAdapter().getCount());
        // performItemClick selects the offered recipient the same way a tap would.
        offered.performItemClick(row(offered, 0), 0, 0);
        app.idle();
        ((TextView) compose.findViewById(R.id.body)).setText("Dinner on Friday?");
        compose.findViewById(R.id.send_msg_but).performClick();
        // Sending returns to the trip screen; avi's conversation list on the backend then holds
        // one conversation.
        app.waitFor("Avi's message and the trip again", () -> activity.getActiveFragment() instanceof TripHome
                && as(avi, "ConversationList").getAsJsonArray("items").size() == 1);
        assertEquals("Dinner on Friday?", as(avi, "ConversationList").getAsJsonArray("items").get(0)
                .getAsJsonObject().get("last_message").getAsString());
    }

    /** A member posts text, then an image picked from the gallery; both reach the wall. */
    @Test
    public void postTextAndAnImageOnTheWall() throws Exception {
        final int london = trip(app.me, "Summer in London", "Public");
        as(noa, "TripJoin", "id", london, "type", "follower");
        final MainActivity activity = openPlan("Summer in London");
        final View screen = activity.getActiveFragment().getView();
        ((TextView) screen.findViewById(R.id.post_text)).setText("Landing at 8");
        // The send button posts the typed text; afterwards the field is expected to be empty.
        screen.findViewById(R.id.post_but_image).performClick();
        app.waitFor("the text post", () -> posts(screen).size() == 1 && "Landing at 8".equals(posts(screen).get(0).message));
        assertEquals("", text(screen, R.id.post_text));
        // noa, a follower, must have a new-post notification from the signed-in user.
        assertTrue(app.backend.find(noa, "NewTripPost", app.me) != null);

        // A real PNG is written to the cache directory so the picker's result points at a readable
        // image file.
        File png = new File(activity.getCacheDir(), "gallery.png");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "png", png);
        screen.findViewById(R.id.picture_but).performClick();
        // The picture button starts an activity for a result; the test answers it with the file's
        // URI as the picked image.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11111, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The new post comes first, and its thumb must be set.
        app.waitFor("the image post", () -> posts(screen).size() == 2 && posts(screen).get(0).thumb != null);
        // List position 1 is the newest post, just after the trip header.
        assertEquals(View.VISIBLE, row((ListView) screen.findViewById(R.id.list_view), 1).findViewById(R.id.posted_image)
                .getVisibility());
    }

    /** Rules: an empty or one-letter post is refused on the field; undo within the second sends nothing. */
    @Test
    public void shortPostsAreRefusedAndUndoCancels() throws Exception {
        final int london = trip(app.me, "Summer in London", "Public");
        final MainActivity activity = openPlan("Summer in London");
        View screen = activity.getActiveFragment().getView();
        TextView text = (TextView) screen.findViewById(R.id.post_text);
        screen.findViewById(R.id.post_but_image).performClick();
        // An empty field gets the no-message error and nothing is sent.
        assertEquals(activity.getString(R.string.trip_home_nomessage), text.getError().toString());
        text.setText("a");
        screen.findViewById(R.id.post_but_image).performClick();
        // One character gets the minimum-length error.
        assertEquals(activity.getString(R.string.trip_home_min_nomessage), text.getError().toString());

        text.setText("Never mind");
        // Valid text swaps in the post_but view, which the test then clicks to cancel the send.
        screen.findViewById(R.id.post_but_image).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.post_but).getVisibility());
        screen.findViewById(R.id.post_but).performClick();
        final View send = screen.findViewById(R.id.post_but_image);
        // Sleeps past the one-second undo window, so a send that was not cancelled would have
        // happened by now.
        Thread.sleep(1500);
        app.waitFor("the post button back", () -> send.getVisibility() == View.VISIBLE);
        // The backend must list no posts for the trip.
        assertEquals(0, as(app.me, "PostsList", "trip_id", london).getAsJsonArray("items").size());
    }

    /** A post's comments open in a popup; a new comment is counted on the wall and listed. */
    @Test
    public void readAndAddCommentsOnAPost() throws Exception {
        int london = trip(app.me, "Summer in London", "Public");
        as(noa, "TripJoin", "id", london, "type", "follower");
        // The post's id lets the comment below be attached to it.
        int post = post(noa, london, "Who has a spare adapter?");
        as(noa, "PostComment", "post_id", post, "message", "Asking for a friend");
        final MainActivity activity = openPlan("Summer in London");
        final TripHome trip = (TripHome) activity.getActiveFragment();
        app.waitFor("the wall", () -> posts(trip.getView()).size() == 1);
        // The wall row shows the comment count before the popup is opened.
        assertEquals("1 " + activity.getString(R.string.trip_home_comments), text(postRow(trip, 0), R.id.comments));

        // The comment button opens the comments popup in the fragment's pw field.
        postRow(trip, 0).findViewById(R.id.comment_but).performClick();
        app.waitFor("the comments", () -> trip.pw != null && comments(trip).getAdapter().getCount() == 1);
        assertEquals("Who has a spare adapter?", text(trip.pw.getContentView(), R.id.message));
        assertEquals("Asking for a friend", text(row(comments(trip), 0), R.id.message));
        ((TextView) trip.pw.getContentView().findViewById(R.id.c_text)).setText("I have one");
        // The reply button sends the comment typed into c_text.
        trip.pw.getContentView().findViewById(R.id.r_but).performClick();
        // The wall's post item must be updated to two comments.
        app.waitFor("the count", () -> posts(trip.getView()).size() == 1 && posts(trip.getView()).get(0).total_comments == 2);
        assertEquals("2 " + activity.getString(R.string.trip_home_comments), text(postRow(trip, 0), R.id.comments));
        // The post's author, noa, must get a comment notification from the signed-in user.
        assertTrue(app.backend.find(noa, "NewPostComment", app.me) != null);

        // Tapping the count reopens the popup, which must list both comments with the new one
        // last.
        postRow(trip, 0).findViewById(R.id.comments).performClick();
        app.waitFor("both comments", () -> trip.pw != null && comments(trip).getAdapter().getCount() == 2);
        assertEquals("I have one", text(row(comments(trip), 1), R.id.message));
    }

    /** The author deletes a post of theirs; another's post is reported to support with its text. */
    @Test
    public void deleteOwnPostAndReportAnother() throws Exception {
        final int london = trip(app.me, "Summer in London", "Public");
        as(noa, "TripJoin", "id", london, "type", "follower");
        post(noa, london, "Selling tickets, cheap");
        post(app.me, london, "Packing");
        final MainActivity activity = openPlan("Summer in London");
        final TripHome trip = (TripHome) activity.getActiveFragment();
        app.waitFor("the wall", () -> posts(trip.getView()).size() == 2);

        // Row 0 is the user's own post, the newest, so its menu offers delete and hides report.
        postRow(trip, 0).findViewById(R.id.post_menu_but).performClick();
        View menu = latestPopup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.report_but).getVisibility());
        menu.findViewById(R.id.delete_but).performClick();
        app.waitFor("the post gone", () -> posts(trip.getView()).size() == 1);
        // The backend must also hold just one post now.
        assertEquals(1, as(app.me, "PostsList", "trip_id", london).getAsJsonArray("items").size());

        // After the deletion, row 0 is noa's post, which the user may report but not delete.
        postRow(trip, 0).findViewById(R.id.post_menu_but).performClick();
        menu = latestPopup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.delete_but).getVisibility());
        menu.findViewById(R.id.report_but).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((ViewGroup) report.findViewById(R.id.post_options)).getChildAt(1).performClick();
        report.findViewById(R.id.confirm_button).performClick();
        // The report reaches support as a mail, the first one in the outbox, and must quote the
        // post's text.
        app.waitFor("the report", () -> app.backend.outbox.size() == 1);
        assertTrue(app.backend.outbox.get(0).text.contains("Selling tickets, cheap"));
        // Confirming also dismisses the dialog.
        assertFalse(report.isShowing());
    }

    // ---- helpers ----

    /** Starts the app and opens one of the user's own trips by its title in the travel plans menu. */
    private MainActivity openPlan(final String title) throws Exception {
        final MainActivity activity = app.start();
        final RightMenu menu = activity.getRightMenu();
        // All three lists are searched, since an own trip may be past, ongoing or future.
        final ListView[] lists = {menu.getPastPlansList().getListView(), menu.getOngoingPlansList().getListView(),
                menu.getFuturePlansList().getListView()};
        // A one-element array carries the matching row out of the lambda.
        final View[] found = new View[1];
        app.waitFor("the plan " + title, () -> {
            for (ListView list : lists) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = row(list, i);
                    if (title.equals(text(row, R.id.title))) {
                        found[0] = row;
                        return true;
                    }
                }
            }
            return false;
        });
        // Opens the drawer before the row's title is clicked.
        activity.getMyActionBar().getPlansBut().performClick();
        found[0].findViewById(R.id.title).performClick();
        waitForTrip(activity, title);
        return activity;
    }

    /** Noa (Dana's friend) follows a trip of Avi's, which puts a "TripFollow" card in Dana's feed. */
    private void friendFollows(String title, String privacy) throws Exception {
        // A friendship in both directions, so noa's follow shows up in the signed-in user's feed.
        app.me.friends.add(noa.id);
        noa.friends.add(app.me.id);
        if (avi == null) {
            avi = app.account("Avi", "Cohen", "avi@example.test");
        }
        int id = trip(avi, title, privacy);
        // A public trip can be joined directly; a private one needs an invitation from its owner,
        // which noa then redeems.
        if (privacy.equals("Public")) {
            as(noa, "TripJoin", "id", id, "type", "follower");
        } else {
            String code = as(avi, "TripInvite", "id", id, "type", "follower", "user_id", noa.id).get("invitation").getAsString();
            as(noa, "TripInviteHandle", "invitation", code);
        }
    }

    /** Taps the trip's name in a home feed card. */
    private MainActivity openFromFeed(final MainActivity activity, final String title) throws Exception {
        final TextView[] link = new TextView[1];
        app.waitFor("the feed card", () -> {
            ListView feed = (ListView) activity.getActiveFragment().getView().findViewById(R.id.news_feeds);
            for (int i = 0; i < feed.getAdapter().getCount(); i++) {
                TextView action = (TextView) row(feed, i).findViewById(R.id.user_action);
                if (action.getText().toString().contains(title)) {
                    link[0] = action;
                    return true;
                }
            }
            return false;
        });
        // The trip link is a clickable span inside the card's text. The first span's onClick is
        // called directly, so the trip link must be the first span.
        Spanned text = (Spanned) link[0].getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link[0]);
        waitForTrip(activity, title);
        return activity;
    }

    /** The id of the owner's trip of that title. */
    private int tripId(Account owner, String title) throws Exception {
        // Looks up the owner's trips on the backend and returns the first with the title; throws
        // an AssertionError when none matches.
        for (JsonElement t : as(owner, "UserTrips", "id", owner.id).getAsJsonArray("items")) {
            if (t.getAsJsonObject().get("title").getAsString().equals(title)) {
                return t.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("no trip " + title);
    }

    /** Waits for the trip screen with its wall loaded (the last of its three loads). */
    private void waitForTrip(final MainActivity activity, final String title) throws Exception {
        // A non-null wall adapter is taken as the sign that the wall has loaded, which is why it
        // is checked last.
        app.waitFor("the trip " + title, () -> activity.getActiveFragment() instanceof TripHome
                && title.equals(text(activity.getActiveFragment().getView(), R.id.title))
                && ((ListView) activity.getActiveFragment().getView().findViewById(R.id.list_view)).getAdapter() != null);
    }

    /** The users of one type of the owner's trip. */
    private JsonArray users(Account owner, String title, String type) throws Exception {
        return as(owner, "TripUsers", "id", tripId(owner, title), "type", type).getAsJsonArray("items");
    }

    private static ListView contacts(TripHome trip) {
        return (ListView) trip.pw.getContentView().findViewById(R.id.contacts);
    }

    private static ListView comments(TripHome trip) {
        return (ListView) trip.pw.getContentView().findViewById(R.id.comments_list);
    }

    /** The wall's row of a post (0 = newest; the trip's header comes first in the list). */
    private View postRow(TripHome trip, int post) {
        ListView list = (ListView) trip.getView().findViewById(R.id.list_view);
        // Header rows come first, so the post index is offset by the header count.
        return row(list, list.getHeaderViewsCount() + post);
    }

    /** The text of a parent's child at an index. */
    private static String label(View parent, int child) {
        return ((TextView) ((ViewGroup) parent).getChildAt(child)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View row(ListView list, int position) {
        return row(app, list, position);
    }

    /** The view a list shows at a position (scrolled to it when it is off screen). */
    static View row(ScreenDriver app, ListView list, int position) {
        // When the position is off screen, the list is scrolled to it and laid out before its
        // child is read.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            app.idle();
        }
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        // If there is still no child at that position, an unattached view is built from the
        // adapter.
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The posts the trip screen's wall lists, newest first. */
    private static List<PostItem> posts(View screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        List<PostItem> out = new ArrayList<PostItem>();
        // Before the wall loads the adapter is null, which gives an empty list; items that are not
        // PostItem are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PostItem) {
                out.add((PostItem) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private int trip(Account owner, String title, String privacy) throws Exception {
        // Privacy is sent as given; the tests use "Public" and "Private".
        return as(owner, "TripCreate", "title", title, "privacy", privacy).get("id").getAsInt();
    }

    /** A flight (type 1) the user takes, attached to the trip. */
    private int flight(Account who, int trip, String number, int from, int to, String start, String end) throws Exception {
        // The flight is created as a meeting and then attached to the trip by a second call.
        int id = as(who, "MeetingCreate", "meeting_type_id", 1, "from_place_id", from, "to_place_id", to, "company_id", 1,
                "transportation_number", number, "start_date", start, "end_date", end).get("id").getAsInt();
        as(who, "MeetingTripAttach", "trip_id", trip, "meeting_id", id);
        return id;
    }

    private int post(Account who, int trip, String message) throws Exception {
        return as(who, "PostCreate", "trip_id", trip, "message", message).get("id").getAsInt();
    }

    /** What another user (or the signed-in one, outside the app) does: one backend call, which must succeed. */
    private JsonObject as(Account who, String endpoint, Object... kv) throws Exception {
        // Logs the account in on first use and caches the token for later calls in the same test.
        if (!tokens.containsKey(who)) {
            tokens.put(who, app.backend.login(who));
        }
        return app.call(tokens.get(who), endpoint, kv);
    }
}
