package com.teltario.sdk.view.autologin;

import com.teltario.sdk.view.login.SwitchAccountDialog;

class AutoLoginFailureCallback implements SwitchAccountDialog.LoginResultListener {
    final SubLoginRequestCallback callback;

    AutoLoginFailureCallback(SubLoginRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * A switched account has already opened password login; any other result goes back to it
     * with a toast.
     */
    @Override
    public void onResult(boolean switchAccount) {
        if (!switchAccount) {
            callback.page.handleExpiredLogin(true);
        }
    }
}
