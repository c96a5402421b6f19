/*
 * Drives the login and logout flows for the SDK. login chooses between showing the login view
 * directly, for guests or sessions with sub-users, and a chain in which the privacy dialog leads
 * to the server-open check, which leads to the login notice. showLogin either re-announces an
 * existing session or opens the login page through a proxy activity. onLogout fires the logout
 * event, stores the sub-user, clears the logged-in flag and hides the dialogs and float, in that
 * order.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.IntentUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.LoginNotice;
import com.teltario.sdk.helper.ServerOpenChecker;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.dialog.PrivacyPolicyDialog;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.LoginActivityGhost;

/**
 * 此类负责登录、登出流程
 */
public class SdkLoginManager {

    /**
     * Runs only after the privacy dialog's onProceed, and fetches the notice only when the checker
     * calls proceed.
     */
    private void checkServerOpen(final Activity activity) {
        ServerOpenChecker.getInstance().checkServerOpen(activity, new ServerOpenChecker.OnProceed() {
            @Override
            public void proceed() {
                fetchLoginNotice(activity);
            }
        });
    }

    private void fetchLoginNotice(Activity activity) {
        LoginNotice.getInstance().fetchNotice(activity);
    }

    private void checkAndShowLogin(final Activity activity) {
        PrivacyPolicyDialog.show(activity, new PrivacyPolicyDialog.PolicyCallback() {
            @Override
            public void onProceed() {
                checkServerOpen(activity);
            }
        });
    }

    public void login(Activity activity) {
        AppState.updateCurrentActivity(activity);

        // checkActivityNotNull never returns false; a null activity throws instead.
        if (!checkActivityNotNull(activity)) {
            return;
        }

        boolean isGuest = UserSession.getInstance().isGuest();
        boolean hasSubUsers = UserSession.getInstance().hasSubUser();
        // For example, a guest with no sub-users goes straight to the login view, skipping the
        // privacy and server checks.
        if (isGuest || hasSubUsers) {
            showLoginView(activity);
        } else {
            checkAndShowLogin(activity);
        }
    }

    public void logout(Activity activity) {
        // Passes false for both flags, whereas showAccountCenter passes true and the caller's
        // silent value.
        SessionManager.getInstance().logout(activity, false, false);
    }

    public void showLoginView(Activity activity) {
        showLogin(activity, false);
    }

    /**
     * The holder idiom creates the instance lazily on the first getInstance call, with thread
     * safety from class initialization.
     */
    private static class SingletonHolder {
        private static final SdkLoginManager INSTANCE = new SdkLoginManager();
    }

    public static SdkLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showLogin(Activity activity, boolean directLogin) {
        if (SessionManager.getInstance().isLoggedIn()) {
            // 若账号已登录，则直接抛出登录成功事件
            TeltarioEventManager.getInstance()
                    .onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS, SessionManager.getInstance().getAccessToken());
            TeltarioFloat.show();
        } else {
            // 若账号未登录，则通过登录界面拉起
            Bundle extras = new Bundle();
            // directLogin reaches the page under the "force" extra; showLoginView always sends
            // false.
            extras.putBoolean("force", directLogin);
            IntentUtils.startProxyPage(activity, LoginActivityGhost.class, extras);
        }
    }

    /**
     * 在ProxyActivity中且未登录时打开密码登录界面，否则交给SessionManager处理
     */
    public void showAccountCenter(Activity activity, boolean silent) {
        if (activity instanceof ProxyActivity && !SessionManager.getInstance().isLoggedIn()) {
            LoginTabController.openPasswordLogin(activity);
        } else {
            SessionManager.getInstance().logout(activity, true, silent);
        }
    }

    /** 登出账号时调用 */
    public void onLogout(SubUserInfo subUserInfo) {
        // The event is emitted before the session state is reset and the UI is hidden.
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_SUCCESS);
        UserSession.getInstance().setSubUser(subUserInfo);
        SessionManager.getInstance().clearLoggedInFlag();
        MainDialogManager.getInstance().dismissMainDialog();
        TeltarioFloat.hide();
    }

    boolean checkActivityNotNull(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity should not be null");
        }
        return true;
    }

}
