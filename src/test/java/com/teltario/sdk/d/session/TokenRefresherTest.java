/*
 * Checks that a call the backend rejects because it expired the token is renewed and sent again.
 * The caller's callback then gets a UserInfo rather than an error, and the session ends up with a
 * new token.
 */
package com.teltario.sdk.d.session;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {

    @Test
    public void callWithATokenTheBackendNoLongerTakesIsRenewedAndRetried() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player4");
        String token = SessionManager.getInstance().getAccessToken();
        // The token is expired on the backend, not by the clock, so the first attempt fails even
        // though the token is still young.
        SdkTestSupport.backend().expireAccessTokens();

        // Holds whichever callback fires first, a UserInfo or a Throwable. Null means neither has
        // run yet, and the wait below relies on that.
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.getApiService().getUserInfo(token).enqueue(new ApiCallback<UserInfo>() {
            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo info) {
                result.set(info);
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable t) {
                result.set(t);
            }
        });
        SdkTestSupport.waitFor(() -> result.get() != null);

        // Anything other than a UserInfo, such as a Throwable that reached onMainThreadFailure,
        // means the retry did not happen.
        if (!(result.get() instanceof UserInfo)) {
            throw new AssertionError("not renewed: " + result.get());
        }
        assertNotEquals(token, SessionManager.getInstance().getAccessToken());
    }
}
