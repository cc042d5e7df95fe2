package com.evdelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aServerDateShownToTheUserGoesBackInTheServersForm() {
        String shown = DateUtils.getDateInUserFormat(context, "2015-03-09");
        assertEquals("2015-03-09", DateUtils.getBDInPHPFormat(context, shown));
        assertEquals("", DateUtils.getDateInUserFormat(context, "09/03/2015"));
    }

    @Test
    public void readsServerDateTimesAndRefusesOtherText() {
        Calendar parsed = Calendar.getInstance();
        parsed.setTime(DateUtils.getDateFromServer("2015-03-09 14:30:00"));
        assertEquals(2015, parsed.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, parsed.get(Calendar.MONTH));
        assertEquals(14, parsed.get(Calendar.HOUR_OF_DAY));
        assertNull(DateUtils.getDateFromServer("tomorrow"));
    }
}
