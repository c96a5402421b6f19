/*
 * Tests changing the password for a user who has a password and no phone. The page is added
 * through MainDialogManager in its hint form. An empty submit and a wrong old password each raise
 * their own toast. The right old password shows the success button, and passwordWorks then
 * confirms the new password against the backend.
 */
package com.teltario.sdk.view.modifypassword;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.AccountPages;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlyPasswordTest {

    @Test
    public void aUserWithNoPhoneChangesThePasswordWithTheOldOne() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        // The old password typed later, secret123, is the one this account was logged in with.
        SdkTestSupport.logIn(activity, "pwuser1");
        // the personal centre, which opens this page for a user with a password, stays shut (README):
        // the page opens as the ball's hint opens it
        MainDialogManager.getInstance().addFragment(activity, activity.getFragmentManager(), ModifyPasswordFragment.newHintInstance());
        View page = AccountPages.top(ModifyPasswordFragment.class).getView();
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_only_password_post_button"));
        AccountPages.assertText("修改密码", page, "teltario_toolbar_title");

        AccountPages.click(page, "teltario_only_password_post_button");
        // Every field is empty on the first submit, and the toast asks for the original password.
        AccountPages.toast("请输入原密码");

        AccountPages.type(page, "teltario_only_password_original_password_input", "wrong123");
        AccountPages.type(page, "teltario_only_password_password_input", "newpass1");
        AccountPages.type(page, "teltario_only_password_password_confirm_input", "newpass1");
        AccountPages.click(page, "teltario_only_password_post_button");
        AccountPages.toast("原密码错误");

        // Only the original field is retyped; the new and confirm fields still hold newpass1 from
        // the failed attempt.
        AccountPages.type(page, "teltario_only_password_original_password_input", "secret123");
        AccountPages.click(page, "teltario_only_password_post_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_only_password_success_button"));
        assertTrue(AccountPages.passwordWorks("pwuser1", "newpass1"));
    }
}
