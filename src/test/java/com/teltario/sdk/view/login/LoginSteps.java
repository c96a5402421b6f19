package com.teltario.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Steps on the login screens that the login tests share.
 */
public final class LoginSteps {

    private LoginSteps() {
    }

    static RequestBody json(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    /** A user registered on the backend stand-in beforehand, as on another device; its access token. */
    static String register(String username, String password) throws Exception {
        return ApiClient.getApiService().registerManual(json("username", username, "password", password)).execute()
                .body().getToken().getAccess().getValue();
    }

    /** A phone-code login on the backend stand-in, as on another device (a new phone makes its user). */
    static void phoneLoginElsewhere(String mobile) throws Exception {
        String serviceToken = new JSONObject(ApiClient.getApiService().getVerifyCodeByLogin("1001", json("mobile", mobile))
                .execute().body().string()).getString("service_token");
        ApiClient.getApiService().loginByCode("1001", json("mobile", mobile, "code", SdkTestSupport.backend().lastSmsCode(),
                "service_token", serviceToken)).execute();
    }

    /** TeltarioGameSDK.login, and the login page that it opens. */
    static ActivityController<Activity> openLogin(Activity game) throws Exception {
        TeltarioGameSDK.login(game);
        return SdkTestSupport.openedPage(game);
    }

    /** Taps a login tab: 0 phone code, 1 password, 2 register. */
    static void tab(Context context, int index) {
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(context, "teltario_login_tab_container") != null);
        ((ViewGroup) SdkTestSupport.findView(context, "teltario_login_tab_container")).getChildAt(index).performClick();
        SdkTestSupport.idle(50);
    }

    static void type(Context context, String idName, String text) {
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(context, idName) != null);
        ((EditText) SdkTestSupport.findView(context, idName)).setText(text);
    }

    /** The text of the shown view of this id name; "" while none shows. */
    static String text(Context context, String idName) {
        View view = SdkTestSupport.findView(context, idName);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The password tab filled and sent. */
    static void passwordLogin(Context context, String username, String password) {
        tab(context, 1);
        type(context, "teltario_login_password_username_input", username);
        type(context, "teltario_login_password_password_input", password);
        SdkTestSupport.click(context, "teltario_login_password_login_button");
    }

    /**
     * The view of this id name on the login tab that holds the marker view: the phone and register
     * tabs both have an agreement box of the same id.
     */
    static View onTab(Context context, String markerIdName, String idName) {
        View page = SdkTestSupport.findView(context, markerIdName);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        return page.findViewById(ResourceUtils.getIdId(context, idName));
    }

    static void waitForToast(String text) {
        SdkTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    static void pressBack(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SdkTestSupport.idle(50);
    }
}
