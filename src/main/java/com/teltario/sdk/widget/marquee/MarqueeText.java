/*
 * Single-line TextView that scrolls its text leftward in a repeating cycle. start() reports a
 * count to the optional listener and, one second later, calls startScroll(), which measures the
 * text once, caches distance and duration and runs the Scroller. computeScroll() restarts the
 * cycle through start() when the scroller finishes. While scrolling with blur on, draw() paints
 * white fades on both visible edges.
 */
package com.teltario.sdk.widget.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeText extends TextView {
    private Matrix mMatrix;
    private LinearGradient mShader;
    private Scroller mScroller;
    private boolean isScrolling;
    private int distance;
    private Paint mPaint;
    private int duration;
    /**
     * Rate in average glyph widths per second used for duration; it is read only at the first
     * measurement, so setSpeed after that has no effect.
     */
    private int mSpeed = 2;
    private String content;
    /**
     * Counts start() calls made while a listener is set; the first value reported is 1.
     */
    private int freq = 0;
    private OnFrequencyListener mListener;
    private boolean isBlur = true;
    private int time = 0;

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mScroller);
        mShader = new LinearGradient(0, 0, 0, 1,
                Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
        mMatrix = new Matrix();
    }

    private void startScroll() {
        // Measures only once: content is assigned nowhere else, so after non-blank text is found
        // later calls reuse the cached distance and duration.
        if (null == content) {
            content = getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                content = null;
                return;
            }
            Rect bounds = new Rect();
            TextPaint paint = getPaint();
            paint.getTextBounds(content.trim(), 0, content.trim().length(), bounds);
            int textWidth = bounds.width();
            int averageGlyphWidth = textWidth / content.trim().length();
            // Scrolls until a whole view width of empty space follows the text. Example: 400 px of
            // text over 20 trimmed chars gives an average glyph of 20; a 600 px view makes
            // distance 1000, and with mSpeed 2 the duration is ceil(1000/20/2)=25 s, i.e. 25000
            // ms.
            distance = textWidth + getWidth();
            duration = (int) Math.ceil((float) distance / averageGlyphWidth / mSpeed) * 1000;
            setText(content);
        }
        if (isScrolling) {
            return;
        }
        isScrolling = true;
        mScroller.startScroll(0, 0, distance, 0, duration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.isFinished()) {
            // The first pass that sees a finished scroller clears isScrolling and schedules the
            // next cycle; the second resets the counter.
            if (++time == 1) {
                isScrolling = false;
                start();
            } else if (time == 2) {
                time = 0;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isScrolling || !isBlur) {
            return;
        }
        int fadeSize = 6;
        final int height = getHeight();
        final int width = getWidth();
        // Scaling y by fadeSize and rotating -90 degrees lays the unit gradient along x from 0 to
        // 6, white at the left. Adding getCurrX puts it at the visible left edge, because the
        // canvas is offset by the scroll.
        mMatrix.setScale(1.0f, fadeSize);
        mMatrix.postRotate(-90);
        mMatrix.postTranslate(mScroller.getCurrX(), 0);
        mShader.setLocalMatrix(mMatrix);
        canvas.drawRect(mScroller.getCurrX(), 0, mScroller.getCurrX() + fadeSize, height, mPaint);
        // Rotating +90 reverses the ramp, so it is white at the visible right edge and fades out 6
        // px inward.
        mMatrix.setScale(1.0f, fadeSize);
        mMatrix.postRotate(90);
        mMatrix.postTranslate(width + mScroller.getCurrX(), 0);
        mShader.setLocalMatrix(mMatrix);
        canvas.drawRect(width - fadeSize + mScroller.getCurrX(), 0, width + mScroller.getCurrX(), height,
                mPaint);
    }

    public void setBlur(boolean b) {
        this.isBlur = b;
    }

    public void setListener(OnFrequencyListener listener) {
        this.mListener = listener;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void start() {
        if(mListener != null){
            mListener.onFrequency(++freq);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startScroll();
            }
        }, 1000);
    }

    public interface OnFrequencyListener {
        void onFrequency(int frequency);
    }
}
