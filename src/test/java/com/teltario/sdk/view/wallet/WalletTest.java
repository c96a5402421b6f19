/*
 * Opens the wallet for a player with one claimed voucher and one claimed gift pack and checks four
 * figures: coins, score, voucher count and gift count. Leaving for the coin web page and coming
 * back reloads the wallet, which picks up coins the backend added in between. When a count request
 * fails, the error piece shows, and tapping it loads the wallet again.
 */
package com.teltario.sdk.view.wallet;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfarePages;
import com.teltario.sdk.view.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void showsTheBalancesAndCountsAndReloadsAfterTheCoinPage() throws Exception {
        Activity activity = WelfarePages.player("wallet1");
        WelfarePages.claimVoucher("v1");
        WelfarePages.claimLibao("l1");
        WalletFragment wallet = WelfarePages.wallet(activity);
        View page = wallet.getView();
        assertEquals("120", text(page, "teltario_wallet_coin"));
        assertEquals("3000", text(page, "teltario_wallet_score"));
        assertEquals("1", text(page, "teltario_wallet_voucher"));
        assertEquals("1", text(page, "teltario_wallet_libao"));

        // coins bought on the coin page show once the player comes back
        click(page, "teltario_wallet_coin_container");
        WebFragment coinPage = page(WebFragment.class);
        // Adding 30 while the coin page is open gives 120 + 30 = 150 once the wallet reloads.
        SdkTestSupport.backend().addCoin("wallet1", 30);
        click(coinPage.getView(), "teltario_toolbar_back");
        page(WalletFragment.class);
        // The reload runs on its own after back, so the new figure is awaited rather than read at
        // once.
        SdkTestSupport.waitFor(() -> "150".equals(text(page, "teltario_wallet_coin")));

        // a count that the backend fails to give shows the error piece, whose tap loads the wallet again
        for (String count : List.of("games/1001/unused-vouchers", "games/1001/my-libaos")) {
            SdkTestSupport.backend().failNext(count);
            // The coin page round trip is the same step that triggered the reload above; here it
            // loads the wallet with the failing request.
            click(page, "teltario_wallet_coin_container");
            click(page(WebFragment.class).getView(), "teltario_toolbar_back");
            page(WalletFragment.class);
            SdkTestSupport.waitFor(() -> view(page, "teltario_piece_error").getVisibility() == View.VISIBLE);
            click(page, "teltario_piece_error");
            // After a good reload the content container shows again in place of the error piece.
            SdkTestSupport.waitFor(() -> view(page, "teltario_wallet_content_container").getVisibility() == View.VISIBLE);
        }
    }
}
