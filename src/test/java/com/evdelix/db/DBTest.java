/*
 * Checks that DB starts with an empty token and no user, and that a token and user set on one
 * getInstance result are read back through a second getInstance call with the same context.
 */
package com.evdelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    @Test
    public void keepsTheTokenAndTheUserAcrossGetInstance() {
        Context context = RuntimeEnvironment.getApplication();
        DB db = DB.getInstance(context);
        assertEquals("", db.getToken());
        assertNull(db.getUser());

        User user = new User();
        user.id = 7;
        user.fname = "Dana";
        db.setToken("token-1");
        db.setUser(user);

        DB again = DB.getInstance(context);
        assertEquals("token-1", again.getToken());
        assertEquals(7, again.getUser().id);
        assertEquals("Dana", again.getUser().fname);
    }
}
