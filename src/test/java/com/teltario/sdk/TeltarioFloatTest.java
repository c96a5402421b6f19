package com.teltario.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.page.WelfareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeltarioFloatTest {

    @Test
    public void hintOnTheBallOpensItsPage() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player2");
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        // a new player has vouchers to claim: the backend's red point says so
        SdkTestSupport.waitFor(() -> "有代金券可领".contentEquals(hint.getText()));

        SdkTestSupport.tap(ball);
        SdkTestSupport.waitFor(() -> MainDialogManager.getInstance().getTopFragment() != null);
        assertTrue(MainDialogManager.getInstance().getTopFragment() instanceof WelfareFragment);
    }
}
