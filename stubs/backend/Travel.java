/*
 * Part of the backend stand-in (see Backend.java): the travel records the real backend keeps (places, companies,
 * meetings = flights, trains, cruises and stays that users share, trips, posts, sitting requests) and their JSON
 * shapes, shared by PlaceEndpoints, MeetingEndpoints, TripEndpoints and PostEndpoints. Places, companies and the
 * flight and train schedules the server knows up front come from transport.json beside this class.
 */
package backend;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Travel {
    static final String[] PLACE_TYPES = {"", "Country", "City", "Hotel", "Airport", "Station"};
    static final String[] MEETING_TYPES = {"", "Flight", "Charter", "Train", "Bus", "Cruise", "Staying", "Conference"};
    static final String[] COMPANY_TYPES = {"", "Airline", "Railway", "Cruise"};
    private static final Map<Backend, WeakReference<Travel>> ALL = new WeakHashMap<Backend, WeakReference<Travel>>();

    /** Country, city, hotel, airport or train station (type 5, with the stop_id the train schedules use). */
    static class Place {
        int id, type, parent;
        String name, code, description, stop_id, google_place_id;
        double lat, lng;
    }

    static class Company {
        int id, company_type_id;
        String name, code, description;
    }

    /** An entry of the outside place directory that SearchGooglePlaces stands for ("gp..." ids). */
    static class GooglePlace {
        String place_id, name, type, state, country;
    }

    /** A daily flight between airport codes, local "HH:mm" times (an arrival before the departure is the next day). */
    static class Flight {
        String number, from, to, dep, arr;
        int company;
    }

    /** A daily train: {stop_id, "HH:mm"} in running order. */
    static class Train {
        String number;
        int company;
        String[][] stops;
    }

    static class Meeting {
        int id, type;
        Company company;
        Place from, to;
        String number = "", name = "", description, start, end, status = "valid", orgStart, orgEnd;
        final Set<Account> users = new LinkedHashSet<Account>();
    }

    static class Trip {
        int id;
        String title, description, privacy, created = Backend.now();
        Account creator;
        final Set<Account> participants = new LinkedHashSet<Account>(), followers = new LinkedHashSet<Account>();
        final List<Meeting> meetings = new ArrayList<Meeting>();
    }

    static class Invitation {
        int id;
        Trip trip;
        Account from, to;
        String type, toType, toValue, name, code = Backend.code(), created = Backend.now();
        Backend.Notification note;
    }

    static class Post {
        int id;
        Account user;
        Trip trip;
        Meeting meeting;
        String message, image, thumb, created = Backend.now();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static class Comment {
        int id;
        Account user;
        String message, created = Backend.now();
    }

    static class Sitting {
        Account from, to;
        Meeting meeting;
        String status = "pending";
    }

    final Backend b;
    final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
    final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
    final GooglePlace[] google;
    final Flight[] flights;
    final Train[] trains;
    final Map<Integer, Meeting> meetings = new LinkedHashMap<Integer, Meeting>();
    final Map<Integer, Trip> trips = new LinkedHashMap<Integer, Trip>();
    final List<Invitation> invitations = new ArrayList<Invitation>();
    final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    final List<Sitting> sittings = new ArrayList<Sitting>();

    private Travel(Backend b) {
        this.b = b;
        JsonObject data = Backend.resource("transport.json").getAsJsonObject();
        Gson gson = new Gson();
        for (Place p : gson.fromJson(data.get("places"), Place[].class)) {
            places.put(p.id, p);
        }
        for (Company c : gson.fromJson(data.get("companies"), Company[].class)) {
            companies.put(c.id, c);
        }
        google = gson.fromJson(data.get("google"), GooglePlace[].class);
        flights = gson.fromJson(data.get("flights"), Flight[].class);
        trains = gson.fromJson(data.get("trains"), Train[].class);
    }

    /** The travel records of one server (made on first use). */
    static Travel of(Backend b) {
        synchronized (ALL) {
            Travel t = ALL.containsKey(b) ? ALL.get(b).get() : null;
            if (t == null) {
                ALL.put(b, new WeakReference<Travel>(t = new Travel(b)));
            }
            return t;
        }
    }

    /** A JSON object from key/value pairs (JsonElement, Number, Boolean or text); null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                        : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    /** Whether text contains q, ignoring case; an empty q matches all. */
    static boolean match(String text, String q) {
        return q == null || q.trim().isEmpty() || text != null && text.toLowerCase().contains(q.trim().toLowerCase());
    }

    /** A client date or datetime as "yyyy-MM-dd HH:mm:ss"; a bare date is the start (or end) of that day. */
    static String norm(String d, boolean end) {
        if (d == null || d.trim().isEmpty()) {
            return end ? "9999-12-31 23:59:59" : "0000-01-01 00:00:00";
        }
        d = d.trim().replace('T', ' ');
        return d.length() == 10 ? d + (end ? " 23:59:59" : " 00:00:00") : d.length() == 16 ? d + ":00" : d;
    }

    /** A date field of the request, normalized; null when absent and not required. */
    static String date(Backend.Request r, String key, boolean required, boolean end) {
        String s = required ? r.need(key) : r.str(key);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = norm(s, end);
        if (!s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
            throw new Backend.ApiError(key, "invalid");
        }
        return s;
    }

    static boolean overlaps(Meeting m, String from, String to) {
        return m.start.compareTo(norm(to, true)) <= 0 && m.end.compareTo(norm(from, false)) >= 0;
    }

    static final Comparator<Meeting> BY_START = new Comparator<Meeting>() {
        public int compare(Meeting x, Meeting y) {
            return x.start.compareTo(y.start);
        }
    };

    Meeting meeting(Backend.Request r, String key) {
        Meeting m = meetings.get(r.num(key, 0));
        if (m == null) {
            throw new Backend.ApiError(key, "invalid");
        }
        return m;
    }

    Trip trip(Backend.Request r, String key) {
        Trip t = trips.get(r.num(key, 0));
        if (t == null) {
            throw new Backend.ApiError(key, "invalid");
        }
        return t;
    }

    /**
     * The place a field names: a local id, a station's stop_id, an imported outside id, or (when importing) an id of the
     * outside directory, which becomes a local city. Null when absent, 0 or -1; key/invalid when unknown.
     */
    Place place(Backend.Request r, String key, boolean importing) {
        String s = r.str(key);
        if (s == null || s.isEmpty() || s.equals("0") || s.equals("-1")) {
            return null;
        }
        if (s.matches("\\d+")) {
            Place p = places.get(Integer.parseInt(s));
            if (p == null) {
                throw new Backend.ApiError(key, "invalid");
            }
            return p;
        }
        for (Place p : places.values()) {
            if (s.equals(p.stop_id) || s.equals(p.google_place_id)) {
                return p;
            }
        }
        for (GooglePlace g : google) {
            if (importing && g.place_id.equals(s)) {
                Place country = named(g.country, 1);
                country = country != null ? country : add(g.country, 1, 0);
                Place p = g.type.equals("country") ? country : add(g.name, 2, country.id);
                p.google_place_id = g.place_id;
                return p;
            }
        }
        throw new Backend.ApiError(key, "invalid");
    }

    Place named(String name, int type) {
        for (Place p : places.values()) {
            if (p.type == type && p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    Place add(String name, int type, int parent) {
        Place p = new Place();
        p.id = Collections.max(places.keySet()) + 1;
        p.name = name;
        p.type = type;
        p.parent = parent;
        places.put(p.id, p);
        return p;
    }

    /** Whether p is area or lies in it. */
    boolean within(Place p, Place area) {
        for (; p != null; p = places.get(p.parent)) {
            if (p == area) {
                return true;
            }
        }
        return false;
    }

    /** The city of an airport, hotel or station (the place itself for cities, countries and places without one). */
    Place city(Place p) {
        while (p.type > 2 && places.containsKey(p.parent)) {
            p = places.get(p.parent);
        }
        return p;
    }

    Place country(Place p) {
        while (p.type != 1 && places.containsKey(p.parent)) {
            p = places.get(p.parent);
        }
        return p;
    }

    /** Place and PlaceItem shape; parents run from the country down ("Country", "City"). */
    JsonObject json(Place p) {
        List<JsonObject> up = new ArrayList<JsonObject>();
        StringBuilder d = new StringBuilder();
        for (Place q = places.get(p.parent); q != null; q = places.get(q.parent)) {
            up.add(0, obj("id", q.id, "name", q.name, "type", PLACE_TYPES[q.type]));
            d.append(d.length() > 0 ? ", " : "").append(q.name);
        }
        JsonArray parents = new JsonArray();
        for (JsonObject o : up) {
            parents.add(o);
        }
        return obj("id", p.id, "name", p.name, "code", p.code == null ? "" : p.code, "type", PLACE_TYPES[p.type],
                "place_type_id", p.type, "parent_place_id", p.parent, "lat", p.lat, "lng", p.lng,
                "google_place_id", p.stop_id != null ? p.stop_id : p.google_place_id,
                "description", p.description != null ? p.description : d.toString(), "parents", parents);
    }

    /** Company and CompanyItem shape. */
    static JsonObject json(Company c) {
        return obj("id", c.id, "name", c.name, "code", c.code == null ? "" : c.code, "company_type_id", c.company_type_id,
                "type", COMPANY_TYPES[c.company_type_id], "description", c.description == null ? "" : c.description);
    }

    /** Whether the meeting is in a trip u takes part in. */
    boolean attached(Meeting m, Account u) {
        for (Trip t : trips.values()) {
            if (t.participants.contains(u) && t.meetings.contains(m)) {
                return true;
            }
        }
        return false;
    }

    /** MeetingItem shape as viewer sees it; with users, from_place/to_place list who is in those cities that day. */
    JsonObject json(Meeting m, Account viewer, boolean users) {
        JsonObject from = json(m.from), to = json(m.to);
        if (users) {
            from.add("users", usersAt(city(m.from), m.start.substring(0, 10), m.start.substring(0, 10), m, viewer));
            to.add("users", usersAt(city(m.to), m.end.substring(0, 10), m.end.substring(0, 10), m, viewer));
        }
        int friends = 0;
        for (Account u : m.users) {
            friends += viewer != null && viewer.friends.contains(u.id) ? 1 : 0;
        }
        return obj("id", m.id, "type", obj("id", m.type, "name", MEETING_TYPES[m.type]), "description", m.description,
                "company", m.company == null ? null : json(m.company), "from_place", from, "to_place", to,
                "transportation", obj("number", m.number, "name", m.name), "dates", obj("start", m.start, "end", m.end),
                "dates_org", obj("start", m.orgStart, "end", m.orgEnd), "status", m.status, "friends", friends,
                "participants", m.users.size(), "joined", m.users.contains(viewer), "MeetingAttachedToUserTrips", attached(m, viewer));
    }

    /** Users of other meetings that touch area between the days from and to, with the dates of that meeting. */
    JsonArray usersAt(Place area, String from, String to, Meeting except, Account viewer) {
        JsonArray a = new JsonArray();
        Set<Account> seen = new LinkedHashSet<Account>();
        for (Meeting m : meetings.values()) {
            if (m != except && (within(m.from, area) || within(m.to, area)) && overlaps(m, from, to)) {
                for (Account u : m.users) {
                    if (seen.add(u)) {
                        a.add(member(u, viewer, m, null));
                    }
                }
            }
        }
        return a;
    }

    /** Short user with the dates of a meeting and, for members of sitting, the sitting request between them and viewer. */
    JsonObject member(Account u, Account viewer, Meeting dates, Meeting sitting) {
        JsonObject o = b.brief(u, viewer);
        if (dates != null) {
            o.add("dates", obj("start", dates.start, "end", dates.end));
        }
        if (sitting != null) {
            o.addProperty("SittingRequest", "none");
            for (Sitting s : sittings) {
                if (s.meeting == sitting && (s.from == viewer && s.to == u || s.from == u && s.to == viewer)) {
                    o.addProperty("SittingRequest", s.status);
                }
            }
        }
        return o;
    }

    /** Adds u to the meeting; the other members are told and u's friends see it in their feeds. */
    void join(Meeting m, Account u) {
        if (m.users.add(u)) {
            for (Account o : m.users) {
                if (o != u) {
                    b.notify(o, "UserJoined", u, obj("meeting", json(m, o, false)));
                }
            }
            b.feedFriends(u, "MeetingUserJoined", null, obj("meeting", json(m, null, false)));
        }
    }

    /**
     * A meeting of the schedules on a day: the stored one with the same type, number and start if there is one, else a
     * new one with id 0 (MeetingCreate stores it when a user joins it).
     */
    Meeting scheduled(int type, int company, String number, Place from, Place to, String day, String dep, String arr) {
        String start = day + " " + dep + ":00";
        for (Meeting s : meetings.values()) {
            if (s.type == type && s.number.equalsIgnoreCase(number) && s.start.equals(start)) {
                return s;
            }
        }
        Meeting m = new Meeting();
        m.type = type;
        m.company = companies.get(company);
        m.number = number;
        m.name = m.company == null ? "" : m.company.name;
        m.from = from;
        m.to = to;
        m.start = m.orgStart = start;
        m.end = m.orgEnd = (arr.compareTo(dep) < 0 ? LocalDate.parse(day).plusDays(1).toString() : day) + " " + arr + ":00";
        return m;
    }

    List<Account> members(Trip t) {
        List<Account> all = new ArrayList<Account>(t.participants);
        all.addAll(t.followers);
        return all;
    }

    /** Trip shape as viewer sees it; type is the viewer's relation ("participant"/"follower"), else the privacy. */
    JsonObject json(Trip t, Account viewer) {
        boolean joined = t.participants.contains(viewer), following = t.followers.contains(viewer);
        String start = t.created, end = t.created;
        for (int i = 0; i < t.meetings.size(); i++) {
            Meeting m = t.meetings.get(i);
            start = i == 0 || m.start.compareTo(start) < 0 ? m.start : start;
            end = i == 0 || m.end.compareTo(end) > 0 ? m.end : end;
        }
        int friends = 0;
        for (Account u : members(t)) {
            friends += viewer != null && viewer.friends.contains(u.id) ? 1 : 0;
        }
        return obj("id", t.id, "privacy", t.privacy, "type", joined ? "participant" : following ? "follower" : t.privacy,
                "title", t.title, "description", t.description, "dates", obj("start", start, "end", end),
                "followers", t.followers.size(), "participants", t.participants.size(), "friends", friends,
                "created_by", b.brief(t.creator, viewer), "isFollowing", following, "joined", joined);
    }

    /** Gives a the relation of the trip (a participant stops being a follower); a new follower shows in friends' feeds. */
    void relate(Trip t, Account a, String type) {
        if (type.equals("participant")) {
            t.followers.remove(a);
            t.participants.add(a);
        } else if (!t.participants.contains(a) && t.followers.add(a)) {
            b.feedFriends(a, "TripFollow", null, obj("trip", json(t, null)));
        }
    }

    /** Takes up an invitation: a joins the trip as invited and the inviter is told. */
    void accept(Invitation inv, Account a) {
        if (!trips.containsKey(inv.trip.id)) {
            throw new Backend.ApiError("id", "invalid");
        }
        invitations.remove(inv);
        b.notifications.remove(inv.note);
        relate(inv.trip, a, inv.type);
        b.notify(inv.from, "TripInvitationApproved", a, obj("trip", json(inv.trip, inv.from)));
    }

    /** PostItem shape; posts on a meeting carry its dates. */
    JsonObject json(Post p, Account viewer) {
        return obj("id", p.id, "message", p.message, "created", p.created, "user", b.brief(p.user, viewer),
                "total_comments", p.comments.size(), "image", p.image == null ? null : Backend.image(p.image),
                "thumb", p.thumb == null ? null : Backend.image(p.thumb),
                "start_date", p.meeting == null ? null : p.meeting.start, "end_date", p.meeting == null ? null : p.meeting.end);
    }

    JsonObject json(Comment c, Account viewer) {
        return obj("id", c.id, "user", b.brief(c.user, viewer), "message", c.message, "created", c.created);
    }
}
