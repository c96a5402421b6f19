/*
 * Adds vertical spacing between RecyclerView items and paints it. getItemOffsets reserves
 * mInterval below every item, plus mTopInterval above the item at position 0. onDraw fills those
 * same bands with the paint colour. Without a colour resource the paint is transparent, so the
 * bands are plain gaps. Both sizes are converted from dp to pixels once, in the constructor.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.utils.DensityUtils;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int mInterval;
    private final int mTopInterval;

    public VerticalItemDecoration(Context context, float dipInterval, int dipTopInterval) {
        this(context, dipInterval, dipTopInterval, 0);
    }

    public VerticalItemDecoration(Context context, float dipInterval, int dipTopInterval, int colorId) {
        // A colorId of 0 means no colour resource and selects transparent paint.
        if (colorId != 0) {
            paint.setColor(ContextCompat.getColor(context, colorId));
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
        // dipInterval is a float while dipTopInterval is an int; both become pixel counts through
        // DensityUtils.
        mInterval = DensityUtils.dipToPx(context, dipInterval);
        mTopInterval = DensityUtils.dipToPx(context, dipTopInterval);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int parentPos = parent.getChildPosition(view);
        // A top interval of 0 or less adds no band above the first item.
        if (parentPos == 0 && mTopInterval > 0) {
            outRect.set(0, mTopInterval, 0, mInterval);
        } else {
            outRect.set(0, 0, 0, mInterval);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Bands span the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts below the child's bottom margin and is mInterval tall, matching the
            // space reserved in getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mInterval;

            if (parent.getChildPosition(child) == 0 && mTopInterval > 0) {
                // The top band ends at the first item's top margin edge and reaches mTopInterval
                // upward into the reserved space.
                int topBandBottom = child.getTop() - params.topMargin;
                c.drawRect(left, topBandBottom - mTopInterval, right, topBandBottom, paint);
            }
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
