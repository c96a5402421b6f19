/*
 * Makes the backend fail the next call for a page's data, then checks that the page shows its
 * error piece and that tapping the piece reloads and hides it. The customer page, opened from its
 * menu, is tried first, then the trade page, opened by a link. The trade page shows two tab titles
 * before the retry and three after.
 */
package com.teltario.sdk.view;

import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Links;
import com.teltario.sdk.view.account.TradingAndRecycleFragment;
import com.teltario.sdk.view.customer.CustomerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentErrorsTest {

    @Test
    public void aPageWhoseLoadFailsShowsItsErrorPieceAndATapLoadsItAgain() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "unlucky_player");

        // failNext is set before the page opens so that the page's first load meets the failure.
        SdkTestSupport.backend().failNext("customer-faqs");
        CustomerFragment customer = MainDialogPages.openMenu("teltario_home_customer_container", CustomerFragment.class);
        View customerError = view(customer, "teltario_piece_error");
        SdkTestSupport.waitFor(() -> customerError.getVisibility() == View.VISIBLE);
        customerError.performClick();
        // Four titles appear only once the reload has succeeded.
        SdkTestSupport.waitFor(() -> MainDialogPages.tabTitles(customer).size() == 4);
        assertEquals(View.GONE, customerError.getVisibility());

        SdkTestSupport.backend().failNext("games/1001/migrate-setting");
        Links.route(activity, "{href_scheme: sdk, href_type: user, href_link: trade_center}");
        TradingAndRecycleFragment trade = MainDialogPages.waitForPage(TradingAndRecycleFragment.class);
        // Tabs may hold pieces with the same id, so the page's own piece is taken beside the pager
        // rather than by a plain id search.
        View tradeError = ownErrorPiece(trade.getView());
        SdkTestSupport.waitFor(() -> tradeError.getVisibility() == View.VISIBLE);
        // With the settings call failed, only these two tabs are built.
        assertEquals(List.of("小号交易", "小号回收"), MainDialogPages.tabTitles(trade));
        tradeError.performClick();
        SdkTestSupport.waitFor(() -> MainDialogPages.tabTitles(trade).size() == 3);
        assertEquals(View.GONE, tradeError.getVisibility());
    }

    /**
     * The page's own error piece beside its pager, not one of its tabs' pieces.
     */
    private static View ownErrorPiece(View page) {
        // Scans the children of the pager's parent and returns the one whose id is
        // teltario_piece_error; the test fails with an AssertionError if there is none.
        ViewGroup frame = (ViewGroup) view(page, "teltario_viewpager").getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getId() == ResourceUtils.getIdId(page.getContext(), "teltario_piece_error")) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no error piece");
    }
}
