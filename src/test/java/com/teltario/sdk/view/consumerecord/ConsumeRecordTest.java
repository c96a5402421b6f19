/*
 * Checks paging of the payment records. Twenty-three orders are created through the API, and only
 * the newest is marked paid. The first load shows twenty orders plus a footer, and scrolling to
 * the footer loads the other three. Every bound row must then show its own order's status, so a
 * row rebound after showing the paid order keeps no stale status.
 */
package com.teltario.sdk.view.consumerecord;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeRecordTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "consumer1");
        String last = null;
        // Twenty-three orders make a full page of twenty and a second page of three, so the item
        // count goes from 21 to 24, counting the footer.
        for (int i = 1; i <= 23; i++) {
            // Each reply body is parsed for its order id, and only the last one is kept.
            last = new JSONObject(ApiClient.getApiService().order(SessionManager.getInstance().getAccessToken(),
                    AccountPages.json("cp_amount", "6", "server_name", "S1")).execute().body().string()).getString("order");
        }
        SdkTestSupport.backend().markPaid(last);
        View page = AccountPages.open(activity, "pay_log", ConsumeRecordFragment.class).getView();
        RecyclerView list = AccountPages.view(page, "teltario_paging_recyclerview");
        // twenty orders and the footer
        SdkTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // The list shows the newest order first, so row 0 holds the last order.
        View newest = AccountPages.rows(page, "teltario_paging_recyclerview").get(0);
        AccountPages.assertText(last, newest, "teltario_order_record_order_id");
        AccountPages.assertText("支付成功", newest, "teltario_order_record_pay_status");

        // Position 20 is the footer; reaching it brings in the next page.
        list.smoothScrollToPosition(20);
        SdkTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 24);
        // a row that the scroll binds anew shows its own order's status, not the paid one's
        for (View row : AccountPages.rows(page, "teltario_paging_recyclerview")) {
            // A row without this view gives null and is skipped below.
            TextView orderId = row.findViewById(ResourceUtils.getIdId(activity, "teltario_order_record_order_id"));
            if (orderId != null) {
                AccountPages.assertText(last.equals(orderId.getText().toString()) ? "支付成功" : "未支付", row, "teltario_order_record_pay_status");
            }
        }
    }
}
