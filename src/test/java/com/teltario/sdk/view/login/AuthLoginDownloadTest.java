/*
 * Checks that auth login through the box app falls back to a download dialog when the app cannot
 * handle the login link. The package is installed at versionCode 700 and activity checking is on.
 */
package com.teltario.sdk.view.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginDownloadTest {

    @Test
    public void boxAppThatCannotOpenTheLinkGetsTheDownloadDialog() throws Exception {
        AuthLoginTest.installBoxApp(700);
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so the link cannot be opened here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity game = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        LoginSteps.openLogin(game);
        LoginSteps.tab(game, 1);
        SdkTestSupport.click(game, "teltario_login_password_switch_auth_login");
        SdkTestSupport.click(game, "teltario_login_auth_button");
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_box_download_container") != null);
    }
}
