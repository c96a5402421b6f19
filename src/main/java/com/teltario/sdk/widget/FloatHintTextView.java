/*
 * TextView painted on a white speech-bubble background: a rounded rectangle plus a small triangle
 * pointing left, right or up. init converts the triangle and padding sizes from dp once and sets
 * padding that keeps the text off the triangle's side; onSizeChanged stores the size that
 * drawBackground reads; updateTrianglePath switches the side, redoes the padding and redraws. The
 * background is painted before super.onDraw, so the text lands on top.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;

public class FloatHintTextView extends TextView {
    private Paint mPointedBackgroundPaint;

    private int mWidth, mHeight;
    private int mTriangleHeight; // 三角形的高
    private int mTrianglePadding; // 文字与背景边缘的内边距
    private int mTriangleWidth; // 三角形的底边长度

    public enum TrianglePath {
        LEFT, RIGHT, TOP
    }

    /**
     * Defaults to RIGHT, so init applies right-side padding.
     */
    private TrianglePath mTriangleDirection = TrianglePath.RIGHT;

    public FloatHintTextView(Context context) {
        super(context);
        init();
    }

    public FloatHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatHintTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Padding is set in applyTrianglePadding, outside drawing, so text clears the triangle on
     * whichever side it points to.
     */
    private void drawBackground(Canvas canvas) {
        RectF mRoundRect;
        Point p1;
        Point p2;
        Point p3;

        // Both are 0 until onSizeChanged first runs.
        int w = mWidth;
        int h = mHeight;

        if (mTriangleDirection == TrianglePath.LEFT) {
            mRoundRect = new RectF(mTriangleHeight, 0, mWidth, mHeight);
            // The triangle's base lies on the rectangle's left edge, centered vertically, with its
            // tip at x 0. Example: height 40, triangle base 14 and height 13 give points (13,27),
            // (0,20), (13,13).
            p1 = new Point(mTriangleHeight, h / 2 + mTriangleWidth / 2);
            p2 = new Point(0, h / 2);
            p3 = new Point(mTriangleHeight, h / 2 - mTriangleWidth / 2);
        } else if (mTriangleDirection == TrianglePath.RIGHT) {
            mRoundRect = new RectF(0, 0, mWidth - mTriangleHeight, mHeight);
            p1 = new Point(w - mTriangleHeight, h / 2 + mTriangleWidth / 2);
            p2 = new Point(w, h / 2);
            p3 = new Point(w - mTriangleHeight, h / 2 - mTriangleWidth / 2);
        } else {// ==== Top
            // The rectangle starts below the triangle, whose tip sits at the horizontal center of
            // the top edge.
            mRoundRect = new RectF(0, mTriangleHeight, mWidth, mHeight);
            p1 = new Point(w / 2 + mTriangleWidth / 2, mTriangleHeight);
            p2 = new Point(w / 2, 0);
            p3 = new Point(w / 2 - mTriangleWidth / 2, mTriangleHeight);
        }
        // The corner radius of 10 is in pixels, not dp.
        canvas.drawRoundRect(mRoundRect, 10, 10, mPointedBackgroundPaint);

        Path trianglePath = new Path();
        trianglePath.moveTo(p1.x, p1.y);
        trianglePath.lineTo(p2.x, p2.y);
        trianglePath.lineTo(p3.x, p3.y);
        canvas.drawPath(trianglePath, mPointedBackgroundPaint);
    }

    private void init() {
        mPointedBackgroundPaint = new Paint();
        mPointedBackgroundPaint.setAntiAlias(true);
        mPointedBackgroundPaint.setColor(Color.WHITE);

        // Triangle height, base and text inset are pixel values derived from dp at construction,
        // so they follow screen density.
        mTriangleHeight = DensityUtils.dpToPx(getContext(), 6.5f);
        mTriangleWidth = DensityUtils.dpToPx(getContext(), 7f);
        mTrianglePadding = DensityUtils.dpToPx(getContext(), 8f);
        applyTrianglePadding();
    }

    private void applyTrianglePadding() {
        if (mTriangleDirection == TrianglePath.LEFT) {
            setPadding(mTriangleHeight + mTrianglePadding, 0, mTrianglePadding, 0);
        } else if (mTriangleDirection == TrianglePath.RIGHT) {
            setPadding(mTrianglePadding, 0, mTriangleHeight + mTrianglePadding, 0);
        } else {// ==== Top
            // Only vertical padding here, with 2 dp taken off both top and bottom; left and right
            // padding become 0.
            setPadding(0, mTriangleHeight + mTrianglePadding - DensityUtils.dpToPx(getContext(), 2), 0, mTrianglePadding - DensityUtils.dpToPx(getContext(), 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for drawBackground, which reads these rather than getWidth and getHeight.
        mWidth = w;
        mHeight = h;
    }

    public void updateTrianglePath(TrianglePath trianglePath) {
        mTriangleDirection = trianglePath;
        // The new padding is applied here, before the redraw.
        applyTrianglePadding();
        invalidate();
    }
}
