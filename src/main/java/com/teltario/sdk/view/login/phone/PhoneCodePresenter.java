/*
 * Requests a login verification code for a mobile number and keeps the service token from the
 * reply, which the phone login view sends along with the typed code. The result reaches the view
 * through onVerifyCodeResult, and only while the view is still attached.
 */
package com.teltario.sdk.view.login.phone;


import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.mvp.BasePresenter;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PhoneCodePresenter extends BasePresenter<PhoneCodePresenter.PhoneCodeView> {
    public PhoneCodePresenter(PhoneCodeView view) {
        super(view);
    }

    /**
     * Null after any reply that lacks service_token. The phone login view refuses to log in while
     * it is empty.
     */
    public String serviceToken;

    public void sendVerifyCode(String mobile) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The request body is a JSON object with the single key mobile.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(map).toString());
        ApiClient.getApiService().getVerifyCodeByLogin(AppState.gameId, body).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorEntity errorEntity = ErrorHandler.toErrorEntity(t);
                ErrorHandler.showErrorDetail(PhoneCodePresenter.this.context, errorEntity);
                // The view may have been detached while the request was in flight, so it is only
                // called back if still attached.
                if (PhoneCodePresenter.this.isViewAttached()) {
                    getView().onVerifyCodeResult(false);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
                super.onMainThreadSuccess(call, json);
                // Reset before parsing, so a reply without the field leaves null rather than the
                // token from an earlier request.
                serviceToken = null;
                try {
                    // If service_token is missing, the toast is skipped, the error reported and
                    // the view told false.
                    serviceToken = json.getString("service_token");
                    ThreadUtils.getInstance().showToast(PhoneCodePresenter.this.context, "验证码已发送");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportJsonError(e, "/users:login-use-mobile-code", json);
                }
                if (PhoneCodePresenter.this.isViewAttached()) {
                    getView().onVerifyCodeResult(serviceToken != null);
                }
            }
        });
    }

    public interface PhoneCodeView extends BaseView2 {
        void onVerifyCodeResult(boolean success);
    }
}
