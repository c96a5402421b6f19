/*
 * Covers auth login through another installed app. A fake package is registered with Robolectric's
 * package manager, and the password tab's auth-login button is pressed. The test then captures the
 * intent that the login page starts for a result. It feeds back a result carrying the backend's
 * auth code for the user, and the session must end up logged in as that user.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    /**
     * Shared with AuthLoginDownloadTest: registers a PackageInfo under this package name with the
     * shadow package manager, so the SDK sees that app as installed at the given versionCode.
     */
    static void installBoxApp(int versionCode) {
        PackageInfo box = new PackageInfo();
        box.packageName = "com.beieryouxi.zqyxh";
        box.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
    }

    @Test
    public void boxAppsCodeLogsIn() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        installBoxApp(610);
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.register("player6", "secret123");
        ActivityController<Activity> page = LoginSteps.openLogin(game);
        LoginSteps.tab(game, 1);
        SdkTestSupport.click(game, "teltario_login_password_switch_auth_login");
        SdkTestSupport.click(game, "teltario_login_auth_button");

        // The intent is only recorded by the shadow activity, not launched, so the test acts as
        // the other app.
        Intent asked = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals("teltario://login?auth_login=true", asked.getDataString());
        // The code comes from the test backend for player6, so exchanging it must log in that
        // user.
        Intent answer = new Intent().putExtra("code", SdkTestSupport.backend().appAuthCode("player6"));
        // receiveResult hands RESULT_OK and the answer to the login page, as if the other app had
        // returned.
        shadowOf(page.get()).receiveResult(asked, Activity.RESULT_OK, answer);
        SdkTestSupport.awaitLogin(game, events);
        assertEquals("player6", SessionManager.getInstance().getUserName());
    }
}
