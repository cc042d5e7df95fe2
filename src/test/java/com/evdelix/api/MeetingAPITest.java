package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdelix.db.DatesItem;
import com.evdelix.db.GooglePlaceItem;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Meetings;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.TrainPlace;
import com.evdelix.db.TypeItem;
import com.evdelix.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Meetings and transport look-ups through MeetingAPI, PlacesAPI and SearchAPI, as AddTravelHoodFragment, SearchFragment and MeetingHome call them. */
@RunWith(RobolectricTestRunner.class)
public class MeetingAPITest {

    private final Context c = Api.context();
    /**
     * LocalDate.toString gives yyyy-MM-dd; the calls take it as a day, and train and stay times
     * append a time of day to it.
     */
    private final String day = LocalDate.now().plusDays(10).toString();
    private MeetingAPI meetings;
    private PlacesAPI places;

    @Before
    public void start() {
        Api.start();
        meetings = new MeetingAPI(c);
        places = new PlacesAPI(c);
    }

    @After
    public void stop() {
        Api.stop();
    }

    /**
     * Transportation numbers in answer order, so a test can compare which flights or trains came
     * back and in what sequence.
     */
    private static List<String> numbers(Meetings found) {
        List<String> out = new ArrayList<String>();
        for (MeetingItem m : found.items) {
            out.add(m.transportation.number);
        }
        return out;
    }

    /** Creates a meeting as AddTravelHoodFragment does, reading the new id as it does. */
    static int create(final MeetingAPI meetings, final MeetingItem item) throws Exception {
        // The new meeting's id is read from the answer under code 33.
        return call(cb -> meetings.createMeeting(item, cb)).ok(33).getInt("id");
    }

    /** A stay as AddTravelHoodFragment builds it: one place for both ends. */
    static MeetingItem stay(Place place, String start, String end) {
        MeetingItem stay = new MeetingItem();
        stay.type = new TypeItem();
        // Type id 6 is the stay, the same id UiUtils.getTransType names as staying.
        stay.type.id = 6;
        stay.dates = new DatesItem();
        stay.dates.start = start;
        stay.dates.end = end;
        // Both ends share one Place object, so a change to it shows at both ends.
        stay.from_place = stay.to_place = place;
        return stay;
    }

    @Test
    public void createsJoinsAndAttachesAFlight() throws Exception {
        final TripsAPI trips = new TripsAPI(c);
        signUp("Noa");
        // A flight found by number alone, with both place ids -1, comes back with id 0 until it is
        // created as a meeting.
        MeetingItem flight = JsonUtils.jsonToMeetings(call(cb -> meetings.searchFlights(day, -1, -1, "LY315", cb)).ok(80).toString()).items.get(0);
        assertEquals(0, flight.id);
        flight.description = "flight";
        final int id = create(meetings, flight);
        // The trip is made through TripsAPITest.createTrip, and the meeting is attached to it
        // under code 43.
        final int trip = TripsAPITest.createTrip(trips, "London", "Public");
        call(cb -> trips.attachTripToMeeting(trip, id, cb)).ok(43);
        Api.Answer inTrip = call(cb -> trips.getTripMeetings(trip, 1, 100, -1, "participant", cb));
        assertEquals(id, JsonUtils.jsonToMeetings(inTrip.ok(45).toString()).items.get(0).id);
        // The callback's data value for this call is -1.
        assertEquals(-1, inTrip.data);
        assertTrue(JsonUtils.jsonToMeeting(call(cb -> meetings.getMeeting(id, true, cb)).ok(39).getString("meeting")).MeetingAttachedToUserTrips);

        // Dan's sign-up replaces Noa's token, so the search, the join and the reads below are sent
        // as Dan.
        signUp("Dan");
        Meetings found = JsonUtils.jsonToMeetings(call(cb -> meetings.searchMeeting("", "", "", day, day, 1, 31, 32, "LY315", -1, 1, 100, cb)).ok(38).toString());
        assertEquals(id, found.items.get(0).id);
        call(cb -> meetings.joinMeeting(id, cb)).ok(34);
        MeetingItem m = JsonUtils.jsonToMeeting(call(cb -> meetings.getMeeting(id, true, cb)).ok(39).getString("meeting"));
        assertTrue(m.joined);
        // Noa created the meeting and Dan joined it, so it has two participants, and the
        // participant list under code 36 agrees.
        assertEquals(2, m.participants);
        assertEquals(MeetingItem.STATUS_VALID, m.status);
        assertEquals("LY315", m.transportation.number);
        assertEquals(2, JsonUtils.JsonToTripParticepents(call(cb -> meetings.getMeetingParticepents(id, 1, 300, false, cb)).ok(36).toString()).items.size());
    }

    @Test
    public void searchesFlightsByRouteAndNumber() throws Exception {
        signUp("Noa");
        final PlaceItem tlv = JsonUtils.jsonToPlaces(call(cb -> places.searchPlaces("Tel Aviv", 4, 1, 100, cb)).ok(29).toString()).items.get(0);
        final PlaceItem lhr = JsonUtils.jsonToPlaces(call(cb -> places.searchPlaces("London", 4, 1, 100, cb)).ok(29).toString()).items.get(0);
        assertEquals("TLV", tlv.code);
        assertEquals("LHR", lhr.code);
        Meetings found = JsonUtils.jsonToMeetings(call(cb -> meetings.searchFlights(day, tlv.id, lhr.id, null, cb)).ok(80).toString());
        // A route search between the two airports returns LY315 then BA165, in that order.
        assertEquals(Arrays.asList("LY315", "BA165"), numbers(found));
        // An unknown flight number is refused with transportation_number/invalid, both by the
        // flight look-up and by the meeting search.
        assertEquals("transportation_number/invalid", call(cb -> meetings.searchFlights(day, -1, -1, "ZZ999", cb)).error(80));
        assertEquals("transportation_number/invalid",
                call(cb -> meetings.searchMeeting("", "", "", day, day, 1, -1, -1, "123", -1, 1, 100, cb)).error(38));
    }

    @Test
    public void searchesTrainsByStops() throws Exception {
        signUp("Noa");
        TrainPlace milan = JsonUtils.jsonToTrainPlace(call(cb -> places.getTrainStops("Milan", cb)).ok(85).toString());
        final String from = milan.items.get(0).stop_id;
        // The schedule runs from the first Milan stop to IT-RMT from 06:00 on the day and holds
        // one train, FR9515.
        Meetings found = JsonUtils.jsonToMeetings(call(cb -> meetings.searchTrainSchedule(from, "IT-RMT", day + " 06:00:00", cb)).ok(86).toString());
        assertEquals(Arrays.asList("FR9515"), numbers(found));
        // A meeting search with these arguments and no company is refused with
        // company_id/required.
        assertEquals("company_id/required", call(cb -> meetings.searchMeeting("", "", "", day, day, 3, -1, -1, "FR9515", -1, 1, 100, cb)).error(38));
    }

    @Test
    public void showsWhoStaysInAPlace() throws Exception {
        signUp("Noa");
        GooglePlaceItem venice = JsonUtils.jsonToGooglePlaces(call(cb -> places.searchGooglePlaces("Veni", "city", cb)).ok(46).toString()).items.get(0);
        Place city = new Place();
        city.google_place_id = venice.place_id;
        // The stay runs from noon on the day to 10:00 three days later, and its place carries only
        // the Google place id.
        final MeetingItem stay = stay(city, day + " 12:00:00", LocalDate.parse(day).plusDays(3) + " 10:00:00");
        // Created as Noa, before Dan signs up.
        create(meetings, stay);

        signUp("Dan");
        // Taken in by the stay, Venice is now answered with a local (numeric) id, which SearchFragment parses.
        final String place = JsonUtils.jsonToGooglePlaces(call(cb -> places.searchGooglePlaces("Veni", "city", cb)).ok(46).toString()).items.get(0).place_id;
        Integer.parseInt(place);
        final SearchAPI search = new SearchAPI(c);
        // Dan, asking under code 83 who stays in the place over the same dates, gets Noa as the
        // first user.
        assertEquals("Noa", JsonUtils.JsonToTripParticepents(call(cb -> search.getPlaceUsers(place, stay.dates.start, stay.dates.end, 1, 1000, cb))
                .ok(83).toString()).items.get(0).fname);
        // MeetingHome shows its empty state for an answer with "wrong" in it.
        assertTrue(call(cb -> search.getPlaceUsers("gp-nowhere", day, day, 1, 1000, cb)).response(83).toString().contains("wrong"));
    }
}
