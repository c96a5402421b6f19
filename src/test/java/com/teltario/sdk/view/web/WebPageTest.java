package com.teltario.sdk.view.web;

import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.helper.Links;
import com.teltario.sdk.view.MainDialogPages;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.widget.webview.CompletionHandler;
import com.teltario.sdk.widget.webview.DWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void aUrlLinkOpensAWebPageWhoseScriptAndLinksReachTheSdk() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "web_player");
        Links.install(activity, "com.beieryouxi.zqyxh");

        Links.route(activity, "{href_scheme: sdk, href_type: url, href_link: 'https://event.backend.example/week'}");
        WebFragment web = MainDialogPages.waitForPage(WebFragment.class);
        DWebView page = view(web, "teltario_web_view");
        // The web view loads exactly the href_link of the routed link.
        assertEquals("https://event.backend.example/week", shadowOf(page).getLastLoadedUrl());

        // the page's script, through the bridge
        page.callHandler("setToolbarMenu", null, "分享");
        // The bridge call is handled later on the main looper, so the test idles before reading
        // the toast that carries the menu text.
        SdkTestSupport.idle(100);
        assertEquals("分享", ShadowToast.getTextOfLatestToast());
        // a jump type that the SDK doesn't know ends the page's call as failed
        AtomicReference<String> jumped = new AtomicReference<>();
        // The completion handler has already been called when callHandler returns, so the result
        // is read at once; an unknown type gives FAILURE.
        page.callHandler("startActivityForType", (CompletionHandler<String>) jumped::set, new JSONObject().put("type", "wechat"));
        assertEquals("FAILURE", jumped.get());
        // a teltario:// link goes to the box app, an http one stays in the page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "teltario://my_voucher"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("teltario", opened.getData().getScheme());
        assertEquals("my_voucher", opened.getData().getHost());
        // False leaves the http link to the web view, so no activity is started for it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://event.backend.example/next"));
        // a scheme that no app on the device takes is kept from the page
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://pay"));

        page.callHandler("closePage", null);
        // closePage removes the fragment from the dialog's stack after the call, so the test waits
        // for it to leave.
        SdkTestSupport.waitFor(() -> !MainDialogManager.getInstance().getFragmentStack().contains(web));
    }
}
