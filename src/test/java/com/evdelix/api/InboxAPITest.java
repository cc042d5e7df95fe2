package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.evdelix.db.Messages;
import com.evdelix.db.MessagesThread;
import com.evdelix.db.NewsFeeds;
import com.evdelix.db.NewsFeedsItem;
import com.evdelix.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages and the news feed through MessagesAPI, NewsFeedsAPI and LoginAPI, as the messages and home screens call them. */
@RunWith(RobolectricTestRunner.class)
public class InboxAPITest {

    private final Context c = Api.context();

    @Before
    public void start() {
        Api.start();
    }

    @After
    public void stop() {
        Api.stop();
    }

    /**
     * Reads the unread count from the user that connect returns under code 2, which is whichever
     * user's token is stored.
     */
    private int unreadMessages() throws Exception {
        return JsonUtils.jsonToUser(call(cb -> new LoginAPI(c).connect(false, cb)).ok(2).toString()).unread_messages;
    }

    @Test
    public void sendsAMessageTheOtherUserReads() throws Exception {
        final MessagesAPI messages = new MessagesAPI(c);
        // Dan signs up last, so his token is the stored one until noa.use().
        final Api.Person noa = signUp("Noa"), dan = signUp("Dan");
        noa.use();
        call(cb -> messages.sendMessage(dan.id, "Hi Dan", cb)).ok(20);

        dan.use();
        assertEquals(1, unreadMessages());
        // Listing the inbox under code 19 leaves the message unviewed.
        Messages inbox = JsonUtils.jsonToMessages(call(cb -> messages.getMessages("unarchive", 1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(19).toString());
        assertEquals(1, inbox.info.page);
        assertEquals(noa.id, inbox.items.get(0).friend.id);
        assertEquals("Hi Dan", inbox.items.get(0).last_message);
        assertFalse(inbox.items.get(0).viewed);
        MessagesThread thread = JsonUtils.jsonToMessagesThread(call(cb -> messages.getMessage(noa.id, cb)).ok(21).toString());
        assertEquals(noa.id, thread.friend.id);
        assertEquals(noa.id, thread.messages.get(0).from);
        assertEquals("Hi Dan", thread.messages.get(0).message);
        // Opening the thread with getMessage marks Noa's message read, bringing the count from 1
        // to 0.
        assertEquals(0, unreadMessages());
    }

    @Test
    public void listsTheNewsFeed() throws Exception {
        signUp("Noa");
        NewsFeeds feeds = JsonUtils.jsonToNewsFeeds(call(cb -> new NewsFeedsAPI(c).getFeeds(1, Defines.PAGE_MAXIMUM_ITEMS, cb)).ok(32).toString());
        assertEquals(1, feeds.info.page);
        List<String> types = new ArrayList<String>();
        for (NewsFeedsItem item : feeds.items) {
            types.add(item.type);
        }
        // The order is the one the backend returns: invite users, profile complete, welcome.
        assertEquals(Arrays.asList(NewsFeedsItem.TYPE_INVITE_USERS, NewsFeedsItem.TYPE_PROFILE_COMPLETE, NewsFeedsItem.TYPE_WELCOME), types);
    }
}
