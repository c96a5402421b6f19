/*
 * Submits a name and ID card for verification and reports the outcome to a RealNameBaseView.
 * verifyRealName posts a JSON body. On success it records the is_minor flag and refreshes the
 * access token, and the result shown to the view is the outcome of that refresh. On failure, one
 * server error code leads to the ID-card-limit prompt. Every other failure shows an error message
 * and a failed result.
 */
package com.teltario.sdk.view.realname;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.d.session.TokenRefresher;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RealNamePresenter<V extends RealNamePresenter.RealNameBaseView> extends BasePresenter<V> {
    /**
     * Set from the server's is_minor field after a successful verify. It is false until then and
     * keeps its value if the field is missing.
     */
    private boolean minor;

    public RealNamePresenter(V view) {
        super(view);
    }

    /**
     * Both TokenRefresher callbacks post their work through ThreadUtils before touching the view,
     * and each checks that a view is still attached.
     */
    private void refreshToken() {
        TokenRefresher.getInstance().refreshToken2(null, new TokenRefresher.TokenCallback() {
            @Override
            public void onFailure(String msg) {
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed refresh reports failure to the view even though the verify
                        // request itself succeeded.
                        ThreadUtils.getInstance().showToast(context, "Token刷新失败,请重新登录");
                        if (isViewAttached()) {
                            getView().showVerifyResult(false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String accessToken) {
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().showVerifyResult(true);
                        }
                    }
                });
            }
        });
    }

    public boolean isMinor() {
        return minor;
    }

    public void verifyRealName(String realName, String idCard, String realNameType) {
        // The three entries become one JSON object. For example, ("A", "B", "user") yields name A,
        // id_card B and action user, with key order left to the HashMap.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", realName);
        params.put("id_card", idCard);
        params.put("action", realNameType);
        JSONObject json = new JSONObject(params);
        // The body is sent as application/json, together with the access token read at call time.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        Call<ResponseBody> call = ApiClient.getApiService().bindRealName(SessionManager.getInstance().getAccessToken(), body);
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable e) {
                super.onMainThreadFailure(call, e);
                // The throwable is converted to an ErrorEntity so the limit code can be told apart
                // from other errors.
                ErrorEntity errorEntity = ErrorHandler.toErrorEntity(e);
                // This error code means the ID card has reached its binding limit
                if (errorEntity.getCode() == 4000140) {
                    if (isViewAttached()) {
                        getView().showIdCardLimit();
                    }
                } else {
                    ErrorHandler.showErrorMessage(context, errorEntity);
                    if (isViewAttached()) {
                        getView().showVerifyResult(false);
                    }
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                super.onMainThreadSuccess(call, jsonObject);
                // If the view has detached, nothing is recorded and no token refresh runs.
                if (isViewAttached()) {
                    try {
                        // If is_minor is missing or not a boolean, the exception is printed and
                        // minor keeps its previous value. The token refresh still runs.
                        minor = jsonObject.getBoolean("is_minor");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The view learns the outcome only when the refresh finishes, so
                    // showVerifyResult reflects the refresh rather than the verify response.
                    refreshToken();
                }
            }
        });
    }

    public interface RealNameBaseView extends BaseView2 {
        void showVerifyResult(boolean success);
        void showIdCardLimit();
    }
}
