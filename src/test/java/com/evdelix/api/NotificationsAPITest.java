/*
 * Drives NotificationsAPI and ProfileAPI through whole request round trips. Each test runs between
 * Api.start and Api.stop and switches between signed-up people with use(), so every call is made
 * as the right user. A request or invitation is sent, and the receiver finds it as their newest
 * notification and approves or reads it. The sender then sees a follow-up notification or changed
 * profile flags. Answers are parsed with the same JsonUtils converters the screens use.
 */
package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdelix.db.Notifications;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.User;
import com.evdelix.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friend requests, notifications and trip invitations through NotificationsAPI, as ProfileFragment and NotificationsFragment call it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAPITest {

    /**
     * Taken when the object is built, before start runs; the API objects are made from it in
     * start.
     */
    private final Context c = Api.context();
    private NotificationsAPI notes;
    private ProfileAPI profile;

    @Before
    public void start() {
        Api.start();
        notes = new NotificationsAPI(c);
        profile = new ProfileAPI(c);
    }

    @After
    public void stop() {
        Api.stop();
    }

    /** The newest notification of the current user, as NotificationsFragment lists them. */
    private Notifications.Notification newest() throws Exception {
        // Asks for page 1 of at most Defines.PAGE_MAXIMUM_ITEMS and takes item 0, so it relies on
        // newest-first order and throws IndexOutOfBoundsException when the current user has no
        // notifications.
        return JsonUtils.jsonToNotifications(call(cb -> notes.getNotifications(1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(12).toString()).items.get(0);
    }

    private User user(final int id) throws Exception {
        // Reads another user's profile as seen by the current user, which is where flags such as
        // friendRequestSentByMe and isFriend are read.
        return JsonUtils.jsonToUser(call(cb -> profile.getProfile(id, cb)).ok(6).toString());
    }

    @Test
    public void approvedFriendRequestMakesFriends() throws Exception {
        // signUp makes the new person current, so Noa has to be selected again with use() before
        // she sends the request.
        final Api.Person noa = signUp("Noa"), dan = signUp("Dan");
        noa.use();
        call(cb -> notes.friendRequest(dan.id, cb)).ok(16);
        assertTrue(user(dan.id).friendRequestSentByMe);

        dan.use();
        final Notifications.Notification request = newest();
        assertEquals(Notifications.FriendRequestType, request.type);
        assertEquals(noa.id, request.friend.id);
        // The sender's profile, seen by the receiver, carries the id of the pending request
        // notification, the same id the list gave.
        assertEquals(request.id, user(noa.id).friendRequestNotificationId);
        call(cb -> notes.approveNotification(request.id, cb)).ok(13);
        // After approval Noa is the first entry on Dan's friends list.
        assertEquals(noa.id, JsonUtils.jsonToFriends(call(cb -> profile.getFriends(dan.id, 1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(9).toString())
                .items.get(0).id);

        noa.use();
        // Approving sends the requester a notification of type FriendRequestApproved.
        assertEquals("FriendRequestApproved", newest().type);
        assertTrue(user(dan.id).isFriend);
    }

    @Test
    public void listsAndMarksNotificationsRead() throws Exception {
        final Api.Person noa = signUp("Noa"), dan = signUp("Dan");
        call(cb -> notes.friendRequest(noa.id, cb)).ok(16);
        noa.use();
        // The unviewed count is 1 before listing and 0 after it, while the item itself stays
        // unread until readNotification is called.
        assertEquals(1, user(noa.id).unview_notifications);
        final Notifications.Notification n = newest();
        assertFalse(n.read);
        assertEquals(0, user(noa.id).unview_notifications);
        call(cb -> notes.readNotification(n.id, cb)).ok(71);
        assertTrue(newest().read);
        assertEquals(dan.id, newest().friend.id);
    }

    @Test
    public void invitedUserJoinsTheTripUnlessItIsGone() throws Exception {
        final TripsAPI trips = new TripsAPI(c);
        final Api.Person noa = signUp("Noa"), dan = signUp("Dan");
        noa.use();
        // Two private trips by Noa: Dan joins the first, and the second is deleted after he is
        // invited, to test approving a gone trip.
        final int trip = TripsAPITest.createTrip(trips, "Italy in spring", "Private");
        final int gone = TripsAPITest.createTrip(trips, "Cancelled", "Private");
        call(cb -> trips.inviteToTrip(trip, "participant", "" + dan.id, null, null, "Dan Test", cb)).ok(39);

        dan.use();
        final Notifications.Notification invitation = newest();
        assertEquals(Notifications.TripParticipantRequest, invitation.type);
        assertEquals("Italy in spring", invitation.trip.title);
        call(cb -> notes.approveNotification(invitation.id, cb)).ok(13);
        TripParticepents members = JsonUtils.JsonToTripParticepents(call(cb -> trips.getTripUsers(trip, "participant", cb)).ok(42).toString());
        // Index 1 because the creator is also a participant and comes first.
        assertEquals(dan.id, members.items.get(1).id);
        assertTrue(JsonUtils.jsonToTrip(call(cb -> trips.getTrip(trip, cb)).ok(36).getString("trip")).joined);

        noa.use();
        assertEquals("TripInvitationApproved", newest().type);
        call(cb -> trips.inviteToTrip(gone, "participant", "" + dan.id, null, null, "Dan Test", cb)).ok(39);
        dan.use();
        // The invitation's id is kept before the trip is deleted, because afterwards the
        // notification is approved only by this id.
        final int late = newest().id;
        noa.use();
        call(cb -> trips.deleteTrip(gone, cb)).ok(68);
        // NotificationsFragment tells a deleted trip by a first error on id.
        dan.use();
        assertEquals("id/invalid", call(cb -> notes.approveNotification(late, cb)).error(13));
    }
}
