/*
 * Walks, one after the next, the dialogs that follow a login for a player who has paid and is
 * returning to this device. startAsPaidPlayer registers the player, creates an order of 1000 and
 * has the backend mark it paid, and marks the first login as done. It then logs in straight
 * through the session, without the login page. step and find click each dialog's button in turn by
 * watching shown dialogs, and RebateDialogRecreateTest reuses these helpers.
 */
package com.teltario.sdk.action.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.view.dialog.MainDialogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest {

    @Test
    public void afterLoginEachDialogOpensTheNextOneAlsoAfterAnSdkLink() throws Exception {
        startAsPaidPlayer();
        step("teltario_dialog_high_paid_user_negative");
        TextView expiry = (TextView) find("teltario_voucher_time");
        // The voucher's expiry text is checked against 1970, the epoch's year, and the whole text
        // is the failure message.
        assertFalse(expiry.getText().toString(), expiry.getText().toString().contains("1970"));
        step("teltario_dialog_voucher_close");
        step("teltario_dialog_rebate_close");
        step("teltario_dialog_login_text_negative");
        // the login image links to an SDK page; closing that page goes on with the chain
        step("teltario_dialog_login_image");
        // The login image opens an SDK page in the main dialog. Back is pressed until
        // MainDialogManager reports that dialog closed, and the chain must then reach the box
        // download dialog.
        SdkTestSupport.waitFor(() -> MainDialogManager.getInstance().getMainDialog() != null);
        Dialog main = MainDialogManager.getInstance().getMainDialog().getDialog();
        while (!MainDialogManager.getInstance().isDialogClosed()) {
            // Back is sent as a down and up pair. idle lets each press take effect before the
            // closed state is read again.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            SdkTestSupport.idle(100);
        }
        assertTrue(find("teltario_dialog_box_download_button").isShown());
    }

    /** Starts the SDK and logs in a player who paid 1000 and has logged in on this device before. */
    static Activity startAsPaidPlayer() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        String body = new JSONObject().put("username", "boss").put("password", "secret123").toString();
        // The registration's answer already carries an access token. It is used only to create the
        // order, and the login below is made anew.
        Login login = ApiClient.getApiService().registerManual(json(body)).execute().body();
        String token = login.getToken().getAccess().getValue();
        String order = new JSONObject(ApiClient.getApiService().order(token, json(new JSONObject()
                .put("cp_order", "cp-1").put("cp_amount", "1000").toString())).execute().body().string()).getString("order");
        SdkTestSupport.backend().markPaid(order);
        // The first-login flag is keyed by "USER_FIRST_LOGIN_KEY" plus the username. Setting it
        // false for boss makes this login count as a return to the device.
        PrefsHelper.putBoolean2("USER_FIRST_LOGIN_KEYboss", false);
        logIn(activity, body);
        return activity;
    }

    /** Waits for the view to show in a dialog, then clicks it. */
    static void step(String id) {
        find(id).performClick();
        SdkTestSupport.idle(100);
    }

    /** The view once it shows in a dialog. */
    static View find(String id) {
        // A one-slot array lets the lambda hand the found view out, since a lambda may only read
        // effectively final locals.
        View[] found = new View[1];
        SdkTestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs are searched, and the id is resolved against each dialog's
                // own context. The view must also be shown, so a hidden view in a live dialog is
                // skipped.
                View view = dialog.isShowing() ? dialog.findViewById(ResourceUtils.getIdId(dialog.getContext(), id)) : null;
                if (view != null && view.isShown()) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Logs in with the password, as SdkTestSupport.logIn does with a new player. */
    private static void logIn(Activity activity, String body) throws Exception {
        // After the password login, the login is saved as a USERNAME account. This gives the
        // session the access token that getSubList needs next.
        Login login = ApiClient.getApiService().loginByPassword(json(body)).execute().body();
        AccountManager.saveLogin(activity, login, AccountIdType.USERNAME);
        SubUser subUser = ApiClient.getApiService().getSubList(SessionManager.getInstance().getAccessToken()).execute().body();
        SubUserInfo first = subUser.getSubUsers().get(0);
        // The first sub-user goes straight to onLoginSuccess with an activity that is built but
        // not set up. This bypasses the login page and its sub-user chooser.
        SessionManager.getInstance().onLoginSuccess(Robolectric.buildActivity(Activity.class).get(), subUser, first, first.getSubName());
    }

    private static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json"), body);
    }
}
