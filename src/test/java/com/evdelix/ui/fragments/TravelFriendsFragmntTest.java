/*
 * Drives the travel-friends invite screen against a stubbed contacts provider and a test backend.
 * The signed-in account's email matches one contact, so that contact must be marked as a member
 * while the other two stay invitable. After the popup's select-all and the invite button, the
 * phone-number contact must be offered through an SMS intent and the other email contact through
 * an invitation mail in the backend's outbox. The provider must be registered before the activity
 * starts, and tearDown stops the driver after the test.
 */
package com.evdelix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdelix.R;
import com.evdelix.db.PhoneContact;
import com.evdelix.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * From the home feed's invite card: the phone's contacts, a member among them marked, the two
 * others selected by the invite popup and invited (email, SMS).
 */
@RunWith(RobolectricTestRunner.class)
public class TravelFriendsFragmntTest {
    /**
     * Created inside the test rather than in a setup method; the index and contact helpers read
     * the running activity through it.
     */
    private ScreenDriver app;

    /** The phone's contacts: two with an email address, one with a phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Rows carry three values in id, name, address order, so the caller's projection must name
         * three columns in that order. Selection, arguments and sort order are ignored, so every
         * email query returns both email rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // A prefix match, so sub-paths of the email content URI also get the email rows; any
            // other URI gets the single phone row.
            if (uri.toString().startsWith(Email.CONTENT_URI.toString())) {
                c.addRow(new Object[] {1L, "Ann Member", "ann@example.test"});
                c.addRow(new Object[] {2L, "Bob Stone", "bob@example.test"});
            } else {
                c.addRow(new Object[] {3L, "Cid Moss", "+972505550100"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void marksTheMemberAndInvitesTheOthers() throws Exception {
        // Registered under the contacts authority before the activity starts, so the screen's
        // contact queries land in this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        app = new ScreenDriver();
        // This email equals the first email row's address, which is what should make that contact
        // a member.
        app.account("Ann", "Member", "ann@example.test");
        final MainActivity activity = app.start();

        activity.openTravelFriendsInvite();
        // The member flag is set some time after the list appears, so the test polls until it
        // turns true.
        app.waitFor("the member marked", () -> contact("Ann").exists);
        final ListView list = (ListView) activity.getActiveFragment().getView().findViewById(R.id.friends_list);
        // Three rows: two email contacts and one phone contact, none merged or dropped.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(!contact("Bob").exists && !contact("Cid").exists);
        // A null convertView makes the adapter build a fresh row, so the icon is checked whether
        // or not the row is on screen.
        View row = list.getAdapter().getView(index("Ann"), null, list);
        assertEquals(R.drawable.nextto_user_icon,
                shadowOf(((ImageView) row.findViewById(R.id.contact_type_icon)).getDrawable()).getCreatedFromResId());

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shows on its own and the static flag must already be cleared once it is
        // showing.
        assertTrue(popup.isShowing() && !TravelFriendsFragmnt.showInvitePopup);
        // Select-all must leave the member out: the outbox check below expects an invitation only
        // for the other email contact.
        popup.getContentView().findViewById(R.id.select_all_layout).performClick();
        activity.getActiveFragment().getView().findViewById(R.id.invite_but).performClick();
        // The phone contact is invited through a started activity, not through a backend mail.
        app.waitFor("the SMS", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+972505550100", sms.getData().toString());
        // Only the presence of an invitation parameter in the body is checked, not its value.
        assertTrue(sms.getStringExtra("sms_body").contains("invitation="));
        List<String> mailed = new ArrayList<String>();
        // Filtered by kind, since the outbox may also hold mails of other kinds.
        for (Backend.Mail mail : app.backend.outbox) {
            if (mail.kind.equals("invitation")) {
                mailed.add(mail.to);
            }
        }
        assertEquals("[bob@example.test]", mailed.toString());
    }

    /**
     * Returns the first PhoneContact with that first name, skipping items of other types, or -1
     * when none matches.
     */
    private int index(String fname) {
        ListView list = (ListView) app.activity.getActiveFragment().getView().findViewById(R.id.friends_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof PhoneContact && ((PhoneContact) o).fname.equals(fname)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects the name to be listed.
     */
    private PhoneContact contact(String fname) {
        ListView list = (ListView) app.activity.getActiveFragment().getView().findViewById(R.id.friends_list);
        return (PhoneContact) list.getAdapter().getItem(index(fname));
    }
}
