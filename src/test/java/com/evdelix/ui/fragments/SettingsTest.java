/*
 * Drives the Settings and Feedback screens through ScreenDriver: each test opens the screen from
 * the left menu, types into the active fragment's fields and clicks its buttons. Checks made in
 * the form itself are asserted right after a click, or after a single idle, because no answer
 * needs to arrive. Results that depend on the server are awaited with waitFor until the backend's
 * Account and the local DB both show the change, usually with HomeFragment active again. The
 * helpers read views of the active fragment, the backend's outbox and the translated menu labels.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Settings (push, email, password, language, activation mail) and feedback to support, from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ScreenDriver app;
    /**
     * activity and db are set only by start(), so view(), db and labels() need start() or
     * openSettings() to have run first.
     */
    private MainActivity activity;
    private DB db;

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
        // Set on the server record after the driver has signed in, so the old-password check has a
        // known right answer.
        app.me.password = "secret123";
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Push notifications off, saved on the server and locally, then back. */
    @Test
    public void turnsPushNotificationsOff() throws Exception {
        openSettings();
        // The off option is chosen before the save button is clicked.
        view(R.id.option_off).performClick();
        view(R.id.push_but).performClick();
        // Passes only when the server record and the local user both show push off and the app is
        // back on Home.
        app.waitFor("push off", () -> !app.me.push && !db.getUser().push_notifications
                && activity.getActiveFragment() instanceof HomeFragment);
    }

    /**
     * A malformed address is refused on the field, a taken one by the server (on the action bar); a good one is
     * saved, re-signs and asks for activation.
     */
    @Test
    public void changesTheEmail() throws Exception {
        // A second account takes this address, so changing to it must be refused by the server.
        app.account("Noa", "Katz", "noa@example.test");
        openSettings();
        // Saved so the test can show later that the email change signs in again with a new token.
        final String token = db.getToken();
        EditText email = (EditText) view(R.id.new_email);
        email.setText("dana@example");
        view(R.id.email_but).performClick();
        // One idle is enough because this address is refused on the field, before any request is
        // sent.
        app.idle();
        assertEquals(activity.getString(R.string.login_email_not_valid), email.getError().toString());
        email.setText("noa@example.test");
        view(R.id.email_but).performClick();
        String taken = activity.getString(R.string.email_taken);
        // Waits until the error shown is exactly the text of R.string.email_taken.
        app.waitFor("the server's error", () -> NotificationsProfileTest.errors(activity).equals(taken));
        email.setText("dana.levi@example.test");
        view(R.id.email_but).performClick();
        app.waitFor("the new email", () -> "dana.levi@example.test".equals(db.getUser().email)
                && activity.getActiveFragment() instanceof HomeFragment);
        assertEquals("dana.levi@example.test", app.me.email);
        // A new token proves the app signed in again; the next line checks that the backend links
        // it to the same user id.
        assertFalse(db.getToken().equals(token));
        assertEquals(app.me.id, (int) app.backend.sessions.get(db.getToken()));
        // get(0) needs at least one activation mail, and it must go to the new address.
        assertEquals("dana.levi@example.test", mails("activation").get(0).to);
    }

    /**
     * An unconfirmed new password and a wrong old one show on their fields; the right one changes it and
     * re-signs.
     */
    @Test
    public void changesThePassword() throws Exception {
        openSettings();
        ((EditText) view(R.id.old_pass)).setText("guess1234");
        ((EditText) view(R.id.new_pass)).setText("newpass12");
        EditText again = (EditText) view(R.id.new_pass_again);
        again.setText("newpass13");
        view(R.id.password_but).performClick();
        // Asserted with no idle after the click, so the mismatch between "newpass13" and
        // "newpass12" is caught within the click itself.
        assertEquals(activity.getString(R.string.login_re_password_match), again.getError().toString());
        again.setText("newpass12");
        view(R.id.password_but).performClick();
        final EditText old = (EditText) view(R.id.old_pass);
        // The wrong old password is decided by the server, so the error is awaited rather than
        // read at once.
        app.waitFor("the wrong password", () -> old.getError() != null);
        assertEquals(activity.getString(R.string.settings_password_old_error), old.getError().toString());
        // The refused attempt must leave the server's password unchanged.
        assertEquals("secret123", app.me.password);

        old.setText("secret123");
        final String token = db.getToken();
        view(R.id.password_but).performClick();
        // Passes only once the server has the new password, the token has changed and Home is
        // showing.
        app.waitFor("the new password", () -> "newpass12".equals(app.me.password) && !db.getToken().equals(token)
                && activity.getActiveFragment() instanceof HomeFragment);
        assertEquals(app.me.id, (int) app.backend.sessions.get(db.getToken()));
    }

    /** Russian applies at once (the menu and the screen in Russian) and is saved; Chinese only gets "coming soon". */
    @Test
    public void changesTheAppLanguage() throws Exception {
        openSettings();
        Spinner languages = (Spinner) view(R.id.lang_spinner);
        // Cleared first, so finding it true afterwards shows that the language change set it.
        HomeFragment.reloadNews = false;
        // Index 1 is Russian here, 2 Chinese and 0 English, following the assertions below.
        languages.setSelection(1);
        app.waitFor("Russian", () -> "ru".equals(app.me.appLanguage) && "ru".equals(db.getUser().app_language)
                && "ru".equals(activity.getResources().getConfiguration().locale.getLanguage()));
        assertTrue(HomeFragment.reloadNews);
        assertEquals("Главная | Настройки", labels());

        languages.setSelection(2);
        // Chinese opens only a dialog, and the server's language stays "ru" as the next lines
        // check.
        app.waitFor("the dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.coming_soon_pop_lg), dialogText(ShadowDialog.getLatestDialog()));
        assertEquals("ru", app.me.appLanguage);

        languages.setSelection(0);
        app.waitFor("English again", () -> "en".equals(app.me.appLanguage)
                && "en".equals(activity.getResources().getConfiguration().locale.getLanguage()));
        assertEquals("Home | Settings", labels());
    }

    /** The left menu's home item | the screen's title. */
    private String labels() {
        // Joins the left menu's home label and the action bar title with " | ", so one assertion
        // checks both translations.
        return ((TextView) activity.findViewById(R.id.left_menu_home)).getText() + " | "
                + activity.getMyActionBar().getTitleView().getText();
    }

    /** An account whose activation time ran out is offered the mail again on Settings; the version shows. */
    @Test
    public void resendsTheActivationEmail() throws Exception {
        app.me.active = false;
        // Inactive and created 8 days before now (8 × 24 × 3600 × 1000 = 691,200,000 ms), which is
        // enough for Settings to offer the activation mail as soon as it opens.
        app.me.since = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        openSettings();
        assertEquals("1.0", ((TextView) view(R.id.version)).getText().toString());
        // The latest dialog is the activation offer shown when Settings opened; its title and
        // button are found by SweetAlert's view ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.settings_email_validation_title),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Exactly one mail must be sent, and it goes to the account's unchanged address.
        app.waitFor("the mail", () -> mails("activation").size() == 1
                && activity.getActiveFragment() instanceof HomeFragment);
        assertEquals("dana@example.test", mails("activation").get(0).to);
    }

    /** An empty message is refused on the field; a message reaches support and the form gives way to thanks. */
    @Test
    public void sendsFeedbackToSupport() throws Exception {
        start();
        activity.getLeftMenu().getReportBut().performClick();
        app.waitFor("the feedback screen", () -> activity.getActiveFragment() instanceof FeedbackFragment);
        EditText message = (EditText) view(R.id.message);
        view(R.id.send_msg_but).performClick();
        // An empty message is refused on the field, so one idle lets the error appear.
        app.idle();
        assertEquals(activity.getString(R.string.feedback_error), message.getError().toString());
        message.setText("The map is slow");
        view(R.id.send_msg_but).performClick();
        app.waitFor("the thanks", () -> view(R.id.feedback_thank_you).isShown());
        // After sending, both the message field and the send button must be hidden.
        assertFalse(message.isShown() || view(R.id.send_msg_but).isShown());
        // Only the end of the mail is checked: everything after the last colon and newline must be
        // the message typed.
        assertTrue(mails("support").get(0).text.endsWith(":\nThe map is slow"));
    }

    /** MainActivity once the connect has brought the user. */
    private void start() throws Exception {
        activity = app.start();
        db = DB.getInstance(activity);
        // The driver's stored user has no email, so a non-empty email shows that the connect
        // answer has replaced it.
        app.waitFor("the connect", () -> db.getUser().email != null && !db.getUser().email.isEmpty());
    }

    private void openSettings() throws Exception {
        start();
        activity.getLeftMenu().getSettingsBut().performClick();
        app.waitFor("the settings", () -> activity.getActiveFragment() instanceof SettingsFragment);
    }

    private View view(int id) {
        // Throws NullPointerException when the active fragment has no view yet; inside waitFor
        // that counts as not yet.
        return activity.getActiveFragment().getView().findViewById(id);
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private List<Backend.Mail> mails(String kind) {
        List<Backend.Mail> out = new ArrayList<Backend.Mail>();
        // Loops over a copy, so mails added to the outbox during the loop do not affect it.
        for (Backend.Mail mail : new ArrayList<Backend.Mail>(app.backend.outbox)) {
            if (mail.kind.equals(kind)) {
                out.add(mail);
            }
        }
        return out;
    }
}
