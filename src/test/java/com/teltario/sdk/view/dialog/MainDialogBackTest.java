/*
 * Checks that a back press in the main dialog closes the newest page, not the dialog. After login
 * the ball's hint is awaited and the ball is tapped. The welfare page at the bottom of the
 * fragment stack then gets a rebate record page added over it through the manager. A back key down
 * and up are sent to the dialog. The stack must shrink by one, with the welfare page on top and
 * the dialog still open.
 */
package com.teltario.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.rebate.record.RebateRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDialogBackTest {

    @Test
    public void backClosesTheNewestPageBeforeTheDialog() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player3");
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        // Waits for the hint before tapping, so the tap opens the dialog on the hint's page.
        SdkTestSupport.waitFor(() -> hint.getText().length() > 0);
        SdkTestSupport.tap(ball);
        MainDialogManager manager = MainDialogManager.getInstance();
        SdkTestSupport.waitFor(() -> !manager.getFragmentStack().isEmpty());
        // the welfare page's menu opens the rebate records over it
        BaseFragment welfare = manager.getFragmentStack().get(0);
        // The page is added through the welfare page's own fragment manager, the way its menu
        // would add it.
        manager.addFragment(activity, welfare.getFragmentManager(), new RebateRecordFragment());
        SdkTestSupport.idle(200);
        // The list is read again after the back press, and the asserts rely on it showing those
        // later changes.
        List<BaseFragment> stack = manager.getFragmentStack();
        int pages = stack.size();

        Dialog dialog = manager.getMainDialog().getDialog();
        // Both down and up are sent because a dialog handles back on the key up that follows a
        // tracked key down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SdkTestSupport.idle(200);

        assertFalse(manager.isDialogClosed());
        assertEquals(pages - 1, stack.size());
        assertSame(welfare, stack.get(stack.size() - 1));
    }
}
