/*
 * Part of the backend stand-in (see Backend.java): the place and company endpoints, in place of the real backend's
 * (PlacesAPI: PlaceCreate, SearchPlaces, SearchGooglePlaces, SearchTrainStops; SearchAPI: PlaceUsers, PlacePosts;
 * CompaniesAPI: SearchCompanies, CompanyCreate). SearchGooglePlaces stands for the outside directory with the
 * "google" entries of transport.json; entries already taken in are answered as local places.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Travel.Company;
import backend.Travel.GooglePlace;
import backend.Travel.Meeting;
import backend.Travel.Place;
import backend.Travel.Post;

class PlaceEndpoints {
    static void register(final Backend b) {
        final Travel t = Travel.of(b);
        b.register("SearchPlaces", r -> {
            r.user();
            String q = r.str("q");
            int type = r.num("place_type_id", 0);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Place p : t.places.values()) {
                if ((type > 0 ? p.type == type : p.type != 5)
                        && (Travel.match(p.name, q) || Travel.match(p.code, q) || p.type == 4 && Travel.match(t.city(p).name, q))) {
                    out.add(t.json(p));
                }
            }
            return Backend.page(r, out);
        });
        b.register("PlaceCreate", r -> {
            r.user();
            String name = r.need("name");
            int type = r.num("place_type_id", 2), parent = r.num("parent_place_id", 0);
            if (type < 1 || type > 4) {
                throw new Backend.ApiError("place_type_id", "invalid");
            }
            if (parent != 0 && !t.places.containsKey(parent)) {
                throw new Backend.ApiError("parent_place_id", "invalid");
            }
            for (Place p : t.places.values()) {
                if (p.type == type && p.parent == parent && p.name.equalsIgnoreCase(name)) {
                    return Travel.obj("id", p.id);
                }
            }
            double lat, lng;
            try {
                lat = Double.parseDouble(r.str("lat") == null ? "0" : r.str("lat"));
                lng = Double.parseDouble(r.str("lng") == null ? "0" : r.str("lng"));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError("lat", "invalid");
            }
            Place p = t.add(name, type, parent);
            p.code = r.str("code");
            p.description = r.str("description");
            p.lat = lat;
            p.lng = lng;
            return Travel.obj("id", p.id);
        });
        b.register("SearchGooglePlaces", r -> {
            r.user();
            String q = r.str("q"), type = r.str("type") == null ? "city" : r.str("type");
            int local = type.equals("country") ? 1 : type.equals("city") ? 2 : 0;
            JsonArray items = new JsonArray();
            Set<String> names = new HashSet<String>();
            for (Place p : t.places.values()) {
                if (p.type == local && Travel.match(p.name, q)) {
                    names.add(p.name.toLowerCase());
                    items.add(Travel.obj("place_id", "" + p.id, "name", p.name, "type", type, "state", "", "country", t.country(p).name));
                }
            }
            for (GooglePlace g : t.google) {
                if (g.type.equals(type) && Travel.match(g.name, q) && !names.contains(g.name.toLowerCase())) {
                    items.add(Travel.obj("place_id", g.place_id, "name", g.name, "type", g.type, "state", g.state, "country", g.country));
                }
            }
            return Travel.obj("items", items);
        });
        b.register("SearchTrainStops", r -> {
            r.user();
            String q = r.str("q");
            JsonArray items = new JsonArray();
            Place city = null;
            for (Place p : t.places.values()) {
                if (p.type == 5 && (Travel.match(p.name, q) || Travel.match(t.city(p).name, q))) {
                    city = city == null || !Travel.match(city.name, q) ? t.city(p) : city;
                    items.add(Travel.obj("stop_id", p.stop_id, "name", p.name, "country", t.country(p).name, "city", t.city(p).name));
                }
            }
            return Travel.obj("place", city == null ? null : Travel.obj("place_id", "" + city.id, "google_place_id", city.google_place_id,
                    "name", city.name, "type", Travel.PLACE_TYPES[city.type], "country", t.country(city).name), "items", items);
        });
        b.register("PlaceUsers", r -> {
            Account u = r.user();
            Place p = null;
            try {
                p = t.place(r, "place_id", false);
            } catch (Backend.ApiError e) {
                // unknown below
            }
            if (p == null) {
                throw new Backend.ApiError("place_id", "wrong");
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : t.usersAt(p, r.str("from"), r.str("to"), null, u)) {
                out.add(e.getAsJsonObject());
            }
            return Backend.page(r, out);
        });
        b.register("PlacePosts", r -> {
            Account u = r.user();
            Place p = null;
            try {
                p = t.place(r, "place_id", false);
            } catch (Backend.ApiError e) {
                // no posts
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Post post : t.posts.values()) {
                Meeting m = post.meeting;
                if (p != null && m != null && (t.within(m.from, p) || t.within(m.to, p)) && Travel.overlaps(m, r.str("from"), r.str("to"))) {
                    out.add(0, t.json(post, u));
                }
            }
            return Backend.page(r, out);
        });
        b.register("SearchCompanies", r -> {
            r.user();
            String q = r.str("q");
            int type = r.num("company_type_id", 0);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Company c : t.companies.values()) {
                if ((type <= 0 || c.company_type_id == type) && (Travel.match(c.name, q) || Travel.match(c.code, q))) {
                    out.add(Travel.json(c));
                }
            }
            return Backend.page(r, out);
        });
        b.register("CompanyCreate", r -> {
            r.user();
            String name = r.need("name");
            int type = r.num("company_type_id", 0);
            if (type < 1 || type > 3) {
                throw new Backend.ApiError("company_type_id", "invalid");
            }
            for (Company c : t.companies.values()) {
                if (c.company_type_id == type && c.name.equalsIgnoreCase(name)) {
                    return Travel.obj("id", c.id);
                }
            }
            Company c = new Company();
            c.id = java.util.Collections.max(t.companies.keySet()) + 1;
            c.name = name;
            c.company_type_id = type;
            c.code = r.str("code");
            c.description = r.str("description");
            t.companies.put(c.id, c);
            return Travel.obj("id", c.id);
        });
    }
}
