/*
 * Sends the final step of password recovery: the service token and both password entries go to
 * findPassword with 4 as its first argument, and the outcome reaches the view as a boolean.
 */
package com.teltario.sdk.view.password;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.helper.ErrorHandler;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordPresenter.ModifyPasswordView> {
    public static interface ModifyPasswordView extends BaseView2 {
        void onModifyResult(boolean success);
    }

    public ModifyPasswordPresenter(ModifyPasswordView view) {
        super(view);
    }

    /**
     * 发送修改密码
     */
    public void modifyPassword(String serviceToken, String password, String passwordAgain) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("service_token", serviceToken);
        params.put("password", password);
        params.put("password_again", passwordAgain);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        // Success is judged only by which callback runs; the response body is not read.
        ApiClient.getApiService().findPassword(4, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // The error is shown here first, and the view hears false only while it is still
                // attached.
                ErrorHandler.handleErrorAndShow(context, t);
                if (isViewAttached()) {
                    getView().onModifyResult(false);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                super.onMainThreadSuccess(call, data);
                if (isViewAttached()) {
                    getView().onModifyResult(true);
                }
            }
        });
    }
}
