/*
 * Loads the recharge orders for one rebate configuration when the presenter starts and reports the
 * result to the view. The request combines the session access token, the current game id, the
 * rebate id given at construction and the current sub-user id. A non-empty response is reversed in
 * place before being shown. An empty list becomes the empty state, and a failure becomes the error
 * state.
 */
package com.teltario.sdk.view.rebate.order;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class RebateOrderPresenter
	extends BasePresenter<RebateOrderPresenter.RebateOrderView>
{
    public interface RebateOrderView extends BaseView
    {
        void showOrders(List<RebateServerOrder> models);
    }

    /**
     * Fixed for the presenter's lifetime; every load requests the orders of this one config.
     */
    private final String rebateId;

    public RebateOrderPresenter(RebateOrderView view, String rebateId)
    {
        super(view);
        this.rebateId = rebateId;
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Each onStart issues a new request, so the view goes back through the loading state every
        // time.
        loadOrders();
    }

    public void loadOrders()
    {
        // The view can detach while the request is in flight, so every view call here and in the
        // callbacks checks isViewAttached first and a detached view simply drops the result.
        if (isViewAttached()) getView().showLoading();
        // getSubUserInfo() is dereferenced directly, so the session must hold a sub-user before
        // loading.
        ApiClient.getApiService().getRebateServerOrder(SessionManager.getInstance().getAccessToken(), AppState.gameId, rebateId, SessionManager.getInstance().getSubUserInfo().getSubId())
            .enqueue(new ApiCallback<List<RebateServerOrder>>()
            {
                @Override
                public void onMainThreadSuccess(Call<List<RebateServerOrder>> call, List<RebateServerOrder> models)
                {
                    super.onMainThreadSuccess(call, models);
                    if (isViewAttached())
                    {
                        if (!models.isEmpty())
                        {
                            // Reverses the server's order in place, so the server's last item is
                            // drawn first.
                            Collections.reverse(models);
                            getView().showOrders(models);
                        }
                        else
                        {
                            // An empty response shows the empty state instead of an empty order
                            // card.
                            getView().showEmpty();
                        }
                    }
                }

                @Override
                public void onMainThreadFailure(Call<List<RebateServerOrder>> call, Throwable t)
                {
                    super.onMainThreadFailure(call, t);
                    if (isViewAttached())
                    {
                        getView().showError();
                    }
                }
            });
    }
}
