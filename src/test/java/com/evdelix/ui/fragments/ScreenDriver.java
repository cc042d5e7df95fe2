package com.evdelix.ui.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.evdelix.api.BaseAPI;
import com.evdelix.api.Defines;
import com.evdelix.db.DB;
import com.evdelix.db.User;
import com.evdelix.ui.activities.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Account;
import backend.Backend;

/**
 * Runs the app against the backend stand-in: a signed-in user, MainActivity, and a bounded wait
 * on the main looper for the answers to arrive.
 */
class ScreenDriver {
    final Backend backend = Backend.start(0);
    final Account me;
    MainActivity activity;

    ScreenDriver() throws Exception {
        Defines.BASE_URL = backend.baseUrl();
        // Singletons keep the URL and context of an earlier test.
        for (String name : new String[] {"api.TripsAPI", "api.MeetingAPI", "api.ProfileAPI", "api.SearchAPI",
                "api.RegisterAPI", "api.LoginAPI", "api.NewsFeedsAPI", "api.NotificationsAPI", "api.PostAPI",
                "api.MessagesAPI", "api.PlacesAPI", "api.CompaniesAPI", "db.DB"}) {
            Field f = Class.forName("com.evdelix." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A request queue of this test's own (an earlier one may be left by tests without this driver).
        dropQueue();
        me = account("Dana", "Levi", "dana@example.test");
        User user = new User();
        user.id = me.id;
        user.fname = "Dana";
        user.lname = "Levi";
        DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        db.setToken(backend.login(me));
        db.setUser(user);
    }

    Account account(String fname, String lname, String email) {
        Account a = backend.newAccount();
        a.email = email;
        a.active = true;
        a.set("fname", fname);
        a.set("lname", lname);
        return a;
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, with the clock moved on for delayed posts and animations. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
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
            Thread.sleep(20);
        }
    }

    /** Runs the looper until every request the app has sent is answered and handled. */
    void settle() throws Exception {
        waitFor("the answers", () -> {
            // A filter that cancels none counts the requests in the queue.
            final int[] pending = {0};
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
            throw new IllegalStateException(e);
        }
    }

    void stop() {
        dropQueue();
        backend.stop();
    }
}
