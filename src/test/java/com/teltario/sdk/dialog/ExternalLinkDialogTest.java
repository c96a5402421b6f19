/*
 * Checks the external-app route. LinkRouter opens an ExternalLinkDialog whose WebView loads the
 * link's page. When that page sends the browser on to an app scheme, the dialog starts a VIEW
 * intent for that link and closes.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.helper.LinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalLinkDialogTest {

    @Test
    public void externalAppLinkHandsThePagesAppLinkToTheAppAndCloses() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        String appLink = "mqqapi://card/show_pslcard?uin=100200300";
        // an app on the phone opens such links
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mobileqq";
        app.activityInfo.name = "JumpActivity";
        // Registering this resolver makes the package manager report that a VIEW intent for the
        // app link can be handled. The assertions check only the started intent's data, not the
        // package it names.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)), app);
        // This scheme and type pair selects the external-app handling in routeDefault. The href is
        // the page the dialog's WebView loads first.
        Link link = new Link();
        link.setHrefScheme("external");
        link.setHrefType("external_app");
        link.setHrefLink("https://www.gamebox.example/open-qq");
        LinkRouter.routeDefault(activity, link);

        // The dialog is looked up at once with no wait, so routeDefault must show it before
        // returning.
        Dialog dialog = PayRun.shown(d -> d instanceof ExternalLinkDialog);
        WebView page = dialog.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_direct_to_external_app_wv"));
        assertEquals("https://www.gamebox.example/open-qq", shadowOf(page).getLastLoadedUrl());
        // the page sends the browser on to the app's link
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, appLink);

        // getNextStartedActivity returns the intent the dialog started from the overridden URL,
        // and its data must be the app link unchanged.
        assertEquals(appLink, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
