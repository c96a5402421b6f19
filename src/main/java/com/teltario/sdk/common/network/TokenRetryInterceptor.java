/*
 * Wraps each call with token upkeep and retries. Before sending, a logged-in session whose access
 * token has expired gets a refreshToken2 call. The request is then sent, and methods other than
 * POST and PATCH are resent when proceeding throws. A 400 or 401 response first goes to
 * OfflineNoticeDialogs. An unhandled 401 triggers a token refresh whose callback either resends
 * with the new TOKEN header or replaces the body with the failure message. A null result after all
 * of this becomes an IOException.
 */
package com.teltario.sdk.common.network;

import android.text.TextUtils;

import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.d.session.TokenRefresher;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.dialog.OfflineNoticeDialogs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class TokenRetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // One slot per call: the interceptor is shared by calls that run at the same time.
        final Response[] lastResponse = new Response[1];
        // Requests whose URL contains "renew" skip this pre-send expiry check. The expiry is
        // compared against TimeUtils.getTime, which is in seconds.
        if (!chain.request().url().toString().contains("renew") &&
                SessionManager.getInstance().isLoggedIn()) {
            Login.AccessToken accessToken = SessionManager.getInstance().getLogin().getToken().getAccess();
            if (!TextUtils.isEmpty(accessToken.getValue()) &&
                    accessToken.getExpire() < TimeUtils.getTime(AppState.appContext)) {
                TokenRefresher.getInstance().refreshToken2(accessToken.getValue(), null);
            }
        }
        final Request request = chain.request();
        // proceedQuietly turns any exception into null, so null here means the send failed, not
        // that the server returned an error status.
        lastResponse[0] = proceedQuietly(chain, request);
        final String url = request.url().toString();
        int retryTime = 0;
        int maxRetry = 3; // 最大重试次数
        // POST and PATCH are never resent. Other methods are resent at most maxRetry times, giving
        // at most 4 sends. retryTime only increments once the earlier conditions hold, so a
        // successful first send never touches it.
        while (lastResponse[0] == null && !"POST".equals(request.method())
                && !"PATCH".equals(request.method()) && ++retryTime <= maxRetry) {
            lastResponse[0] = proceedQuietly(chain, request);
        }
        if (lastResponse[0] != null) {
            int code = lastResponse[0].code();
            if (code == 401 || code == 400) {
                // If the dialog helper reports that it handled the response, that response is
                // returned as is and no refresh follows.
                if (OfflineNoticeDialogs.handleResponse(lastResponse[0])) {
                    return lastResponse[0];
                }
            }
        }
        // The refresh uses the original request's TOKEN header, which may be null.
        if (lastResponse[0] != null && lastResponse[0].code() == 401 && !url.contains("users:renew")) {
            final String requestToken = request.header("TOKEN");
            TokenRefresher.getInstance().refreshToken2(requestToken, new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String newToken) {
                    // Closes the 401 response before resending with the new TOKEN. If that resend
                    // fails, the slot becomes null and the method throws.
                    final Request.Builder builder = request.newBuilder();
                    builder.header("TOKEN", newToken);
                    if (lastResponse[0] != null) {
                        lastResponse[0].close();
                    }
                    lastResponse[0] = proceedQuietly(chain, builder.build());
                }

                @Override
                public void onFailure(String msg) {
                    // Closes the 401 response and returns a copy whose body is msg as JSON; the
                    // status stays 401.
                    if (lastResponse[0] != null) {
                        lastResponse[0].close();
                        lastResponse[0] = lastResponse[0].newBuilder().
                                body(ResponseBody.create(MediaType.parse("application/json"), msg)).build();
                    }
                }
            });
        }

        if (lastResponse[0] == null) {
            throw new IOException();
        }
        return lastResponse[0];
    }

    /**
     * Catches every Exception, including an IOException from the chain, and returns null instead.
     */
    private Response proceedQuietly(Chain chain, Request request) {
        try {
            return chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
