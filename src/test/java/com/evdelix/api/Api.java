package com.evdelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.evdelix.CallBackInterface;
import com.evdelix.db.DB;
import com.evdelix.db.Error;
import com.evdelix.db.UserRegister;
import com.evdelix.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * Test helper for the api tests: the backend stand-in in this process with Defines.BASE_URL pointed at it, calls
 * awaited on the main looper (where Volley answers), and users signed up through the api. The api classes keep the
 * URLs they are built with, so tests build their own instances after start().
 */
final class Api {

    /**
     * Set by start(); tests read its base URL from here, and stop() shuts it down.
     */
    static Backend backend;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() {
        backend = Backend.start(0);
        // Set before any api object is built, since those keep the URL they are created with.
        Defines.BASE_URL = backend.baseUrl();
        // An empty token, so no user from an earlier test carries over.
        DB.getInstance(context()).setToken("");
    }

    static void stop() {
        // The token is cleared on both sides of a test, so each one starts and ends signed out.
        DB.getInstance(context()).setToken("");
        backend.stop();
    }

    /**
     * A lambda that sends one api call to the given callback, such as cb -> login.login(user, cb).
     */
    interface Send {
        void to(CallBackInterface callBack);
    }

    /** One call's answer as its callback got it. */
    static class Answer implements CallBackInterface {
        /**
         * Whatever the callback received. method holds the request code the screens branch on, and
         * done is set by either callback so call() can stop waiting.
         */
        JSONObject response;
        VolleyError error;
        int method, data;
        String data1;
        boolean done;

        @Override
        public void onResponse(JSONObject response, int method, int data, String data1) {
            this.response = response;
            this.method = method;
            this.data = data;
            this.data1 = data1;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error, int method) {
            this.error = error;
            this.method = method;
            done = true;
        }

        /** The answer under the request code the screens branch on. */
        JSONObject response(int code) {
            assertNull(error);
            // A Volley error or an answer under another request code fails the test here.
            assertEquals(code, method);
            return response;
        }

        /** An answer without errors. */
        JSONObject ok(int code) {
            // On failure the message is the whole answer, so the server's errors show in the
            // report.
            assertFalse(String.valueOf(response(code)), response.has("errors"));
            return response;
        }

        /** The first error, "param/message", as the screens read it with JsonUtils.jsonToErrors. */
        String error(int code) throws JSONException {
            // errors is read as a string and parsed by JsonUtils; an empty list makes get(0)
            // throw.
            Error e = JsonUtils.jsonToErrors(response(code).getString("errors")).get(0);
            return e.param + "/" + e.message;
        }
    }

    /** Sends one call and runs the main looper until its answer has come (at most 10 s). */
    static Answer call(Send send) throws InterruptedException {
        Answer a = new Answer();
        send.to(a);
        // Real time bounds the wait. idle runs every task already queued on the main looper, where
        // Volley posts answers, and the 5 ms sleep gives its network threads time to answer.
        for (long end = System.currentTimeMillis() + 10000; !a.done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A call that never answers fails here after 10 s rather than hanging the test.
        assertTrue("no answer within 10 s", a.done);
        return a;
    }

    /** A signed-up user; use() makes it the one the api calls are sent as. */
    static class Person {
        final int id;
        final String token;

        Person(int id, String token) {
            this.id = id;
            this.token = token;
        }

        /**
         * Returns this so a call can follow straight after switching users.
         */
        Person use() {
            DB.getInstance(context()).setToken(token);
            return this;
        }
    }

    /** Registers fname (email fname@example.com, password "secret1") as LoginFragment does, signed in afterwards. */
    static Person signUp(String fname) throws Exception {
        final UserRegister u = new UserRegister();
        u.fname = fname;
        u.lname = "Test";
        u.email = fname.toLowerCase() + "@example.com";
        u.password = "secret1";
        u.gender = "female";
        String token = call(cb -> new RegisterAPI(context()).register(u, RegisterAPI.TYPE_REGISTER_EMAIL, cb)).ok(3).getString("UserToken");
        // The new token is stored first, so connect answers under code 2 with this user, whose id
        // is taken from that answer.
        DB.getInstance(context()).setToken(token);
        return new Person(JsonUtils.jsonToUser(call(cb -> new LoginAPI(context()).connect(false, cb)).ok(2).toString()).id, token);
    }

    /** A small PNG file, as the screens upload them. */
    static File png() throws IOException {
        File f = File.createTempFile("my_image", ".png");
        f.deleteOnExit();
        // A 40 by 30 RGB image with every pixel zero, written as PNG; the temp file is removed
        // when the JVM exits.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
