/*
 * Tests setting a first password for a user who logged in by phone. Once the floating ball's hint
 * reads 修改密码, a tap on the ball opens the page titled 设置密码. Submitting a matching pair shows
 * success and makes the new password work with the phone number as the account.
 */
package com.teltario.sdk.view.modifypassword;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.AccountPages;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlyPhoneTest {

    @Test
    public void theBallsHintLetsAPhoneUserSetAPassword() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        AccountPages.logInByPhone(activity, "13800000001");
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        // The tap waits for the hint text, so it reaches the page the hint offers.
        SdkTestSupport.waitFor(() -> "修改密码".contentEquals(hint.getText()));
        SdkTestSupport.tap(ball);

        View page = AccountPages.top(ModifyPasswordFragment.class).getView();
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_only_phone_post_button"));
        AccountPages.assertText("设置密码", page, "teltario_toolbar_title");
        // The password hint is visible only in this set-password form, which marks it as the one
        // shown.
        assertTrue(AccountPages.shown(page, "teltario_only_phone_input_password_hint"));
        AccountPages.type(page, "teltario_only_phone_password_input", "newpass1");
        AccountPages.type(page, "teltario_only_phone_password_confirm_input", "newpass1");
        AccountPages.click(page, "teltario_only_phone_post_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_only_phone_success_button"));
        assertTrue(AccountPages.passwordWorks("13800000001", "newpass1"));
    }
}
