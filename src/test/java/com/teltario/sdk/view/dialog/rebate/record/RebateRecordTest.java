/*
 * Runs the rebate record screens end to end under Robolectric. A logged-in player places an order,
 * the test backend marks it paid, and a rebate application is posted directly through the API
 * client with the session's access token. The list page is then opened and polled until its paging
 * RecyclerView has two rows, and the first row's title and queued status are checked. Tapping that
 * row must push RebateDetailFragment, which is read only after its container shows.
 */
package com.teltario.sdk.view.dialog.rebate.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;
import com.teltario.sdk.view.rebate.detail.RebateDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebateRecordTest {

    @Test
    public void listsTheRebateApplicationsAndOpensOnesDetail() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "rebater1");
        String token = SessionManager.getInstance().getAccessToken();
        // a paid order of 50 yuan qualifies for the single-recharge rebate (30), which the player applies for
        String order = new JSONObject(ApiClient.getApiService().order(token,
                AccountPages.json("cp_amount", "50", "server_name", "S1", "role_name", "R1")).execute().body().string()).getString("order");
        // The order is marked paid before the application is posted; the detail page later shows
        // exactly one order under the application.
        SdkTestSupport.backend().markPaid(order);
        ApiClient.getApiService().applyUserRebate(AccountPages.json("rebate_config_id", "r2", "server_name", "S1",
                "role_name", "R1", "role_id", "1001", "qq", "12345", "remark", "first"), token).execute();

        View list = AccountPages.open(activity, "rebate_list", RebateRecordFragment.class).getView();
        // Rows arrive asynchronously, so reading them before this wait could see an empty or
        // partial list.
        SdkTestSupport.waitFor(() -> AccountPages.rows(list, "teltario_paging_recyclerview").size() == 2);
        View row = AccountPages.rows(list, "teltario_paging_recyclerview").get(0);
        AccountPages.assertText("单笔充值返利", row, "teltario_rebate_record_title");
        AccountPages.assertText("排队中", row, "teltario_rebate_record_status");

        row.performClick();
        View detail = AccountPages.top(RebateDetailFragment.class).getView();
        // Waiting for the container keeps the assertions off a detail page whose fields are not
        // filled yet.
        SdkTestSupport.waitFor(() -> AccountPages.shown(detail, "teltario_rebate_record_detail_container"));
        AccountPages.assertText("单笔充值返利", detail, "teltario_rebate_record_detail_title");
        AccountPages.assertText("排队中", detail, "teltario_rebate_record_detail_status");
        AccountPages.assertText("1001", detail, "teltario_rebate_record_detail_role_id");
        // The remark is read from the view whose id is spelled remake.
        AccountPages.assertText("first", detail, "teltario_rebate_record_detail_remake");
        LinearLayout orders = AccountPages.view(detail, "teltario_rebate_record_detail_order_container");
        // One child in the order content container matches the single paid order placed above.
        assertEquals(1, ((LinearLayout) AccountPages.view(orders, "teltario_rebate_order_content_container")).getChildCount());
    }
}
