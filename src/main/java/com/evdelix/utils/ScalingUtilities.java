/*
 * Scales a bitmap to fit inside a box with its aspect ratio kept, using the smaller of the width
 * and height ratios and a filtered resize.
 */
package com.evdelix.utils;

import android.graphics.Bitmap;

public class ScalingUtilities {

    public static enum ScalingLogic {
        /** The whole picture, at the largest size that fits in the box, aspect ratio kept. */
        FIT
    }

    public static Bitmap createScaledBitmap(Bitmap source, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // 400x200 into 100x100 gives ratios 0.25 and 0.5, so the scale is 0.25 and the result is
        // 100x50.
        float scale = Math.min(dstWidth / (float) source.getWidth(), dstHeight / (float) source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        // Each side stays at least 1 px: 1000x1 scaled by 0.1 gives a height that rounds to 0, so
        // it becomes 1.
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
