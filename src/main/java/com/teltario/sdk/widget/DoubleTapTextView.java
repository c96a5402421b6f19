/*
 * TextView that hands every touch event to a GestureDetector and reports double taps to an
 * optional listener; the TextView's own touch handling is never called.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class DoubleTapTextView extends TextView {

    private final GestureDetector mGestureDetector;

    private OnDoubleTapListener mOnDoubleTapListener;

    public DoubleTapTextView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public DoubleTapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public DoubleTapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        mOnDoubleTapListener = onDoubleTapListener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouchEvent return true, so the view keeps receiving
            // the rest of the gesture; without it the second tap would never arrive.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With no listener set, the double tap is reported as not handled.
            if (mOnDoubleTapListener != null) {
                return mOnDoubleTapListener.onDoubleTap();
            }
            return false;
        }
    }

    /**
     * The returned value goes back to the detector as whether the double tap was handled.
     */
    public interface OnDoubleTapListener {
        boolean onDoubleTap();
    }
}
