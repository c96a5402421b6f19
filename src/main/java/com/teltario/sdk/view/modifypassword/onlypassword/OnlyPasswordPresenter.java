/*
 * Sends an original-password change. The three texts go out as one JSON object in the request body
 * with the session's access token, and the outcome returns to the view through showResult. On
 * failure the error also becomes a toast, and one server code has its own fixed message.
 */
package com.teltario.sdk.view.modifypassword.onlypassword;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OnlyPasswordPresenter extends BasePresenter<OnlyPasswordPresenter.OnlyPasswordView>
{

    public OnlyPasswordPresenter(OnlyPasswordView view)
    {
        super(view);
    }

    public void changePassword(String originalPassword, String newPassword, String newPasswordAgain)
    {
        Map<String, String> params = new HashMap<>();
        params.put("original_password", originalPassword);
        params.put("new_password", newPassword);
        params.put("new_password_again", newPasswordAgain);

        // The body is the JSON text of the map, so its keys are exactly the three names set above.
        RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());

        ApiClient.getApiService().modifyPasswordOnlyPassword(SessionManager.getInstance().getAccessToken(), requestBody)
            .enqueue(new ApiCallback<ResponseBody>()
            {

                @Override public void onMainThreadFailure(Call<ResponseBody> call, Throwable t)
                {
                    super.onMainThreadFailure(call, t);
                    // The toast below is shown whether or not the view is still attached.
                    if (isViewAttached())
                    {
                        getView().showResult(false);
                    }

                    ErrorEntity errorEntity = ErrorHandler.toErrorEntity(t);
                    // Only this one code gets the fixed toast; every other error goes to
                    // ErrorHandler's own message.
                    if(errorEntity.getCode() == 4000392){
                        ThreadUtils.getInstance().showToast(context, "原密码错误");
                    }else{
                        ErrorHandler.showErrorMessage(context, errorEntity);
                    }
                }

                @Override public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody)
                {
                    super.onMainThreadSuccess(call, responseBody);
                    // The view then swaps its form for the success piece.
                    if (isViewAttached())
                    {
                        getView().showResult(true);
                    }
                }
            });

    }

    public interface OnlyPasswordView extends BaseView2
    {
        void showResult(boolean succ);
    }
}
