package com.evdelix.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void namesEachMeetingTypeTheServerSends() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Flight", UiUtils.getTransType(context, 1));
        assertEquals("Train", UiUtils.getTransType(context, 3));
        assertEquals("Cruise", UiUtils.getTransType(context, 5));
        assertEquals("Stay", UiUtils.getTransType(context, 6));
        assertEquals("", UiUtils.getTransType(context, 0));
    }
}
