package com.evdelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdelix.db.Error;
import com.evdelix.db.NewsFeeds;
import com.evdelix.db.User;

import org.junit.Test;

import java.util.ArrayList;

public class JsonUtilsTest {

    @Test
    public void readsAUserAsTheServerSendsIt() {
        User user = JsonUtils.jsonToUser("{\"id\":3,\"fname\":\"Noa\",\"languages\":[\"en\",\"ru\"],"
                + "\"unread_messages\":2,\"image\":{\"remote\":\"http://localhost/u.png\"}}");
        assertEquals(3, user.id);
        assertEquals("Noa", user.fname);
        assertEquals(2, user.languages.size());
        assertEquals(2, user.unread_messages);
        assertEquals("http://localhost/u.png", user.image.remote);
        assertNull(JsonUtils.jsonToUser(""));
    }

    @Test
    public void readsTheErrorListOfAnAnswer() {
        ArrayList<Error> errors = JsonUtils.jsonToErrors("[{\"param\":\"email\",\"message\":\"taken\"}]");
        assertEquals(1, errors.size());
        assertEquals("email", errors.get(0).param);
        assertEquals("taken", errors.get(0).message);
    }

    @Test
    public void readsAPageOfItemsWithItsInfo() {
        NewsFeeds feeds = JsonUtils.jsonToNewsFeeds("{\"items\":[{},{}],\"info\":{\"page\":1,\"pages\":3,\"items\":45}}");
        assertEquals(2, feeds.items.size());
        assertEquals(1, feeds.info.page);
        assertEquals(3, feeds.info.pages);
    }
}
