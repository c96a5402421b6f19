/*
 * Connects the deletion notice dialog back to the login flow: onRetry sends the same request again
 * with the original mode, account, token flag and listener through executeLogin, and onFailure
 * reports the error that opened the dialog.
 */
package com.teltario.sdk.helper;

import android.app.Activity;

import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.data.ErrorEntity;

import retrofit2.Call;

class LoginRetryHandler implements LoginManager.LoginRetryListener {
    final LoginResultCallback resultCallback;
    final ErrorEntity entity;

    LoginRetryHandler(LoginResultCallback resultCallback, ErrorEntity entity) {
        this.resultCallback = resultCallback;
        this.entity = entity;
    }

    @Override
    public void onRetry() {
        LoginManager loginManager = resultCallback.loginManager;
        Activity activity = resultCallback.activity;
        LoginMode loginMode = resultCallback.loginMode;
        // The original call has already been executed and cannot be enqueued again, so the retry
        // works on a fresh clone of the same request.
        Call call = resultCallback.call.clone();
        boolean fromToken = resultCallback.fromToken;
        String account = resultCallback.account;
        LoginManager.LoginListener listener = resultCallback.listener;
        loginManager.executeLogin(activity, loginMode, call, fromToken, account, listener);
    }

    @Override
    public void onFailure() {
        boolean fromToken = resultCallback.fromToken;
        LoginManager.LoginListener listener = resultCallback.listener;
        // Reuses the stored entity, so the listener receives the same error as the failed
        // response.
        listener.onError(fromToken, entity);
    }
}
