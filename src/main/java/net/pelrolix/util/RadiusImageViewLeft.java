/*
 * Image view whose drawing is clipped so that only its right-hand corners are rounded, while the
 * left edge stays square.
 */
package net.pelrolix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RadiusImageViewLeft extends ImageView {


    public RadiusImageViewLeft(Context context) {
        super(context);
    }


    public RadiusImageViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusImageViewLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static, so one radius is shared by every instance.
     */
    public static float radius = 30.0f;

    @Override protected void onDraw(Canvas canvas) {
        Path clippingPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // zeros keep both left corners square.
        float[] rad = new float[] { 0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f };
        clippingPath.addRoundRect(rect, rad, Path.Direction.CW);


        canvas.clipPath(clippingPath);

        super.onDraw(canvas);
    }
}
