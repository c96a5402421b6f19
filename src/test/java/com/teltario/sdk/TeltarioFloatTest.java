/*
 * Checks a logged-in player's ball that is docked at the top edge. It shows the voucher hint from
 * the backend in its top hint view, and a tap on it opens the welfare page on its voucher tab. The
 * docking side is written to the "BeierSDK" preferences before init.
 */
package com.teltario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.page.WelfareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeltarioFloatTest {

    @Test
    public void hintOnTheBallDockedAtTheTopOpensItsPage() throws Exception {
        // the ball was left docked at the top edge, where its hint reads one character a line
        RuntimeEnvironment.getApplication().getSharedPreferences("BeierSDK", Context.MODE_PRIVATE)
                .edit().putString("orientation", "top").commit();
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player2");
        View ball = SdkTestSupport.ball(activity);
        // The top hint view is the one read, since the ball is docked at the top. The wait checks
        // both visibility and text, because the hint fills in only once the backend has answered.
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_top"));
        // a new player has vouchers to claim: the backend's red point says so
        SdkTestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE && "有\n代\n金\n券\n可\n领".contentEquals(hint.getText()));

        SdkTestSupport.tap(ball);
        // The tap opens the page later on the main looper, so this waits for a top fragment before
        // checking its type and its PAGE_NAME argument.
        SdkTestSupport.waitFor(() -> MainDialogManager.getInstance().getTopFragment() != null);
        BaseFragment page = MainDialogManager.getInstance().getTopFragment();
        assertTrue(page instanceof WelfareFragment);
        assertEquals("voucher", page.getArguments().getString("PAGE_NAME"));
    }
}
