/*
 * Receives the sub-user login response and routes both outcomes through
 * SwitchAccountDialog.showOrNotify, with a listener that reads this object's fields.
 */
package com.teltario.sdk.view.autologin;

import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.view.login.SwitchAccountDialog;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

class SubLoginRequestCallback extends MainThreadJsonCallBack {
    /**
     * Package-visible so the success and failure listeners can reach the page, the sub-user and
     * the chosen sub-user info.
     */
    final AutoLoginPage page;
    final SwitchAccountDialog switchDialog;
    final SubUser subUser;
    final SubUserInfo subUserInfo;

    SubLoginRequestCallback(AutoLoginPage page, SwitchAccountDialog switchDialog, SubUser subUser, SubUserInfo subUserInfo) {
        this.page = page;
        this.switchDialog = switchDialog;
        this.subUser = subUser;
        this.subUserInfo = subUserInfo;
    }

    @Override
    public void onMainThreadFailure(Call<ResponseBody> call, Throwable e) {
        // The superclass handler runs first; then the failure listener falls back to password
        // login unless the account was switched.
        super.onMainThreadFailure(call, e);

        SwitchAccountDialog.showOrNotify(switchDialog, new AutoLoginFailureCallback(this));
    }

    @Override
    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
        super.onMainThreadSuccess(call, data);

        SwitchAccountDialog.showOrNotify(switchDialog, new AutoLoginSuccessCallback(this));

    }


}
