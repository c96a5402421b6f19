/*
 * Tests changing the password by SMS code for a user with both a phone and a password. The user
 * logs in by phone, gets a first password through the API, and the hint form of the page is then
 * added. A code request with no phone number and a wrong code each give their own toast. The code
 * the backend last sent unlocks the password step, after which the new password works.
 */
package com.teltario.sdk.view.modifypassword;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest {

    @Test
    public void aUserWithPhoneAndPasswordChangesItByACode() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        AccountPages.logInByPhone(activity, "13800000002");
        // Without this call the user would have only a phone, and, as OnlyPhoneTest shows, the
        // page would open as the set-password form instead.
        ApiClient.getApiService().modifyPasswordOnlyPhone(SessionManager.getInstance().getAccessToken(),
                AccountPages.json("new_password", "first123", "new_password_again", "first123")).execute();
        // opened as the ball's hint opens it (the personal centre stays shut, README)
        MainDialogManager.getInstance().addFragment(activity, activity.getFragmentManager(), ModifyPasswordFragment.newHintInstance());
        View page = AccountPages.top(ModifyPasswordFragment.class).getView();
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_phone_and_password_code_button"));
        AccountPages.assertText("修改密码", page, "teltario_toolbar_title");

        AccountPages.click(page, "teltario_phone_and_password_code_button");
        AccountPages.toast("请输入手机号");
        AccountPages.type(page, "teltario_phone_and_password_phone_input", "13800000002");
        AccountPages.click(page, "teltario_phone_and_password_code_button");
        // The code button is awaited again after the request, so the code exists before anything
        // is typed.
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_phone_and_password_code_button"));
        // 000000 is typed as a wrong code, to reach the error toast.
        AccountPages.type(page, "teltario_phone_and_password_code_input", "000000");
        AccountPages.click(page, "teltario_phone_and_password_code_post_button");
        AccountPages.toast("验证码错误（4000460）");

        // lastSmsCode reads the code from the test backend, so the right code is known without any
        // real SMS.
        AccountPages.type(page, "teltario_phone_and_password_code_input", SdkTestSupport.backend().lastSmsCode());
        AccountPages.click(page, "teltario_phone_and_password_code_post_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_phone_and_password_post_button"));
        AccountPages.type(page, "teltario_phone_and_password_password_input", "second123");
        AccountPages.type(page, "teltario_phone_and_password_password_confirm_input", "second123");
        AccountPages.click(page, "teltario_phone_and_password_post_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_phone_and_password_success_button"));
        assertTrue(AccountPages.passwordWorks("13800000002", "second123"));
    }
}
