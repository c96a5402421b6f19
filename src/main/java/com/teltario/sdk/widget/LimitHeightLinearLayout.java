/*
 * LinearLayout whose height is capped: onMeasure rewrites the height spec to at most the limit
 * passed to setLimitHeight before LinearLayout measures its children.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LimitHeightLinearLayout extends LinearLayout {

    /**
     * At 0, every spec is clamped to a height of 0 until setLimitHeight is called.
     */
    private int mMaxHeight = 0;

    public LimitHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitHeightLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // These are the only three modes, so the clamp always applies; EXACTLY 800 with a limit of
        // 500 becomes EXACTLY 500.
        if (heightSpecMode == MeasureSpec.EXACTLY
                || heightSpecMode == MeasureSpec.AT_MOST
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecSize = Math.min(heightSpecSize, mMaxHeight);
        }

        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // An unbounded parent becomes AT_MOST the limit, so content shorter than the limit
            // keeps its own height.
            heightSpecSize = mMaxHeight;
            heightSpecMode = MeasureSpec.AT_MOST;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize,
                heightSpecMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLimitHeight(int height) {
        mMaxHeight = height;

        requestLayout();
    }
}
