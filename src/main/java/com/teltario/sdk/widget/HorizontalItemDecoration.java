/*
 * Adds a horizontal gap after every RecyclerView item and, when a leading interval is given, a gap
 * before the first item; both values arrive in dp and are converted to pixels once.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.utils.DensityUtils;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int mInterval;
    /**
     * Stays 0 with the two-argument constructor, which turns off the first-item case.
     */
    private int mTopInterval;

    public HorizontalItemDecoration(Context context, int interval) {
        paint.setColor(Color.WHITE);
        mInterval = DensityUtils.dpToPx(context, interval);
    }

    public HorizontalItemDecoration(Context context, int interval, int topInterval) {
        paint.setColor(Color.WHITE);
        mInterval = DensityUtils.dpToPx(context, interval);
        mTopInterval = DensityUtils.dpToPx(context, topInterval);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mTopInterval > 0 && parent.getChildPosition(view) == 0) {
            // The leading interval goes on the left of the item at position 0; every item gets
            // mInterval on its right.
            outRect.set(mTopInterval, 0, mInterval, 0);
        } else {
            outRect.set(0, 0, mInterval, 0);
        }
    }
}
