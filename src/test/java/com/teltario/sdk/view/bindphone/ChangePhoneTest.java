/*
 * Changes the phone of an account that logged in by phone. The page opens on its modify container
 * with the masked bound number. The change then runs two rounds of send and enter code, first for
 * the old number and then for the new one. The bind button's label marks the step: 下一步 in the
 * first round and 确认提交 after it, so the test waits on that label before the second round.
 */
package com.teltario.sdk.view.bindphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    @Test
    public void changesTheBoundPhoneAfterTheOldOnesCode() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        AccountPages.logInByPhone(activity, "13900000002");
        View page = AccountPages.open(activity, "bind_mobile", BindPhoneFragment.class).getView();
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_modify_container"));
        // The hint masks the middle four digits, so 13900000002 shows as 139****0002.
        AccountPages.assertText("已绑定手机139****0002", page, "teltario_bind_phone_modify_hint");
        AccountPages.click(page, "teltario_bind_phone_modify_button");

        // the old phone and its code, then the new phone and its code
        sendAndEnterCode(page, "13900000002");
        AccountPages.assertText("下一步", page, "teltario_bind_phone_bind_button");
        AccountPages.click(page, "teltario_bind_phone_bind_button");
        // Waiting for the label keeps the second round from starting before the old number's code
        // is accepted.
        SdkTestSupport.waitFor(() -> "确认提交".contentEquals(AccountPages.<TextView>view(page, "teltario_bind_phone_bind_button").getText()));
        sendAndEnterCode(page, "13900000003");
        AccountPages.click(page, "teltario_bind_phone_bind_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_success_container"));
        AccountPages.assertText("修改绑定成功", page, "teltario_bind_phone_success_hint");
        // The API, not the page, confirms the backend now holds the new number.
        assertEquals("13900000003", ApiClient.getApiService().getUserInfo(SessionManager.getInstance().getAccessToken()).execute().body().getMobile());
    }

    /**
     * Types the number, requests a code, waits, then enters the backend's last issued code; the
     * submit click is left to the caller. The code is read only after the send, so it is the one
     * just issued.
     */
    private static void sendAndEnterCode(View page, String phone) {
        AccountPages.type(page, "teltario_bind_phone_number_input", phone);
        AccountPages.click(page, "teltario_bind_phone_code_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_code_button"));
        AccountPages.type(page, "teltario_bind_phone_code_input", SdkTestSupport.backend().lastSmsCode());
    }
}
