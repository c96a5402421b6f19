/*
 * Binds a phone to a freshly logged-in account. The page first shows its bind container, and a
 * code is requested for the number. A made-up code is refused with a toast, and then the code the
 * backend last issued binds the number. The result is checked on the success view and again by
 * reading the user info from the API with the session's token.
 */
package com.teltario.sdk.view.bindphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void bindsAPhoneByItsCode() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "bindphone1");
        View page = AccountPages.open(activity, "bind_mobile", BindPhoneFragment.class).getView();
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_bind_container"));

        AccountPages.type(page, "teltario_bind_phone_number_input", "13900000001");
        AccountPages.click(page, "teltario_bind_phone_code_button");
        // Waits on the code button after the send, so the request has settled before a code is
        // entered.
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_code_button"));
        AccountPages.type(page, "teltario_bind_phone_code_input", "000000");
        AccountPages.click(page, "teltario_bind_phone_bind_button");
        // The toast carries the backend's error code in parentheses after the message.
        AccountPages.toast("验证码错误（4000460）");

        // lastSmsCode gives the code issued by the send above, so it must be read after that send.
        AccountPages.type(page, "teltario_bind_phone_code_input", SdkTestSupport.backend().lastSmsCode());
        AccountPages.click(page, "teltario_bind_phone_bind_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_bind_phone_success_container"));
        AccountPages.assertText("绑定手机成功", page, "teltario_bind_phone_success_hint");
        // Reads the profile straight from the API, checking what the backend stored rather than
        // only what the page shows.
        assertEquals("13900000001", ApiClient.getApiService().getUserInfo(SessionManager.getInstance().getAccessToken()).execute().body().getMobile());
    }
}
