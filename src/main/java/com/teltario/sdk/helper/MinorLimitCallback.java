/*
 * Handles the minor-limit response inside the login chain. A login that is allowed and not in
 * tourist mode continues to fetchSubUsers. Any other result hands the limit to MinorLimitFlow with
 * a MinorLimitDialogHandler that can resume the chain. The fields carry the chain's state so the
 * handler can restart either step.
 */
package com.teltario.sdk.helper;

import android.app.Activity;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.dialog.MinorLimitFlow;

import retrofit2.Call;

class MinorLimitCallback extends ApiCallback<MinorLimit> {
    final LoginManager loginManager;
    final Activity activity;
    final boolean fromToken;
    final LoginManager.LoginListener listener;
    final boolean registerLogin;

    MinorLimitCallback(LoginManager loginManager, Activity activity, boolean fromToken, LoginManager.LoginListener listener, boolean registerLogin) {
        this.loginManager = loginManager;
        this.activity = activity;
        this.fromToken = fromToken;
        this.listener = listener;
        this.registerLogin = registerLogin;
    }

    @Override
    public void onMainThreadSuccess(Call<MinorLimit> call, MinorLimit limit) {
        super.onMainThreadSuccess(call, limit);
        // For example, canLogin true with the reason "tourist_mode" still goes to the dialog flow,
        // and canLogin false always does.
        if (limit.isCanLogin() && !"tourist_mode".equals(limit.getReason())) {
            loginManager.fetchSubUsers(activity, fromToken, listener, registerLogin);
        } else {
            String userName = SessionManager.getInstance().getUserName();
            MinorLimitFlow.LimitCallback callback = new MinorLimitDialogHandler(this);
            // Passes the current session username and the "login" label along with the limit.
            MinorLimitFlow.handleLimit(activity, limit, userName, callback, "login");
        }
    }

    @Override
    public void onMainThreadFailure(Call<MinorLimit> call, Throwable t) {
        super.onMainThreadFailure(call, t);
        // A cancelled call ends the chain without notifying the listener.
        if (call.isCanceled()) {
            return;
        }
        // A failed request shows the error detail and ends the chain, with no dialog.
        ErrorEntity localError = ErrorHandler.toErrorEntity(t);
        ErrorHandler.showErrorDetail(activity, localError);
        listener.onError(fromToken, localError);
    }
}
