/*
 * Prepares each Robolectric UI test against the Backend from Backend.start(0). The constructor
 * points Defines.BASE_URL at that backend, clears the app's API and DB singletons and BaseAPI's
 * request queue, then creates an account and stores its token and user in DB, so MainActivity
 * opens already signed in. Tests drive the UI through start, open and background, make calls as
 * other users with call, and block with waitFor or settle until a condition holds. stop() must run
 * after each test so the queue and backend do not carry into the next test.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.evdelix.api.BaseAPI;
import com.evdelix.api.Defines;
import com.evdelix.db.DB;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.Account;
import backend.Backend;

/**
 * Runs the app against the backend stand-in: a signed-in user, MainActivity, and a bounded wait
 * on the main looper for the answers to arrive.
 */
class ScreenDriver {
    /**
     * Field initializers run before the constructor body, so the backend is up and baseUrl()
     * answers by the time Defines.BASE_URL is set.
     */
    final Backend backend = Backend.start(0);
    /**
     * The signed-in user's server-side record; tests set its fields directly and read them back to
     * see what the server stored.
     */
    final Account me;
    MainActivity activity;
    /**
     * Set only by start(), so open and background need start() to have run first.
     */
    private ActivityController<MainActivity> controller;

    ScreenDriver() throws Exception {
        Defines.BASE_URL = backend.baseUrl();
        // Singletons keep the URL and context of an earlier test.
        for (String name : new String[] {"api.TripsAPI", "api.MeetingAPI", "api.ProfileAPI", "api.SearchAPI",
                "api.RegisterAPI", "api.LoginAPI", "api.NewsFeedsAPI", "api.NotificationsAPI", "api.PostAPI",
                "api.MessagesAPI", "api.PlacesAPI", "api.CompaniesAPI", "db.DB"}) {
            // Every listed class must have a static field named exactly "instance"; a missing
            // class or field throws out of the constructor and fails the test's setUp.
            Field f = Class.forName("com.evdelix." + name).getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
        // A request queue of this test's own (an earlier one may be left by tests without this driver).
        dropQueue();
        // The account must exist before backend.login can give it a session token.
        me = account("Dana", "Levi", "dana@example.test");
        User user = new User();
        user.id = me.id;
        user.fname = "Dana";
        user.lname = "Levi";
        DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        // A stored token and user are what make MainActivity start signed in;
        // coldStartShowsTheWelcome clears both to get the welcome screen instead.
        db.setToken(backend.login(me));
        db.setUser(user);
    }

    Account account(String fname, String lname, String email) {
        Account a = backend.newAccount();
        a.email = email;
        // Marked active; resendsTheActivationEmail sets it back to false to test an unconfirmed
        // account.
        a.active = true;
        a.set("fname", fname);
        a.set("lname", lname);
        return a;
    }

    MainActivity start() {
        // setup() takes the activity through create, start and resume, so it is showing when
        // idle() runs its posted work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Hands a link to the started MainActivity, as the system does with a tapped link (singleTask), once the answers
     * to what the app sent before are in.
     */
    void open(String link) throws Exception {
        // Waits for every earlier answer first, so none of them can replace the screen the link
        // opens.
        settle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
    }

    /** The app goes to the background (home button) and comes back to the same screen. */
    void background() {
        // Same order as Android uses when leaving: pause, then stop, with idle() letting work
        // posted while stopped run.
        controller.pause().stop();
        idle();
        controller.restart().start().resume();
        idle();
    }

    /** One call to the stand-in as another user's app would make it, in a new session; fails on an error answer. */
    JsonObject call(Account who, String endpoint, Object... fields) throws Exception {
        return call(backend.login(who), endpoint, fields);
    }

    /** One call to the stand-in with a session token; fails on an error answer. */
    JsonObject call(String token, String endpoint, Object... fields) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("_ApiToken", "test");
        body.addProperty("_UserToken", token);
        // Fields are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // values are sent as strings, e.g. ("id", 5) becomes "id":"5".
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
        }
        HttpRequest post = HttpRequest.newBuilder(URI.create(backend.baseUrl() + endpoint))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // Sent synchronously on the test thread, so the main looper does not advance while this
        // call waits.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString());
        JsonObject o = JsonParser.parseString(answer.body()).getAsJsonObject();
        // Any answer carrying "errors" fails the test, with the endpoint and the raw body as the
        // message.
        assertFalse(endpoint + ": " + answer.body(), o.has("errors"));
        return o;
    }

    /** Runs what is due on the main looper, with the clock moved on for delayed posts and animations. */
    void idle() {
        // Moves the paused main looper's clock 100 ms ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The 15 s deadline is wall-clock time, while each round moves the looper clock 100 ms, so
        // the app sees its time pass faster than the test does.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            // A RuntimeException from the check, such as a null view or a fragment of the wrong
            // class, counts as not done yet.
            try {
                if (done.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The pause gives work off the looper, such as the backend's answers, time to arrive
            // between rounds.
            Thread.sleep(20);
        }
    }

    /** Runs the looper until every request the app has sent is answered and handled. */
    void settle() throws Exception {
        waitFor("the answers", () -> {
            // A filter that cancels none counts the requests in the queue.
            final int[] pending = {0};
            // Volley drops a request from the queue's set once it finishes, so a count of zero
            // means every request has been answered.
            BaseAPI.getMyRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> {
                pending[0]++;
                return false;
            });
            return pending[0] == 0;
        });
    }

    /**
     * Drops BaseAPI's request queue, if there is one: what it still holds is cancelled, so no answer reaches a later
     * test's looper, and BaseAPI makes a new queue on the next call.
     */
    private static void dropQueue() {
        try {
            Field f = BaseAPI.class.getDeclaredField("requestQueue");
            f.setAccessible(true);
            RequestQueue queue = (RequestQueue) f.get(null);
            if (queue != null) {
                queue.cancelAll(r -> true);
                queue.stop();
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // Wrapped because stop() declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    void stop() {
        // Called from every test's tearDown; StartTest also clears DB's instance afterwards.
        dropQueue();
        backend.stop();
    }
}
