/*
 * Drives the account trade centre end to end. An sdk-scheme route opens the trade page in the main
 * dialog. The test waits for its tabs and the first tab's account list, then clicks a row, the
 * recycle button and the migrate button. Each click is expected to start an activity in the box
 * app, and opened pops the next started intent, checks its package and returns its data URI. So
 * calls to opened must match the clicks one for one and in order.
 */
package com.teltario.sdk.view.account;

import static com.teltario.sdk.view.MainDialogPages.rows;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.helper.Links;
import com.teltario.sdk.view.MainDialogPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradingAndRecycleTest {

    @Test
    public void theTradeCentreLinkListsAccountsAndOpensTheBoxAppsTradeRecycleAndMigratePages() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "trade_player");
        // The box app is installed before any route or click, since every intent checked below
        // must target this package.
        Links.install(activity, "com.beieryouxi.zqyxh");

        // The route names scheme, type and link; here it targets the user trade centre.
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: trade_center}");
        TradingAndRecycleFragment trade = MainDialogPages.waitForPage(TradingAndRecycleFragment.class);
        // the stand-in's migrate setting is on
        SdkTestSupport.waitFor(() -> MainDialogPages.tabTitles(trade).size() == 3);
        assertEquals(List.of("小号交易", "小号回收", "小号转游"), MainDialogPages.tabTitles(trade));

        RecyclerView accounts = view(trade, "teltario_paging_recyclerview");
        // Two titles mean the first page of accounts has bound.
        SdkTestSupport.waitFor(() -> texts(accounts, "teltario_trading_account_item_title").size() == 2);
        assertEquals(List.of("368", "198"), texts(accounts, "teltario_trading_account_item_price"));
        // Row 0 is the account priced 368, so its goods detail link carries sell_id t1.
        rows(accounts).get(0).performClick();
        Uri goods = opened(activity);
        // Scheme and host are joined so one assert covers both.
        assertEquals("teltario://goods_detail", goods.getScheme() + "://" + goods.getHost());
        assertEquals("t1", goods.getQueryParameter("sell_id"));

        view(trade, "teltario_recycle_account_button").performClick();
        assertEquals("recover_account", opened(activity).getHost());
        view(trade, "teltario_migrate_game_button").performClick();
        assertEquals("change_game_center", opened(activity).getHost());
    }

    /**
     * Pops the next activity started from the application, so each call uses up exactly one
     * click's intent.
     */
    private static Uri opened(Activity activity) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.beieryouxi.zqyxh", intent.getPackage());
        return intent.getData();
    }
}
