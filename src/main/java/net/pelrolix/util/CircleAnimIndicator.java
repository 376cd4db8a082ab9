/*
 * A centred horizontal LinearLayout that owns one array of dot ImageViews. createDotPanel rebuilds
 * the child views and the array, and records the two drawable ids that selectDot reads later.
 * createDotPanel must therefore run first; before it, the array is empty and selectDot does
 * nothing. The margin and duration setters only affect dots built, or animations started, after
 * they are called.
 */
package net.pelrolix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots under a pager, one ImageView a dot. createDotPanel builds the row, and selectDot
 * marks one dot, which grows into place over the animation duration.
 */
public class CircleAnimIndicator extends LinearLayout {

    /**
     * In pixels, split evenly into left and right margins, so the default 10 gives 5 on each side
     * and 10 between neighbours.
     */
    private int mItemMargin = 10;
    /**
     * Milliseconds the selected dot takes to grow from half size to full size.
     */
    private int mAnimDuration = 250;

    private int mDefaultCircle;
    private int mSelectCircle;

    /**
     * Starts as an empty array rather than null, so selectDot's bounds check works before any
     * panel is built.
     */
    private ImageView[] mImageDot = new ImageView[0];

    public CircleAnimIndicator(Context context) {
        super(context);
        init();
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The space between two dots, in pixels.
     */
    public void setItemMargin(int itemMargin) {
        mItemMargin = itemMargin;
    }

    public void setAnimDuration(int animDuration) {
        mAnimDuration = animDuration;
    }

    /**
     * Replaces the row with count dots of width x height pixels, drawn with defaultCircle, and
     * marks the first one with selectCircle. A count of 0 leaves the row empty.
     */
    public void createDotPanel(int count, int defaultCircle, int selectCircle, int width, int height) {
        mDefaultCircle = defaultCircle;
        mSelectCircle = selectCircle;

        // Old dots are removed first, so repeated calls replace the row instead of adding to it.
        removeAllViews();
        mImageDot = new ImageView[count];

        for (int i = 0; i < count; i++) {
            mImageDot[i] = new ImageView(getContext());
            LayoutParams params = new LayoutParams(width, height);
            // Integer division: an odd margin such as 11 gives 5 on each side, 10 in all.
            params.leftMargin = mItemMargin / 2;
            params.rightMargin = mItemMargin / 2;
            params.gravity = Gravity.CENTER;
            mImageDot[i].setLayoutParams(params);
            mImageDot[i].setImageResource(defaultCircle);
            addView(mImageDot[i]);
        }

        if (count > 0) {
            selectDot(0);
        }
    }

    /**
     * Marks the dot at position and unmarks the others. A position outside the row, as with an
     * empty row, changes nothing.
     */
    public void selectDot(int position) {
        if (position < 0 || position >= mImageDot.length) {
            return;
        }

        for (int i = 0; i < mImageDot.length; i++) {
            if (i == position) {
                mImageDot[i].setImageResource(mSelectCircle);
                // The dot restarts from half scale on every call, so it grows even if it was
                // already selected.
                mImageDot[i].setScaleX(0.5f);
                mImageDot[i].setScaleY(0.5f);
                mImageDot[i].animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration).start();
            } else {
                mImageDot[i].setImageResource(mDefaultCircle);
                // Cancelling first stops a grow that is still running on a dot that has just been
                // unselected, so the animation cannot override the scale reset that follows.
                mImageDot[i].animate().cancel();
                mImageDot[i].setScaleX(1f);
                mImageDot[i].setScaleY(1f);
            }
        }
    }
}
