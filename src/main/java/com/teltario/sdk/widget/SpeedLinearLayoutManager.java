/*
 * Smooth scrolling in this linear layout manager runs at an adjustable speed.
 * smoothScrollToPosition builds a LinearSmoothScroller that reads mMillisecondsPerInch when it
 * computes its speed, so a setMillisecondsPerInch call affects scrolls started after it. Any
 * exception from starting the scroll goes to Reporter and is not thrown to the caller.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.teltario.sdk.helper.Reporter;

public class SpeedLinearLayoutManager extends FixLinearLayoutManager {

    /**
     * the default milliseconds per inch when scrolling.
     */
    public static final float DEFAULT_MILLISECONDS_PER_INCH = 25f;

    /**
     * Read by each new scroller rather than fixed at construction; a smaller value means fewer
     * milliseconds per inch, so a faster scroll.
     */
    private float mMillisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH;

    public SpeedLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedLinearLayoutManager(Context context,
                                         int orientation,
                                         boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Set scrolling speed in milliseconds per inch.
     * @param millisecondsPerInch default value is {@link #DEFAULT_MILLISECONDS_PER_INCH}
     */
    public void setMillisecondsPerInch(float millisecondsPerInch) {
        mMillisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is milliseconds per inch divided by pixels per inch: with the
                // default 25 on a 480 dpi screen, 25 / 480 ≈ 0.052 ms per pixel, so 1000 px take
                // about 52 ms.
                return mMillisecondsPerInch / (float) displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing layout manager, which knows the layout direction the
                // scroller needs to head toward the target.
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        // Exceptions from setting the target or starting the scroll are reported and swallowed, so
        // the caller just sees no scroll happen.
        try {
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }
}
