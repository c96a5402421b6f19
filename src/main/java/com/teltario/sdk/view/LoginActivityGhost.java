package com.teltario.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltario.sdk.base.ProxyBridgeActivityGhost;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.view.autologin.AutoLoginPage;
import com.teltario.sdk.view.autologin.SubUserListPage;
import com.teltario.sdk.view.login.LoginTabController;

/**
 * Entry of the login ProxyActivity. Picks the first login page: the sub-user switch list when a
 * sub-user is pending, auto login with the last account's token, else the register tab when no
 * account is saved and the password tab otherwise.
 */
public class LoginActivityGhost extends ProxyBridgeActivityGhost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        boolean force = getIntent().getBooleanExtra("force", false);

        if (UserSession.getInstance().hasSubUser()) {
            SubUserListPage.open(activity);
            return;
        }

        AccountInfo lastAccount = AccountManager.getLastAccount();
        if (!force && !UserSession.getInstance().isGuest()
                && lastAccount != null && !TextUtils.isEmpty(lastAccount.getToken())) {
            AutoLoginPage.open(activity);
        } else if (AccountManager.loadAccounts().size() == 0) {
            LoginTabController.openWithType(activity, LoginMode.REGISTER);
        } else {
            LoginTabController.openWithType(activity, LoginMode.PASSWORD);
        }
    }
}
