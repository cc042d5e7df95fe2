/*
 * Creates, lists, searches, follows and leaves trips through TripsAPI and checks the parsed
 * answers the screens read. createTrip is static and package-visible so the notification and post
 * tests can make their trips with it as the current user.
 */
package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdelix.db.Trip;
import com.evdelix.db.TripParticepents;
import com.evdelix.db.Trips;
import com.evdelix.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trips through TripsAPI, as AddTripFragment, ProfileFragment, SearchFragment and TripHome call it. */
@RunWith(RobolectricTestRunner.class)
public class TripsAPITest {

    private final Context c = Api.context();
    private TripsAPI trips;

    @Before
    public void start() {
        Api.start();
        trips = new TripsAPI(c);
    }

    @After
    public void stop() {
        Api.stop();
    }

    /** The new trip's id, read as AddTripFragment reads it. */
    static int createTrip(final TripsAPI trips, final String title, final String privacy) throws Exception {
        // The create answer nests the trip under the key trip; the description is always sent
        // empty.
        return JsonUtils.jsonToTrip(call(cb -> trips.createTrip(title, "", privacy, cb)).ok(37).getString("trip")).id;
    }

    @Test
    public void createsAndListsTrips() throws Exception {
        final Api.Person noa = signUp("Noa");
        createTrip(trips, "Italy in spring", "Public");
        createTrip(trips, "Surprise party", "Private");
        // Page 1 of up to 300 trips where Noa takes part; both her trips count, public and private
        // alike.
        Trips mine = JsonUtils.jsonToTrips(call(cb -> trips.getTrips("participant", noa.id, 1, 300, cb)).ok(55).toString());
        assertEquals(2, mine.items.size());
        assertEquals("participant", mine.info.type);
        assertEquals(noa.id, mine.info.user.id);
        // ProfileFragment splits the plans by an end with a time; it drops trips without one.
        assertTrue(mine.items.get(0).dates.end.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        signUp("Dan");
        // Searching as Dan, ital matches Italy in spring by part of a word and regardless of case,
        // while the private Surprise party is not found even by its own word.
        Trips found = JsonUtils.jsonToTrips(call(cb -> trips.searchTrips("ital", 1, 300, cb)).ok(66).toString());
        assertEquals(1, found.items.size());
        assertEquals("Italy in spring", found.items.get(0).title);
        assertEquals(noa.id, found.items.get(0).created_by.id);
        assertEquals(0, JsonUtils.jsonToTrips(call(cb -> trips.searchTrips("party", 1, 300, cb)).ok(66).toString()).items.size());
    }

    @Test
    public void followsAndLeavesAPublicTrip() throws Exception {
        signUp("Noa");
        final int id = createTrip(trips, "Italy in spring", "Public");
        Api.Person dan = signUp("Dan");
        // Dan joins as a follower, not a participant.
        call(cb -> trips.joinTrip(id, "follower", cb)).ok(40);
        Trip trip = JsonUtils.jsonToTrip(call(cb -> trips.getTrip(id, cb)).ok(36).getString("trip"));
        assertTrue(trip.isFollowing);
        assertEquals(1, trip.followers);
        Api.Answer followers = call(cb -> trips.getTripUsers(id, "follower", cb));
        TripParticepents users = JsonUtils.JsonToTripParticepents(followers.ok(42).toString());
        assertEquals(dan.id, users.items.get(0).id);
        // The answer echoes the requested trip id in data and the user type in data1.
        assertEquals(id, followers.data);
        assertEquals("follower", followers.data1);

        call(cb -> trips.leaveTrip(id, cb)).ok(41);
        // Leaving brings the follower count back to 0.
        assertEquals(0, JsonUtils.jsonToTrip(call(cb -> trips.getTrip(id, cb)).ok(36).getString("trip")).followers);
    }
}
