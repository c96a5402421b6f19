/*
 * Runs login through an external authorization code. The re-login button opens the login flow for
 * a result with request code 123. onActivityResult then passes the returned code to
 * loginByAppAuth2, with this page as listener, and shows a loading dialog. The listener callbacks
 * close that dialog and then open the sub-user chooser or password login. The switch button and
 * the back key both pick password or register login from the saved account count.
 */
package com.teltario.sdk.view.authlogin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.base.ProxyBridge;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.DoubleClickUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.login.AutoLoginDialog;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;

/**
 * 授权回调页面
 */
public class AuthLoginPage extends ProxyBridge implements LoginManager.LoginListener {

    private final Activity activity;
    /**
     * Set only once an authorization code starts a login and null before that, which is why every
     * listener callback checks it before dismissing.
     */
    private AutoLoginDialog loadingDialog;


    public AuthLoginPage(Activity activity) {
        // Only a ProxyActivity host gets this page attached as its proxy bridge; any other
        // Activity still gets the layout and click listeners below.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }

        this.activity = activity;
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_login_auth"));
        // 重新登录
        View reLoginButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_auth_button"));
        reLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click for which the 2000 ms double-click check returns true is dropped, so
                // repeated taps do not launch the login flow twice.
                if (DoubleClickUtils.checkFastDoubleClick(v.getId(), 2000L)) {
                    return;
                }
                // The request code 123 must match the check in onActivityResult, or the returned
                // code is never read.
                DeepLinkNavigator.openLoginForResult(activity, 123);
            }
        });

        // 切换登录
        View switchLoginButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_auth_switch_login"));

        switchLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               handleBackPressed();
            }
        });
    }


    @Override
    public boolean handleBackPressed() {
        LoginMode targetLoginMode;
        // An empty saved-account list sends the user to registration; one or more saved accounts
        // send them to password login.
        if (AccountManager.loadAccounts().size() == 0) {
            targetLoginMode = LoginMode.REGISTER;
        } else {
            targetLoginMode = LoginMode.PASSWORD;
        }

        LoginTabController.openWithType(activity, targetLoginMode);

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (123 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Null data, or a result without the code extra, only shows a toast and starts no
                // login.
                if (data != null && data.hasExtra("code")) {
                    String authorizationCode = data.getStringExtra("code");
                    LoginManager.getInstance().loginByAppAuth2(activity, authorizationCode, this);
                    loadingDialog = AutoLoginDialog.create(activity);
                } else {
                    ThreadUtils.getInstance().showToast(activity, "无法获取授权code");
                }
            } else {
                ThreadUtils.getInstance().showToast(activity, "登录已取消");
            }
        }

    }

    public static void open(Activity activity) {
        new AuthLoginPage(activity);
    }

    @Override
    public void onSubUsers(SubUser subUser) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        SubUserChoiceDialog.show(activity, subUser);
    }

    /**
     * Any login error, whatever fromToken says, closes the dialog and returns to password login.
     */
    @Override
    public void onError(boolean fromToken, ErrorEntity errorEntity) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // 重新登录
        LoginTabController.openWithType(activity, LoginMode.PASSWORD);
    }

    /**
     * Only closes the loading dialog; no screen is opened from here.
     */
    @Override
    public void onVerifyRequired() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
