/*
 * Covers password login around failure and cancel. It first visits the forgotten-password page and
 * comes back. A wrong password must be refused with a toast, and the login button must become
 * enabled again. Pressing back must then finish the page, with cancel as the last event. A later
 * login succeeds, and logout clears the session.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void wrongPasswordIsRefusedBackCancelsEvenAfterTheForgottenPasswordPageAndTheRightOneLogsIn() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.register("player1", "secret123");
        ActivityController<Activity> page = LoginSteps.openLogin(game);

        // a visit to the forgotten-password page, and back from it
        LoginSteps.tab(game, 1);
        SdkTestSupport.click(game, "teltario_login_password_forget_password");
        // Coming back from the forgotten-password page before logging in checks that the visit
        // does not change how back behaves afterwards.
        SdkTestSupport.click(game, "teltario_toolbar_back");

        LoginSteps.passwordLogin(game, "player1", "wrong123");
        LoginSteps.waitForToast("账号或密码错误");
        // The button is disabled while a request runs; waiting for it to be enabled again marks
        // the failed request as finished.
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_login_password_login_button").isEnabled());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        LoginSteps.pressBack(page.get());
        assertTrue(page.get().isFinishing());
        // The cancel must be the latest event, so no later success or failure may follow the back
        // press.
        assertEquals("ON_LOGIN_CANCEL", events.names.get(events.names.size() - 1));

        // closePage ends the cancelled page before SdkTestSupport.logIn opens a new login.
        SdkTestSupport.closePage(page, game);
        SdkTestSupport.logIn(game, "player1");
        assertTrue(events.names.contains("ON_LOGIN_SUCCESS"));
        assertEquals("player1", SessionManager.getInstance().getUserName());

        TeltarioGameSDK.logout(game);
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_SUCCESS"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
