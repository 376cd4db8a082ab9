/*
 * Image view clipped to a rounded rectangle like the other rounded views, but its radius belongs
 * to each instance and is read from a dimension resource.
 */
package net.pelrolix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.pelrolix.R;

public class RadiusImageViewCT extends ImageView {


    public RadiusImageViewCT(Context context) {
        super(context);
    }


    public RadiusImageViewCT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusImageViewCT(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Field initializers run after the superclass constructor, so getContext() is available here;
     * getDimension returns the value already in pixels.
     */
    public float radius = getContext().getResources().getDimension(R.dimen.h_30px);

    @Override protected void onDraw(Canvas canvas) {
        Path clippingPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clippingPath.addRoundRect(rect, radius, radius, Path.Direction.CW);


        // Clipping comes before super.onDraw so the image is drawn only within the rounded
        // outline.
        canvas.clipPath(clippingPath);

        super.onDraw(canvas);
    }
}
