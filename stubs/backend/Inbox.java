/*
 * Part of the backend stand-in (see Backend.java): the real backend's conversations, notifications, news feed,
 * push devices and support mail.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.Backend.ApiError;
import backend.Backend.Notification;
import backend.Backend.Request;

class Inbox {
    private static class Message {
        final int id, from, to;
        final String text, created = Backend.now();

        Message(int id, int from, int to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    /** One side of a conversation: its owner's flags. */
    private static class Thread {
        boolean archived, viewed = true;
        /** Messages up to this id were deleted by the owner. */
        int deleted;
    }

    private final Backend b;
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Thread> threads = new HashMap<String, Thread>();

    Inbox(final Backend b) {
        this.b = b;
        b.register("ConversationList", r -> {
            Account me = r.user();
            boolean archive = "archive".equals(r.str("archive"));
            Set<Integer> seen = new HashSet<Integer>();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                int other = m.from == me.id ? m.to : m.from;
                if (m.from != me.id && m.to != me.id || !seen.add(other)) {
                    continue;
                }
                Thread t = thread(me.id, other);
                if (m.id > t.deleted && t.archived == archive) {
                    JsonObject o = new JsonObject();
                    o.addProperty("archive", t.archived);
                    o.add("friend", b.brief(b.account(other), me));
                    o.addProperty("viewed", t.viewed);
                    o.addProperty("last_message", m.text);
                    o.addProperty("updated", m.created);
                    rows.add(o);
                }
            }
            return Backend.page(r, rows);
        });
        b.register("MessageCompose", r -> {
            Account me = r.user(), to = partner(r);
            Message m = new Message(b.nextId(), me.id, to.id, r.need("body"));
            messages.add(m);
            Thread mine = thread(me.id, to.id);
            mine.archived = false;
            mine.viewed = true;
            Thread theirs = thread(to.id, me.id);
            theirs.archived = theirs.viewed = false;
            JsonObject push = new JsonObject();
            push.addProperty("id", b.nextId());
            push.addProperty("type", "NewMessage");
            push.add("friend", b.brief(me, to));
            push.addProperty("friend_id", me.id);
            push.addProperty("title", m.text);
            push.addProperty("created", m.created);
            b.push(to, push);
            return new JsonObject();
        });
        b.register("ConversationView", r -> {
            Account me = r.user(), other = partner(r);
            Thread t = thread(me.id, other.id);
            JsonArray list = new JsonArray();
            for (Message m : messages) {
                if (m.id > t.deleted && (m.from == me.id && m.to == other.id || m.from == other.id && m.to == me.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("from", m.from);
                    o.addProperty("message", m.text);
                    o.addProperty("created", m.created);
                    list.add(o);
                }
            }
            t.viewed = true;
            JsonObject o = new JsonObject();
            o.add("messages", list);
            o.add("friend", b.brief(other, me));
            return o;
        });
        b.register("ConversationArchive", r -> flag(r, true, false));
        b.register("ConversationUnarchive", r -> flag(r, false, false));
        b.register("ConversationDelete", r -> flag(r, false, true));
        b.register("NotificationsList", r -> {
            Account me = r.user();
            List<Notification> mine = new ArrayList<Notification>();
            for (int i = b.notifications.size() - 1; i >= 0; i--) {
                if (b.notifications.get(i).to == me) {
                    mine.add(b.notifications.get(i));
                }
            }
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (Notification n : mine) {
                all.add(b.json(n));
            }
            JsonObject o = Backend.page(r, all);
            for (Notification n : mine) {
                n.viewed = true;
            }
            return o;
        });
        b.register("NotificationRead", r -> {
            Notification n = mine(r);
            n.read = n.viewed = true;
            return new JsonObject();
        });
        b.register("NotificationApproved", r -> decide(r, true));
        b.register("NotificationCanceled", r -> decide(r, false));
        b.register("UserFeeds", r -> {
            Account me = r.user();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (int i = b.feeds.size() - 1; i >= 0; i--) {
                if (b.feeds.get(i).owner == me) {
                    items.add(b.json(b.feeds.get(i)));
                }
            }
            return Backend.page(r, items);
        });
        b.register("DeviceAdd", r -> {
            String me = String.valueOf(r.user().id), token = r.need("token");
            int id = 0;
            for (Map.Entry<Integer, String[]> d : b.devices.entrySet()) {
                id = d.getValue()[1].equals(token) ? d.getKey() : id;
            }
            b.devices.put(id == 0 ? id = b.nextId() : id, new String[] {me, token});
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            return o;
        });
        b.register("DeviceRemove", r -> {
            String[] d = b.devices.get(r.num("id", 0));
            if (d == null || !d[0].equals(String.valueOf(r.user().id))) {
                throw new ApiError("id", "invalid");
            }
            b.devices.remove(r.num("id", 0));
            return new JsonObject();
        });
        b.register("SupportEmail", r -> {
            Account me = r.user();
            b.mail("support", "support", null, "From user " + me.id + " <" + me.email + ">:\n" + r.need("message"));
            return new JsonObject();
        });
    }

    /** Conversations with unread messages. */
    int unread(Account a) {
        int n = 0;
        for (Map.Entry<String, Thread> t : threads.entrySet()) {
            n += t.getKey().startsWith(a.id + ":") && !t.getValue().viewed ? 1 : 0;
        }
        return n;
    }

    private Thread thread(int owner, int other) {
        Thread t = threads.get(owner + ":" + other);
        if (t == null) {
            threads.put(owner + ":" + other, t = new Thread());
        }
        return t;
    }

    private Account partner(Request r) {
        Account other = r.account("user_id");
        if (other == r.user()) {
            throw new ApiError("user_id", "invalid");
        }
        return other;
    }

    private JsonObject flag(Request r, boolean archived, boolean delete) {
        Thread t = thread(r.user().id, partner(r).id);
        t.archived = archived;
        if (delete) {
            t.deleted = b.nextId();
            t.viewed = true;
        }
        return new JsonObject();
    }

    private Notification mine(Request r) {
        int id = r.num("id", 0);
        for (Notification n : b.notifications) {
            if (n.id == id && n.to == r.user()) {
                return n;
            }
        }
        throw new ApiError("id", "invalid");
    }

    private JsonObject decide(Request r, boolean approved) {
        Notification n = mine(r);
        if (n.decision != null) {
            n.decision.decide(n, approved);
        }
        b.notifications.remove(n);
        return new JsonObject();
    }
}
