/*
 * Loads the sub-user list for switching after first refreshing the login token. The constructor
 * shows a loading dialog, records a login start in analytics and calls refreshToken2. Only on
 * success does loadSubUsers fetch the list with the current access token and open the switch
 * chooser. A failure in either step closes the dialog, opens password login and shows an expiry
 * toast.
 */
package com.teltario.sdk.view.autologin;

import android.app.Activity;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.base.ProxyBridge;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AnalyticsTracker;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.d.session.TokenRefresher;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.login.AutoLoginDialog;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;

import retrofit2.Call;

public class SubUserListPage extends ProxyBridge {

    private final Activity activity;
    /**
     * Created in the constructor and dismissed on each success or failure path, both after the
     * token refresh and after the list request.
     */
    private final AutoLoginDialog loadingDialog;

    public SubUserListPage(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }

        this.activity = activity;
        loadingDialog = AutoLoginDialog.create(activity);
        AnalyticsTracker.getInstance().onLoginStart();

        TokenRefresher.getInstance().refreshToken2(null, new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Both token outcomes are handed to ThreadUtils.post instead of running inside the
                // token callback.
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The list request reads SessionManager's access token, so it runs only
                        // after the refresh has succeeded.
                        loadSubUsers();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        showExpiredLogin();
                    }
                });
            }
        });
    }

    private void showExpiredLogin() {
        LoginTabController.openPasswordLogin(activity);
        ThreadUtils.getInstance().showToast(activity, "登录已失效，请重新登录");
    }


    public void loadSubUsers() {
        ApiClient.getApiService().getSubList(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<SubUser>() {
                    @Override
                    public void onMainThreadSuccess(Call<SubUser> call, SubUser data) {
                        super.onMainThreadSuccess(call, data);
                        loadingDialog.dismiss();
                        SubUserChoiceDialog.showSwitch(activity, data);
                    }

                    @Override
                    public void onMainThreadFailure(Call<SubUser> call, Throwable e) {
                        super.onMainThreadFailure(call, e);
                        loadingDialog.dismiss();
                        showExpiredLogin();
                    }
                });
    }


    public static void open(Activity activity) {
        new SubUserListPage(activity);
    }

    /**
     * Back is consumed, so the key cannot leave the page while it loads.
     */
    @Override
    public boolean handleBackPressed() {
        return true;
    }
}
