/*
 * Runs the network side of the bind-phone screen: loads the user's mobile, requests SMS codes and
 * submits them through the bindPhone and modifyPhone endpoints with the session's access token. A
 * first binding goes sendBindCode then bindPhone2; a change goes sendOldPhoneCode, verifyOldPhone,
 * sendNewPhoneCode, then changePhone. serviceToken links these steps: each code send and the
 * old-phone check replace it with the service_token from the response, the next request sends it
 * back, and a finished bind or change clears it. Request results reach the BindPhoneView on the
 * main thread and only while the view is attached.
 */
package com.teltario.sdk.view.bindphone;

import android.text.TextUtils;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BindPhonePresenter extends BasePresenter<BindPhonePresenter.BindPhoneView> {
    /**
     * Comes from the fragment's arguments or from fetchUserInfo; the fragment reads the bound
     * mobile from it through getUserInfo.
     */
    private UserInfo userInfo;
    /**
     * Public because the fragment passes it to FormValidator; null before any code is sent, after
     * an unreadable response and after a finished bind or change.
     */
    public String serviceToken;

    public BindPhonePresenter(BindPhoneView view, UserInfo userInfo) {
        super(view);
        this.userInfo = userInfo;
    }

    /**
     * Second step of a first binding: sends the code with the token from sendBindCode, without the
     * number. bindPhone takes 2 here and 1 in sendBindCode.
     */
    public void bindPhone2(String verifyCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", verifyCode);
        params.put("service_token", serviceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().bindPhone(SessionManager.getInstance().getAccessToken(), body, 2)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onBindFinished(false);
                        }
                        // Failure leaves serviceToken as it was.
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // A completed bind clears the token, so any later step needs a new code
                        // send.
                        serviceToken = null;
                        if (isViewAttached()) {
                            getView().onBindFinished(true);
                        }
                    }
                });
    }

    /**
     * Last step of a change: the new number, its code and the token from sendNewPhoneCode go to
     * modifyPhone with 4.
     */
    public void changePhone(String number, String verifyCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", number);
        params.put("code", verifyCode);
        params.put("service_token", serviceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().modifyPhone(SessionManager.getInstance().getAccessToken(), body, 4)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onModifyFinished(false);
                        }
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        serviceToken = null;
                        if (isViewAttached()) {
                            getView().onModifyFinished(true);
                        }
                    }
                });
    }

    /**
     * Checks the bound number and its code with the token from sendOldPhoneCode, calling
     * modifyPhone with 2; the response carries the token for the new-number steps.
     */
    public void verifyOldPhone(String number, String verifyCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", number);
        params.put("code", verifyCode);
        params.put("service_token", serviceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().modifyPhone(SessionManager.getInstance().getAccessToken(), body, 2)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onOldPhoneVerified(false);
                        }
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // Cleared first, so a body that can't be read or lacks service_token
                        // leaves it null and the view gets false; an empty service_token also
                        // yields false.
                        serviceToken = null;
                        try {
                            serviceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            // Success here means a non-empty token, not just a completed HTTP
                            // call.
                            getView().onOldPhoneVerified(!TextUtils.isEmpty(serviceToken));
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the user info passed in when present, otherwise loads it.
        if (userInfo == null) {
            fetchUserInfo();
        } else {
            getView().showUserInfo(userInfo);
        }
    }

    public void fetchUserInfo() {
        if (isViewAttached()) {
            getView().showLoading();
        }
        // Requests only the mobile field; on failure the error overlay is shown.
        ApiClient.getApiService().getUserInfoFields(SessionManager.getInstance().getAccessToken(), "mobile")
                .enqueue(new ApiCallback<UserInfo>() {
                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            // userInfo is replaced only while the view is attached, so a response
                            // arriving after detach is dropped.
                            userInfo = response;
                            getView().showUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                });
    }

    /**
     * First step of a first binding, calling bindPhone with 1: sends the typed number with no
     * token and keeps the returned service_token for bindPhone2.
     */
    public void sendBindCode(String mobile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().bindPhone(SessionManager.getInstance().getAccessToken(), body, 1)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onBindCodeSent(false);
                        }
                        // Code-send failures use handleError and show a generic toast only when it
                        // returns false; the submit calls use handleErrorAndShow instead.
                        if (!ErrorHandler.handleError(context, t)) {
                            ThreadUtils.getInstance().showToast(context, "发送失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        serviceToken = null;
                        try {
                            serviceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            getView().onBindCodeSent(!TextUtils.isEmpty(serviceToken));
                        }
                    }
                });
    }

    /**
     * Third step of a change, calling modifyPhone with 3: sends the new number with the token from
     * verifyOldPhone, stores the returned token and reports through onOldPhoneCodeSent.
     */
    public void sendNewPhoneCode(String number) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", number);
        params.put("service_token", serviceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().modifyPhone(SessionManager.getInstance().getAccessToken(), body, 3)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onOldPhoneCodeSent(false);
                        }
                        if (!ErrorHandler.handleError(context, t)) {
                            ThreadUtils.getInstance().showToast(context, "发送失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        serviceToken = null;
                        try {
                            serviceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            getView().onOldPhoneCodeSent(!TextUtils.isEmpty(serviceToken));
                        }
                    }
                });
    }

    /**
     * First step of a change, calling modifyPhone with 1: sends the bound number without a token
     * and reports through onModifyCodeSent.
     */
    public void sendOldPhoneCode(String number) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", number);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().modifyPhone(SessionManager.getInstance().getAccessToken(), body, 1)
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().onModifyCodeSent(false);
                        }
                        if (!ErrorHandler.handleError(context, t)) {
                            ThreadUtils.getInstance().showToast(context, "发送失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        serviceToken = null;
                        try {
                            serviceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            getView().onModifyCodeSent(!TextUtils.isEmpty(serviceToken));
                        }
                    }
                });
    }

    /**
     * Null until fetchUserInfo succeeds when no user info was passed in.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Callbacks the fragment implements; each on...(success) reports one request, with false on
     * network failure and, for code sends and the old-phone check, also when no service_token came
     * back.
     */
    public interface BindPhoneView extends BaseView {
        void showUserInfo(UserInfo userInfo);

        void onBindCodeSent(boolean success);

        void onModifyFinished(boolean success);

        void onModifyCodeSent(boolean success);

        void onOldPhoneVerified(boolean success);

        void onBindFinished(boolean success);

        void onOldPhoneCodeSent(boolean success);
    }
}
