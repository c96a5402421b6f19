/*
 * Covers being logged out by a login elsewhere, and the cleanup that follows. The phone is logged
 * in through the UI; then the same phone logs in directly through the API. The next logout call is
 * refused, and a 下线通知（101） dialog appears, whose positive button ends the session. Logging in
 * again offers the phone with its saved token in masked form. The backend refuses that token, and
 * the account's token and the password field must be emptied.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfflineNoticeTest {

    @Test
    public void loginElsewhereEndsTheSessionWithItsNoticeAndTheRefusedSavedTokenOfThePhoneIsCleared() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        ActivityController<Activity> page = LoginSteps.openLogin(game);
        LoginSteps.tab(game, 0);
        LoginSteps.type(game, "teltario_login_phone_input", "13900139000");
        SdkTestSupport.click(game, "teltario_login_phone_code_button");
        LoginSteps.waitForToast("验证码已发送");
        LoginSteps.type(game, "teltario_login_phone_code_input", SdkTestSupport.backend().lastSmsCode());
        // The agreement checkbox id also exists on the register tab, so onTab picks the one on the
        // tab with the phone login button.
        LoginSteps.onTab(game, "teltario_login_phone_login_button", "teltario_login_phone_protocol_checkbox").performClick();
        SdkTestSupport.click(game, "teltario_login_phone_login_button");
        SdkTestSupport.awaitLogin(game, events);
        String username = SessionManager.getInstance().getUserName();
        SdkTestSupport.closePage(page, game);

        // the same phone logs in on another device: this session's next call is refused
        LoginSteps.phoneLoginElsewhere("13900139000");
        TeltarioGameSDK.logout(game);
        // Logout failing first shows the session's call was refused because of the other login.
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_FAILURE"));
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_common_title") != null);
        assertEquals("下线通知（101）", LoginSteps.text(game, "teltario_dialog_common_title"));
        SdkTestSupport.click(game, "teltario_dialog_common_positive");
        // The logout success is recorded only after the dialog's positive button is pressed.
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_SUCCESS"));

        // logging in again offers the phone with its saved token, which the backend refuses
        LoginSteps.openLogin(game);
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_login_password_login_button") != null);
        assertEquals("13900139000", LoginSteps.text(game, "teltario_login_password_username_input"));
        // The masked password shows the page filled in the saved token, not a typed password.
        assertEquals("**********", LoginSteps.text(game, "teltario_login_password_password_input"));
        SdkTestSupport.click(game, "teltario_login_password_login_button");
        // The saved token may end up either null or empty, so the wait accepts both.
        SdkTestSupport.waitFor(() -> AccountManager.findAccount(username).getToken() == null
                || AccountManager.findAccount(username).getToken().isEmpty());
        assertTrue(LoginSteps.text(game, "teltario_login_password_password_input").isEmpty());
    }
}
