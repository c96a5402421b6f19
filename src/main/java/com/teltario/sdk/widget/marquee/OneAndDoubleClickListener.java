package com.teltario.sdk.widget.marquee;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener telling a single tap from a double tap. A first touch waits the double-tap
 * timeout: a second touch within it is a double click, otherwise the wait ends in a single click.
 */
public class OneAndDoubleClickListener implements View.OnTouchListener {
    private final ClickCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int clickCount = 0;

    public OneAndDoubleClickListener(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickCount == 1) {
                            callBack.oneClick();
                        }
                        clickCount = 0;
                    }
                }, ViewConfiguration.getDoubleTapTimeout());
            } else if (clickCount == 2) {
                callBack.doubleClick();
            }
        }
        return true;
    }

    public interface ClickCallBack {
        void oneClick();

        void doubleClick();
    }
}
