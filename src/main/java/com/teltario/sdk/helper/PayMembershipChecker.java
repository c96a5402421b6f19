/*
 * Starts two asynchronous server checks through ApiClient from a singleton returned by
 * getInstance. checkAll starts the payment configuration check and then the membership check, but
 * their responses arrive independently and in any order. Only a failed payment check produces
 * output, as log lines, and a NoopCallback discards the membership result.
 */
package com.teltario.sdk.helper;

import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.NoopCallback;
import com.teltario.sdk.d.session.SessionManager;

public class PayMembershipChecker {

    private void reportPayConfigError() {
        ApiClient.getApiService().checkPay("android")
                .enqueue(new NoopCallback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof HttpException) {
                            HttpException httpException = (HttpException) t;

                            // Only an HTTP 400 is logged: its error body is read as JSON, and its
                            // "msg" field is printed between separator lines under the "BR_SDK"
                            // tag. A read or parse failure just prints a stack trace.
                            if (httpException.code() == 400) {
                                try {
                                    String payConfigErrorMessage = httpException.response().errorBody().string();

                                    Log.e("BR_SDK", "================================");
                                    String message = new JSONObject(payConfigErrorMessage).getString("msg");
                                    Log.e("BR_SDK", "支付方式配置错误:　" + message);
                                    Log.e("BR_SDK", "================================");
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Call<ResponseBody> call, ResponseBody body) {
                    }
                });
    }

    public static PayMembershipChecker getInstance() {
        return Holder.INSTANCE;
    }

    public void checkAll() {
        reportPayConfigError();
        checkMembership();
    }

    public void checkMembership() {
        // The current session's access token is sent as is, and the response is ignored.
        ApiClient.getApiService().checkZyMember(SessionManager.getInstance().getAccessToken())
                .enqueue(new NoopCallback<>());
    }

    private static class Holder {
        private static final PayMembershipChecker INSTANCE = new PayMembershipChecker();
    }
}
