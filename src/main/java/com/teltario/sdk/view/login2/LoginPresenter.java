/*
 * Fetches one-key registration credentials from the API and hands them to its view. oneKeyLogin
 * either replays cached credentials or enqueues registerOneKey. The callback stores username,
 * password and the parsed Login in public fields that the view reads later, then calls
 * fillCredentials, passing nulls on failure.
 */
package com.teltario.sdk.view.login2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.mvp.BasePresenter;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginPresenter extends BasePresenter<LoginPresenter.LoginView> {
    public Login login;
    public String username;
    public String password;

    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void oneKeyLogin() {
        // reuse the credentials already issued by a previous one-key registration
        if (login != null && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            getView().fillCredentials(username, password);
            return;
        }
        // Reached whenever any of the three cached fields is missing, so a Login kept without
        // usable credentials triggers a new request.
        ApiClient.getApiService().registerOneKey().enqueue(new MainThreadJsonCallBack(){
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                ErrorHandler.handleErrorAndShow(context, throwable);
                // Nulls make the view show its failure markers instead of filling the fields.
                getView().fillCredentials(null, null);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject object) {
                super.onMainThreadSuccess(call, object);
                try {
                    username = object.getString("username");
                    password = object.getString("password");
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                // Runs even when a key was missing, so login can be non-null while username or
                // password keep their previous values, possibly null.
                login = (new Gson()).fromJson(object.toString(), Login.class);
                getView().fillCredentials(username, password);
            }
        });
    }

    public interface LoginView extends BaseView2 {
        void fillCredentials(String username, String password);
    }
}
