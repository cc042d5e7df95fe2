/*
 * Runs the login screen of MainActivity end to end against the test backend: registering, logging
 * in, a refused password, a reset request, and opening the links the backend mails. The first test
 * clears the stored token before each step, calls startSession and then works the LoginFragment's
 * fields and buttons; the second puts links taken from the backend's outbox to the running app.
 * Results are polled with app.waitFor, since the server answers off the main thread.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.ui.DatePickerEditText;
import com.evdelix.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.Backend;

/** Through the login screen's views: register, log in, a wrong password, a password reset; the mailed links. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Built inside each test because the second test changes its account before the app starts.
     */
    private ScreenDriver app;

    @After
    public void tearDown() throws Exception {
        StartTest.stop(app);
    }

    @Test
    public void registersLogsInIsRefusedAWrongPasswordAndResetsIt() throws Exception {
        app = new ScreenDriver();
        final DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        // With the stored token cleared, start-up lands on LoginFragment, whose views the steps
        // below use.
        db.setToken("");
        final MainActivity activity = app.start();

        // Register, from the welcome slides.
        click(R.id.signup_but);
        type(R.id.fname_input, "Avi");
        type(R.id.lname_input, "Cohen");
        type(R.id.email_input, "avi@example.test");
        type(R.id.password_input, "secret123");
        type(R.id.password_input_again, "secret123");
        ((DatePickerEditText) view(R.id.birthdate_input)).setDate("1990-05-01");
        click(R.id.login_but);
        app.waitFor("home after registering", () -> activity.getActiveFragment() instanceof HomeFragment);
        assertEquals("Avi", app.backend.byEmail("avi@example.test").get("fname"));

        // Log in again: after the first log in the form opens without the slides.
        db.setToken("");
        // Clearing the token and starting a new session brings the login form back without
        // restarting the activity.
        activity.startSession();
        app.idle();
        assertEquals("STATE_LOGIN", login().currentLoginState);
        type(R.id.email_input, "avi@example.test");
        type(R.id.password_input, "secret123");
        click(R.id.login_but);
        app.waitFor("home after logging in", () -> activity.getActiveFragment() instanceof HomeFragment
                && !db.getToken().equals(""));

        // A wrong password: the server's error on the action bar.
        db.setToken("");
        activity.startSession();
        app.idle();
        type(R.id.email_input, "avi@example.test");
        type(R.id.password_input, "wrong1234");
        click(R.id.login_but);
        final String wrong = activity.getString(R.string.email_wrong);
        app.waitFor("the error", () -> errorShown(activity, wrong));
        // A refused login leaves the form on screen and stores no token.
        assertTrue(login().isVisible() && db.getToken().equals(""));

        // Forgot password: the reset mail goes out.
        click(R.id.reset_pass_but);
        assertEquals("STATE_FORGOT_PASSWORD", login().currentLoginState);
        // In forgot-password state the same button sends the reset request; the wait needs exactly
        // one reset mail to this address and the form back in login state.
        click(R.id.login_but);
        app.waitFor("the reset mail", () -> mails("reset", "avi@example.test") == 1
                && login().currentLoginState.equals("STATE_LOGIN"));
    }

    /** The mails' links, handed to the running app: activation, password reset, trip invitation. */
    @Test
    public void opensTheMailedLinks() throws Exception {
        app = new ScreenDriver();
        final Account me = app.me;
        // The account starts inactive, so the activation link has something to change.
        me.active = false;
        final MainActivity activity = app.start();
        app.call(me, "UserSendActivationEmail");
        // The link is handed to the running app as an incoming address for it to open.
        app.open(link("activation"));
        app.waitFor("activated", () -> me.active && title(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text)
                .equals(activity.getString(R.string.activate_email_p_title)));

        app.call(me, "UserPasswordReset", "email", me.email);
        app.open(link("reset"));
        // A lambda cannot assign a local, so a one-slot array keeps the dialog whose title matched
        // for the steps that follow.
        final Dialog[] asked = new Dialog[1];
        app.waitFor("the new password asked", () -> title(asked[0] = ShadowDialog.getLatestDialog(), R.id.title)
                .equals(activity.getString(R.string.activate_pass_p_title)));
        Dialog popup = asked[0];
        ((EditText) popup.findViewById(R.id.m_password_input)).setText("newpass123");
        ((EditText) popup.findViewById(R.id.m_password_input_again)).setText("newpass123");
        popup.findViewById(R.id.password_but).performClick();
        app.waitFor("the password changed", () -> "newpass123".equals(me.password)
                && activity.getActiveFragment() instanceof HomeFragment);

        Account noa = app.account("Noa", "Katz", "noa@example.test");
        final int rome = app.call(noa, "TripCreate", "title", "Rome").get("id").getAsInt();
        // The invitation goes to another address; opening its link as the signed-in user must
        // still join the trip.
        app.call(noa, "TripInvite", "id", rome, "email", "dana.work@example.test");
        app.open(link("TripInvitation"));
        app.waitFor("the trip", () -> activity.getActiveFragment() instanceof TripHome && TripHome.trip.id == rome
                && TripHome.trip.joined);
    }

    /** The link at the end of the last mail of that kind. */
    private String link(String kind) {
        String text = null;
        for (Backend.Mail mail : app.backend.outbox) {
            // Each match overwrites the previous one, so the last mail of that kind wins: with two
            // reset mails, the second one's text is used.
            text = mail.kind.equals(kind) ? mail.text : text;
        }
        // The link starts at the app's scheme and runs to the end of the text.
        return text.substring(text.indexOf("evdelix:"));
    }

    private static String title(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private LoginFragment login() {
        // Reads the driver's own activity field, so it always sees the fragment of the activity
        // app.start created.
        return (LoginFragment) app.activity.getActiveFragment();
    }

    private View view(int id) {
        return login().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idles after each tap so any fragment switch has happened before the next view lookup.
        app.idle();
    }

    private static boolean errorShown(MainActivity activity, String text) {
        View board = activity.getMyActionBar().getErrorBoard();
        // Compares visibility of the board itself only, then looks for the text in any of its
        // TextViews.
        return board.getVisibility() == View.VISIBLE && text(board).contains(text);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    private int mails(String kind, String to) {
        int n = 0;
        for (Backend.Mail mail : app.backend.outbox) {
            // Counts only mails whose kind and recipient both match; example: two reset mails to
            // the same address give 2.
            n += mail.kind.equals(kind) && mail.to.equals(to) ? 1 : 0;
        }
        return n;
    }
}
