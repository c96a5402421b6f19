/*
 * Drives the privacy consent shown at login under Robolectric. It turns on the privacy-policy
 * meta-data flag, calls login, rejects the consent, backs out of the reject dialog, and then
 * accepts. The assertions check that rejecting starts no activity and that accepting opens the
 * login page with its tab container.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void rejectingAsksAgainAndAcceptingOpensTheLoginPage() throws Exception {
        Activity game = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        Application app = RuntimeEnvironment.getApplication();
        // The flag goes into the app's package meta-data before TeltarioGameSDK.login is called,
        // so that call already sees it set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("teltario_privacy_policy", "true");
        TeltarioGameSDK.login(game);
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_privacy_policy_content") != null);
        assertTrue(LoginSteps.text(game, "teltario_privacy_policy_content").contains("《隐私政策》"));

        SdkTestSupport.click(game, "teltario_privacy_policy_cancel");
        // the reject dialog: "look again" returns to the consent, whose links stay
        SdkTestSupport.click(game, "teltario_dialog_common_positive");
        // Once the positive button is pressed, the reject dialog is gone and no activity has been
        // started, so the consent page is still the one on screen and its confirm button can be
        // clicked next.
        assertNull(SdkTestSupport.findView(game, "teltario_dialog_common_positive"));
        assertNull(shadowOf(game).peekNextStartedActivity());

        SdkTestSupport.click(game, "teltario_privacy_policy_confirm");
        SdkTestSupport.openedPage(game);
        assertNotNull(SdkTestSupport.findView(game, "teltario_login_tab_container"));
    }
}
