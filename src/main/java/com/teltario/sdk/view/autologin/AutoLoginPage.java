/*
 * Silently retries login with the last saved account's token and, once that succeeds, tries to
 * resume that account's last sub-user without user input. The constructor falls back to password
 * login when there is no saved account or token; otherwise loginByRefreshToken reports back
 * through this page's listener methods. onSubUsers shows the sub-user chooser, shows a status
 * dialog, or calls requestSubLogin. The network callback of requestSubLogin passes its outcome
 * through a SwitchAccountDialog to listener classes that use this page's activity and
 * handleExpiredLogin.
 */
package com.teltario.sdk.view.autologin;

import android.app.Activity;
import android.text.TextUtils;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.base.ProxyBridge;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.data.SubUserSettings;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.SubUserStatusDialogs;
import com.teltario.sdk.view.login.AutoLoginDialog;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.login.SwitchAccountDialog;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @Description 自动登录, UI上不会展示出来
 */
public class AutoLoginPage extends ProxyBridge implements LoginManager.LoginListener {


    final Activity activity;
    /**
     * Created only when the session is not in auto-login mode, so it can be null in every
     * callback.
     */
    private AutoLoginDialog loadingDialog;

    public AutoLoginPage(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }

        this.activity = activity;

        AccountInfo lastAccount = AccountManager.getLastAccount();
        // A missing last account or an empty token (null or "") both end here with password login
        // and a toast, and no request is made.
        if (lastAccount == null) {
            handleExpiredLogin(true);
            return;
        }


        String token = lastAccount.getToken(); // 先从token缓存中取出测试
        if (TextUtils.isEmpty(token)) {
            handleExpiredLogin(true);
            return;
        }


        if (!UserSession.getInstance().isAutoLogin()) {
            loadingDialog = AutoLoginDialog.create(activity);
        }
        LoginManager.getInstance().loginByRefreshToken(activity, LoginMode.AUTO, token, lastAccount.getAccount(), this);
    }


    /**
     * Consumes the back key without opening any screen.
     */
    @Override
    public boolean handleBackPressed() {
        return true;
    }


    /**
     * Package-private so the failure listener in this package can reuse it; onError and
     * onVerifyRequired pass false to open password login without the toast.
     */
    final void handleExpiredLogin(boolean withToast) {
        LoginTabController.openPasswordLogin(activity);
        if (withToast) {
            ThreadUtils.getInstance().showToast(activity, "登录已失效，请重新登录");
        }
    }

    public static void open(Activity activity) {
        new AutoLoginPage(activity);
    }

    @Override
    public void onSubUsers(final SubUser subUser) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        SubUserSettings subUserSettings = subUser.getSubUserSettings();
        SubUserInfo lastSubUser = subUserSettings.getLastSubUser();
        String status = lastSubUser != null ? lastSubUser.getStatus() : null;
        String meta = lastSubUser != null ? lastSubUser.getMeta() : null;

        boolean cancelAutoLogin = subUserSettings.isCancelAutoLogin();
        boolean autoLogin = UserSession.getInstance().isAutoLogin();

        // The chooser is shown when the settings cancel auto-login, when the session is not in
        // auto-login mode, or when no last sub-user exists; only an auto-login session with a
        // remembered sub-user goes further.
        if (cancelAutoLogin || !autoLogin || lastSubUser == null) {
            SubUserChoiceDialog.show(activity, subUser);
        } else {
            // Status "normal" with null or empty meta logs straight into that sub-user. Status
            // "normal" with non-empty meta, or any other status, first shows a status dialog whose
            // confirm opens the auto-login chooser.
            if ("normal".equals(status) && TextUtils.isEmpty(meta)) {
                requestSubLogin(subUser, lastSubUser);
            } else {
                SubUserStatusDialogs.showStatusDialog(activity, lastSubUser, new DialogFactory.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SubUserChoiceDialog.showAutoLogin(activity, subUser);
                    }
                });
            }
        }
    }

    @Override
    public void onError(boolean fromToken, ErrorEntity errorEntity) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // 重新登录
        handleExpiredLogin(false);

    }

    // 登陆后申请上次登录的子用户
    public void requestSubLogin(final SubUser subUser, final SubUserInfo subUserInfo) {
        // The dialog is created before the request starts and handed to the callback, which later
        // reports the outcome through it.
        final SwitchAccountDialog switchDialog = SwitchAccountDialog.create(activity);

        Map<String, Object> params = new HashMap<>();
        params.put("sub_user_id", subUserInfo.getSubId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), (new JSONObject(params).toString()));
        // Sends the sub-user id as a one-field JSON body, authorized with the current access token
        // from SessionManager.
        ApiClient.getApiService().loginSub(SessionManager.getInstance().getAccessToken(), body)
                .enqueue(new SubLoginRequestCallback(this, switchDialog, subUser, subUserInfo));
    }

    @Override
    public void onVerifyRequired() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        handleExpiredLogin(false);
    }
}
