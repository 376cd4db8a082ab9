/*
 * Custom view that draws one stroked path, 10 px wide, which callers build point by point:
 * pathMoveTo starts a subpath, pathLineTo extends it and pathReset clears it, each one
 * invalidating so the view redraws. The path keeps every segment added until pathReset is called.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WarMissionActivityLineMyCanvasLine extends View {
    Paint paint = new Paint();
    Path path = new Path();

    public WarMissionActivityLineMyCanvasLine(Context context) {
        super(context);
    }

    public WarMissionActivityLineMyCanvasLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawPath(path, paint);
    }

    public void pathMoveTo(float x, float y)
    {
        path.moveTo(x,y);
        invalidate();
    }

    public void pathLineTo(float x, float y)
    {
        path.lineTo(x, y);
        invalidate();
    }

    public void pathReset()
    {
        path.reset();
        invalidate();
    }
}
