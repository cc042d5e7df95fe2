/*
 * Checks under Robolectric that ids in the app's R class resolve in the loaded resource table to
 * their own entry names and that app_name reads "Evdelix". It also checks that an animation taken
 * from a library resolves the same way.
 */
package com.evdelix;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void idsOfTheGivenRResolveToTheirOwnNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertEquals("Evdelix", res.getString(R.string.app_name));
        // a library's resource, merged into the same table, keeps the id the app's R gives it
        assertEquals("modal_in", res.getResourceEntryName(R.anim.modal_in));
    }
}
