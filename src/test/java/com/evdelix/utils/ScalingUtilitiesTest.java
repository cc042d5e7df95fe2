package com.evdelix.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScalingUtilitiesTest {

    @Test
    public void fitKeepsTheAspectRatioInsideTheBox() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap fitted = ScalingUtilities.createScaledBitmap(wide, 100, 100, ScalingUtilities.ScalingLogic.FIT);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
    }
}
