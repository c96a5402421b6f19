/*
 * Follows one account through three login rounds. It registers, logs in by password, and marks the
 * first sub-user as default in the chooser. After logging out, opening login again must show the
 * logging dialog for that user and succeed without any input. In the third round, the
 * switch-account button on that dialog must stop the auto login and leave the password tab
 * showing. events.names is cleared before each round, so each wait sees only that round's events.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void defaultSubUserLogsInByItselfNextTimeUnlessTheSwitchAccountButtonIsTapped() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.register("player2", "secret123");
        ActivityController<Activity> page = LoginSteps.openLogin(game);
        LoginSteps.passwordLogin(game, "player2", "secret123");
        // The real-name hint is dismissed with its negative button so that the sub-user chooser
        // comes next.
        SdkTestSupport.click(game, "teltario_dialog_real_name_hint_negative");
        // the chooser: the first sub-user ticked as the default, then picked
        SdkTestSupport.click(game, "teltario_sub_user_choice_item_default_checkable");
        View name = SdkTestSupport.findView(game, "teltario_sub_user_choice_item_name");
        ((View) name.getParent()).performClick();
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGIN_SUCCESS"));
        SdkTestSupport.closePage(page, game);
        logOut(game, events);

        // auto login: "logging in as player2" for a second, then in
        events.names.clear();
        page = LoginSteps.openLogin(game);
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_logging_username") != null);
        assertEquals("player2", LoginSteps.text(game, "teltario_dialog_logging_username"));
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGIN_SUCCESS"));
        SdkTestSupport.closePage(page, game);
        logOut(game, events);

        // the switch-account button leads to the password tab instead
        events.names.clear();
        page = LoginSteps.openLogin(game);
        SdkTestSupport.click(game, "teltario_dialog_logging_switch_account");
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_login_password_login_button") != null);
        // After waiting 1500 ms, a login success still pending from auto login would have been
        // recorded, so its absence shows the switch stopped it.
        SdkTestSupport.idle(1500);
        assertFalse(events.names.contains("ON_LOGIN_SUCCESS"));
        assertNotNull(SdkTestSupport.findView(game, "teltario_login_tab_container"));
    }

    /**
     * Logs out and waits for the logout success event; the session must then report not logged in.
     */
    private static void logOut(Activity game, SdkTestSupport.Events events) {
        TeltarioGameSDK.logout(game);
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_SUCCESS"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
