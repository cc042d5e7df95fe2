/*
 * Converts density-independent sizes to pixels, and cuts a bitmap into a circle or ellipse. The
 * cut works by drawing an oval onto a new transparent ARGB bitmap, filled with a shader of the
 * source scaled to the target size.
 */
package com.evdelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    /**
     * Rounded to the nearest pixel for the screen's density.
     */
    public static int dpToPx(Context context, int dp) {
        // At density 1.5, 5 dp is 7.5 and rounds to 8 px; at density 2, 16 dp gives 32.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The bitmap stretched to width x height, inside a circle (an ellipse when they differ);
     * outside it the result is transparent.
     */
    public static Bitmap getRoundedShape(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Maps the whole source onto the target box, so a 200x100 source drawn at 100x100 scales
        // by 0.5 and 1.0 and is squeezed, not cropped.
        matrix.setScale(width / (float) source.getWidth(), height / (float) source.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawOval(new RectF(0, 0, width, height), paint);
        return result;
    }
}
