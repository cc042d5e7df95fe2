/*
 * Posts to trip and meeting walls through PostAPI and reads them back with JsonUtils, each test
 * between Api.start and Api.stop. Trips and meetings come from TripsAPITest.createTrip and
 * MeetingAPITest.create, so those helpers must keep working for these tests to reach a wall.
 */
package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdelix.db.Comments;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Place;
import com.evdelix.db.PostItem;
import com.evdelix.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;

/** Wall posts and comments through PostAPI, as TripHome and MeetingHome call it. */
@RunWith(RobolectricTestRunner.class)
public class PostAPITest {

    private final Context c = Api.context();
    private PostAPI posts;

    @Before
    public void start() {
        Api.start();
        posts = new PostAPI(c);
    }

    @After
    public void stop() {
        Api.stop();
    }

    @Test
    public void postsAndCommentsOnATripWall() throws Exception {
        final Api.Person noa = signUp("Noa");
        // Created as Noa, the current user after her signUp.
        final int trip = TripsAPITest.createTrip(new TripsAPI(c), "Italy in spring", "Public");
        call(cb -> posts.postTripMessage(trip, "We land at 8", cb)).ok(56);
        final PostItem post = JsonUtils.jsonToPosts(call(cb -> posts.getPostsList(trip, 1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(57).toString()).items.get(0);
        assertEquals("We land at 8", post.message);
        assertEquals(noa.id, post.user.id);
        assertNull(post.image);

        // Dan becomes current here, so the comment is his while the post stays Noa's.
        Api.Person dan = signUp("Dan");
        call(cb -> posts.postComment(post.id, "See you there", cb)).ok(60);
        Comments comments = JsonUtils.jsonToComments(call(cb -> posts.getPostComments(post.id, 1, 100, cb)).ok(59).getString("comments"));
        assertEquals("See you there", comments.items.get(0).message);
        assertEquals(dan.id, comments.items.get(0).user.id);
        // The post list counts comments, so a fresh read shows 1 after Dan's comment.
        assertEquals(1, JsonUtils.jsonToPosts(call(cb -> posts.getPostsList(trip, 1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(57).toString())
                .items.get(0).total_comments);
    }

    @Test
    public void postsAnImageOnAMeetingWall() throws Exception {
        signUp("Noa");
        Place rome = new Place();
        rome.id = 14;
        // A stay from five days ahead at noon to eight days ahead at ten, each written as
        // LocalDate's yyyy-MM-dd text followed by a time.
        MeetingItem stay = MeetingAPITest.stay(rome, LocalDate.now().plusDays(5) + " 12:00:00", LocalDate.now().plusDays(8) + " 10:00:00");
        final int meeting = MeetingAPITest.create(new MeetingAPI(c), stay);
        final File png = Api.png();
        Api.Answer posted = call(cb -> posts.postMeetingImage(meeting, png, false, cb));
        posted.ok(56);
        // For this meeting image call the answer's data is -1.
        assertEquals(-1, posted.data);

        PostItem post = JsonUtils.jsonToPosts(call(cb -> posts.getMeetingPostsList(meeting, 1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(57).toString()).items.get(0);
        // Image and thumbnail links come back as full URLs starting with the backend's base URL,
        // not as relative paths.
        assertTrue(post.image.remote.startsWith(Api.backend.baseUrl()));
        assertTrue(post.thumb.remote.startsWith(Api.backend.baseUrl()));
        // The post carries the meeting's start, equal to the exact string set on stay.
        assertEquals(stay.dates.start, post.start_date);
    }
}
