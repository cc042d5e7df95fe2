/*
 * Part of the backend stand-in (see Backend.java): the user endpoints of the real backend — sign-up, sign-in and
 * sessions, mailed codes (activation, password reset, invitations), profile, privacy, friends and user search.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Backend.ApiError;
import backend.Backend.Notification;
import backend.Backend.Request;

class Users {
    /** Unconfirmed accounts may sign in for this long after sign-up. */
    static final long ACTIVATION_MILLIS = 7L * 24 * 3600 * 1000;
    private static final String[] UPDATABLE = {"fname", "lname", "description", "birthdate", "gender", "marital_status",
            "address", "work", "education", "religion", "hobbies", "preferences", "timezone"};

    private final Backend b;
    /** Mailed codes -> user id. */
    private final Map<String, Integer> activation = new HashMap<String, Integer>(), reset = new HashMap<String, Integer>(),
            invitations = new HashMap<String, Integer>();
    /** Sessions opened by a password-reset link: they may set a password without the old one. */
    private final Set<String> resetSessions = new HashSet<String>();
    private final JsonArray languages = Backend.resource("languages.json").getAsJsonObject().getAsJsonArray("items");

    static void register(Backend b) {
        new Users(b);
    }

    static boolean activationExpired(Account a) {
        return !a.active && System.currentTimeMillis() - a.since > ACTIVATION_MILLIS;
    }

    private Users(final Backend b) {
        this.b = b;
        b.register("UserRegister", r -> {
            String social = r.str("socialNework"), email = r.str("email");
            if (social == null || email != null) {
                checkEmail(r.need("email"), null);
            }
            String password = social == null ? r.need("password") : r.str("password");
            r.need("fname");
            r.need("lname");
            if (social != null && owner(social, r.need("scProfileId")) != null) {
                throw new ApiError("profile", "taken");
            }
            Account a = b.newAccount();
            a.email = email;
            a.password = password;
            for (String key : new String[] {"fname", "lname", "gender", "birthdate", "timezone"}) {
                if (r.str(key) != null) {
                    a.set(key, r.str(key));
                }
            }
            if (r.str("app_language") != null) {
                a.appLanguage = r.str("app_language");
            }
            if (social != null) {
                a.platform = social;
                a.active = true;
                a.accounts.add(new String[] {social, r.str("scProfileId"), r.str("socialProfileUrl")});
                a.image = a.imageLarge = r.str("remoteImage") == null ? "" : r.str("remoteImage");
            } else {
                sendActivation(a);
            }
            b.feed(a, "Welcome", null, null, null);
            b.feed(a, "ProfileCompleteRequest", null, null, null);
            b.feed(a, "InviteUsers", null, null, null);
            if (invitations.containsKey(r.str("invitation"))) {
                joinInviter(a, r.str("invitation"));
            }
            return token(b.login(a));
        });
        b.register("UserEmailExists", r -> {
            Account a = b.byEmail(r.need("email"));
            JsonObject o = new JsonObject();
            o.addProperty("exists", a != null);
            if (a != null) {
                o.addProperty("fname", a.get("fname"));
                o.addProperty("lname", a.get("lname"));
                o.addProperty("register_platform", a.platform);
            }
            return o;
        });
        b.register("UserLogin", r -> {
            Account a = b.byEmail(r.need("email"));
            if (a == null || a.password == null || !a.password.equals(r.str("password"))) {
                throw new ApiError("email", "wrong");
            }
            if (activationExpired(a)) {
                throw new ApiError("email", "inactive");
            }
            return token(b.login(a));
        });
        b.register("UserConnect", r -> b.userJson(r.user(), r.user()));
        b.register("UserConnectWithSocialAccount", r -> {
            Account a = owner(r.need("type"), r.need("profile"));
            if (a == null) {
                throw new ApiError("profile", "wrong");
            }
            return token(b.login(a));
        });
        b.register("UserAddSocialAccount", r -> {
            Account me = r.user(), other = owner(r.need("type"), r.need("profile"));
            if (other != null && other != me) {
                throw new ApiError("profile", "taken");
            }
            me.accounts.remove(me.account(r.str("type")));
            me.accounts.add(new String[] {r.str("type"), r.str("profile"), r.str("url") == null ? "" : r.str("url")});
            return new JsonObject();
        });
        b.register("UserPasswordReset", r -> {
            Account a = b.byEmail(r.need("email"));
            if (a == null) {
                throw new ApiError("email", "wrong");
            }
            String code = Backend.code();
            reset.put(code, a.id);
            b.mail(a.email, "reset", code, "Password reset: " + Backend.APP_LINK + "?reset=" + code);
            return new JsonObject();
        });
        b.register("UserPasswordResetConfirmation", r -> {
            Integer id = reset.remove(r.need("token"));
            if (id == null) {
                throw new ApiError("token", "invalid");
            }
            String token = b.login(b.account(id));
            resetSessions.add(token);
            return token(token);
        });
        b.register("UserActivateEmail", r -> {
            Integer id = activation.remove(r.need("token"));
            if (id == null) {
                throw new ApiError("token", "invalid");
            }
            b.account(id).active = true;
            return new JsonObject();
        });
        b.register("UserSendActivationEmail", r -> {
            if (!r.user().active) {
                sendActivation(r.user());
            }
            return new JsonObject();
        });
        b.register("UserInvite", r -> {
            Account me = r.user();
            JsonArray report = new JsonArray();
            for (JsonElement e : array(r, "contacts")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                String type = c.has("type") ? c.get("type").getAsString() : "", value = c.has("value") ? c.get("value").getAsString() : "";
                String code = Backend.code(), url = Backend.APP_LINK + "?invitation=" + code;
                invitations.put(code, me.id);
                if (type.equalsIgnoreCase("email")) {
                    b.mail(value, "invitation", code, me.name() + " invites you: " + url);
                }
                o.addProperty("type", type);
                o.addProperty("value", value);
                o.addProperty("result", "invitation sent");
                o.addProperty("url", url);
                report.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", report);
            return o;
        });
        b.register("UserInviteHandle", r -> {
            Integer from = invitations.get(r.need("invitation"));
            if (from == null || from == r.user().id) {
                throw new ApiError("invitation", "invalid");
            }
            joinInviter(r.user(), r.str("invitation"));
            return new JsonObject();
        });
        b.register("UserExistsStatus", r -> {
            Account me = r.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : array(r, "contacts")) {
                JsonObject c = e.getAsJsonObject();
                Account a = contact(c);
                boolean friends = a != null && me.friends.contains(a.id);
                if (friends && r.bool("hide_friends")) {
                    continue;
                }
                c.addProperty("exists", a != null);
                c.addProperty("friends", friends);
                if (a != null) {
                    c.addProperty("userImage", a.image);
                    c.addProperty("description", a.get("description"));
                }
                out.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("items", out);
            return o;
        });
        b.register("UserUpdateSocialAccountFriends", r -> {
            r.user().socialFriends.put(r.need("type"), array(r, "friends"));
            return new JsonObject();
        });
        b.register("UserSearchSocialAccountFriends", r -> {
            String name = r.str("name") == null ? "" : r.str("name").toLowerCase();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (Map.Entry<String, JsonArray> net : r.user().socialFriends.entrySet()) {
                if (r.str("type") != null && !r.str("type").equalsIgnoreCase(net.getKey())) {
                    continue;
                }
                for (JsonElement e : net.getValue()) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    if (f.has("name") && f.get("name").getAsString().toLowerCase().contains(name)) {
                        Account a = f.has("profile") ? owner(net.getKey(), f.get("profile").getAsString()) : null;
                        f.addProperty("id", a == null ? 0 : a.id);
                        f.addProperty("type", net.getKey());
                        found.add(f);
                    }
                }
            }
            return Backend.page(r, found);
        });
        b.register("UserProfile", r -> b.userJson(r.account("id"), r.user()));
        b.register("UserUpdate", r -> {
            Account me = r.user();
            for (String key : UPDATABLE) {
                String v = r.str(key);
                if (v != null) {
                    check(key, v);
                    me.set(key, v.trim());
                }
            }
            if (r.body.has("languages")) {
                JsonArray langs = array(r, "languages");
                for (JsonElement l : langs) {
                    if (!language(l.getAsString())) {
                        throw new ApiError("languages", "invalid");
                    }
                }
                me.languages = langs;
            }
            if (r.str("push_notifications") != null) {
                me.push = r.bool("push_notifications");
            }
            return b.userJson(me, me);
        });
        b.register("UserUpdateImage", r -> {
            Account me = r.user();
            me.image = me.imageLarge = r.file != null ? b.storeFile(r.file, r.fileName) : r.need("image");
            JsonObject o = new JsonObject();
            o.add("image", Backend.image(me.image));
            o.add("image_large", Backend.image(me.imageLarge));
            return o;
        });
        b.register("UserUpdateEmail", r -> {
            Account me = r.user();
            String email = r.need("email");
            checkEmail(email, me);
            me.email = email;
            me.active = false;
            me.since = System.currentTimeMillis();
            sendActivation(me);
            return token(relogin(me));
        });
        b.register("UserUpdatePassword", r -> {
            Account me = r.user();
            boolean force = r.bool("ForceUpdate") && resetSessions.contains(r.str("_UserToken"));
            if (!force && (me.password == null || !me.password.equals(r.str("old_password")))) {
                throw new ApiError("old_password", "wrong");
            }
            me.password = r.need("new_password");
            return token(relogin(me));
        });
        b.register("UserUpdateAppLanguage", r -> {
            r.user().appLanguage = r.need("app_language");
            return new JsonObject();
        });
        b.register("UserPrivacy", r -> {
            Account me = r.user();
            for (String area : Account.AREAS) {
                String v = r.str(area);
                if (v != null) {
                    String level = v.length() < 2 ? "" : v.substring(0, 1).toUpperCase() + v.substring(1).toLowerCase();
                    if (!level.equals("Private") && !level.equals("Friends") && !level.equals("Public")) {
                        throw new ApiError(area, "invalid");
                    }
                    me.privacy.put(area, level);
                }
            }
            return new JsonObject();
        });
        b.register("LanguagesList", r -> {
            List<JsonElement> all = new ArrayList<JsonElement>();
            languages.forEach(all::add);
            return Backend.page(r, all);
        });
        b.register("UserFriends", r -> {
            Account me = r.user(), whose = r.account("id");
            List<JsonObject> items = new ArrayList<JsonObject>();
            if (b.canSee(whose, me, "friends")) {
                for (int id : whose.friends) {
                    items.add(b.brief(b.account(id), me));
                }
            }
            JsonObject o = Backend.page(r, items);
            o.getAsJsonObject("info").add("user", b.userJson(whose, me));
            return o;
        });
        b.register("FriendRequest", r -> {
            Account me = r.user(), to = r.account("id");
            Notification theirs = b.find(me, "FriendRequest", to);
            if (to == me) {
                throw new ApiError("id", "invalid");
            } else if (theirs != null) {
                theirs.decision.decide(theirs, true);
                b.notifications.remove(theirs);
            } else if (!me.friends.contains(to.id) && b.find(to, "FriendRequest", me) == null) {
                b.notify(to, "FriendRequest", me, null).decision = (n, approved) -> {
                    if (approved) {
                        befriend(n.to, n.friend);
                        b.notify(n.friend, "FriendRequestApproved", n.to, null);
                    }
                };
            }
            return new JsonObject();
        });
        b.register("Unfriend", r -> {
            Account me = r.user(), other = r.account("id");
            me.friends.remove(other.id);
            other.friends.remove(me.id);
            b.notifications.remove(b.find(me, "FriendRequest", other));
            b.notifications.remove(b.find(other, "FriendRequest", me));
            return new JsonObject();
        });
        b.register("SearchUsers", r -> {
            Account me = r.user();
            String q = r.str("q") == null ? "" : r.str("q").trim().toLowerCase(), relation = r.str("relation");
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Account a : b.users.values()) {
                boolean friend = me.friends.contains(a.id);
                if (a != me && (a.name().toLowerCase().contains(q) || q.equalsIgnoreCase(a.email))
                        && !("friend".equals(relation) && !friend) && !("stranger".equals(relation) && friend)) {
                    items.add(b.brief(a, me));
                }
            }
            return Backend.page(r, items);
        });
    }

    private static JsonObject token(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("UserToken", token);
        return o;
    }

    /** Ends all sessions of the user and opens a new one. */
    private String relogin(Account a) {
        for (Iterator<Integer> it = b.sessions.values().iterator(); it.hasNext(); ) {
            if (it.next() == a.id) {
                it.remove();
            }
        }
        return b.login(a);
    }

    private void checkEmail(String email, Account self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError("email", "wrong");
        }
        Account a = b.byEmail(email);
        if (a != null && a != self) {
            throw new ApiError("email", "taken");
        }
    }

    private void check(String key, String v) {
        boolean ok = true;
        if (key.equals("gender")) {
            ok = v.equals("male") || v.equals("female");
        } else if (key.equals("fname") || key.equals("lname")) {
            ok = !v.trim().isEmpty();
        } else if (key.equals("preferences")) {
            ok = v.equals("business") || v.equals("travel") || v.equals("business+travel");
        } else if (key.equals("birthdate")) {
            try {
                ok = LocalDate.parse(v).isBefore(LocalDate.now());
            } catch (RuntimeException e) {
                ok = false;
            }
        }
        if (!ok) {
            throw new ApiError(key, "invalid");
        }
    }

    private boolean language(String name) {
        for (JsonElement l : languages) {
            JsonObject o = l.getAsJsonObject();
            if (o.get("name").getAsString().equalsIgnoreCase(name) || o.get("value").getAsString().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void sendActivation(Account a) {
        String code = Backend.code();
        activation.put(code, a.id);
        b.mail(a.email, "activation", code, "Confirm your email: " + Backend.APP_LINK + "?activate=" + code);
    }

    /** The user who linked that social account, or null. */
    private Account owner(String type, String profile) {
        for (Account a : b.users.values()) {
            String[] s = a.account(type);
            if (s != null && s[1].equals(profile)) {
                return a;
            }
        }
        return null;
    }

    /** A registered user matching a phone contact by email or phone number, or null. */
    private Account contact(JsonObject c) {
        for (String key : new String[] {"email", "phoneNumber", "value"}) {
            String v = c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsString() : "";
            String digits = v.replaceAll("[^0-9]", "");
            for (Account a : b.users.values()) {
                if (!v.isEmpty() && v.equalsIgnoreCase(a.email)
                        || digits.length() > 5 && digits.equals(a.get("mobile").replaceAll("[^0-9]", ""))) {
                    return a;
                }
            }
        }
        return null;
    }

    private static JsonArray array(Request r, String key) {
        JsonElement e = r.body.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = com.google.gson.JsonParser.parseString(e.getAsString());
        }
        if (e == null || !e.isJsonArray()) {
            throw new ApiError(key, "invalid");
        }
        return e.getAsJsonArray();
    }

    /** The invited user and the inviter become friends; the inviter is told. */
    private void joinInviter(Account a, String invitation) {
        Account inviter = b.account(invitations.get(invitation));
        if (!a.friends.contains(inviter.id)) {
            befriend(a, inviter);
            b.notify(inviter, "FriendJoined", a, null);
        }
    }

    private void befriend(Account x, Account y) {
        x.friends.add(y.id);
        y.friends.add(x.id);
        b.notifications.remove(b.find(x, "FriendRequest", y));
        b.notifications.remove(b.find(y, "FriendRequest", x));
        b.feedFriends(x, "NewFriendship", y, null);
        b.feedFriends(y, "NewFriendship", x, null);
    }
}
