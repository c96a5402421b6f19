/*
 * Makes the three requests of the phone-and-password change. Each is a JSON body sent with the
 * session access token to the same modifyPasswordPhoneAndPassword call: requestSmsCode passes 1 as
 * the last argument, verifyCode passes 2 and submitNewPassword passes 3. requestSmsCode and
 * verifyCode store the service_token from their responses in serviceToken, and verifyCode and
 * submitNewPassword send the stored value, so the order is send code, then verify, then submit.
 * Each outcome goes back to the attached PhoneAndPasswordView as a boolean.
 */
package com.teltario.sdk.view.modifypassword.phoneandpassword;

import android.text.TextUtils;

import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PhoneAndPasswordPresenter extends BasePresenter<PhoneAndPasswordPresenter.PhoneAndPasswordView> {

    /**
     * Public so the fragment can pass it to its phone and code check. It is null until a send
     * response is parsed, and it is cleared at the start of each send or verify success.
     */
    public String serviceToken;

    public PhoneAndPasswordPresenter(PhoneAndPasswordView view) {
        super(view);
    }

    /**
     * Each method gets true on success and false on a failed request; for send and verify, false
     * also covers a response without a usable token.
     */
    public interface PhoneAndPasswordView extends BaseView2 {
        void onVerifyResult(boolean success);
        void onSubmitResult(boolean success);
        void onCodeSent(boolean success);
    }

    public void requestSmsCode(String phoneNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().modifyPasswordPhoneAndPassword(SessionManager.getInstance().getAccessToken(), requestBody,1).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // A detached view is skipped, but the error still goes to ErrorHandler.
                if (isViewAttached()) {
                    getView().onCodeSent(false);
                }
                ErrorHandler.handleErrorAndShow(context, t);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                // On a read or JSON error serviceToken is left null. The view is told the
                // send worked only if the field is non-empty.
                try {
                    serviceToken = null;
                    // string() reads the whole body; getString throws JSONException when
                    // service_token is absent, which lands in the catch.
                    JSONObject jsonObject = new JSONObject(response.string());
                    serviceToken = jsonObject.getString("service_token");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                if (isViewAttached()) {
                    getView().onCodeSent(!TextUtils.isEmpty(serviceToken));
                }
            }
        });
    }

    public void submitNewPassword(String password, String passwordAgain) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("password_again", passwordAgain);
        // Sends whatever the last send or verify response left in serviceToken, which after the
        // normal order is the token from verifyCode.
        params.put("service_token", serviceToken);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().modifyPasswordPhoneAndPassword(SessionManager.getInstance().getAccessToken(), requestBody,3).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getView().onSubmitResult(false);
                }
                ErrorHandler.handleErrorAndShow(context, t);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                // Unlike send and verify, any success response counts here, and the body is not
                // parsed.
                if (isViewAttached()) {
                    getView().onSubmitResult(true);
                }
            }
        });
    }

    public void verifyCode(String phoneNumber, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", code);
        // The token from the SMS response goes along with the phone and code.
        params.put("service_token", serviceToken);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().modifyPasswordPhoneAndPassword(SessionManager.getInstance().getAccessToken(), requestBody,2).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getView().onVerifyResult(false);
                }
                ErrorHandler.handleErrorAndShow(context, t);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // Clearing first means that a body which cannot be read, or which lacks
                    // service_token, leaves null rather than the SMS token, and the view is told
                    // the verify failed. On success, the new token replaces the old one for
                    // submitNewPassword.
                    serviceToken = null;
                    JSONObject jsonObject = new JSONObject(response.string());
                    serviceToken = jsonObject.getString("service_token");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                if (isViewAttached()) {
                    getView().onVerifyResult(!TextUtils.isEmpty(serviceToken));
                }
            }
        });
    }

}
