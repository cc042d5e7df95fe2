/*
 * Robolectric tests that drive MainActivity against the backend a ScreenDriver builds. They cover
 * the notifications list and its card actions, other users' profiles and friend actions, and
 * editing the own profile's fields, privacy and photo. Each test seeds data by calling the backend
 * as some account with app.call, then starts the activity with app.start(). It then taps views and
 * polls with app.waitFor until the screen or the backend shows the expected state. Helpers find
 * views in the active fragment's view, draw list rows through the adapter, pick inline editors by
 * type and position within a profile row, and read the latest popup window.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.DatePicker;
import com.evdelix.ui.DatePickerEditText;
import com.evdelix.ui.LanguagesCompletionView;
import com.evdelix.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import backend.Account;

/** Notifications, approve/decline, profiles, friend actions, profile editing, privacy, photo. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsProfileTest {
    /**
     * Driver shared by every helper and test step; setUp makes a new one before each test.
     */
    private ScreenDriver app;
    /**
     * Second account that the tests act as; the activity's own user is app.me.
     */
    private Account noa;
    /**
     * Set by app.start() in each test; the view helpers read it, so they only work after a start.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new ScreenDriver();
        // The flag is static and lives as long as the JVM, so a test that entered edit mode would
        // otherwise make the next test's profile open in edit mode.
        ProfileFragment.profileEditMode = false;
        // Created before any start so the backend already holds Noa when the activity loads.
        noa = app.account("Noa", "Katz", "noa@example.test");
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test too, so the driver is stopped either way.
        app.stop();
    }

    /** The list from the left menu; a tap on a name marks the card read and opens that profile. */
    @Test
    public void listsNotificationsAndATappedNameOpensTheProfile() throws Exception {
        // Noa's friend request to app.me yields the single notification card.
        app.call(noa, "FriendRequest", "id", app.me.id);
        activity = app.start();
        activity.getLeftMenu().getNotificationsBut().performClick();
        // Two conditions: the card is drawn, and opening the list resets the stored user's
        // unseen-notification counter to zero.
        app.waitFor("the card", () -> list().getAdapter().getCount() == 1);
        app.waitFor("the counter cleared", () -> DB.getInstance(activity).getUser().unview_notifications == 0);
        // The first clickable span of the only card, Noa's name.
        link(0, 0);
        app.waitFor("Noa's profile", () -> activity.getActiveFragment() instanceof ProfileFragment
                && "Noa Katz".equals(text(R.id.profile_name)));
        // The tap marked the backend's notification read, not only the drawn card.
        assertTrue(app.backend.notifications.get(0).read);
    }

    /** The empty state: with nothing to show, a placeholder stands in place of the list. */
    @Test
    public void anEmptyListShowsThePlaceholder() throws Exception {
        activity = app.start();
        activity.getLeftMenu().getNotificationsBut().performClick();
        // Both must hold: the placeholder is shown and the list is hidden.
        app.waitFor("the placeholder", () -> view(R.id.no_data_title).isShown() && !list().isShown());
        assertEquals(activity.getString(R.string.notifications_no_data), text(R.id.no_data_title));
    }

    /**
     * A friend request approved (both are friends), a sitting request declined, an invitation to a deleted
     * trip (the dialog, then the list again) and a trip invitation approved (the trip opens).
     */
    @Test
    public void approvesAndDeclinesFromTheCards() throws Exception {
        app.call(noa, "FriendRequest", "id", app.me.id);
        // A meeting is needed for the sitting request; the answer's "id" names it in the later
        // calls.
        int meeting = app.call(noa, "MeetingCreate", "meeting_type_id", 1, "start_date", "2030-07-01 08:00:00", "end_date",
                "2030-07-01 12:00:00", "from_place_id", 31, "to_place_id", 32, "company_id", 1, "transportation_number",
                "LY315").get("id").getAsInt();
        // app.me joins the meeting the sitting request names.
        app.call(app.me, "MeetingJoin", "id", meeting);
        app.call(noa, "SittingRequest", "user_id", app.me.id, "meeting_id", meeting);
        int gone = app.call(noa, "TripCreate", "title", "Gone").get("id").getAsInt();
        app.call(noa, "TripInvite", "id", gone, "user_id", app.me.id, "type", "participant");
        int rome = app.call(noa, "TripCreate", "title", "Rome").get("id").getAsInt();
        app.call(noa, "TripInvite", "id", rome, "user_id", app.me.id, "type", "participant");
        activity = app.start();
        activity.getLeftMenu().getNotificationsBut().performClick();
        // Four cards: the friend request, the sitting request and two trip invitations.
        app.waitFor("the cards", () -> list().getAdapter().getCount() == 4);

        // Newest first: Rome, Gone, the sitting request, the friend request.
        button(3, R.id.accept_button);
        // Row 3 is the friend request. The wait needs each friend list to hold the other and the
        // accepted card to be gone, so 4 becomes 3.
        app.waitFor("friends", () -> app.me.friends.contains(noa.id) && noa.friends.contains(app.me.id)
                && list().getAdapter().getCount() == 3);
        // After that removal the rows are Rome (0), Gone (1) and the sitting request (2), so row 2
        // declines the sitting request.
        button(2, R.id.declline_button);
        app.waitFor("the sitting declined", () -> list().getAdapter().getCount() == 2
                && app.backend.find(noa, "SittingRequestDeclined", app.me) != null);

        // The trip is deleted after its card was drawn, so accepting row 1 (Gone) meets a deleted
        // trip.
        app.call(noa, "TripDelete", "id", gone);
        button(1, R.id.accept_button);
        // The alert is a SweetAlert dialog; its content_text and confirm_button ids come from that
        // library.
        app.waitFor("the dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.trip_deleted_error),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After confirming, the list reloads with only the Rome card left.
        app.waitFor("the list again", () -> list().getAdapter().getCount() == 1);

        button(0, R.id.accept_button);
        // TripHome.trip is static, so the check reads the opened trip's id straight from it.
        app.waitFor("the trip", () -> activity.getActiveFragment() instanceof TripHome && TripHome.trip.id == rome);
        assertTrue(TripHome.trip.joined);
        assertTrue(app.backend.find(noa, "TripInvitationApproved", app.me) != null);
    }

    /** A sitting request that Noa approved draws its card; its meeting link and message button work. */
    @Test
    public void drawsAnApprovedSittingRequest() throws Exception {
        // Same meeting as above; here app.me sends the sitting request and Noa approves it.
        int meeting = app.call(noa, "MeetingCreate", "meeting_type_id", 1, "start_date", "2030-07-01 08:00:00", "end_date",
                "2030-07-01 12:00:00", "from_place_id", 31, "to_place_id", 32, "company_id", 1, "transportation_number",
                "LY315").get("id").getAsInt();
        app.call(app.me, "MeetingJoin", "id", meeting);
        app.call(app.me, "SittingRequest", "user_id", noa.id, "meeting_id", meeting);
        // The sitting request between the two, looked up in the backend, approved as Noa.
        app.call(noa, "NotificationApproved", "id", app.backend.find(noa, "SittingRequest", app.me).id);
        activity = app.start();
        activity.getLeftMenu().getNotificationsBut().performClick();
        app.waitFor("the card", () -> list().getAdapter().getCount() == 1);
        // The card's text carries the flight number given as transportation_number.
        assertEquals("Noa Katz agreed to sit with you on flight LY315",
                ((TextView) row(0).findViewById(R.id.action)).getText().toString());
        // The second span of the card is the meeting link.
        link(0, 1);
        app.waitFor("the meeting", () -> activity.getActiveFragment() instanceof MeetingHome);
        // Back returns to the notifications list; the wait sees the same card before the next tap.
        activity.onBackPressed();
        app.waitFor("the list again", () -> list().getAdapter().getCount() == 1);
        // row(0) is drawn again from the adapter after the return, so the button belongs to the
        // current data.
        button(0, R.id.message_button);
        app.waitFor("the message screen", () -> activity.getActiveFragment() instanceof ComposeFragment);
    }

    /** The own profile from the left menu, as the server has it; saved for the next start; Edit offered. */
    @Test
    public void showsTheOwnProfile() throws Exception {
        // Set on the backend before start, so the screen can only show these values from the
        // server's answer.
        app.me.set("work", "Architect");
        app.me.set("description", "loves trains");
        activity = app.start();
        activity.getLeftMenu().getUserBut().performClick();
        waitForOwnProfile();
        assertEquals("Dana Levi", text(R.id.profile_name));
        // The stored description "loves trains" is shown with its first letter capitalised.
        assertEquals("Loves trains", text(R.id.profile_title));
        assertEquals("Work: Architect", text(R.id.profile_work));
        // The stored user holds the work too, which is what the next start reads.
        assertEquals("Architect", DB.getInstance(activity).getUser().work);
        assertTrue(activity.getMyActionBar().getActionBut().isShown());
        // On the own profile outside edit mode, both the friend action and the settings are
        // hidden.
        assertFalse(view(R.id.friend_action).isShown() || view(R.id.my_settings).isShown());
    }

    /**
     * A friend's profile: unfriend, then a friend request; their trips and friends in popups; from there a
     * friend's profile, whose request to me is answered there; a message to them.
     */
    @Test
    public void anotherUsersProfileTripsFriendsAndFriendActions() throws Exception {
        // A third account, a friend of Noa's, reached later from Noa's friends popup.
        final Account ami = app.account("Ami", "Dor", "ami@example.test");
        // befriend edits the friend sets directly, so no request or notification comes with it.
        befriend(app.me, noa);
        befriend(noa, ami);
        app.call(noa, "TripCreate", "title", "Lisbon");
        // Ami's pending request to app.me; Ami's profile answers it later.
        app.call(ami, "FriendRequest", "id", app.me.id);
        activity = app.start();
        // The way in, a name in a notification, is the notifications test's.
        activity.openProfile(noa.id, "Noa Katz");
        // The label reads "unfriend" only once the profile has loaded and the two are friends.
        app.waitFor("Noa's profile", () -> friendAction().equals(activity.getString(R.string.profile_unfriend)));
        view(R.id.friend_action).performClick();
        // The unfriend needs the dialog's confirmation.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.waitFor("unfriended", () -> friendAction().equals(activity.getString(R.string.profile_send_f_request)));
        assertFalse(app.me.friends.contains(noa.id) || noa.friends.contains(app.me.id));
        view(R.id.friend_action).performClick();
        // The label changes to "request sent", and the backend must hold the new request from
        // app.me to Noa.
        app.waitFor("the request", () -> friendAction().equals(activity.getString(R.string.profile_f_request_sent)));
        assertTrue(app.backend.find(noa, "FriendRequest", app.me) != null);

        view(R.id.profile_tp_but).performClick();
        // The trips popup is the latest popup window; its list exists once it is drawn.
        app.waitFor("the trips", () -> popup().findViewById(R.id.f_ongoing_plans_list) != null);
        // HeaderListView wraps a ListView; row 0 is drawn through its adapter.
        ListView trips = ((HeaderListView) popup().findViewById(R.id.f_ongoing_plans_list)).getListView();
        View lisbon = trips.getAdapter().getView(0, null, trips);
        assertEquals("Lisbon", ((TextView) lisbon.findViewById(R.id.title)).getText().toString());
        popup().findViewById(R.id.close_but).performClick();

        view(R.id.profile_friends_but).performClick();
        // After the unfriend, Noa's friends are only Ami, so the popup lists exactly one contact.
        app.waitFor("the friends", () -> ((ListView) popup().findViewById(R.id.contacts)).getChildCount() == 1);
        ((ListView) popup().findViewById(R.id.contacts)).getChildAt(0).performClick();
        app.waitFor("Ami's profile", () -> text(R.id.profile_name).equals("Ami Dor")
                && friendAction().equals(activity.getString(R.string.profile_f_request_rec)));
        view(R.id.friend_action).performClick();
        // Confirming accepts Ami's request from the profile itself.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.waitFor("friends with Ami", () -> friendAction().equals(activity.getString(R.string.profile_unfriend)));
        assertTrue(app.me.friends.contains(ami.id) && ami.friends.contains(app.me.id));

        view(R.id.me_send_message).performClick();
        app.waitFor("the message screen", () -> activity.getActiveFragment() instanceof ComposeFragment);
    }

    /** Rules: trips shown to friends only are hidden from others; a user with no trips is an error. */
    @Test
    public void privacyHidesTheTripsButtonAndNoTripsIsAnError() throws Exception {
        // Noa shows her trips to friends only, and app.me is not her friend here, so the trips
        // button must be hidden.
        noa.privacy.put("trips", "Friends");
        final Account ami = app.account("Ami", "Dor", "ami@example.test");
        activity = app.start();
        activity.openProfile(noa.id, "Noa Katz");
        // friend_action being shown marks a loaded profile of someone else.
        app.waitFor("Noa's profile", () -> text(R.id.profile_name).equals("Noa Katz")
                && view(R.id.friend_action).isShown());
        assertFalse(view(R.id.profile_tp_but).isShown());
        assertTrue(view(R.id.profile_friends_but).isShown());

        // Back before opening the next profile; the wait then requires Ami's name, not Noa's.
        activity.onBackPressed();
        activity.openProfile(ami.id, "Ami Dor");
        app.waitFor("Ami's profile", () -> text(R.id.profile_name).equals("Ami Dor")
                && view(R.id.profile_tp_but).isShown());
        // Ami has no trips and no privacy setting, so the button shows, and a tap yields the error
        // on the action bar's board.
        view(R.id.profile_tp_but).performClick();
        String noTrips = activity.getString(R.string.profile_friend_tp_error);
        // trim() drops surrounding whitespace in the joined board text.
        app.waitFor("the error", () -> errors(activity).trim().equals(noTrips));
    }

    /**
     * In edit mode, the name (a bad one refused first), a text field, the gender spinner, languages, the
     * birthdate, the city, the preference.
     */
    @Test
    public void editsProfileFields() throws Exception {
        openOwnProfileInEditMode();
        view(R.id.edit_name_but).performClick();
        // Children of the name row: EditText 0 is the first name, 1 the last name.
        EditText fname = editor(R.id.name_layout, EditText.class, 0);
        fname.setText("D");
        // A one-letter first name is refused with the minimum-length error set on the field.
        save(R.id.name_layout);
        assertEquals(activity.getString(R.string.login_fname_min), fname.getError().toString());
        fname.setText("Dana");
        editor(R.id.name_layout, EditText.class, 1).setText("Levi-Cohen");
        save(R.id.name_layout);
        // The new last name must reach the backend before the shown name is checked.
        app.waitFor("the new name", () -> app.me.get("lname").equals("Levi-Cohen"));
        assertEquals("Dana Levi-Cohen", text(R.id.profile_name));

        view(R.id.profile_work_edit).performClick();
        editor(R.id.profile_work_edit_layout, EditText.class, 0).setText("Architect");
        save(R.id.profile_work_edit_layout);
        app.waitFor("the work", () -> app.me.get("work").equals("Architect")
                && "Architect".equals(DB.getInstance(activity).getUser().work));
        assertEquals("Work: Architect", text(R.id.profile_work));

        view(R.id.edit_profile_sex).performClick();
        // Position 1 is saved as "female". idle() lets the selection settle before the save.
        editor(R.id.profile_sex_layout, Spinner.class, 0).setSelection(1);
        app.idle();
        save(R.id.profile_sex_layout);
        app.waitFor("the gender", () -> app.me.get("gender").equals("female"));

        view(R.id.profile_languages_edit).performClick();
        LanguagesCompletionView languages = editor(R.id.profile_languages_layout, LanguagesCompletionView.class, 0);
        app.waitFor("the languages", () -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        // Typing "Fre" narrows the loaded languages to a single suggestion, which
        // performCompletion picks.
        languages.getText().append("Fre");
        app.waitFor("one suggestion", () -> languages.getAdapter().getCount() == 1);
        languages.performCompletion();
        save(R.id.profile_languages_layout);
        // The languages go to the server as a JSON array string.
        app.waitFor("the languages saved", () -> app.me.languages.toString().equals("[\"French\"]"));

        // The birthdate from the picker's popup; the server takes it as yyyy-MM-dd.
        view(R.id.profile_age_edit).performClick();
        editor(R.id.profile_age_layout, DatePickerEditText.class, 0).getDateEditText().performClick();
        View picker = popup();
        ((DatePicker) picker.findViewById(R.id.date_input)).initDate(1990, 4, 17);
        picker.findViewById(R.id.set_but).performClick();
        save(R.id.profile_age_layout);
        app.waitFor("the birthdate", () -> app.me.get("birthdate").equals("1990-05-17"));

        // The city: typed, looked up, the first suggestion picked.
        view(R.id.profile_live_in_edit).performClick();
        final AutoCompleteTextView city = editor(R.id.profile_live_in_layout, AutoCompleteSearchBox.class, 0)
                .getAutoCompleteTextView();
        // Robolectric's getCurrentFocus() reports only what a test sets; the app hands the suggestions to it.
        shadowOf(activity).setCurrentFocus(city);
        city.getText().append("Haif");
        // Both the adapter and a showing popup are needed before a suggestion can be selected.
        app.waitFor("the suggestion", () -> city.getAdapter() != null && city.isPopupShowing());
        city.setListSelection(0);
        city.performCompletion();
        save(R.id.profile_live_in_layout);
        // The address is stored as the picked suggestion's full text.
        app.waitFor("the address", () -> app.me.get("address").equals("Haifa, Israel, Haifa District"));

        // The preference needs no save button: picking the option sends it at once.
        view(R.id.prefrences_layout).performClick();
        view(R.id.prefrence_options_t).performClick();
        app.waitFor("the preference", () -> app.me.get("preferences").equals("travel"));
    }

    /**
     * A privacy choice in edit mode goes to the server, also the first one after a field's save redrew the
     * screen; opening the screen sends none.
     */
    @Test
    public void privacyChoicesReachTheServer() throws Exception {
        openOwnProfileInEditMode();
        view(R.id.profile_hobbies_edit).performClick();
        editor(R.id.profile_hobbies_layout, EditText.class, 0).setText("Chess");
        save(R.id.profile_hobbies_layout);
        // Waits for the stored hobbies, so the privacy tap comes after the save has redrawn the
        // screen.
        app.waitFor("the hobbies", () -> "Chess".equals(DB.getInstance(activity).getUser().hobbies));
        view(R.id.gender_layout).performClick();
        view(R.id.gender_dont_show).performClick();
        app.waitFor("gender private", () -> app.me.privacy("gender").equals("Private"));
        assertEquals(activity.getString(R.string.profile_radio_dont_show), text(R.id.gender_value));
        // Only the gender key was set, so opening the screen sent no privacy values.
        assertEquals(Collections.singleton("gender"), app.me.privacy.keySet());
    }

    /**
     * In edit mode a tap on the photo asks for an image (request 11111); the camera's photo comes back to
     * MainActivity, is cropped on ProfileImageFragment and saved: uploaded, stored and shown.
     */
    @Test
    public void changesTheProfilePhoto() throws Exception {
        openOwnProfileInEditMode();
        view(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // 11111 is the request code the test expects the profile to use.
        assertEquals(11111, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The camera writes its photo where the chooser asked it to.
        File photo = new File(MainActivity.outputFileUri.getPath());
        // The folder in outputFileUri's path may not exist yet.
        photo.getParentFile().mkdirs();
        // A 40x40 blue PNG stands for the camera's photo at that path.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result comes back to MainActivity as if the chooser had finished.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        app.waitFor("the crop screen", () -> activity.getActiveFragment() instanceof ProfileImageFragment
                && activity.getMyActionBar().getActionBut().isShown());
        // The action bar button on the crop screen saves the crop.
        activity.getMyActionBar().getActionBut().performClick();
        // The upload is done once the backend's image is no longer empty.
        app.waitFor("the upload", () -> !app.me.image.isEmpty());
        // What is stored once every answer is in, also the profile the screen reloads on its way back.
        app.settle();
        // The stored user's remote image must equal the backend's, also after the profile reloads.
        assertEquals(app.me.image, DB.getInstance(activity).getUser().image.remote);
        assertTrue(activity.getActiveFragment() instanceof ProfileFragment);
    }

    /**
     * Left menu, the own profile, action bar Edit. Each step waits for the profile's answer: Edit loads the profile
     * again, and an answer still on its way would later put the server's old user in place of the edits.
     */
    private void openOwnProfileInEditMode() throws Exception {
        activity = app.start();
        activity.getLeftMenu().getUserBut().performClick();
        waitForOwnProfile();
        activity.getMyActionBar().getActionBut().performClick();
        app.waitFor("edit mode", () -> view(R.id.my_settings).isShown());
    }

    /**
     * Waits for the profile's answer: the screen hides its content until then (getView() is the support library's
     * wrapper, which stays shown), while Edit is offered at once from the stored user.
     */
    private void waitForOwnProfile() throws Exception {
        app.waitFor("the profile", () -> activity.getActiveFragment() instanceof ProfileFragment
                && view(R.id.profile_name).isShown() && activity.getMyActionBar().getActionBut().isShown());
    }

    /** The n-th inline editor of that kind the profile put in a row. */
    private <T extends View> T editor(int row, Class<T> kind, int n) {
        // The row must be a ViewGroup; only its direct children are searched.
        ViewGroup group = (ViewGroup) view(row);
        for (int i = 0; i < group.getChildCount(); i++) {
            // n counts down once per match: with n = 1, the first match sees 1 (n becomes 0) and
            // the second sees 0 and is returned.
            if (kind.isInstance(group.getChildAt(i)) && n-- == 0) {
                return kind.cast(group.getChildAt(i));
            }
        }
        // Reached when the row holds no more than n editors of that kind.
        throw new AssertionError("no editor in the row");
    }

    private void save(int row) {
        // The save control is the row's first ImageButton.
        editor(row, ImageButton.class, 0).performClick();
        // Runs the pending main-thread work the click posted before the caller goes on.
        app.idle();
    }

    /** What the action bar's error board says. */
    static String errors(MainActivity activity) {
        // Joins the text of the second child of each entry on the board.
        StringBuilder s = new StringBuilder();
        ViewGroup board = activity.getMyActionBar().getErrorBoard();
        for (int i = 0; i < board.getChildCount(); i++) {
            s.append(((TextView) ((ViewGroup) board.getChildAt(i)).getChildAt(1)).getText());
        }
        // A hidden board counts as empty, whatever its children hold.
        return board.getVisibility() == View.VISIBLE ? s.toString() : "";
    }

    private ListView list() {
        // The notifications list of whichever fragment is active; it is cast, so it fails on
        // another screen.
        return (ListView) view(R.id.notifications);
    }

    /** The row of a card as the list draws it. */
    private View row(int position) {
        ListView list = list();
        // A null convertView makes the adapter draw a new row from the current data rather than
        // reuse one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private void button(int position, int id) {
        // Clicks the view with that id in a freshly drawn row.
        row(position).findViewById(id).performClick();
    }

    /** Taps the n-th link of a card's text. */
    private void link(int position, int n) {
        TextView action = (TextView) row(position).findViewById(R.id.action);
        // The card text must be a Spanned; otherwise the cast fails.
        Spanned text = (Spanned) action.getText();
        // Index n into all ClickableSpans over the whole text; too few spans throw.
        text.getSpans(0, text.length(), ClickableSpan.class)[n].onClick(action);
    }

    private View view(int id) {
        // Always read from the fragment active now, so results change as the screen navigates.
        return activity.getActiveFragment().getView().findViewById(id);
    }

    private String friendAction() {
        return text(R.id.friend_action_text);
    }

    private static View popup() {
        // The newest popup window the application's shadow recorded, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void befriend(Account a, Account b) {
        // Both sides are added, so each account lists the other.
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    private String text(int id) {
        // The view must be a TextView; its text is read as a plain String.
        return ((TextView) view(id)).getText().toString();
    }

}
