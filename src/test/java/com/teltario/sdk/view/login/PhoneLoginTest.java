/*
 * Covers phone-code login for a new phone. The code is requested and entered, but the first login
 * attempt without the agreement ticked must be refused with a toast and leave the session logged
 * out. After the tab's checkbox is ticked, the login must succeed. The saved account for the new
 * user must carry the phone number.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void phoneCodeLogsANewPhoneInOnceTheAgreementIsTicked() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.openLogin(game);

        LoginSteps.tab(game, 0);
        LoginSteps.type(game, "teltario_login_phone_input", "13800138000");
        SdkTestSupport.click(game, "teltario_login_phone_code_button");
        LoginSteps.waitForToast("验证码已发送");
        // The code comes from the test backend's last sent SMS, read after the sent toast confirms
        // the request finished.
        LoginSteps.type(game, "teltario_login_phone_code_input", SdkTestSupport.backend().lastSmsCode());

        SdkTestSupport.click(game, "teltario_login_phone_login_button");
        // The toast alone shows the refusal; the next line checks that no session was created.
        LoginSteps.waitForToast("请先阅读并同意");
        assertFalse(SessionManager.getInstance().isLoggedIn());

        LoginSteps.onTab(game, "teltario_login_phone_login_button", "teltario_login_phone_protocol_checkbox").performClick();
        SdkTestSupport.click(game, "teltario_login_phone_login_button");
        SdkTestSupport.awaitLogin(game, events);
        // The account saved under the session's username must hold this phone number.
        assertEquals("13800138000", AccountManager.findAccount(SessionManager.getInstance().getUserName()).getPhone());
    }
}
