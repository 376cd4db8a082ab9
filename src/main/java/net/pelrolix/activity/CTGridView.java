/*
 * A GridView whose measuring ignores the parent's height limit, so it reports the height of all
 * its rows. The two log calls record the incoming height spec and its replacement.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import net.pelrolix.util.CLog;

public class CTGridView extends GridView {

    public CTGridView(Context context) {
        super(context);
    }

    public CTGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CLog.d("ijk_ct", "CTGridView heightMeasureSpec is " + heightMeasureSpec);
        // Lets the grid take its full content height instead of scrolling
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        CLog.d("ijk_ct", "CTGridView heightSpec is " + expandSpec);
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside MeasureSpec's two mode bits.
        // With AT_MOST, the grid takes what its rows need, up to that bound.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
