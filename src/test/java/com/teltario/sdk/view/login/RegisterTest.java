/*
 * Tests the register tab. With no saved account it is the first tab shown. A register tap with
 * only a username raises the empty-password toast. After the password is typed and the protocol
 * checkbox ticked, the same tap registers and logs in the typed account, which becomes the
 * session's user name.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerTabAsksForTheMissingPasswordThenRegistersTheTypedAccount() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        // no saved account: the register tab comes first
        LoginSteps.openLogin(game);

        LoginSteps.type(game, "teltario_login_register_username_input", "newplayer");
        SdkTestSupport.click(game, "teltario_login_register_register_button");
        LoginSteps.waitForToast("密码不能为空");

        LoginSteps.type(game, "teltario_login_register_password_input", "secret123");
        // The checkbox is looked up through the register button's tab and clicked directly, so it
        // is ticked before the second register tap.
        LoginSteps.onTab(game, "teltario_login_register_register_button", "teltario_login_phone_protocol_checkbox").performClick();
        SdkTestSupport.click(game, "teltario_login_register_register_button");
        SdkTestSupport.awaitLogin(game, events);
        assertEquals("newplayer", SessionManager.getInstance().getUserName());
    }
}
