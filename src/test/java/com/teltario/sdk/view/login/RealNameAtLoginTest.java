/*
 * Tests real-name binding during password login. Three other accounts are bound to one ID number
 * through the API. player8 then logs in, types that same number and gets a refusal dialog, and
 * only a second, unused number completes the binding. idCard builds the check-digit-valid numbers
 * that this test and TouristLimitTest type.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameAtLoginTest {

    /** A valid 18-digit ID number of someone born on this date (yyyyMMdd). */
    static String idCard(String birth, String serial) {
        // The body is a fixed six-digit prefix, the birth date and the serial. Birth must have 8
        // digits and serial 3, so the body has the 17 digit characters the loop reads; a shorter
        // body makes charAt throw.
        String body = "110101" + birth + serial;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The check character is the weighted digit sum mod 11, looked up in this string. For
        // example, idCard("19900101", "123") sums to 126, and 126 % 11 = 5; index 5 is '7', which
        // gives 110101199001011237.
        return body + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void idCardOfThreeAccountsIsRefusedAndAnotherBindsTheRealNameAtLogin() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        String shared = idCard("19900101", "123");
        for (String other : new String[]{"other1", "other2", "other3"}) {
            String token = LoginSteps.register(other, "secret123");
            ApiClient.getApiService().bindRealName(token, LoginSteps.json("name", "张三", "id_card", shared, "action", "user")).execute();
        }
        LoginSteps.register("player8", "secret123");
        LoginSteps.openLogin(game);
        LoginSteps.passwordLogin(game, "player8", "secret123");
        // The hint's positive button leads on to the name and ID inputs typed into next.
        SdkTestSupport.click(game, "teltario_dialog_real_name_hint_positive");

        LoginSteps.type(game, "teltario_dialog_real_name_name_input", "李四");
        LoginSteps.type(game, "teltario_dialog_real_name_id_input", shared);
        SdkTestSupport.click(game, "teltario_dialog_real_name_input_positive");
        // The common dialog appears because three accounts already hold the shared number, so this
        // fourth binding is refused.
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_common_title") != null);
        assertEquals("实名认证提示", LoginSteps.text(game, "teltario_dialog_common_title"));
        SdkTestSupport.click(game, "teltario_dialog_common_positive");

        LoginSteps.type(game, "teltario_dialog_real_name_name_input", "李四");
        LoginSteps.type(game, "teltario_dialog_real_name_id_input", idCard("19920202", "456"));
        SdkTestSupport.click(game, "teltario_dialog_real_name_input_positive");
        SdkTestSupport.click(game, "teltario_dialog_real_name_success_button");
        SdkTestSupport.awaitLogin(game, events);
        // The ID status is read back from the backend with the new session's token, which shows
        // that the binding was stored and not only displayed.
        assertEquals("success", ApiClient.getApiService().getUserInfoFields(
                SessionManager.getInstance().getAccessToken(), "id_card,id_status").execute().body().getIdStatus());
    }
}
