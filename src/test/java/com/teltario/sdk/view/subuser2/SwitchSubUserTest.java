/*
 * Creates a second sub-user straight through the API and then switches to it from the list. The
 * confirm dialog names the target, and confirming logs the player out. The chosen sub-user is then
 * stored in the session for the next login, and the main dialog closes.
 */
package com.teltario.sdk.view.subuser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.AccountPages;
import com.teltario.sdk.view.dialog.MainDialogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchSubUserTest {

    @Test
    public void switchingASubUserLogsOutForTheNextLoginAsIt() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity activity = SdkTestSupport.initSdk(events);
        SdkTestSupport.logIn(activity, "subuser2");
        // createSub answers with raw JSON; its sub_user_id is the id the session must hold after
        // the switch.
        String altId = new JSONObject(ApiClient.getApiService().createSub(SessionManager.getInstance().getAccessToken(),
                AccountPages.json("note", "alt")).execute().body().string()).getString("sub_user_id");
        View page = AccountPages.open(activity, "sub_list", SubUserFragment.class).getView();
        // Waiting for two rows makes sure the sub-user created through the API has been listed
        // before a row is picked.
        SdkTestSupport.waitFor(() -> AccountPages.rows(page, "teltario_sub_user_list").size() == 2);
        View alt = AccountPages.rows(page, "teltario_sub_user_list").get(1);
        // The first row is the sub-user currently logged in, marked by its current hint; the
        // switch is done on the other row.
        assertTrue(AccountPages.shown(AccountPages.rows(page, "teltario_sub_user_list").get(0), "teltario_sub_user_current_hint"));

        AccountPages.click(alt, "teltario_sub_user_switch");
        View dialog = AccountPages.ghostDialog();
        AccountPages.assertText("是否切换至alt进行登录？", dialog, "teltario_dialog_common_content");
        AccountPages.click(dialog, "teltario_dialog_common_positive");
        // The logout shows up as ON_LOGOUT_SUCCESS among the names that Events collects from the
        // SDK's callback.
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_SUCCESS"));
        assertEquals(altId, UserSession.getInstance().getSubUser().getSubId());
        assertTrue(MainDialogManager.getInstance().isDialogClosed());
    }
}
