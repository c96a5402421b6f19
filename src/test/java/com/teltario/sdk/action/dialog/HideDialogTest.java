/*
 * Drives the ball into the hide area with raw touch events and confirms the dialog that asks. It
 * then checks that the dialog has closed and that the ball's window has left the screen.
 * dropOnTheHideArea is shared with the landscape test, so its final point is worked out from the
 * current screen width.
 */
package com.teltario.sdk.action.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HideDialogTest {

    @Test
    public void ballDroppedOnTheHideAreaAsksThenHides() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "hider1");
        View ball = SdkTestSupport.ball(activity);
        Dialog ask = dropOnTheHideArea(activity, ball);
        ask.findViewById(ResourceUtils.getIdId(activity, "beier_dialog_hide_tv_confirm")).performClick();
        // The confirm click's work runs on the main looper, so idling lets it finish before the
        // dialog and the ball are checked.
        SdkTestSupport.idle(100);

        assertFalse(ask.isShowing());
        assertFalse(ball.isAttachedToWindow());
    }

    /** The ball dragged to the left edge, then to the bottom's middle, where the hide area is; the dialog that asks. */
    static Dialog dropOnTheHideArea(Activity activity, View ball) {
        int width = activity.getApplication().getResources().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        touch(ball, MotionEvent.ACTION_MOVE, -10000, 0);
        // Worked example with a width of 1080: x = 540 - 10000 - 10 = -9470, which is 530 to the
        // right of the -10000 left-edge move. y = 10000 lies far below any screen.
        touch(ball, MotionEvent.ACTION_MOVE, width / 2 - 10000 - 10, 10000);
        touch(ball, MotionEvent.ACTION_UP, width / 2 - 10000 - 10, 10000);
        Dialog ask = null;
        // Keeps the last HideDialog that is still showing among all dialogs shown so far. Earlier
        // closed ones are passed over, and null comes back if none shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ask = dialog instanceof HideDialog && dialog.isShowing() ? dialog : ask;
        }
        return ask;
    }

    private static void touch(View ball, int action, int x, int y) {
        long now = System.currentTimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Each event is followed by idling the main looper, so the ball finishes handling it
        // before the next event is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
