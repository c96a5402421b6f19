/*
 * Draws a small gradient ring at the left edge with a loading message beside it. One infinite
 * ValueAnimator drives both: each update stores a rotation angle and invalidates, each repeat
 * grows the message's trailing dots, and onDraw rotates the canvas around the ring's center before
 * drawing it. The animator starts on attach when visible and is cancelled on detach; enable shows
 * and starts it or hides and cancels it. onMeasure sizes the view to fit the ring and text.
 */
package com.teltario.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.teltario.sdk.common.utils.DensityUtils;

public class LoadingView extends View {

    private static final String LOADING_PLACEHOLDER = "....";
    private static final String DEFAULT_LOADING_TEXT = "正全力加载中，请稍后";
    private static final String COLOR_START = "#d3e4ff";
    private static final String COLOR_END = "#219bfd";
    private static final float PROGRESS_RADIUS = 7.0f;
    private static final float TEXT_SIZE = 14.0f;
    private static final float TEXT_MARGIN = 10.0f;
    private static final float STROKE_WIDTH = 1.5f;
    private static final long ANIMATION_DURATION = 500;


    /**
     * Field initializers run after the View constructor returns, so getContext() is already set
     * here.
     */
    private final int mProgressRadius = DensityUtils.dpToPxSize(getContext(), PROGRESS_RADIUS);
    private final float mTextSize = DensityUtils.dpToPxSize(getContext(), TEXT_SIZE);
    private final float mTextMargin = DensityUtils.dpToPxSize(getContext(), TEXT_MARGIN);
    private final float mProgressStrokeWidth = DensityUtils.dpToPxSize(getContext(), STROKE_WIDTH);
    private final String text = DEFAULT_LOADING_TEXT;
    private float mRotateAngle = 0;
    private Paint mGradientTextPaint;
    private Paint mGradientProgressPaint;
    private Rect mTextBound;
    private LinearGradient mTextGradient;
    private LinearGradient mProgressGradient;
    // 动画
    private ValueAnimator mSpinAnimator;

    /**
     * Empty until the animator starts, so no text is drawn before then.
     */
    private String mDisplayText = "";

    private int mCenterX = 0;
    private int mCenterY = 0;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void cancel() {
        setVisibility(View.GONE);
        mSpinAnimator.cancel();
    }

    private void drawProgress(Canvas canvas) {
        canvas.save();
        // The circle looks the same at any angle; rotating the canvas around its center is what
        // turns the gradient along the stroke.
        canvas.rotate(mRotateAngle, mProgressRadius + mProgressStrokeWidth, mCenterY);
        // Center x is radius plus stroke width, which keeps the stroke inside the left edge.
        canvas.drawCircle(mProgressRadius + mProgressStrokeWidth, mCenterY, mProgressRadius, mGradientProgressPaint);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        // x starts past the ring's width and the margin; the baseline is mCenterY minus the
        // average of descent and ascent, which centers the glyphs, e.g. ascent -14 and descent 4
        // put the baseline 5 px below the center.
        canvas.drawText(mDisplayText,
                mTextMargin + mProgressRadius * 2 + mProgressStrokeWidth * 2,
                mCenterY - (mGradientTextPaint.descent() + mGradientTextPaint.ascent()) / 2,
                mGradientTextPaint);
    }

    private void init() {
        mTextBound = new Rect();
        // Both colors are COLOR_END, so the text is one solid color whatever the coordinates;
        // CLAMP fills beyond them.
        mTextGradient = new LinearGradient(
                mTextMargin + mProgressRadius * 2 + mProgressStrokeWidth * 2 + 40,
                getHeight(),
                getWidth() - 40,
                0,
                Color.parseColor(COLOR_END),
                Color.parseColor(COLOR_END),
                Shader.TileMode.CLAMP);

        mProgressGradient = new LinearGradient(
                5 + mProgressRadius,
                mProgressStrokeWidth * 2 - 5,
                5,
                15,
                Color.parseColor(COLOR_START),
                Color.parseColor(COLOR_END),
                Shader.TileMode.CLAMP);

        mGradientTextPaint = new Paint();
        mGradientTextPaint.setTextSize(mTextSize);
        mGradientTextPaint.setAntiAlias(true);
        mGradientTextPaint.setColor(Color.BLACK);

        mGradientProgressPaint = new Paint();
        mGradientProgressPaint.setAntiAlias(true);
        mGradientProgressPaint.setColor(Color.BLACK);
        mGradientProgressPaint.setStyle(Paint.Style.STROKE);
        mGradientProgressPaint.setStrokeWidth(mProgressStrokeWidth);

        // One full turn per 500 ms, repeating forever at constant speed because of the linear
        // interpolator.
        mSpinAnimator = ValueAnimator.ofFloat(0, 360);
        mSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSpinAnimator.setInterpolator(new LinearInterpolator());
        mSpinAnimator.setDuration(ANIMATION_DURATION);
        mSpinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Each start, including a restart after reattaching, resets the message to one
                // dot.
                mDisplayText = DEFAULT_LOADING_TEXT + ".";
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // cycle the trailing dots: "." -> ".." -> "..." -> "."
                if (!mDisplayText.contentEquals(DEFAULT_LOADING_TEXT + ".")
                        && !mDisplayText.contentEquals(DEFAULT_LOADING_TEXT + "..")) {
                    mDisplayText = DEFAULT_LOADING_TEXT + ".";
                } else {
                    mDisplayText = mDisplayText + ".";
                }
            }
        });
        mSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float between 0 and 360.
                mRotateAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The spin starts when the view is attached, so a new view animates without start() being called.
    }

    private void start() {
        setVisibility(View.VISIBLE);
        mSpinAnimator.start();
    }

    /**
     * true shows and starts, false hides and cancels; a null Boolean throws on unboxing.
     */
    void enable(Boolean on) {
        if (on) {
            start();
        } else {
            cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check keeps an animator already started before attaching from being
        // started again.
        if (getVisibility() == View.VISIBLE && !mSpinAnimator.isStarted()) {
            mSpinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the invalidate calls once the view is detached; reattaching while visible starts
        // it again.
        mSpinAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mCenterX = (right - left) / 2;
        mCenterY = (bottom - top) / 2;

        // Shaders are attached on each layout; before the first one both paints draw in plain
        // black.
        mGradientTextPaint.setShader(mTextGradient);
        mGradientProgressPaint.setShader(mProgressGradient);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 14 is the full length of the ten-character message plus the four placeholder dots, so
        // the width leaves room for more dots than the three ever shown.
        mGradientTextPaint.getTextBounds(DEFAULT_LOADING_TEXT + LOADING_PLACEHOLDER, 0, 14, mTextBound);

        float strokeDiameter = mProgressStrokeWidth * 2;
        // setMeasuredDimension replaces the size super computed, so the parent's spec has no
        // effect. Example: radius 14 px, stroke 3 px, text 200 px and margin 20 px give width 28 +
        // 200 + 6 + 20 = 254 and height 28 + 6 = 34.
        float width = mProgressRadius * 2 + mTextBound.width() + strokeDiameter + mTextMargin;
        float height = mProgressRadius * 2 + strokeDiameter;
        setMeasuredDimension((int) width, (int) height);
    }
}
