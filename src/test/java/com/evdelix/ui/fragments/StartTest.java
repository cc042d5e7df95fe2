/*
 * Tests MainActivity under Robolectric: the welcome screen without a session, connecting with a
 * stored token, GCM registration and notification taps, logout, memory callbacks across
 * recreation, and each open* screen method. Each test gets a new ScreenDriver for its backend and
 * helpers, and uses the same DB singleton as the app to set and check stored state. After each
 * test, stop() resets that singleton by reflection. runPushService stands in for the system by
 * passing started services to GCMIntentService, and answer() turns an API call's callback into a
 * returned JSONObject.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.GCMIntentService;
import com.evdelix.MemoryBoss;
import com.evdelix.R;
import com.evdelix.api.MeetingAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.Company;
import com.evdelix.db.DB;
import com.evdelix.db.DatesItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.TransportationItem;
import com.evdelix.db.Trip;
import com.evdelix.db.TypeItem;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.utils.JsonUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.Account;
import backend.Backend;

/** MainActivity: start, connect, log out, push registration, push tap; every screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Activity's compatibility change (from target SDK 33) that keeps its component callbacks to itself. */
    private static final long ACTIVITY_KEEPS_COMPONENT_CALLBACKS = 193247900L;
    /**
     * New per test; supplies the backend, the signed-in account and the start, idle and waitFor
     * helpers.
     */
    private ScreenDriver app;
    /**
     * The same DB singleton the app reads, so a test can set or check the stored token, user and
     * device id.
     */
    private DB db;

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
        // Fetched before the app starts, so values set here are what MainActivity finds at launch.
        db = DB.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        stop(app);
    }

    /** Stops the backend and drops the DB singleton, which keeps this test's context and session. */
    static void stop(ScreenDriver app) throws Exception {
        // Stops the driver first, then clears the static instance; the next getInstance builds a
        // new DB.
        app.stop();
        Field db = DB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @Test
    public void coldStartShowsTheWelcome() {
        // No token and no user: the app has no session and shows LoginFragment.
        db.setToken("");
        db.setUser(null);
        MainActivity activity = app.start();
        LoginFragment login = (LoginFragment) activity.getActiveFragment();
        assertEquals("STATE_WELCOME", login.currentLoginState);
        assertTrue(login.getView().findViewById(R.id.mini_tour).isShown());
    }

    @Test
    public void aStoredTokenConnectsRegistersForPushAndShowsHome() throws Exception {
        Account friend = app.account("Noa", "Katz", "noa@example.test");
        // One friend request waiting before start, so the count that arrives with connect is 1.
        app.backend.notify(app.me, "FriendRequest", friend, null);
        final MainActivity activity = app.start();
        assertTrue(activity.getActiveFragment() instanceof HomeFragment);
        // UserConnect's counters reach the left menu.
        final TextView notifications = (TextView) activity.getLeftMenu().getNotificationsNumText();
        // The counter is filled in after the connect request returns, so the test waits for it.
        app.waitFor("the connect", () -> "1".equals(notifications.getText().toString()));
        // GCM's registration goes to the backend as DeviceAdd.
        runPushService();
        // Registration is done when the id is stored and the backend has exactly one device.
        app.waitFor("the device", () -> !db.getDeviceID().equals("") && app.backend.devices.size() == 1);

        // Two pushes: each notification shown keeps its own payload for the tap.
        Backend.Notification request = app.backend.notify(app.me, "FriendRequest", friend, null);
        app.backend.notify(app.me, "NewMessage", friend, null);
        // Each push the backend queued is handed to a new GCMIntentService as a GCM message intent
        // carrying its notification string.
        for (JsonObject push : app.backend.pushes) {
            Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE)
                    .putExtra("notification", push.get("notification").getAsString());
            Robolectric.buildService(GCMIntentService.class, message).create().get().onHandleIntent(message);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the shown notification by the request's id and reads the intent inside its
        // PendingIntent.
        Intent tap = shadowOf(shadowOf(manager).getNotification(request.id).contentIntent).getSavedIntent();
        // The friend request keeps its own JSON, which the later NewMessage push did not
        // overwrite.
        assertEquals(app.backend.json(request).toString(), tap.getStringExtra("NOTIFICATION"));
    }

    @Test
    public void logOutRemovesTheDeviceAndWipesTheSession() throws Exception {
        final MainActivity activity = app.start();
        // Registers a device first, so logout has one to remove.
        runPushService();
        app.waitFor("the device", () -> app.backend.devices.size() == 1);

        // Logout shows the login screen at once, and the device removal and session wipe come
        // after.
        activity.getLeftMenu().getLogoutBut().performClick();
        app.idle();
        assertTrue(activity.getActiveFragment() instanceof LoginFragment);
        // Logout started unregistration, which only runs when handed to the service here.
        runPushService();
        // The wipe is complete when the backend has no device, the token is empty, the user is
        // null and do_logout is cleared again.
        app.waitFor("the wipe", () -> app.backend.devices.isEmpty() && db.getToken().equals("")
                && db.getUser() == null && !MainActivity.do_logout);
    }

    @Test
    public void aPushTapOpensNotificationsOrMessages() throws Exception {
        Account friend = app.account("Noa", "Katz", "noa@example.test");
        Backend.Notification note = app.backend.notify(app.me, "FriendRequest", friend, null);
        Intent push = new Intent("PUSHNOTIFICATION").putExtra("NOTIFICATION", app.backend.json(note).toString());
        // Starting with a PUSHNOTIFICATION intent opens the screen for that notification type.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        app.idle();
        assertTrue(controller.get().getActiveFragment() instanceof NotificationsFragment);

        note = app.backend.notify(app.me, "NewMessage", friend, null);
        // The activity is already running, so the second push arrives through onNewIntent.
        controller.newIntent(new Intent("PUSHNOTIFICATION").putExtra("NOTIFICATION", app.backend.json(note).toString()));
        app.idle();
        assertTrue(controller.get().getActiveFragment() instanceof MessagesFragment);
    }

    /**
     * A turn of the device builds the activity anew. Below target SDK 33, as here, an activity's memory callbacks are kept
     * by the application (Robolectric keeps them in the activity unless that change is off), so the old one's must leave
     * with it.
     */
    @Test
    public void aRecreatedActivityLeavesOneMemoryBoss() throws Exception {
        // Reports every compatibility change as on except that one, so the activity registers its
        // callbacks with the application, where they can be counted.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != ACTIVITY_KEEPS_COMPONENT_CALLBACKS;
            }
        });
        try {
            // setup() runs create, start and resume, which registers the first MemoryBoss.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            app.idle();
            // Recreation destroys the old activity and builds a new one, which registers its own
            // MemoryBoss.
            controller.recreate();
            app.idle();
            int bosses = 0;
            // Reads the framework's callbacks list of the Application by reflection, since it is
            // not exposed.
            Object registered = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mCallbacksController");
            for (Object callbacks : (List<?>) ReflectionHelpers.getField(registered, "mComponentCallbacks")) {
                bosses += callbacks instanceof MemoryBoss ? 1 : 0;
            }
            // Exactly one means the old activity's MemoryBoss was unregistered and the new one's
            // was added.
            assertEquals(1, bosses);
        } finally {
            // Cleared in finally, so the override never outlives this test.
            Compatibility.clearBehaviorChangeDelegate();
        }
    }

    /** A left menu item, then every open* method shows its screen. */
    @Test
    public void everyOpenMethodShowsItsScreen() throws Exception {
        final MainActivity a = app.start();
        // Tapping a left menu item is checked once before the direct open* calls.
        a.getLeftMenu().getMessagesBut().performClick();
        app.idle();
        assertTrue(a.getActiveFragment() instanceof MessagesFragment);

        // Builds a real trip and meeting on the backend, because some screens load them by id.
        final Trip trip = JsonUtils.jsonToTrip(answer(cb -> TripsAPI.getInstance(a).createTrip("Rome", "", "Public", cb))
                .getString("trip"));
        final int meetingId = answer(cb -> MeetingAPI.getInstance(a).createMeeting(flight(), cb)).getInt("id");
        // Reads the meeting back from the server, so the item carries the server's fields.
        final MeetingItem meeting = JsonUtils.jsonToMeeting(answer(cb -> MeetingAPI.getInstance(a).getMeeting(meetingId, false, cb))
                .getString("meeting"));
        User me = db.getUser();
        // What AddNextToFragment's search would have left for NextToResults.
        AddNextToFragment.meetings = new Meetings();
        // Static results that NextToResults reads.
        AddNextToFragment.meetings.items = new ArrayList<MeetingItem>();
        AddNextToFragment.meetings.items.add(meeting);
        // The smallest payload openNotifications is given here: an id and a type.
        String push = "{\"id\":1,\"type\":\"FriendRequest\"}";
        // Pairs of an action and the exact fragment class expected afterwards, run in order on the
        // same activity.
        Object[][] screens = {
                {(Runnable) () -> a.openHome(), HomeFragment.class},
                {(Runnable) () -> a.openTermsText("TERMS"), TermsFragment.class},
                {(Runnable) () -> a.openFAQ(), FAQFragment.class},
                {(Runnable) () -> a.openTravelFriends(), TravelFriendsFragmnt.class},
                {(Runnable) () -> a.openAddTrip(), AddTripFragment.class},
                {(Runnable) () -> a.openTravelFriendsInvite(), TravelFriendsFragmnt.class},
                {(Runnable) () -> a.openEditTrip(trip), AddTripFragment.class},
                {(Runnable) () -> a.openMovie(), VideoFragment.class},
                {(Runnable) () -> a.openWebView("Check in", app.backend.baseUrl()), WebViewFragment.class},
                {(Runnable) () -> a.openSearch("SEARCH_FOR_PEOPLE", "Noa"), SearchFragment.class},
                {(Runnable) () -> a.openAbout(), About.class},
                {(Runnable) () -> a.openTerms(), TermsMenuFragment.class},
                {(Runnable) () -> a.openProfile(), ProfileFragment.class},
                {(Runnable) () -> a.openSearchMeeting(meeting), MeetingHome.class},
                {(Runnable) () -> a.openTrip(trip), TripHome.class},
                {(Runnable) () -> a.openMeeting(meeting), MeetingHome.class},
                {(Runnable) () -> a.openProfile(me.id, "Dana Levi"), ProfileFragment.class},
                {(Runnable) () -> a.openTrip(trip.id), TripHome.class},
                {(Runnable) () -> a.openProfileLargeImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)),
                        ProfileImageFragment.class},
                {(Runnable) () -> a.openSettings(), SettingsFragment.class},
                {(Runnable) () -> a.openFeedBack(), FeedbackFragment.class},
                {(Runnable) () -> a.openAddTravelHood("JOIN_CREATE_MEET_FLIGHT"), AddTravelHoodFragment.class},
                {(Runnable) () -> a.openNextToResults(), NextToResults.class},
                {(Runnable) () -> a.openNextto(meeting), NextToHome.class},
                {(Runnable) () -> a.openMessage(me.id, "Dana Levi"), MessageViewFragment.class},
                {(Runnable) () -> a.openMessages(), MessagesFragment.class},
                {(Runnable) () -> a.openComposeMessage(), ComposeFragment.class},
                {(Runnable) () -> a.openNotifications(push), NotificationsFragment.class},
                {(Runnable) () -> a.openComposeMessage(me), ComposeFragment.class},
                {(Runnable) () -> a.openNotifications(), NotificationsFragment.class},
                {(Runnable) () -> a.openAddNewItem("Air", 1, 0), AddNewItem.class},
                {(Runnable) () -> a.openLogin(), LoginFragment.class}};
        for (Object[] screen : screens) {
            ((Runnable) screen[0]).run();
            app.idle();
            // Compares classes exactly, so a subclass of the expected fragment would fail.
            assertEquals(screen[1], a.getActiveFragment().getClass());
        }
    }

    /** Hands what GCMRegistrar started to GCMIntentService, as the system would. */
    static void runPushService() throws Exception {
        // onHandleIntent is looked up on the base class and made accessible so it can be called
        // directly.
        Method handle = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        // Drains every service the app started, each handled by a newly created GCMIntentService.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            handle.invoke(Robolectric.buildService(GCMIntentService.class, intent).create().get(), intent);
        }
    }

    private JSONObject answer(Consumer<CallBackInterface> request) throws Exception {
        // A one-slot array lets the anonymous callback set a result that the enclosing method can
        // read.
        final JSONObject[] out = new JSONObject[1];
        request.accept(new CallBackInterface() {
            public void onResponse(JSONObject response, int method, int data, String data1) {
                out[0] = response;
            }

            public void onErrorResponse(VolleyError error, int method) {
                // An error still ends the wait, but with an empty object, so a caller's getString
                // then throws JSONException.
                out[0] = new JSONObject();
            }
        });
        // Both callbacks fill the slot, so waiting on it covers success and failure.
        app.waitFor("an answer", () -> out[0] != null);
        return out[0];
    }

    private static MeetingItem flight() {
        // The same flight as MeetingMessagesTest's, as an item for MeetingAPI: type FLIGHT, place
        // 31 to 32, company 1, LY315.
        MeetingItem item = new MeetingItem();
        item.type = new TypeItem();
        item.type.id = Meeting.MeetingType.FLIGHT.getId();
        item.dates = new DatesItem();
        item.dates.start = "2030-07-01 08:00:00";
        item.dates.end = "2030-07-01 12:00:00";
        item.from_place = new Place();
        item.from_place.id = 31;
        item.to_place = new Place();
        item.to_place.id = 32;
        item.company = new Company();
        item.company.id = 1;
        item.transportation = new TransportationItem();
        item.transportation.number = "LY315";
        return item;
    }
}
