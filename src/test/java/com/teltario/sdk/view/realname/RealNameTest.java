/*
 * Tests binding a real name from the personal pages once an ID number is at its limit. Three
 * accounts registered through the API are each bound to USED_ID. When realname1 submits that
 * number, the refusal dialog appears, and closing it empties the ID input. FREE_ID then binds, and
 * the backend reports the status as success. An empty submit first checks the name toast.
 */
package com.teltario.sdk.view.realname;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.ApiService;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.view.AccountPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * USED_ID is bound to three other accounts below; no account in this test holds FREE_ID.
     */
    private static final String USED_ID = "110101199003070011", FREE_ID = "110101198511200025";

    @Test
    public void bindsARealNameAfterTheIdCardLimit() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        ApiService api = ApiClient.getApiService();
        // three other accounts already carry this ID number, as many as the backend allows
        for (int i = 1; i <= 3; i++) {
            // Each registration's access token is used directly for the bind, with no login
            // through the UI.
            Login other = api.registerManual(AccountPages.json("username", "idholder" + i, "password", "secret123")).execute().body();
            api.bindRealName(other.getToken().getAccess().getValue(), AccountPages.json("name", "李四", "id_card", USED_ID, "action", "user")).execute();
        }
        SdkTestSupport.logIn(activity, "realname1");
        View page = AccountPages.open(activity, "real_name_set", RealNameFragment.class).getView();
        // The wait also requires the loading view to be hidden, so no click lands while the page
        // is still loading.
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_real_name_input_container") && !AccountPages.shown(page, "teltario_loading"));

        AccountPages.click(page, "teltario_real_name_post_button");
        AccountPages.toast("请输入姓名");

        AccountPages.type(page, "teltario_real_name_name_input", "张三");
        AccountPages.type(page, "teltario_real_name_id_input", USED_ID);
        AccountPages.click(page, "teltario_real_name_post_button");
        View dialog = AccountPages.ghostDialog();
        // The expected title is read from the string resource instead of being written out.
        AccountPages.assertText(activity.getString(ResourceUtils.getStringId(activity, "teltario_id_card_limit_tip_title")),
                dialog, "teltario_dialog_common_title");
        AccountPages.click(dialog, "teltario_dialog_common_positive");
        // Closing the dialog leaves the ID input empty, so both fields are typed again below.
        AccountPages.assertText("", page, "teltario_real_name_id_input");

        AccountPages.type(page, "teltario_real_name_name_input", "张三");
        AccountPages.type(page, "teltario_real_name_id_input", FREE_ID);
        AccountPages.click(page, "teltario_real_name_post_button");
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_real_name_success_container"));
        assertEquals("success", api.getUserInfo(SessionManager.getInstance().getAccessToken()).execute().body().getIdStatus());
    }
}
