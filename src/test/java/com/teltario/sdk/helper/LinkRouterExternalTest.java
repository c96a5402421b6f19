/*
 * Routes "external" links of each href_type and reads what each one starts: a browser view, a
 * dial, a QQ chat or group join, or an app link loaded in a dialog. The QQ chat case runs both
 * before and after installing com.tencent.mobileqq. The external_app case moves the main looper's
 * clock forward to reach its give-up.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.dialog.ExternalLinkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LinkRouterExternalTest {

    @Test
    public void externalLinksGoToTheBrowserQqThePhoneOrAnApp() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "external_player");
        Links.route(activity, "{href_scheme: external, href_type: url, href_link: 'https://www.gamebox.example/'}");
        assertEquals(Intent.ACTION_VIEW + " https://www.gamebox.example/", started(activity));
        Links.route(activity, "{href_scheme: external, href_type: phone, href_link: '4000000000'}");
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", started(activity));
        // without QQ the number is copied
        Links.route(activity, "{href_scheme: external, href_type: qq, href_link: '100200300'}");
        // No QQ package is installed yet, so nothing starts and the toast carries the number
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("当前设备未安装QQ，已复制QQ号码：100200300", ShadowToast.getTextOfLatestToast());
        Links.install(activity, "com.tencent.mobileqq");
        Links.route(activity, "{href_scheme: external, href_type: qq, href_link: '800100200'}");
        // Once the package is installed, the number becomes the uin parameter of the chat URI.
        assertEquals(Intent.ACTION_VIEW + " mqqwpa://im/chat?chat_type=crm&uin=800100200&version=1&src_type=web", started(activity));
        Links.route(activity, "{href_scheme: external, href_type: qq_group, href_link: '{\"qq_group\":\"123456\",\"qq_key\":\"k1\"}'}");
        // The group JSON's qq_key and the bare qq_qun key both end up as the URL-encoded k
        // parameter at the end of the started URL.
        assertTrue(started(activity).endsWith("%26k%3Dk1"));
        Links.route(activity, "{href_scheme: external, href_type: qq_qun, href_link: 'k2'}");
        assertTrue(started(activity).endsWith("%26k%3Dk2"));

        // an app's link is loaded in a small dialog until it hands off; after 5 s it gives up
        Links.route(activity, "{href_scheme: external, href_type: external_app, href_link: 'https://app.backend.example/open'}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExternalLinkDialog && dialog.isShowing());
        // The WebView is found by its id name inside the dialog's own views.
        WebView web = dialog.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_direct_to_external_app_wv"));
        assertEquals("https://app.backend.example/open", shadowOf(web).getLastLoadedUrl());
        // Idling the looper for five seconds runs the delayed give-up, which toasts and dismisses
        // the dialog.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("跳转失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }

    /**
     * Pops the next started intent and joins its action and data string with a space, e.g.
     * "android.intent.action.DIAL tel:4000000000". If nothing started, the intent is null and this
     * throws NullPointerException.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }
}
