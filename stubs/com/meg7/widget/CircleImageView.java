// Stand-in for CircleImageView (com.meg7.widget, the customised build this app uses, with the
// static myWidth/myHeight), which no registry serves. Written from this app's callers (LeftMenu,
// ProfileFragment).
package com.meg7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a centred circle. The circle's diameter is the smaller of the view's
 * width and height, each capped by myWidth/myHeight when those are set (pixels; shared by all).
 */
public class CircleImageView extends ImageView {
    public static int myWidth;
    public static int myHeight;

    private final Path mClip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = myWidth > 0 ? Math.min(myWidth, getWidth()) : getWidth();
        int height = myHeight > 0 ? Math.min(myHeight, getHeight()) : getHeight();
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
