/*
 * Sends two fire-and-forget activation reports; the no-op callbacks discard both the responses and
 * any failures.
 */
package com.teltario.sdk.helper;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.NoopCallback;
import com.teltario.sdk.d.session.SessionManager;

/**
 * 激活上报
 **/
public class ActivationReporter {

    private static class InstanceHolder {
        private static final ActivationReporter INSTANCE = new ActivationReporter();
    }

    public static ActivationReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportActive() {
        ApiClient.getApiService().postActive().enqueue(new NoopCallback<>());
    }

    public void reportActiveRegister() {
        // The access token is read at call time, so the register report carries whatever session
        // is current at that moment.
        final String accessToken = SessionManager.getInstance().getAccessToken();
        ApiClient.getApiService().postActiveRegister(accessToken).enqueue(new NoopCallback<>());
    }

}
