/*
 * Keeps the signed-in account's state in memory, in one lazily created instance shared across the
 * SDK: login data with its tokens, the chosen sub-user and its info, and a logged-in flag. Login
 * data is stored first through setLogin or updateLogin. onLoginSuccess then marks the session
 * active, resets UserSession flags, fires the login event, shows the floating view and closes the
 * login activity. The token getters read through the login object and fall back to an empty string
 * when it is absent. logout asks the server to end the session, and once the request settles,
 * onLogoutComplete clears the local state.
 */
package com.teltario.sdk.d.session;

import android.app.Activity;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AnalyticsTracker;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.helper.PayMembershipChecker;
import com.teltario.sdk.helper.PlayTimeTracker;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.dialog.MainDialogManager;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SessionManager {

    /**
     * Source of the user name and tokens; null means no login data is held.
     */
    private Login login;
    private SubUserInfo subUserInfo;
    private SubUser subUser;
    /**
     * Set apart from login, so a session counts as logged in only when this is true and login is
     * non-null.
     */
    private boolean loggedIn = false;

    private static class SessionManagerHolder {
        private static final SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.instance;
    }

    /**
     * Returns "" and logs when login is null; the nested user object is read without checks.
     */
    public String getUserName() {
        if (login != null) {
            return getLogin().getUser().getUsername();
        } else {
            Reporter.logMessage("登录数据为空,无法获取UserName");
        }
        return "";
    }

    public String getAccessToken() {
        if (login != null) {
            return getLogin().getToken().getAccess().getValue();
        } else {
            Reporter.logMessage("登录数据为空,无法获取AccessToken");
        }
        return "";
    }

    public String getRefreshToken() {
        if (login != null) {
            return getLogin().getToken().getRefresh().getValue();
        } else {
            Reporter.logMessage("登录数据为空,无法获取RefreshToken");
        }
        return "";
    }

    /**
     * Repairs a true flag that has no login data by clearing it and logging the mismatch before
     * answering.
     */
    public boolean isLoggedIn() {
        if (loggedIn && login == null) {
            loggedIn = false;
            Reporter.logMessage("登录状态出现异常");
        }
        return login != null && loggedIn;
    }

    public Login getLogin() {
        return login;
    }

    public SubUser getSubUser() {
        return subUser;
    }

    public SubUserInfo getSubUserInfo() {
        return subUserInfo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void clearLoggedInFlag() {
        this.loggedIn = false;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public void setSubUser(SubUser subUser) {
        this.subUser = subUser;
    }

    /**
     * login must already be set, since its access token is read at once; subUser and subUserInfo
     * must be non-null too.
     */
    public void onLoginSuccess(Activity activity, SubUser subUser, SubUserInfo subUserInfo,String lastSubName) {
        loggedIn = true;
        this.subUserInfo = subUserInfo;
        setSubUser(subUser);
        String token = login.getToken().getAccess().getValue();
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS, token);
        UserSession.getInstance().setVerified(false);
        UserSession.getInstance().setSubUser(null);
        UserSession.getInstance().setGuest(false);
        UserSession.getInstance().setFirstLogin(false);
        PayMembershipChecker.getInstance().checkAll();
        TeltarioFloat.add();
        String subName = subUserInfo.getSubName();
        String shortName;
        // The short name is the part before the first dash, e.g. "main-2" gives "main". A name
        // without a dash is kept whole, and if splitting throws, the full name is used.
        try {
            shortName = subName.split("-")[0];
        } catch (Exception e) {
            e.printStackTrace();
            shortName = subName;
        }
        // The toast appears only when the sub name differs from lastSubName or is null; its
        // wording depends on whether auto login is on.
        if (subName == null || !subName.equals(lastSubName)) {
            if (UserSession.getInstance().isAutoLogin()) {
                ThreadUtils.getInstance().showToast(activity, "下次启动游戏自动登录" + shortName);
            } else {
                ThreadUtils.getInstance().showToast(activity, "进入" + shortName + "成功");
            }
        }
        if (subUser.isRegisterLogin()) {
            AnalyticsTracker.getInstance().onRegisterSuccess();
        }
        AnalyticsTracker.getInstance().onLoginSuccess();
        // Finishing the activity comes last, after all state changes, events and toasts.
        activity.finish();
    }

    /**
     * A null login is reported through Reporter and ignored, so the previous login stays in place.
     */
    public void updateLogin(Login login) {
        try {
            if (login == null) {
                throw new IllegalStateException("登录数据为空???");
            }
            this.login = login;
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    /**
     * silent skips the immediate play-time check; guest marks the user as a guest afterwards
     * instead of showing a toast.
     */
    public void logout(Activity activity, final boolean guest, final boolean silent) {
        if (!silent) {
            // 注销时立即检查游戏时长
            PlayTimeTracker.getInstance().scheduleCheck("stop", 0L);
        }
        // The access token is sent only while logged in, otherwise null. The request runs
        // asynchronously, and local state changes only in the callbacks.
        Call<ResponseBody> call = ApiClient.getApiService().userLogout(isLoggedIn() ? getAccessToken() : null);
        call.enqueue(new ApiCallback<ResponseBody>() {

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                onLogoutComplete(activity, guest);
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // Silent and guest logouts clear local state even when the request fails.
                // Otherwise state is kept, a failure event is fired and the error is shown.
                if (silent || guest) {
                    onLogoutComplete(activity, guest);
                    return;
                }
                ErrorEntity errorEntity = ErrorHandler.toErrorEntity(t);
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_FAILURE, errorEntity.getErrorBody());
                ErrorHandler.showErrorMessage(activity, errorEntity);
            }

        });
    }

    private void onLogoutComplete(Activity activity, boolean guest) {
        if (guest) {
            UserSession.getInstance().setGuest(true);
        } else {
            ThreadUtils.getInstance().showToast(activity, "退出成功");
        }
        // reset
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_SUCCESS);
        // Clearing the flag and login together makes isLoggedIn return false from here on.
        loggedIn = false;
        login = null;
        subUserInfo = null;
        TeltarioFloat.hide();
        UserSession.getInstance().setVerified(true);
        MainDialogManager.getInstance().dismissMainDialog();
    }

}
