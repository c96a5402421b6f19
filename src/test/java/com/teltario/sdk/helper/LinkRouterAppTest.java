/*
 * Checks how "app" links behave. Without the box app, the link opens a download dialog. Once the
 * package is installed, the same link starts it with the link's query plus source markers and the
 * account. A non-box link only toasts.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.download.DownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LinkRouterAppTest {

    @Test
    public void appLinksOpenTheBoxAppWithTheAccountOrOfferToDownloadIt() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "app_link_player");
        Links.route(activity, "{href_scheme: app, href_app_link: 'teltario://game_detail?game_id=1001'}");
        // Nothing is installed for com.beieryouxi.zqyxh yet, so no activity starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);

        // Installing through the shadow package manager is all that turns the same link from a
        // download offer into a launch.
        Links.install(activity, "com.beieryouxi.zqyxh");
        Links.route(activity, "{href_scheme: app, href_app_link: 'teltario://game_detail?game_id=1001'}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("game_detail", uri.getHost());
        assertEquals("1001", uri.getQueryParameter("game_id"));
        // source and source_package are added beside the link's own game_id.
        assertEquals("sdk", uri.getQueryParameter("source"));
        assertEquals(activity.getPackageName(), uri.getQueryParameter("source_package"));
        assertEquals("com.beieryouxi.zqyxh", intent.getPackage());
        assertEquals("app_link_player", intent.getStringExtra("user_name"));
        // sdk_user_data is Base64; once decoded it must contain the username.
        assertTrue(new String(Base64.decode(intent.getStringExtra("sdk_user_data"), Base64.DEFAULT)).contains("app_link_player"));

        Links.route(activity, "{href_scheme: app, href_app_link: 'https://www.gamebox.example/'}");
        assertEquals("非法的跳转链接=>https://www.gamebox.example/", ShadowToast.getTextOfLatestToast());
    }
}
