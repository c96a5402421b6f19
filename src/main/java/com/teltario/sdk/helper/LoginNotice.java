/*
 * Fetches the game's login announcement and decides what to show first: an emergency notice
 * dialog, or otherwise the login view. The last response is cached in the singleton and returned
 * by getNotice. A request failure or an exception while checking the response falls through to the
 * login view.
 */
package com.teltario.sdk.helper;

import android.app.Activity;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.dialog.DialogFactory;

import io.sentry.Sentry;

import retrofit2.Call;

public class LoginNotice {

    private LoginNoticeInfo notice;

    public LoginNoticeInfo getNotice() {
        return notice;
    }

    public static LoginNotice getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void fetchNotice(Activity activity) {
        ApiClient.getApiService().announce(AppState.gameId).enqueue(new ApiCallback<LoginNoticeInfo>() {

            @Override
            public void onMainThreadSuccess(Call<LoginNoticeInfo> call, LoginNoticeInfo response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // The response is cached before the emergency check, so getNotice returns it
                    // even when no dialog is shown. A null response throws on the next line, is
                    // reported to Sentry, and leads to the login view.
                    notice = response;
                    if (notice.isEmergency()) {
                        DialogFactory.showLoginNotice(activity, notice);
                        return;
                    }
                } catch (Exception e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }

                SdkLoginManager.getInstance().showLoginView(activity);
            }

            @Override
            public void onMainThreadFailure(Call<LoginNoticeInfo> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                SdkLoginManager.getInstance().showLoginView(activity);
            }
        });

    }

    private static class SingletonHolder {
        private static final LoginNotice INSTANCE = new LoginNotice();
    }

}
