/*
 * Completes the automatic sub-user login once SwitchAccountDialog reports its result.
 */
package com.teltario.sdk.view.autologin;

import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.login.SwitchAccountDialog;

class AutoLoginSuccessCallback implements SwitchAccountDialog.LoginResultListener {
    final SubLoginRequestCallback callback;

    AutoLoginSuccessCallback(SubLoginRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean switchAccount) {
        // When no account switch happened, the session is finalized with the chosen sub-user and
        // its name.
        if (!switchAccount) {
            SessionManager.getInstance().onLoginSuccess(callback.page.activity, callback.subUser, callback.subUserInfo, callback.subUserInfo.getSubName());
        }
    }
}
