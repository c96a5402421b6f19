/*
 * Logs in to an account that the backend has blacklisted with code 4000488, which leads to a
 * common dialog whose content contains 注销中. Pressing its positive button cancels the deletion, and
 * the login must then complete.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    @Test
    public void accountBeingDeletedIsKeptByCancellingTheDeletionAndThenLogsIn() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.register("player7", "secret123");
        // The blacklist entry is set before the login page opens, so the very first password login
        // meets it.
        SdkTestSupport.backend().blacklist("player7", 4000488);
        LoginSteps.openLogin(game);
        LoginSteps.passwordLogin(game, "player7", "secret123");

        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_common_content") != null);
        assertTrue(LoginSteps.text(game, "teltario_dialog_common_content").contains("注销中"));
        // The positive button is the only action taken on the dialog; awaitLogin then fails the
        // test if no login success follows.
        SdkTestSupport.click(game, "teltario_dialog_common_positive");
        SdkTestSupport.awaitLogin(game, events);
    }
}
