/*
 * Handles the response of any login call queued by LoginManager.executeLogin. On success it saves
 * the Login under an account type, records the username with the tracker once the SDK is
 * initialized, decides whether the login counts as a registration, and continues to the blacklist
 * check. On failure it clears stale tokens, uses lastErrorCode to replace the generic error with a
 * recovery hint when the same code repeats, and then either opens the deletion notice with a retry
 * handler or ends with onError. The fields keep everything LoginRetryHandler needs to rebuild the
 * same request.
 */
package com.teltario.sdk.helper;

import android.app.Activity;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.ReyunTracker;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.dialog.OfflineNoticeDialogs;

import retrofit2.Call;

class LoginResultCallback extends ApiCallback<Login> {
    final boolean fromToken;
    final LoginMode loginMode;
    final Activity activity;
    final LoginManager.LoginListener listener;
    final String account;
    /**
     * The original request, kept so that a retry can clone it.
     */
    final Call call;
    final LoginManager loginManager;

    LoginResultCallback(LoginManager loginManager, boolean fromToken, LoginMode loginMode, Activity activity, LoginManager.LoginListener listener, String account, Call call) {
        this.loginManager = loginManager;
        this.fromToken = fromToken;
        this.loginMode = loginMode;
        this.activity = activity;
        this.listener = listener;
        this.account = account;
        this.call = call;
    }

    @Override
    public void onMainThreadSuccess(Call<Login> call, Login data) {
        super.onMainThreadSuccess(call, data);
        boolean isMobileLogin = "mobile".equals(data.getLoginMethod());
        // Token logins are always saved as TOKEN. Otherwise PHONE wins if the requested mode was
        // PHONE or the server reports the "mobile" method; for example, a password login that the
        // server answers with login method "mobile" is saved as PHONE.
        AccountIdType accountIdType = fromToken ? AccountIdType.TOKEN :
                loginMode == LoginMode.PHONE || isMobileLogin ?
                        AccountIdType.PHONE : AccountIdType.USERNAME;
        AccountManager.saveLogin(AppState.appContext, data, accountIdType);
        // The tracker is fed only after the SDK is initialized.
        if (AppState.initialized) {
            ReyunTracker.setLoginSuccessBusiness(data.getUser().getUsername());
        }
        // Either the server's "register" action or the requested REGISTER mode marks the login as
        // a registration.
        boolean registerLogin = "register".equals(data.getAction()) ||
                loginMode == LoginMode.REGISTER;
        loginManager.checkBlackList2(activity, fromToken, listener, registerLogin);
    }

    @Override
    public void onMainThreadFailure(Call<Login> call, Throwable t) {
        super.onMainThreadFailure(call, t);
        if (call.isCanceled()) {
            return;
        }
        ErrorEntity localError = ErrorHandler.toErrorEntity(t);
        int errorCode = localError.getCode();
        boolean handled = false;
        // Tokens are cleared only for refresh-token logins that have a known account.
        if (account != null && fromToken) {
            if (errorCode == 4010012 || errorCode == 4010006) {
                AccountManager.clearAccountToken(account);
            }
        }
        // 同一错误连续出现时给出找回账号的提示
        if (errorCode == loginManager.lastErrorCode) {
            // For example, two failures in a row with 4000394 show the recovery toast on the
            // second one and skip the error detail. A different code in between breaks the streak,
            // and other repeated codes still show the detail.
            switch (loginManager.lastErrorCode) {
                case 4000394:
                    ThreadUtils.getInstance().showToast(activity, "该账号不存在，如有疑问，请尝试找回账号");
                    handled = true;
                    break;
                case 4000457:
                    ThreadUtils.getInstance().showToast(activity, "该手机号未绑定账号，如有疑问，请尝试找回账号");
                    handled = true;
                    break;
                case 4000458:
                    ThreadUtils.getInstance().showToast(activity, "手机号或密码错误，如有疑问，请尝试找回账号");
                    handled = true;
                    break;
            }
        }
        // Stored after the comparison so the next failure is checked against this one, including
        // codes that produced no hint.
        loginManager.lastErrorCode = errorCode;
        if (errorCode == 4000488) {
            // This code does not end the chain here; the listener is reached later through
            // LoginRetryHandler, either by a new attempt or by onFailure.
            OfflineNoticeDialogs.showDeletionNotice(activity, localError, new LoginRetryHandler(this, localError));
        } else {
            if (!handled) {
                ErrorHandler.showErrorDetail(activity, localError);
            }
            // Every other failure ends the chain here, whether or not a toast replaced the error
            // detail.
            listener.onError(fromToken, localError);
        }
    }
}
