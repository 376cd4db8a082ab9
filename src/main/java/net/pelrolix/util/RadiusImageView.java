/*
 * Image view whose drawing is clipped to a rectangle with all four corners rounded; the clip path
 * is rebuilt from the current size on every draw.
 */
package net.pelrolix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to rounded corners
 */
public class RadiusImageView extends ImageView {
    public RadiusImageView(Context context) {
        super(context);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static, so changing it alters the pixel corner radius of every instance from its next draw
     * onward.
     */
    public static float radius = 30.0f;

    @Override protected void onDraw(Canvas canvas) {
        Path clippingPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clippingPath.addRoundRect(rect, radius, radius, Path.Direction.CW);


        // The clip is set before super.onDraw so the image paints only inside the rounded shape.
        canvas.clipPath(clippingPath);

        super.onDraw(canvas);
    }
}
