package com.teltario.sdk.view.autologin;

import com.teltario.sdk.view.login.SwitchAccountDialog;

class AutoLoginFailureCallback implements SwitchAccountDialog.LoginResultListener {
    final SubLoginRequestCallback callback;

    AutoLoginFailureCallback(SubLoginRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The success flag is ignored; every result goes back to password login with a toast.
     */
    @Override
    public void onResult(boolean success) {
        callback.page.handleExpiredLogin(true);
    }
}
