/*
 * Sends a new password and its repeat as a JSON body, with the session access token, through the
 * API service's modifyPasswordOnlyPhone call. The outcome goes to the attached OnlyPhoneView as a
 * boolean.
 */
package com.teltario.sdk.view.modifypassword.onlyphone;

import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OnlyPhonePresenter extends BasePresenter<OnlyPhonePresenter.OnlyPhoneView> {

    public OnlyPhonePresenter(OnlyPhoneView view) {
        super(view);
    }

    /**
     * Callback the fragment implements: true means the request succeeded, false means it failed.
     */
    public interface OnlyPhoneView extends BaseView2 {
        void onModifyResult(boolean success);
    }

    public void modifyPassword(String password, String passwordAgain) {
        Map<String, String> params = new HashMap<>();
        params.put("new_password", password);
        params.put("new_password_again", passwordAgain);
        // Both values are sent exactly as typed, and no comparison between them is made here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        ApiClient.getApiService().modifyPasswordOnlyPhone(SessionManager.getInstance().getAccessToken(), requestBody).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // The view may be gone by the time the response arrives, so it is told only while
                // still attached; the error is shown either way.
                if (isViewAttached()) {
                    getView().onModifyResult(false);
                }
                ErrorHandler.handleErrorAndShow(context, t);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    // Any success response counts, and the body is not read.
                    getView().onModifyResult(true);
                }
            }
        });
    }
}
