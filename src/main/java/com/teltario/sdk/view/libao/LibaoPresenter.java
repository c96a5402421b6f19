/*
 * Supplies the Libao list to the paging base and handles two extra requests. On start it also
 * fetches a template for the current game and hands the first entry to the view. claimLibao posts
 * a claim for one id. On success it writes the returned code and a used status into the matching
 * item, refreshes the list and asks the view to open that item.
 */
package com.teltario.sdk.view.libao;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.paging.BasePagingPresenter;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 游戏礼包的presenter
 */
public class LibaoPresenter extends BasePagingPresenter<LibaoPresenter.LibaoView, Libao> {
    public LibaoPresenter(LibaoView view) {
        super(view);
    }

    /**
     * Results arrive asynchronously, so the view is checked for attachment before use; an empty
     * list leaves the view untouched and only element 0 is ever shown.
     */
    private void loadTemplate() {
        ApiClient.getApiService().getLibaoTemplate(AppState.gameId).enqueue(new ApiCallback<List<LibaoTemplate>>() {
            @Override
            public void onSuccess(Call<List<LibaoTemplate>> call, List<LibaoTemplate> response) {
                super.onSuccess(call, response);
                if (!response.isEmpty() && isViewAttached()) {
                    getView().showTemplate(response.get(0));
                }
            }
        });
    }

    @Override
    protected boolean canPrefetch() {
        return false;
    }

    /**
     * page and size do not reach the request, which carries only the access token, the game id and
     * the sub-user id.
     */
    @Override
    protected Call<List<Libao>> fetchPage(int page, int size) {
        return ApiClient.getApiService().getLibaoList(SessionManager.getInstance().getAccessToken(),AppState.gameId,SessionManager.getInstance().getSubUserInfo().getSubId());
    }


    @Override
    public void onStart() {
        super.onStart();
        loadTemplate();
    }

    public void claimLibao(String id) {
        ApiClient.getApiService().lingLibao(id, SessionManager.getInstance().getAccessToken(), SessionManager.getInstance().getSubUserInfo().getSubId()).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
                super.onMainThreadSuccess(call, json);
                String code;
                try {
                    code = json.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a string code field goes down the failure path, so the user
                    // sees the same error handling as for a network failure.
                    onMainThreadFailure(call, e);
                    return;
                }
                if (!isViewAttached()) {
                    return;
                }
                // The item is updated in place. For example, claiming id "7" sets that item's code
                // and status "used", so the next bind shows the copy button. An id not in the list
                // changes nothing.
                if (!items.isEmpty()) {
                    for (Libao libao : items) {
                        if (id.equals(libao.getId())) {
                            libao.setCode(code);
                            libao.setStatus("used");
                            getView().showData(items);
                            getView().openLibao(libao);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHandler.handleErrorAndShow(context, t);
            }
        });
    }

    public interface LibaoView extends BasePagingPresenter.PagingView<Libao> {
        void showTemplate(LibaoTemplate response);

        void openLibao(Libao libao);
    }

}
