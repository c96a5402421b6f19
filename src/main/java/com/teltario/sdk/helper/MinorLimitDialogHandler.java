/*
 * Turns MinorLimitFlow's outcomes into the next login step: a recheck runs checkMinorLimit2 again,
 * continue or cancel moves on to fetchSubUsers, success asks the caller to verify, and an error
 * ends the chain.
 */
package com.teltario.sdk.helper;

import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.dialog.MinorLimitFlow;

class MinorLimitDialogHandler implements MinorLimitFlow.LimitCallback {
    final MinorLimitCallback minorLimitCallback;

    MinorLimitDialogHandler(MinorLimitCallback callback) {
        this.minorLimitCallback = callback;
    }

    // recheck 为 true 时重新检查未成年限制，否则继续获取小号列表
    @Override
    public void onResult(boolean recheck) {
        if (recheck) {
            minorLimitCallback.loginManager.checkMinorLimit2
                    (minorLimitCallback.activity, minorLimitCallback.fromToken, minorLimitCallback.listener, minorLimitCallback.registerLogin);
        } else {
            minorLimitCallback.loginManager.fetchSubUsers
                    (minorLimitCallback.activity, minorLimitCallback.fromToken, minorLimitCallback.listener, minorLimitCallback.registerLogin);
        }
    }

    @Override
    public void onSuccess() {
        // Ends the chain with onVerifyRequired instead of fetching sub users.
        minorLimitCallback.listener.onVerifyRequired();
    }

    @Override
    public void onCancel() {
        // Cancelling the dialog still continues the login rather than stopping it.
        minorLimitCallback.loginManager.fetchSubUsers
                (minorLimitCallback.activity, minorLimitCallback.fromToken, minorLimitCallback.listener, minorLimitCallback.registerLogin);
    }

    @Override
    public void onError(String reason) {
        // A new ErrorEntity carries only the reason text; no code is set on it here.
        ErrorEntity localError = new ErrorEntity();
        localError.setExceptionMsg(reason);
        minorLimitCallback.listener.onError(minorLimitCallback.fromToken, localError);
    }
}
