/*
 * A player with no vouchers opens the wallet's voucher entry and sees the empty piece. Its
 * two-line hint says no voucher fits the current game and points to another place for more.
 */
package com.teltario.sdk.view.voucher;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVouchersEmptyTest {

    @Test
    public void aPlayerWithoutVouchersSeesWhereToGetThem() throws Exception {
        Activity activity = WelfarePages.player("vouchers0");
        click(WelfarePages.wallet(activity).getView(), "teltario_wallet_voucher_container");
        View mine = page(VoucherListFragment.class).getView();
        // The empty piece shows only after the list fetch returns nothing, so the hint is read
        // after this wait.
        SdkTestSupport.waitFor(() -> view(mine, "teltario_piece_empty").getVisibility() == View.VISIBLE);
        assertEquals("暂无当前游戏可用代金券\n更多代金券可前往 星河乐园站 查看", text(mine, "teltario_piece_empty_hint"));
    }
}
