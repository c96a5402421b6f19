/*
 * Exchanges the session's refresh token for new login data and reports the result through
 * TokenCallback. refreshToken2 moves the work to the ThreadUtils executor when called on the main
 * thread, because refreshTokenSync blocks on the network request. refreshTokenSync is
 * synchronized, so concurrent refreshes run one after another. A caller whose token was already
 * replaced by an earlier refresh gets the newer token without a second request. A successful
 * response updates SessionManager and is saved through AccountManager.
 */
package com.teltario.sdk.d.session;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.Login;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

public class TokenRefresher {

    private static class TokenRefresherHolder {
        private static final TokenRefresher instance = new TokenRefresher();
    }

    public static TokenRefresher getInstance() {
        return TokenRefresherHolder.instance;
    }

    /**
     * Callbacks run on whichever thread performed the refresh, which is a worker thread when
     * refreshToken2 was called from the main thread.
     */
    public interface TokenCallback {
        void onSuccess(String newToken);
        void onFailure(String errorMsg);
    }

    public void refreshToken2(final String currentToken, final TokenCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThreadUtils.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshTokenSync(currentToken, callback);
                }
            });
        } else {
           refreshTokenSync(currentToken, callback);
        }
    }

    public synchronized void refreshTokenSync(String currentToken, TokenCallback callback) {
        Context context = AppState.appContext;
        String latestAccessToken = SessionManager.getInstance().getAccessToken();
        // Example: a request failed with token "A", but a refresh finished meanwhile and the
        // session now holds "B", so the caller gets "B" at once. With an empty currentToken, a
        // refresh is always made.
        if (!TextUtils.isEmpty(currentToken)
                && !TextUtils.isEmpty(latestAccessToken)
                && !latestAccessToken.equals(currentToken)) {
            if (callback != null) {
                callback.onSuccess(latestAccessToken);
            }
            return;
        }
        String refreshToken = SessionManager.getInstance().getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            if (callback != null) {
                callback.onFailure("refreshToken is null");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        // The action tells the server whether an active session is kept alive or a stored login is
        // resumed.
        params.put("action", SessionManager.getInstance().isLoggedIn() ? "keep_alive" : "keep_login");
        params.put("channel", AppState.channel);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, new JSONObject(params).toString());
        try {
            // execute() blocks until the response arrives, hence the thread check in
            // refreshToken2.
            Response<Login> latestResponse = ApiClient.getApiService().refreshToken(requestBody).execute();
            if (!latestResponse.isSuccessful()) {
                String errorMsg = latestResponse.errorBody().string();
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }
                ErrorReporter.getInstance().reportEvent("TOKEN刷新失败",
                        "code", "" + latestResponse.code(),
                        "msg", errorMsg);
            } else {
                Login newLogin = latestResponse.body();
                // Updating memory before saving keeps the in-memory and stored login in step.
                SessionManager.getInstance().updateLogin(newLogin);
                AccountManager.saveLogin(context, newLogin, AccountIdType.TOKEN);
                if (callback != null) {
                    callback.onSuccess(newLogin.getToken().getAccess().getValue());
                }
            }
        } catch (final Exception e) {
            if (callback != null) {
                callback.onFailure(e.toString());
            }
            // IOExceptions, typically network failures, go to the callback but are not sent to
            // Sentry.
            if (!(e instanceof IOException)) {
                ErrorReporter.getInstance().reportEvent("TOKEN刷新失败",
                        "code", "exception",
                        "msg", e.toString());
            }
            e.printStackTrace();
        }
    }

}
