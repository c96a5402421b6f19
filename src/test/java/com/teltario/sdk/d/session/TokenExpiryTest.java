/*
 * Checks that an access token left past its lifetime is replaced once the SDK next calls the
 * backend. The test logs in, moves the main looper's clock forward, sends a user-info call with
 * the old token and waits until the session holds a different token.
 */
package com.teltario.sdk.d.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @Test
    public void accessTokenPastItsExpiryIsRenewedBeforeTheNextCall() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity activity = SdkTestSupport.initSdk(events);
        SdkTestSupport.logIn(activity, "player9");
        String token = SessionManager.getInstance().getAccessToken();

        // three hours later (the backend's tokens last two) the SDK makes a call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        // The empty ApiCallback ignores the call's outcome. Only the change of the session's token
        // is awaited.
        ApiClient.getApiService().getUserInfo(token).enqueue(new ApiCallback<>());
        SdkTestSupport.waitFor(() -> !token.equals(SessionManager.getInstance().getAccessToken()));
    }
}
