/*
 * Runs the three network steps of password recovery against the same findPassword call, told apart
 * by its first argument: verifyMobile passes 1, sendVerificationCode 2 and verifyCode 3. Each
 * success stores the service_token from its response in the public serviceToken field, and the
 * next request sends it, so verifyMobile must succeed before the others have a token to send.
 * Failures are shown through ErrorHandler and reported to the view only while it is attached.
 */
package com.teltario.sdk.view.password;


import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.helper.ErrorHandler;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 忘记密码页面的接口操作
 */
public class FindPasswordPresenter extends BasePresenter<FindPasswordPresenter.FindPasswordView> {
    /**
     * Callbacks the page implements; onCodeSent covers both the mobile check and the send, and
     * onCodeVerified gets null on failure.
     */
    public static interface FindPasswordView extends BaseView2 {
        void onCodeSent(boolean success);

        void onCodeVerified(String serviceToken);
    }

    /**
     * Token shared by the whole flow: written by every successful step, read by the next request
     * and by the page's validator, and null until a response supplies one.
     */
    public String serviceToken;

    public FindPasswordPresenter(FindPasswordView view) {
        super(view);
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode() {
        HashMap<String, Object> params = new HashMap<>();
        // Sends the token obtained from verifyMobile; no phone number is included in this request.
        params.put("service_token", serviceToken);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().findPassword(2, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHandler.handleErrorAndShow(context, t);
                if (isViewAttached()) {
                    getView().onCodeSent(false);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                super.onMainThreadSuccess(call, data);
                ThreadUtils.getInstance().showToast(context, "验证码发送成功");
                try {
                    // If service_token can't be read, the token from verifyMobile is kept and the
                    // send is still reported as successful.
                    serviceToken = data.getString("service_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isViewAttached()) {
                    getView().onCodeSent(true);
                }
            }
        });
    }

    /**
    * 验证手机
    */
    public void verifyMobile(String mobile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().findPassword(1, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHandler.handleErrorAndShow(context, t);
                if (isViewAttached()) {
                    getView().onCodeSent(false);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                super.onMainThreadSuccess(call, data);
                try {
                    serviceToken = data.getString("service_token");
                    // Chains straight into sending the code, so one tap on the page performs both
                    // requests and, on this path, the send step is what calls onCodeSent.
                    sendVerificationCode();
                } catch (JSONException e) {
                    // A response without service_token is reported with the endpoint path and
                    // data, and the view is told the send failed so its loading view is cleared.
                    ErrorReporter.getInstance().reportJsonError(e, "/users:find-password", data);
                    e.printStackTrace();
                    if (isViewAttached()) {
                        getView().onCodeSent(false);
                    }
                }
            }
        });
    }

    /**
     * 验证验证码
     */
    public void verifyCode(String code) {
        HashMap<String, Object> params = new HashMap<>();
        // The entered code is checked against the token returned by the send step.
        params.put("service_token", serviceToken);
        params.put("code", code);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().findPassword(3, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHandler.handleErrorAndShow(context, t);
                if (isViewAttached()) {
                    getView().onCodeVerified(null);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                super.onMainThreadSuccess(call, data);
                try {
                    // If parsing fails, the field keeps the earlier token and that token is what
                    // the view receives.
                    serviceToken = data.getString("service_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isViewAttached()) {
                    getView().onCodeVerified(serviceToken);
                }
            }
        });
    }
}
