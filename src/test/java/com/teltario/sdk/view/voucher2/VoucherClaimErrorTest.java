/*
 * Shows a voucher as claimable, then lets a second, newly registered account claim the last copy
 * through the API. The first player's claim then fails with the backend's message and code in a
 * toast. The row's button then changes to the sold-out label.
 */
package com.teltario.sdk.view.voucher2;

import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class VoucherClaimErrorTest {

    @Test
    public void aVoucherSoldOutMeanwhileShowsTheBackendsMessageAndTurnsOver() throws Exception {
        Activity activity = WelfarePages.player("claimer2");
        RecyclerView list = VoucherClaimTest.voucherList(activity);
        // row() checks that the voucher is listed before the other account claims it, so the list
        // shows stock that no longer exists.
        row(list, "teltario_welfare_voucher_name", "限量5元券");

        // another player takes the last one while this list shows it
        String body = new JSONObject().put("username", "claimer3").put("password", "secret123").toString();
        // Registers claimer3 by hand; its access token authorizes the two calls that follow.
        Login other = ApiClient.getApiService().registerManual(RequestBody.create(MediaType.parse("application/json"), body)).execute().body();
        String token = other.getToken().getAccess().getValue();
        SubUser subs = ApiClient.getApiService().getSubList(token).execute().body();
        // The claim names voucher v4 and game 1001 and also needs the other account's first
        // sub-user id.
        ApiClient.getApiService().lingVoucher(token, RequestBody.create(MediaType.parse("application/json"),
                new JSONObject().put("voucher_id", "v4").put("game_id", "1001").toString()), subs.getSubUsers().get(0).getSubId()).execute();

        VoucherClaimTest.claim(list, "限量5元券");
        // The toast joins the backend's message with its numeric code in brackets.
        VoucherClaimTest.waitForToast("代金券已领完（4000478）");
        assertEquals("已领光", text(row(list, "teltario_welfare_voucher_name", "限量5元券"), "teltario_welfare_voucher_item_button"));
    }
}
