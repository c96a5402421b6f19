/*
 * Fetches the game's migrate-game setting and tells its view whether the third tab should show.
 * onStart triggers the request, and loadMigrateSetting also serves as the retry. The result is
 * kept in migrateGameEnabled, which the view reads back when it rebuilds its tabs.
 */
package com.teltario.sdk.view.account;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TradingAndRecyclePresenter extends BasePresenter<TradingAndRecyclePresenter.TradingAndRecycleView> {
    /**
     * Stays false until a response parses; a failed parse keeps the previous value.
     */
    private boolean migrateGameEnabled = false;

    public boolean isMigrateGameEnabled() {
        return migrateGameEnabled;
    }

    public TradingAndRecyclePresenter(TradingAndRecycleView view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMigrateSetting();
    }

    public void loadMigrateSetting() {
        // Each view call is guarded because the view may be detached while the request is pending;
        // a late response then changes nothing.
        if (isViewAttached()) {
            getView().showLoading();
        }
        ApiClient.getApiService().getMigrateGameSetting(AppState.gameId).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                if (isViewAttached()) {
                    getView().showError();
                }
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    try {
                        // Only the exact string "on" enables it: {"sub_change_game":"on"} gives
                        // true, "off" or "On" gives false, and a missing key throws JSONException.
                        migrateGameEnabled = "on".equals(new JSONObject(response.string()).getString("sub_change_game"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even after a parse error, so the loading view is cleared and the tabs
                    // are rebuilt with the old flag.
                    getView().setMigrateGameEnabled(migrateGameEnabled);
                }
            }
        });
    }

    public interface TradingAndRecycleView extends BaseView {
        void setMigrateGameEnabled(boolean enabled);
    }
}
