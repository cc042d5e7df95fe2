/*
 * Part of the backend stand-in (see Backend.java): the meeting endpoints of MeetingAPI and the meeting/trip links of
 * TripsAPI, in place of the real backend's. A meeting is a flight, train, cruise or stay that users share; SearchFlights
 * and GetTrainSchedule answer from the daily schedules in transport.json plus the meetings users stored.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;

import backend.Travel.Flight;
import backend.Travel.Meeting;
import backend.Travel.Place;
import backend.Travel.Sitting;
import backend.Travel.Train;
import backend.Travel.Trip;

class MeetingEndpoints {
    /** A flight number: airline designator (two characters or three letters) and one to four digits. */
    private static final String FLIGHT_NUMBER = "([A-Za-z]{3}|[A-Za-z][A-Za-z0-9]|[0-9][A-Za-z])\\d{1,4}";

    static void register(final Backend b) {
        final Travel t = Travel.of(b);
        b.register("Meeting", r -> Travel.obj("meeting", t.json(t.meeting(r, "id"), r.user(), r.bool("users_in_places"))));
        b.register("MeetingCreate", r -> {
            Account u = r.user();
            Meeting m = new Meeting();
            m.type = r.num("meeting_type_id", 0);
            if (m.type < 1 || m.type > 7) {
                throw new Backend.ApiError("meeting_type_id", "invalid");
            }
            m.start = m.orgStart = Travel.date(r, "start_date", true, false);
            String end = Travel.date(r, "end_date", false, true);
            m.end = m.orgEnd = end == null ? m.start : end;
            if (m.end.compareTo(m.start) < 0) {
                throw new Backend.ApiError("end_date", "invalid");
            }
            m.from = t.place(r, "from_place_id", true);
            m.to = t.place(r, "to_place_id", true);
            if (m.from == null && m.to == null) {
                throw new Backend.ApiError(m.type == 6 ? "to_place_id" : "from_place_id", "required");
            }
            m.from = m.from == null ? m.to : m.from;
            m.to = m.to == null ? m.from : m.to;
            if (r.num("company_id", 0) > 0 && (m.company = t.companies.get(r.num("company_id", 0))) == null) {
                throw new Backend.ApiError("company_id", "invalid");
            }
            m.number = r.str("transportation_number") == null ? "" : r.str("transportation_number").replace(" ", "");
            m.name = r.str("transportation_name") == null ? m.company != null && m.type == 1 ? m.company.name : "" : r.str("transportation_name");
            m.description = r.str("description");
            for (Meeting s : t.meetings.values()) {
                if (s.type == m.type && s.from == m.from && s.to == m.to && s.company == m.company && s.start.equals(m.start)
                        && s.number.equalsIgnoreCase(m.number)) {
                    m = s;
                    break;
                }
            }
            if (m.id == 0) {
                m.id = b.nextId();
                t.meetings.put(m.id, m);
            }
            t.join(m, u);
            return Travel.obj("id", m.id);
        });
        b.register("MeetingJoin", r -> {
            t.join(t.meeting(r, "id"), r.user());
            return new JsonObject();
        });
        b.register("MeetingLeave", r -> {
            Account u = r.user();
            t.meeting(r, "id").users.remove(u);
            return new JsonObject();
        });
        b.register("MeetingUsers", r -> {
            Account u = r.user();
            Meeting m = t.meeting(r, "id");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Account a : m.users) {
                if (!r.bool("onlyFriends") || u.friends.contains(a.id)) {
                    out.add(t.member(a, u, m, m));
                }
            }
            return Backend.page(r, out);
        });
        b.register("MeetingTripAttach", r -> {
            Account u = r.user();
            Trip trip = participant(t, r);
            Meeting m = t.meeting(r, "meeting_id");
            if (!trip.meetings.contains(m)) {
                trip.meetings.add(m);
            }
            t.join(m, u);
            return new JsonObject();
        });
        b.register("MeetingTripDetach", r -> {
            if (!participant(t, r).meetings.remove(t.meeting(r, "meeting_id"))) {
                throw new Backend.ApiError("meeting_id", "invalid");
            }
            return new JsonObject();
        });
        b.register("MeetingTripDetachMeetingLeave", r -> {
            Meeting m = t.meeting(r, "meeting_id");
            participant(t, r).meetings.remove(m);
            m.users.remove(r.user());
            return new JsonObject();
        });
        b.register("SittingRequest", r -> {
            Account u = r.user(), to = r.account("user_id");
            Meeting m = t.meeting(r, "meeting_id");
            if (!m.users.contains(u)) {
                throw new Backend.ApiError("meeting_id", "invalid");
            }
            if (to == u || !m.users.contains(to)) {
                throw new Backend.ApiError("user_id", "invalid");
            }
            for (Sitting s : t.sittings) {
                if (s.meeting == m && (s.from == u && s.to == to || s.from == to && s.to == u)) {
                    return Travel.obj("status", s.status);
                }
            }
            final Sitting s = new Sitting();
            s.from = u;
            s.to = to;
            s.meeting = m;
            t.sittings.add(s);
            b.notify(to, "SittingRequest", u, Travel.obj("meeting", t.json(m, to, false))).decision = (n, ok) -> {
                s.status = ok ? "approved" : "declined";
                b.notify(s.from, ok ? "SittingRequestApproved" : "SittingRequestDeclined", s.to, Travel.obj("meeting", t.json(m, s.from, false)));
            };
            return Travel.obj("status", s.status);
        });
        b.register("SearchMeetings", r -> {
            Account u = r.user();
            int type = r.num("meeting_type_id", 0), company = r.num("company_id", 0);
            String q = r.str("q"), number = r.str("transportation_number");
            number = number == null ? null : number.replace(" ", "");
            if (type == 1 && number != null && !number.matches(FLIGHT_NUMBER)) {
                throw new Backend.ApiError("transportation_number", "invalid");
            }
            if ((type == 3 || type == 5) && number != null && company <= 0) {
                throw new Backend.ApiError("company_id", "required");
            }
            Place from = t.place(r, "from_place_id", false), to = t.place(r, "to_place_id", false);
            String start = Travel.date(r, "from", false, false), end = Travel.date(r, "to", false, true);
            List<Meeting> found = new ArrayList<Meeting>();
            for (Meeting m : t.meetings.values()) {
                if ((type <= 0 || m.type == type) && (company <= 0 || m.company != null && m.company.id == company)
                        && (number == null || m.number.equalsIgnoreCase(number) || Travel.match(m.name, number))
                        && (from == null || t.within(m.from, from)) && (to == null || t.within(m.to, to))
                        && Travel.overlaps(m, start, end) && (Travel.match(m.number, q) || Travel.match(m.name, q)
                        || Travel.match(m.description, q) || Travel.match(m.from.name, q) || Travel.match(m.to.name, q)
                        || m.company != null && Travel.match(m.company.name, q))) {
                    found.add(m);
                }
            }
            return list(t, r, u, found);
        });
        b.register("SearchFlights", r -> {
            Account u = r.user();
            String day = Travel.date(r, "start_date", true, false).substring(0, 10), number = r.str("transportation_number");
            Place from = null, to = null;
            if (number == null) {
                from = t.place(r, "from_place_id", false);
                to = t.place(r, "to_place_id", false);
                if (from == null || to == null) {
                    throw new Backend.ApiError(from == null ? "from_place_id" : "to_place_id", "required");
                }
            } else {
                number = number.replace(" ", "").toUpperCase();
            }
            Set<Meeting> found = new LinkedHashSet<Meeting>();
            boolean known = false;
            for (Meeting m : t.meetings.values()) {
                known |= m.type == 1 && m.number.equalsIgnoreCase(number);
                if (m.type == 1 && m.start.startsWith(day) && (number != null ? m.number.equalsIgnoreCase(number) : near(t, m.from, from) && near(t, m.to, to))) {
                    found.add(m);
                }
            }
            for (Flight f : t.flights) {
                known |= f.number.equals(number);
                Place a = airport(t, f.from), c = airport(t, f.to);
                if (number != null ? f.number.equals(number) : near(t, a, from) && near(t, c, to)) {
                    found.add(t.scheduled(1, f.company, f.number, a, c, day, f.dep, f.arr));
                }
            }
            if (number != null && !known) {
                throw new Backend.ApiError("transportation_number", "invalid");
            }
            return list(t, r, u, new ArrayList<Meeting>(found));
        });
        b.register("GetTrainSchedule", r -> {
            Account u = r.user();
            Place from = t.place(r, "from_stop_id", false), to = t.place(r, "to_stop_id", false);
            if (from == null || to == null) {
                throw new Backend.ApiError(from == null ? "from_stop_id" : "to_stop_id", "required");
            }
            String at = Travel.date(r, "from_date", true, false), day = at.substring(0, 10);
            Set<Meeting> found = new LinkedHashSet<Meeting>();
            for (Meeting m : t.meetings.values()) {
                if (m.type == 3 && m.from == from && m.to == to && m.start.startsWith(day) && m.start.compareTo(at) >= 0) {
                    found.add(m);
                }
            }
            for (Train tr : t.trains) {
                int i = stop(tr, from.stop_id), j = stop(tr, to.stop_id);
                if (i >= 0 && j > i && (day + " " + tr.stops[i][1] + ":00").compareTo(at) >= 0) {
                    found.add(t.scheduled(3, tr.company, tr.number, from, to, day, tr.stops[i][1], tr.stops[j][1]));
                }
            }
            return list(t, r, u, new ArrayList<Meeting>(found));
        });
    }

    /** The trip of field trip_id, which the caller must take part in. */
    private static Trip participant(Travel t, Backend.Request r) {
        Trip trip = t.trip(r, "trip_id");
        if (!trip.participants.contains(r.user())) {
            throw new Backend.ApiError("trip_id", "denied");
        }
        return trip;
    }

    /** Meetings list answer, by start. */
    private static JsonObject list(Travel t, Backend.Request r, Account u, List<Meeting> found) {
        Collections.sort(found, Travel.BY_START);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Meeting m : found) {
            out.add(t.json(m, u, false));
        }
        return Backend.page(r, out);
    }

    /** Whether an airport is the chosen place, lies in it, or serves the same city. */
    private static boolean near(Travel t, Place airport, Place chosen) {
        return airport != null && (t.within(airport, chosen) || t.city(airport) == t.city(chosen));
    }

    private static Place airport(Travel t, String code) {
        for (Place p : t.places.values()) {
            if (p.type == 4 && code.equals(p.code)) {
                return p;
            }
        }
        return null;
    }

    private static int stop(Train tr, String stopId) {
        for (int i = 0; i < tr.stops.length; i++) {
            if (tr.stops[i][0].equals(stopId)) {
                return i;
            }
        }
        return -1;
    }
}
