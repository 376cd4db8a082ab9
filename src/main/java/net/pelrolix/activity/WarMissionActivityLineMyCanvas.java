/*
 * Custom view that draws four straight black lines, 10 px wide with round ends, whose end points
 * are set from outside through setPosition.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WarMissionActivityLineMyCanvas extends View {

    /**
     * Start and end coordinates for line slots 0 to 3; every slot starts at (0,0) to (0,0).
     */
    private float[] pointX1 = {0,0,0,0};
    private float[] pointX2 = {0,0,0,0};
    private float[] pointY1 = {0,0,0,0};
    private float[] pointY2 = {0,0,0,0};

    public WarMissionActivityLineMyCanvas(Context context) {
        super(context);
    }

    public WarMissionActivityLineMyCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * type picks the slot and must be 0 to 3, or the array access throws. The view is not
     * invalidated here, so a new line appears on the next redraw the caller triggers.
     */
    public void setPosition(int type, float startX, float startY, float endX, float endY)
    {
        pointX1[type] = startX;
        pointY1[type] = startY;
        pointX2[type] = endX;
        pointY2[type] = endY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();

        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // All four slots are drawn on every pass, each in black, including slots never set.
        for (int i = 0; i < 4;i++)
        {
            if (i == 0)
            {
                paint.setColor(Color.BLACK);
            }
            else if (i == 1)
            {
                paint.setColor(Color.BLACK);
            }
            else if (i == 2)
            {
                paint.setColor(Color.BLACK);
            }
            else
            {
                paint.setColor(Color.BLACK);
            }

            canvas.drawLine(pointX1[i], pointY1[i], pointX2[i], pointY2[i], paint);
        }
    }
}
