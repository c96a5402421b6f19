/*
 * Checks one-key registration. Switching to the register tab fills a generated username starting
 * with tel. After the agreement is ticked, registering must log in that exact name. After a short
 * idle, the backend must have counted exactly one register activation.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneKeyRegisterTest {

    @Test
    public void oneKeyRegistrationFillsTheAccountLogsItInAndReportsTheActivationOnce() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.openLogin(game);

        SdkTestSupport.click(game, "teltario_login_register_switch_register");
        // The username is filled asynchronously, so the test waits for the tel prefix before
        // reading it.
        SdkTestSupport.waitFor(() -> LoginSteps.text(game, "teltario_login_register_username_input").startsWith("tel"));
        String username = LoginSteps.text(game, "teltario_login_register_username_input");
        // The register tab's agreement box shares the phone tab's checkbox id, so onTab selects it
        // by the register button.
        LoginSteps.onTab(game, "teltario_login_register_register_button", "teltario_login_phone_protocol_checkbox").performClick();
        SdkTestSupport.click(game, "teltario_login_register_register_button");
        SdkTestSupport.awaitLogin(game, events);

        assertEquals(username, SessionManager.getInstance().getUserName());
        // The 500 ms idle lets any delayed or repeated activation report reach the backend before
        // the count is checked.
        SdkTestSupport.idle(500);
        assertEquals(1, SdkTestSupport.backend().registerActivations());
    }
}
