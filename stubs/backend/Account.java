/*
 * Part of the backend stand-in (see Backend.java): one registered user as the stand-in server keeps it,
 * in place of the real backend's user records.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Account {
    /** Profile areas with a privacy level ("Private", "Friends", "Public"). */
    public static final String[] AREAS = {"hobbies", "gender", "birthdate", "address", "work", "trips", "friends",
            "languages", "description", "marital_status", "education", "religion"};
    /** Free text fields of the profile, kept in {@link #info}. */
    public static final String[] TEXT = {"fname", "lname", "mobile", "address", "work", "gender", "birthdate",
            "preferences", "description", "marital_status", "hobbies", "education", "religion", "username", "timezone"};

    public final int id;
    public String email, password, appLanguage = "en", platform = "email", created, lastvisit;
    /** Avatar URLs ("" = none). */
    public String image = "", imageLarge = "";
    /** Email confirmed; push notifications wanted. */
    public boolean active, push = true;
    /** When the current email was set (for the activation grace period). */
    public long since = System.currentTimeMillis();
    public final JsonObject info = new JsonObject();
    public JsonArray languages = new JsonArray();
    public final Map<String, String> privacy = new HashMap<String, String>();
    /** Linked social accounts: {type, profile, url}. */
    public final List<String[]> accounts = new ArrayList<String[]>();
    public final Set<Integer> friends = new LinkedHashSet<Integer>();
    /** Social network friends by network type, as the app uploaded them ({name, profile, image}). */
    public final Map<String, JsonArray> socialFriends = new HashMap<String, JsonArray>();

    public Account(int id) {
        this.id = id;
    }

    /** A text field, "" when unset. */
    public String get(String key) {
        return info.has(key) ? info.get(key).getAsString() : "";
    }

    public void set(String key, String value) {
        info.addProperty(key, value);
    }

    public String name() {
        return (get("fname") + " " + get("lname")).trim();
    }

    /** Privacy level of an area; "Public" unless set. */
    public String privacy(String area) {
        String p = privacy.get(area);
        return p == null ? "Public" : p;
    }

    public String[] account(String type) {
        for (String[] a : accounts) {
            if (a[0].equalsIgnoreCase(type)) {
                return a;
            }
        }
        return null;
    }
}
