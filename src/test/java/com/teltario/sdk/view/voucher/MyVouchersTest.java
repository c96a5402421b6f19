/*
 * Walks the owned-voucher screens. The toolbar menu opens a web page with usage notes, and a
 * voucher row opens its detail with the games the player has played. A clickable span in the
 * detail's game range text opens the usage range list, which loads more on scroll and filters by
 * search.
 */
package com.teltario.sdk.view.voucher;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfarePages;
import com.teltario.sdk.view.voucher.detail.VoucherDetailFragment;
import com.teltario.sdk.view.voucher.usagerange.VoucherUsageRangeFragment;
import com.teltario.sdk.view.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVouchersTest {

    @Test
    public void aVouchersDetailItsPlayedGamesAndItsUsageRangeWithPagingAndSearch() throws Exception {
        Activity activity = WelfarePages.player("vouchers1");
        // Claiming v1 first gives the list the row opened below.
        WelfarePages.claimVoucher("v1");
        click(WelfarePages.wallet(activity).getView(), "teltario_wallet_voucher_container");
        VoucherListFragment mine = page(VoucherListFragment.class);

        click(mine.getView(), "teltario_toolbar_menu");
        assertEquals("使用说明", text(page(WebFragment.class).getView(), "teltario_toolbar_title"));
        // Back returns to the voucher list, which page() then finds on top again.
        click(page(WebFragment.class).getView(), "teltario_toolbar_back");

        RecyclerView list = view(page(VoucherListFragment.class).getView(), "teltario_paging_recyclerview");
        row(list, "teltario_voucher_name", "新人专享券").performClick();
        View detail = page(VoucherDetailFragment.class).getView();
        SdkTestSupport.waitFor(() -> view(detail, "teltario_voucher_detail_played_game_container").getVisibility() == View.VISIBLE);
        assertEquals("《星海征途》", text(detail, "teltario_voucher_detail_played_game"));

        TextView range = view(detail, "teltario_voucher_detail_game_range");
        ((Spanned) range.getText()).getSpans(0, range.length(), ClickableSpan.class)[0].onClick(range);
        View usage = page(VoucherUsageRangeFragment.class).getView();
        RecyclerView games = view(usage, "teltario_paging_recyclerview");
        // a page of 20 and the footer; the end of the list asks for the rest
        SdkTestSupport.waitFor(() -> games.getAdapter().getItemCount() == 21);
        assertEquals(View.VISIBLE, view(usage, "teltario_voucher_usage_range_search_container").getVisibility());
        // Robolectric does no layout by itself, so the test scrolls to the footer, lays out and
        // drags to make the scroll that reaches the end.
        games.scrollToPosition(20);
        WelfarePages.layout(games);
        WelfarePages.drag(games, 200);
        // The count then grows from 21 to 25 once the rest of the games arrive.
        SdkTestSupport.waitFor(() -> games.getAdapter().getItemCount() == 25);

        ((EditText) view(usage, "teltario_voucher_usage_range_search_input")).setText("星海");
        // Typing into the search input filters the list, and no button press is needed; the count
        // drops to 3.
        SdkTestSupport.waitFor(() -> games.getAdapter().getItemCount() == 3);
        // row() fails when no row has this name, so this line asserts that the match is listed.
        WelfarePages.row(games, "teltario_voucher_usage_range_item_name", "《星海征途·怀旧服》");
        assertEquals("代金券适用于以下游戏", text(usage, "teltario_voucher_usage_range_hint"));
    }
}
