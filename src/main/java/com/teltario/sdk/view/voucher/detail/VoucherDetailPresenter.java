/*
 * Fetches the names of the games linked to one voucher and hands them to the detail view as a
 * single string. The request is a JSON body holding the voucher id, sent with the session's access
 * token. Each returned name is wrapped in title brackets and appended, and a failure is reported
 * as null.
 */
package com.teltario.sdk.view.voucher.detail;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class VoucherDetailPresenter extends BasePresenter<VoucherDetailPresenter.PlayedGamesView> {

    public VoucherDetailPresenter(PlayedGamesView view) {
        super(view);
    }

    public void loadPlayedGames(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("voucher_id", id);
        JSONObject json = new JSONObject(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        ApiClient.getApiService().getVoucherPlayedGame(SessionManager.getInstance().getAccessToken(), body).enqueue(new ApiCallback<List<VoucherPlayedGame>>() {
            @Override
            public void onSuccess(Call<List<VoucherPlayedGame>> call, List<VoucherPlayedGame> response) {
                super.onSuccess(call, response);
                StringBuilder stringBuilder = new StringBuilder();
                for (VoucherPlayedGame item : response) {
                    // An empty list yields an empty string, which the view treats like a failure
                    // by hiding the section. Two games A and B give 《A》《B》.
                    stringBuilder.append("《").append(item.getName()).append("》");
                }
                // The reply arrives asynchronously and the view may have detached in the meantime,
                // so the view is only updated while it is still attached.
                if (isViewAttached()) {
                    getView().showPlayedGames(stringBuilder.toString());
                }
            }

            @Override
            public void onFailure(Call<List<VoucherPlayedGame>> call, Throwable t) {
                super.onFailure(call, t);
                if (isViewAttached()) {
                    getView().showPlayedGames(null);
                }
            }
        });
    }

    public interface PlayedGamesView extends BaseView2 {
        void showPlayedGames(String games);
    }
}
