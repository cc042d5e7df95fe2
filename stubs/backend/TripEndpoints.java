/*
 * Part of the backend stand-in (see Backend.java): the trip endpoints of TripsAPI and LoginAPI's TripInviteHandle,
 * in place of the real backend's. A trip has participants (its creator first), followers, the meetings attached to it
 * and invitations; an invited user gets a notification whose approval (or the invitation code) makes them a member.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonObject;

import backend.Travel.Invitation;
import backend.Travel.Meeting;
import backend.Travel.Trip;

class TripEndpoints {
    static void register(final Backend b) {
        final Travel t = Travel.of(b);
        b.register("Trip", r -> Travel.obj("trip", t.json(t.trip(r, "id"), r.user())));
        b.register("TripCreate", r -> {
            Account u = r.user();
            Trip trip = new Trip();
            edit(trip, r);
            trip.id = b.nextId();
            trip.creator = u;
            trip.participants.add(u);
            t.trips.put(trip.id, trip);
            return Travel.obj("id", trip.id, "trip", t.json(trip, u));
        });
        b.register("TripUpdate", r -> {
            Account u = r.user();
            Trip trip = own(t, r, "id");
            edit(trip, r);
            for (Account a : t.members(trip)) {
                if (a != u) {
                    b.notify(a, "TripChanged", u, Travel.obj("trip", t.json(trip, a)));
                }
            }
            return Travel.obj("trip", t.json(trip, u));
        });
        b.register("TripDelete", r -> {
            Trip trip = own(t, r, "id");
            t.trips.remove(trip.id);
            t.posts.values().removeIf(p -> p.trip == trip);
            for (Invitation inv : new ArrayList<Invitation>(t.invitations)) {
                if (inv.trip == trip) {
                    t.invitations.remove(inv);
                    b.notifications.remove(inv.note);
                }
            }
            return new JsonObject();
        });
        b.register("TripInvite", r -> {
            Account u = r.user();
            Trip trip = t.trip(r, "id");
            if (!trip.participants.contains(u)) {
                throw new Backend.ApiError("id", "denied");
            }
            final Invitation inv = new Invitation();
            inv.type = type(r, "participant");
            String email = r.str("email"), custom = r.str("custom");
            if (r.str("user_id") != null) {
                inv.to = r.account("user_id");
                inv.toType = "user";
                inv.toValue = "" + inv.to.id;
            } else if (email != null) {
                inv.to = b.byEmail(email);
                inv.toType = "email";
                inv.toValue = email;
            } else if (custom != null) {
                inv.toType = "custom";
                inv.toValue = custom;
            } else {
                throw new Backend.ApiError("user_id", "required");
            }
            if (trip.participants.contains(inv.to) || inv.type.equals("follower") && trip.followers.contains(inv.to)) {
                throw new Backend.ApiError(inv.toType.equals("user") ? "user_id" : "email", "exists");
            }
            inv.id = b.nextId();
            inv.trip = trip;
            inv.from = u;
            inv.name = r.str("name");
            String url = Backend.APP_LINK + "/trip-invitation/" + inv.code;
            if (inv.to != null) {
                inv.note = b.notify(inv.to, inv.type.equals("participant") ? "TripParticipantInvitation" : "TripFollowerInvitation", u,
                        Travel.obj("trip", t.json(trip, inv.to)));
                inv.note.decision = (n, ok) -> {
                    if (ok) {
                        t.accept(inv, inv.to);
                    } else {
                        t.invitations.remove(inv);
                    }
                };
            } else if (email != null) {
                b.mail(email, "TripInvitation", inv.code, u.name() + " invites you to the trip " + trip.title + ": " + url);
            }
            t.invitations.add(inv);
            return Travel.obj("id", inv.id, "type", inv.toType, "value", inv.toValue, "result", "invitation sent", "url", url,
                    "invitation", inv.code);
        });
        b.register("TripInviteHandle", r -> {
            Account u = r.user();
            String code = r.need("invitation");
            for (Invitation inv : t.invitations) {
                if (inv.code.equals(code) && (inv.to == null || inv.to == u)) {
                    t.accept(inv, u);
                    return Travel.obj("trip", t.json(inv.trip, u));
                }
            }
            throw new Backend.ApiError("invitation", "invalid");
        });
        b.register("TripInvitations", r -> {
            Trip trip = t.trip(r, "trip_id");
            if (!trip.participants.contains(r.user())) {
                throw new Backend.ApiError("trip_id", "denied");
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Invitation inv : t.invitations) {
                if (inv.trip == trip) {
                    out.add(Travel.obj("id", inv.id, "trip_id", trip.id, "to_value", inv.toValue, "to_type", inv.toType,
                            "type", inv.type, "from_user_id", inv.from.id, "name", inv.name, "created", inv.created));
                }
            }
            return Backend.page(r, out);
        });
        b.register("TripRemoveInvite", r -> {
            int id = r.num("id", 0);
            for (Invitation inv : t.invitations) {
                if (inv.id == id && inv.trip.participants.contains(r.user())) {
                    t.invitations.remove(inv);
                    b.notifications.remove(inv.note);
                    return new JsonObject();
                }
            }
            throw new Backend.ApiError("id", "invalid");
        });
        b.register("TripRemoveUser", r -> {
            Trip trip = own(t, r, "trip_id");
            Account a = r.account("user_id");
            if (a == trip.creator || !trip.participants.remove(a) & !trip.followers.remove(a)) {
                throw new Backend.ApiError("user_id", "invalid");
            }
            return new JsonObject();
        });
        b.register("TripJoin", r -> {
            Account u = r.user();
            Trip trip = t.trip(r, "id");
            String type = type(r, "follower");
            if (trip.participants.contains(u) || type.equals("follower") && trip.followers.contains(u)) {
                return new JsonObject();
            }
            for (Invitation inv : t.invitations) {
                if (inv.trip == trip && inv.to == u && (inv.type.equals(type) || type.equals("follower"))) {
                    t.accept(inv, u);
                    return new JsonObject();
                }
            }
            if (type.equals("participant")) {
                throw new Backend.ApiError("id", "denied");
            }
            if (trip.privacy.equals("Public")) {
                t.relate(trip, u, type);
            } else if (b.find(trip.creator, "TripFollowerRequest", u) == null) {
                b.notify(trip.creator, "TripFollowerRequest", u, Travel.obj("trip", t.json(trip, trip.creator))).decision = (n, ok) -> {
                    if (ok && t.trips.containsKey(trip.id)) {
                        t.relate(trip, u, "follower");
                        b.notify(u, "TripRequestApproved", trip.creator, Travel.obj("trip", t.json(trip, u)));
                    }
                };
            }
            return new JsonObject();
        });
        b.register("TripLeave", r -> {
            Account u = r.user();
            Trip trip = t.trip(r, "id");
            if (u == trip.creator) {
                throw new Backend.ApiError("id", "denied");
            }
            trip.participants.remove(u);
            if (trip.followers.remove(u)) {
                b.feedFriends(u, "TripUnfollow", null, Travel.obj("trip", t.json(trip, null)));
            }
            return new JsonObject();
        });
        b.register("TripUsers", r -> {
            Account u = r.user();
            Trip trip = t.trip(r, "id");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Account a : type(r, "participant").equals("participant") ? trip.participants : trip.followers) {
                out.add(b.brief(a, u));
            }
            return Backend.page(r, out);
        });
        b.register("TripMeetings", r -> {
            Account u = r.user();
            List<Meeting> all = new ArrayList<Meeting>(t.trip(r, "id").meetings);
            Collections.sort(all, Travel.BY_START);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Meeting m : all) {
                out.add(t.json(m, u, false));
            }
            return Backend.page(r, out);
        });
        b.register("UserTrips", r -> {
            Account u = r.user(), owner = r.account("id");
            String type = type(r, "participant");
            List<Trip> found = new ArrayList<Trip>();
            for (Trip trip : t.trips.values()) {
                if (b.canSee(owner, u, "trips") && (type.equals("participant") ? trip.participants : trip.followers).contains(owner)) {
                    found.add(trip);
                }
            }
            JsonObject o = trips(t, r, u, found);
            o.getAsJsonObject("info").addProperty("type", type);
            o.getAsJsonObject("info").add("user", b.brief(owner, u));
            return o;
        });
        b.register("SearchTrips", r -> {
            Account u = r.user();
            String q = r.str("q");
            List<Trip> found = new ArrayList<Trip>();
            for (Trip trip : t.trips.values()) {
                if ((trip.privacy.equals("Public") || t.members(trip).contains(u))
                        && (Travel.match(trip.title, q) || Travel.match(trip.description, q) || Travel.match(trip.creator.name(), q))) {
                    found.add(trip);
                }
            }
            return trips(t, r, u, found);
        });
    }

    /** Title, description and privacy ("Public" or "Private", Public when absent) from the request. */
    private static void edit(Trip trip, Backend.Request r) {
        String privacy = r.str("privacy") == null ? "Public" : r.str("privacy");
        if (!privacy.equals("Public") && !privacy.equals("Private")) {
            throw new Backend.ApiError("privacy", "invalid");
        }
        trip.title = r.need("title");
        trip.description = r.str("description") == null ? "" : r.str("description");
        trip.privacy = privacy;
    }

    /** The trip of field key, which the caller must have created. */
    private static Trip own(Travel t, Backend.Request r, String key) {
        Trip trip = t.trip(r, key);
        if (trip.creator != r.user()) {
            throw new Backend.ApiError(key, "denied");
        }
        return trip;
    }

    /** Field type: "participant" or "follower" (def when absent). */
    private static String type(Backend.Request r, String def) {
        String type = r.str("type") == null ? def : r.str("type");
        if (!type.equals("participant") && !type.equals("follower")) {
            throw new Backend.ApiError("type", "invalid");
        }
        return type;
    }

    /** Trips list answer, by start date. */
    private static JsonObject trips(final Travel t, Backend.Request r, Account u, List<Trip> found) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Trip trip : found) {
            out.add(t.json(trip, u));
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject x, JsonObject y) {
                return x.getAsJsonObject("dates").get("start").getAsString().compareTo(y.getAsJsonObject("dates").get("start").getAsString());
            }
        });
        return Backend.page(r, out);
    }
}
