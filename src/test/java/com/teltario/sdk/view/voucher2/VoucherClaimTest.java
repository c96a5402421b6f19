/*
 * Claims vouchers from the voucher tab of the welfare centre, reached through the ball's hint. The
 * static helpers voucherList, claim and waitForToast are shared with VoucherClaimErrorTest. A
 * first claim succeeds and a second is refused, and an unqualified voucher toasts its login-day
 * shortfall. A repeatable voucher toasts that more can be claimed until its fourth claim, which
 * also opens a hint dialog.
 */
package com.teltario.sdk.view.voucher2;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.ghostDialog;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoucherClaimTest {

    /** The welfare centre from the ball's hint 有代金券可领, on its voucher tab. */
    static RecyclerView voucherList(Activity activity) {
        WelfarePages.tapHint(activity);
        WelfareFragment welfare = page(WelfareFragment.class);
        // The voucher tab is the child fragment at index 0; the cast relies on that order.
        VoucherListFragment vouchers = (VoucherListFragment) welfare.getFragments().get(0);
        // The child fragment's view exists only after it is created, so the list is looked up
        // after this wait.
        SdkTestSupport.waitFor(() -> vouchers.getView() != null);
        return WelfarePages.view(vouchers.getView(), "teltario_paging_recyclerview");
    }

    static void claim(RecyclerView list, String name) {
        click(row(list, "teltario_welfare_voucher_name", name), "teltario_welfare_voucher_item_button");
    }

    static void waitForToast(String text) {
        // Toasts never appear on screen here; the latest toast text is read from Robolectric's
        // shadow.
        SdkTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void claimsAnswerAsTheBackendDoesAndTheFifthClaimShowsTheHint() throws Exception {
        Activity activity = WelfarePages.player("claimer1");
        RecyclerView list = voucherList(activity);

        claim(list, "新人专享券");
        waitForToast("领取成功");
        assertEquals("已领取", text(row(list, "teltario_welfare_voucher_name", "新人专享券"), "teltario_welfare_voucher_item_button"));
        claim(list, "新人专享券");
        waitForToast("已领取过该代金券");

        // not qualified: the row says why, without asking the backend
        claim(list, "登录3天礼券");
        waitForToast("未满足累计登录天数(当前1天/目标3天)");

        for (int i = 0; i < 3; i++) {
            claim(list, "每日折扣券");
            waitForToast("领取成功，还可继续领取");
            // Resetting keeps the next waitFor from being met at once by this same toast text.
            ShadowToast.reset();
            // No hint dialog appears on these claims, so the dialog is tied to one claim and not
            // to every success.
            assertNull(ghostDialog(WelfarePages.page(WelfareFragment.class), "teltario_dialog_voucher_ling_hint_positive"));
        }
        // Counting only successful claims, this is the fifth one in the test, and its toast no
        // longer says more can be claimed.
        claim(list, "每日折扣券");
        waitForToast("领取成功");
        View hint = ghostDialog(page(WelfareFragment.class), "teltario_dialog_voucher_ling_hint_positive");
        assertNotNull("the hint shows on the fifth claim", hint);
        // Tapping the positive button dismisses the hint, which the next lookup confirms.
        hint.performClick();
        assertNull(ghostDialog(page(WelfareFragment.class), "teltario_dialog_voucher_ling_hint_positive"));
    }
}
