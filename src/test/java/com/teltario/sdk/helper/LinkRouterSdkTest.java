/*
 * Walks "sdk" links through the main dialog. While logged out, nothing opens, and a link with no
 * scheme only toasts. After openMainDialog, each user link, the server schedule, the article list
 * and a single article push their page, and each page is awaited on top of the fragment stack.
 * Copy links fill the clipboard, and unknown user links toast their type and link. Recommends
 * routed straight through LinkRouter.route put RECOMMEND as the origin into the welfare page's
 * arguments.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.view.MainDialogPages;
import com.teltario.sdk.view.account.TradingAndRecycleFragment;
import com.teltario.sdk.view.article.ArticleFragment;
import com.teltario.sdk.view.article.ArticlePageFragment;
import com.teltario.sdk.view.customer.CustomerFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.message.MessageFragment;
import com.teltario.sdk.view.server.ServersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkRouterSdkTest {

    @Test
    public void sdkLinksOpenTheirPagesInTheMainDialog() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        // logged out, no page opens; a link without a scheme only says so
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: customer_center}");
        assertTrue(MainDialogManager.getInstance().isDialogClosed());
        Links.route(activity, "{href_type: user, href_link: customer_center}");
        assertEquals("href scheme is null", ShadowToast.getTextOfLatestToast());

        // This logs in and taps the ball, so the later links have an open dialog to push pages
        // into.
        MainDialogPages.openMainDialog(activity, "sdk_link_player");
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: notification_page}");
        MainDialogPages.waitForPage(MessageFragment.class);
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: customer_center}");
        MainDialogPages.waitForPage(CustomerFragment.class);
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: recycle_account}");
        MainDialogPages.waitForPage(TradingAndRecycleFragment.class);
        Links.route(activity, "{href_scheme: sdk, href_type: game_server_schedule}");
        MainDialogPages.waitForPage(ServersFragment.class);
        Links.route(activity, "{href_scheme: sdk, href_type: article_page}");
        MainDialogPages.waitForPage(ArticlePageFragment.class);
        Links.route(activity, "{href_scheme: sdk, href_type: article, href_link: a3}");
        WebView article = MainDialogPages.view(MainDialogPages.waitForPage(ArticleFragment.class), "teltario_web_view");
        // An article link loads a static URL whose last segment is its href_link, here a3.
        assertEquals("https://sdk-static.example/sdk/entrance/article/a3", shadowOf(article).getLastLoadedUrl());

        Links.route(activity, "{href_scheme: sdk, href_type: copy, href_link: XINGHAI2024}");
        assertEquals("XINGHAI2024", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // "nowhere" is no known user link, so the toast names both the type and the link.
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: nowhere}");
        assertEquals("internal href type user, href link nowhere is illegal", ShadowToast.getTextOfLatestToast());

        // a recommend shown in the dialog records where it came from, beside the welfare tab it names
        LinkRouter.route(activity, new Gson().fromJson("{href_scheme: sdk, href_type: user, href_link: submit_rebate}", HomeRecommend.class), true, false);
        WelfareFragment rebate = MainDialogPages.waitForPage(WelfareFragment.class);
        assertEquals("rebate", rebate.getArguments().getString("PAGE_NAME"));
        assertEquals("RECOMMEND", rebate.getArguments().getString("NAVIGATION_ORIGIN_KEY"));
        LinkRouter.route(activity, new Gson().fromJson("{href_scheme: sdk, href_type: game_welfare, href_link: libao}", HomeRecommend.class), true, false);
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        // waitForPage would return the rebate page at once, since both pages are WelfareFragment.
        // This wait instead requires a different instance on top whose view already exists.
        SdkTestSupport.waitFor(() -> stack.get(stack.size() - 1) != rebate && stack.get(stack.size() - 1).getView() != null);
        WelfareFragment libao = (WelfareFragment) stack.get(stack.size() - 1);
        assertEquals("libao", libao.getArguments().getString("PAGE_NAME"));
        assertEquals("RECOMMEND", libao.getArguments().getString("NAVIGATION_ORIGIN_KEY"));
    }
}
