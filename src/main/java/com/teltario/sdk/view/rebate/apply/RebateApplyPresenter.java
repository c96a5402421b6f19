/*
 * Backs the rebate application form for one rebate config and the current sub-user. It fetches the
 * server-to-role map and an order date, submits the application as a JSON body, and updates the
 * user's QQ. Starting the presenter fires both fetches. Each response is handed to the view only
 * while a view is attached. The map is cached in a field that the fragment reads on every selector
 * click, and it stays null until the first successful load.
 */
package com.teltario.sdk.view.rebate.apply;

import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.dialog.FragmentGhostDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RebateApplyPresenter extends BasePresenter<RebateApplyPresenter.ApplyView> {

    /**
     * The view is told about loading, success and failure through these callbacks plus the loading
     * and error methods it inherits from BaseView.
     */
    public interface ApplyView extends BaseView {

        void showServerRoles(HashMap<String, List<String>> serverRole);

        void showOrderDate(String date);

        void onApplySuccess();

        void refreshQq();
    }


    /**
     * Replaced as a whole on each successful load, and never cleared on failure.
     */
    private Map<String, List<String>> serverRoles;
    private final RebateConfig rebateConfig;


    public RebateApplyPresenter(ApplyView view, RebateConfig rebateConfig) {
        super(view);
        this.rebateConfig = rebateConfig;
    }

    public RebateConfig getRebateConfig() {
        return rebateConfig;
    }

    /**
     * Asks for the order date for this config and sub-user. It shows the response's "order_date"
     * string, and a failure is passed to ErrorHandler rather than to the view.
     */
    public void requestOrderDate() {
        ApiClient.getApiService()
                .getRebateOrderDateRange(SessionManager.getInstance().getAccessToken(),
                        AppState.gameId,
                        rebateConfig.getId(),
                        SessionManager.getInstance().getSubUserInfo().getSubId())
                .enqueue(new MainThreadJsonCallBack() {

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject obj) {
                        super.onMainThreadSuccess(call, obj);
                        if (isViewAttached()) {
                            try {
                                // If the key is missing, the exception is only printed and the
                                // date text stays unchanged.
                                getView().showOrderDate(obj.getString("order_date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Shows the loading state before the request, so a retry from the error view also shows the
     * spinner.
     */
    public void requestServerRoles() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        ApiClient.getApiService()
                .getRebateServerRole(SessionManager.getInstance().getAccessToken(),
                        AppState.gameId,
                        rebateConfig.getId(),
                        SessionManager.getInstance().getSubUserInfo().getSubId())
                .enqueue(new ApiCallback<HashMap<String, List<String>>>() {
                    @Override
                    public void onMainThreadSuccess(Call<HashMap<String, List<String>>> call, HashMap<String, List<String>> obj) {
                        super.onMainThreadSuccess(call, obj);
                        // Stored even when no view is attached, so getServerRoles has the data if
                        // the view comes back.
                        serverRoles = obj;
                        if (isViewAttached()) {
                            getView().showServerRoles(obj);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<HashMap<String, List<String>>> call, Throwable t) {
                        // A failed load only switches the view to its error state. The cached map
                        // keeps any earlier value.
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                });
    }

    public Map<String, List<String>> getServerRoles() {
        return serverRoles;
    }

    /**
     * The two requests run independently, and neither waits for the other.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestServerRoles();
        requestOrderDate();
    }

    /**
     * The server and role may arrive as empty strings when the user left the placeholders in
     * place. The config id, game id, sub-user id and the config's minimum recharge are added from
     * state here.
     */
    public void submitApply(String serverName, String roleName, String roleId, String qq, String remark) {
        Map<String, Object> data = new HashMap<>();
        data.put("rebate_config_id", rebateConfig.getId());
        data.put("game_id", AppState.gameId);
        data.put("sub_user_id", SessionManager.getInstance().getSubUserInfo().getSubId());
        data.put("server_name", serverName);
        data.put("role_name", roleName);
        data.put("role_id", roleId);
        data.put("qq", qq);
        data.put("remark", remark);
        data.put("now_min_recharge", rebateConfig.getMinRecharge());
        // JSONObject turns the map into the request body, so every value is written into one flat
        // JSON object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(data).toString());
        ApiClient.getApiService()
                .applyUserRebate(body, SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody obj) {
                        super.onMainThreadSuccess(call, obj);
                        // Success is forwarded only to an attached view. The view then notifies
                        // the other rebate fragments and closes.
                        if (isViewAttached()) {
                            getView().onApplySuccess();
                        }
                    }
                });
    }

    /**
     * Sends only the "qq" field. The session is changed only after the server accepts it, so a
     * failed call leaves the displayed QQ as it was.
     */
    public void modifyQq(final FragmentGhostDialog dialog, final String qq) {
        Map<String, String> data = new HashMap<>();
        data.put("qq", qq);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(data).toString());
        ApiClient.getApiService()
                .modifyUserData(body, SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody obj) {
                        super.onMainThreadSuccess(call, obj);
                        // The dialog closes only on success, so the user can retry after an error.
                        // The session is updated before refreshQq because refreshQq reads the QQ
                        // back from the session.
                        dialog.dismiss();
                        SessionManager.getInstance().getLogin().getUser().setQq(qq);
                        if (isViewAttached()) {
                            getView().refreshQq();
                        }
                    }
                });
    }
}
