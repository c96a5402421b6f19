/*
 * Single-line TextView that scrolls a seamless loop of its text. startScroll() measures once and
 * builds dealText as the text, a gap of spaces and the text again, then scrolls until the second
 * copy reaches where the first began, so restarting at 0 looks continuous. start() waits one
 * second before each cycle, computeScroll() calls it when the scroller finishes, and draw() adds
 * white edge fades while scrolling.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeView extends TextView {
    private Matrix mMatrix;
    private String dealText;
    private LinearGradient mShader;
    private Scroller mScroller;
    private boolean isScrolling;
    private int distance;
    private Paint mPaint;
    private int duration;
    private String nativeText;
    private int time = 0;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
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
        // nativeText caches the original text, so later calls skip measuring and reuse the
        // distance and duration computed for dealText.
        if (null == nativeText) {
            nativeText = getText().toString();
            if (TextUtils.isEmpty(nativeText)) {
                nativeText = null;
                return;
            }
            Rect bounds = new Rect();
            getPaint().getTextBounds(nativeText, 0, nativeText.length(), bounds);
            int textWidth = bounds.width();
            int w1 = textWidth / nativeText.length();
            getPaint().getTextBounds("1", 0, 1, bounds);
            int diameterOfOneWord = bounds.width();
            // The gap is about half the view width, counted in widths of the digit "1". Example: a
            // 600 px view and a 10 px "1" give 30 spaces.
            int fillCount = getWidth() / 2 / diameterOfOneWord;
            dealText = nativeText;
            //填充数量做定位原点
            for (int i = 0; i < fillCount; i++) {
                dealText += " ";
            }
            dealText += nativeText;
            getPaint().getTextBounds(dealText, 0, dealText.length(), bounds);
            // Width of dealText minus one copy equals the gap plus one copy, which is the start
            // offset of the second copy.
            distance = bounds.width() - textWidth;
            // Fixed rate of seven average glyph widths per second: distance 800 with w1 20 gives
            // ceil(40/7)=6, so 6000 ms.
            duration = (int) Math.ceil((float) distance / w1 / 7) * 1000;
            setText(dealText);
        }
        if (isScrolling) {
            return;
        }
        isScrolling = true;
        // Restarts from 0 each cycle; the second copy occupied that spot when the last scroll
        // ended, so the jump is hidden.
        mScroller.startScroll(0, 0, distance, 0, duration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.isFinished()) {
            time++;
            // The first finished pass clears isScrolling and schedules start(); the next one
            // resets time.
            if (time == 1) {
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
        if (!isScrolling) {
            return;
        }
        int fadeSize = 6;
        final int height = getHeight();
        final int width = getWidth();
        // Same edge-fade placement as MarqueeText.draw, but with no blur switch.
        mMatrix.setScale(1.0f, fadeSize);
        mMatrix.postRotate(-90);
        mMatrix.postTranslate(mScroller.getCurrX(), 0);
        mShader.setLocalMatrix(mMatrix);
        canvas.drawRect(mScroller.getCurrX(), 0, mScroller.getCurrX() + fadeSize, height, mPaint);
        mMatrix.setScale(1.0f, fadeSize);
        mMatrix.postRotate(90);
        mMatrix.postTranslate(width + mScroller.getCurrX(), 0);
        mShader.setLocalMatrix(mMatrix);
        canvas.drawRect(width - fadeSize + mScroller.getCurrX(), 0, width + mScroller.getCurrX(), height,
                mPaint);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void start() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startScroll();
            }
        }, 1000);
    }
}
