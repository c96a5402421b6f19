/*
 * Tests the action buttons in the message centre for link_player. The first message's button opens
 * the customer page. The third notification's button opens the SDK's web page loaded with the
 * notice URL. Both lists are awaited until every button is shown, so clicks never land on a
 * half-filled list.
 */
package com.teltario.sdk.view.message;

import static com.teltario.sdk.view.MainDialogPages.rows;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.MainDialogPages;
import com.teltario.sdk.view.customer.CustomerFragment;
import com.teltario.sdk.view.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {

    @Test
    public void theButtonsOfAMessageAndANotificationOpenTheirLinks() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "link_player");
        MessageFragment centre = MainDialogPages.openMenu("teltario_home_message_center_container", MessageFragment.class);
        RecyclerView messages = view(centre.getFragments().get(0), "teltario_paging_recyclerview");
        RecyclerView notifications = view(centre.getFragments().get(1), "teltario_paging_recyclerview");
        SdkTestSupport.waitFor(() -> texts(messages, "teltario_message_button").size() == 2
                && texts(notifications, "teltario_message_button").size() == 3);

        // 联系客服 (sdk user customer_center)
        view(rows(messages).get(0), "teltario_message_button").performClick();
        // The only check on the customer button is that CustomerFragment comes up; the page
        // returned is not used.
        MainDialogPages.waitForPage(CustomerFragment.class);

        // the maintenance notice (sdk url) opens in the SDK's web page
        view(rows(notifications).get(2), "teltario_message_button").performClick();
        WebFragment web = MainDialogPages.waitForPage(WebFragment.class);
        WebView webView = view(web, "teltario_web_view");
        // shadowOf reads the last URL passed to the WebView, so the check holds without any page
        // actually being fetched.
        assertEquals("https://static.backend.example/notice/maintain.html", shadowOf(webView).getLastLoadedUrl());
    }
}
