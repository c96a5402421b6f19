/*
 * Replaces a run of text with the same text drawn in its own size and color on a rounded
 * background padded left and right. getSize and draw both set the text size on the paint before
 * measuring, so the reserved width and the drawn box are measured at the same size.
 */
package com.teltario.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.config.AppState;

/**
 * 带圆角背景的文字
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int mBackgroundColor;
    private final int mTextColor;
    private final int mPaddingLeftAndRight;
    private final int mRoundRadius;
    private final int mTextSize;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int paddingLeftAndRight, int roundRadius, int textSize) {
        super();
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mPaddingLeftAndRight = paddingLeftAndRight;
        mRoundRadius = roundRadius;
        mTextSize = textSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // draw leaves the given paint set to this span's text size and text color.
        paint.setTextSize(mTextSize);
        String textC = text.subSequence(start, end).toString();
        float width = paint.measureText(textC) + mPaddingLeftAndRight * 2;

        // The box runs from the line top to the baseline plus the horizontal padding value, so it
        // reaches that far below the baseline.
        RectF rect = new RectF(x, top, x + width, y + mPaddingLeftAndRight);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(rect, mRoundRadius, mRoundRadius, paint);
        paint.setColor(mTextColor);
        // Text starts after the left padding and sits 0.5 dp above the baseline.
        canvas.drawText(text, start, end, x + mPaddingLeftAndRight, y - DensityUtils.dpToPxSize(AppState.appContext, 0.5f), paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(mTextSize);
        int size = (int) paint.measureText(text, start, end);
        // Example: text 40.7 px wide with padding 8 gives 40 + 16 = 56, since the cast drops the
        // fraction.
        return size + mPaddingLeftAndRight * 2;
    }
}
