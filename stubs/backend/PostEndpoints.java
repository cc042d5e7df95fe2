/*
 * Part of the backend stand-in (see Backend.java): the wall post endpoints of PostAPI, in place of the real
 * backend's. Posts are written on a trip (by its members) or a meeting (by its users), as text or as a multipart
 * image upload; the image and a smaller thumbnail are stored and served back by the server.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

import backend.Travel.Comment;
import backend.Travel.Post;

class PostEndpoints {
    static void register(final Backend b) {
        final Travel t = Travel.of(b);
        b.register("PostCreate", r -> {
            Account u = r.user();
            Post p = new Post();
            if (r.str("trip_id") != null) {
                p.trip = t.trip(r, "trip_id");
                if (!t.members(p.trip).contains(u)) {
                    throw new Backend.ApiError("trip_id", "denied");
                }
            } else {
                p.meeting = t.meeting(r, "meeting_id");
                if (!p.meeting.users.contains(u)) {
                    throw new Backend.ApiError("meeting_id", "denied");
                }
            }
            p.message = r.str("message") == null ? "" : r.str("message").trim();
            if (r.file != null) {
                byte[] thumb = thumb(r.file);
                p.image = b.storeFile(r.file, r.fileName);
                p.thumb = b.storeFile(thumb, "thumb.png");
            } else if (p.message.isEmpty()) {
                throw new Backend.ApiError("message", "required");
            }
            p.id = b.nextId();
            p.user = u;
            t.posts.put(p.id, p);
            if (p.trip != null) {
                for (Account a : t.members(p.trip)) {
                    if (a != u) {
                        b.notify(a, "NewTripPost", u, Travel.obj("trip", t.json(p.trip, a), "post", t.json(p, a)));
                    }
                }
            } else {
                for (Account a : r.bool("sendNotifications") ? p.meeting.users : new LinkedHashSet<Account>()) {
                    if (a != u) {
                        b.notify(a, "NewMeetingPost", u, Travel.obj("meeting", t.json(p.meeting, a, false), "post", t.json(p, a)));
                    }
                }
                b.feedFriends(u, "NewMeetingPost", null, Travel.obj("meeting", t.json(p.meeting, null, false)));
            }
            return Travel.obj("id", p.id);
        });
        b.register("PostDelete", r -> {
            Post p = post(t, r);
            if (p.user != r.user() && (p.trip == null || p.trip.creator != r.user())) {
                throw new Backend.ApiError("post_id", "denied");
            }
            t.posts.remove(p.id);
            return new JsonObject();
        });
        b.register("PostView", r -> {
            Account u = r.user();
            Post p = post(t, r);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Comment c : p.comments) {
                out.add(t.json(c, u));
            }
            return Travel.obj("post", t.json(p, u), "comments", Backend.page(r, out));
        });
        b.register("PostComment", r -> {
            Account u = r.user();
            Post p = post(t, r);
            Comment c = new Comment();
            c.message = r.need("message");
            c.id = b.nextId();
            c.user = u;
            p.comments.add(c);
            Set<Account> told = new LinkedHashSet<Account>();
            told.add(p.user);
            for (Comment o : p.comments) {
                told.add(o.user);
            }
            for (Account a : told) {
                if (a != u) {
                    b.notify(a, "NewPostComment", u, Travel.obj("post", t.json(p, a), "comment", t.json(c, a),
                            "trip", p.trip == null ? null : t.json(p.trip, a), "meeting", p.meeting == null ? null : t.json(p.meeting, a, false)));
                }
            }
            if (p.meeting != null) {
                b.feedFriends(u, "NewPostComment", null, Travel.obj("meeting", t.json(p.meeting, null, false)));
            }
            return Travel.obj("id", c.id);
        });
        b.register("PostsList", r -> {
            Account u = r.user();
            Travel.Trip trip = r.str("trip_id") != null ? t.trip(r, "trip_id") : null;
            Travel.Meeting m = trip == null ? t.meeting(r, "meeting_id") : null;
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Post p : t.posts.values()) {
                if (trip != null ? p.trip == trip && (trip.privacy.equals("Public") || t.members(trip).contains(u)) : p.meeting == m) {
                    out.add(0, t.json(p, u));
                }
            }
            return Backend.page(r, out);
        });
    }

    private static Post post(Travel t, Backend.Request r) {
        Post p = t.posts.get(r.num("post_id", 0));
        if (p == null) {
            throw new Backend.ApiError("post_id", "invalid");
        }
        return p;
    }

    /** A PNG copy at most 300 pixels wide; image/invalid when the upload is not an image. */
    private static byte[] thumb(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                throw new Backend.ApiError("image", "invalid");
            }
            int w = Math.min(300, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            small.createGraphics().drawImage(img, 0, 0, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new Backend.ApiError("image", "invalid");
        }
    }
}
