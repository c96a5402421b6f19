/*
 * Runs the two sub-user requests, create and login, using the session's access token, and reports
 * back through SubUserView. subUser is the main-account model: creation appends the server's new
 * entry to its sub-user list and then asks the view to rebind. Login goes through
 * LoginJsonCallBack, which hands SwitchAccountDialog a result listener. On success the view's
 * loginSubUser runs, unless the dialog reports switching accounts. On failure the error is shown
 * and the optional failure listener runs.
 */
package com.teltario.sdk.view.subuser;

import android.app.Activity;

import com.google.gson.Gson;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.view.login.SwitchAccountDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserPresenter extends BasePresenter<SubUserPresenter.SubUserView> {
    /**
     * Package-visible so the nested callbacks can read it; createSubUser changes its sub-user
     * list.
     */
    final SubUser subUser;

    public SubUserPresenter(SubUserView view, SubUser subUser) {
        super(view);
        this.subUser = subUser;
    }

    /**
     * Sends the JSON body {"note": note}.
     */
    public void createSubUser(String note) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("note", note);
        RequestBody body = RequestBody.create(MediaType.parse("application/json")
                , new JSONObject(params).toString());
        Call<ResponseBody> call = ApiClient.getApiService().createSub(SessionManager.getInstance().getAccessToken()
                , body);
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // A network failure only shows a toast; the list is left as it was.
                ThreadUtils.getInstance().showToast(context, "创建失败");
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // A "RESUBMIT" msg is treated as a repeated request: a toast is shown and
                    // nothing is added.
                    if (response.has("msg") && "RESUBMIT".equals(response.getString("msg"))) {
                        ThreadUtils.getInstance().showToast(context, "操作太快了~");
                    } else {
                        Gson gson = new Gson();
                        // The whole response is parsed as one SubUserInfo and appended at the end,
                        // which is why the view scrolls to the last index.
                        SubUserInfo newUser = gson.fromJson(response.toString(), SubUserInfo.class);
                        subUser.getSubUsers().add(newUser);
                        // The list grows even when no view is attached; only the view callback is
                        // skipped.
                        if (isViewAttached()) {
                            getView().onSubUserAdded(subUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportJsonError(e, "/sub-users", response);
                }
            }
        });

    }

    /**
     * 账号登陆
     */
    public void loginSub2(Activity context, SubUserInfo subUserInfo, LoginFailureListener failureListener) {
        // The dialog is created before the request and handed to the callback, which shows it or
        // notifies it with the result.
        SwitchAccountDialog dialog = SwitchAccountDialog.create(context);
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends {"sub_user_id": id}; subUserInfo must not be null.
        params.put("sub_user_id", subUserInfo.getSubId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json")
                , new JSONObject(params).toString());
        Call<ResponseBody> call = ApiClient.getApiService().loginSub(SessionManager.getInstance().getAccessToken()
                , body);
        // failureListener may be null, as it is when a row is tapped.
        call.enqueue(new LoginJsonCallBack(this, dialog, subUserInfo, failureListener));
    }

    public interface SubUserView extends BaseView2 {
        void onSubUserAdded(SubUser user);

        void dismissHint();

        void loginSubUser(SubUser mainUser, SubUserInfo subUserInfo, String lastSubName);
    }

    public interface LoginFailureListener {
        void onFailure();
    }

    /**
     * Inner class, so LoginErrorCallback can reach this callback's failureListener field.
     */
    class LoginJsonCallBack extends MainThreadJsonCallBack {
        final SubUserPresenter presenter;
        final SwitchAccountDialog dialog;
        final SubUserInfo info;
        final LoginFailureListener failureListener;

        LoginJsonCallBack(SubUserPresenter presenter, SwitchAccountDialog dialog, SubUserInfo info, LoginFailureListener listener) {
            this.presenter = presenter;
            this.dialog = dialog;
            this.info = info;
            this.failureListener = listener;
        }

        @Override
        public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
            super.onMainThreadSuccess(call, response);
            // When the view has gone, the result is dropped and the dialog is left untouched.
            if (presenter.isViewAttached()) {
                SwitchAccountDialog.showOrNotify(dialog, new LoginSuccessCallback(LoginJsonCallBack.this));
            }
        }

        class LoginSuccessCallback implements SwitchAccountDialog.LoginResultListener {
            final LoginJsonCallBack callBack;

            LoginSuccessCallback(LoginJsonCallBack callBack) {
                this.callBack = callBack;
            }

            @Override
            public void onResult(boolean switchAccount) {
                // True means the dialog chose to switch accounts, so no sub-user login happens.
                if (switchAccount)
                    return;
                // Passes on the name of the sub-user used before this login, or null when the
                // settings record none.
                SubUserInfo last = callBack.presenter.subUser.getSubUserSettings().getLastSubUser();
                callBack.presenter.getView().loginSubUser(callBack.presenter.subUser, callBack.info,
                        last != null ? last.getSubName() : null);
            }
        }

        @Override
        public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
            super.onMainThreadFailure(call, t);
            if (presenter.isViewAttached()) {
                SwitchAccountDialog.showOrNotify(dialog, new LoginErrorCallback(LoginJsonCallBack.this, t));
            }
        }

        class LoginErrorCallback implements SwitchAccountDialog.LoginResultListener {
            final LoginJsonCallBack callBack;
            final Throwable error;

            LoginErrorCallback(LoginJsonCallBack callBack, Throwable t) {
                this.callBack = callBack;
                this.error = t;
            }

            @Override
            public void onResult(boolean switchAccount) {
                // The error is shown whatever switchAccount is.
                ErrorHandler.handleErrorAndShow(callBack.presenter.context, error);
                // In the chooser this listener shows the list again, since it was hidden for a
                // direct login.
                if (failureListener != null) {
                    failureListener.onFailure();
                }
            }
        }
    }
}
