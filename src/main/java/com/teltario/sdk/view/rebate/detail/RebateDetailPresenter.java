/*
 * Loads one rebate record by id and reports the outcome to its view. onStart triggers the first
 * load, and the error view's retry calls loadDetail again. Each load first shows the loading
 * state, then sends the request with the session access token. On the main thread it then calls
 * either showRecord or showError. Every view call is guarded by isViewAttached, so a response that
 * arrives after the view is gone is dropped.
 */
package com.teltario.sdk.view.rebate.detail;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import retrofit2.Call;

public class RebateDetailPresenter extends BasePresenter<RebateDetailPresenter.RebateDetailView> {

    private final String rebateId;

    public RebateDetailPresenter(RebateDetailView view, String rebateId) {
        super(view);
        this.rebateId = rebateId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start of the presenter fetches the record again rather than reusing an earlier
        // result.
        loadDetail();
    }

    public void loadDetail() {
        if (isViewAttached()) {
            getView().showLoading();
        }
        // Requests are not cancelled or de-duplicated, so repeated retries can have several calls
        // in flight; each one updates the view when it finishes.
        ApiClient.getApiService().getRebateRecordDetail(SessionManager.getInstance().getAccessToken(), rebateId)
                .enqueue(new ApiCallback<RebateRecord>() {
                    @Override
                    public void onMainThreadSuccess(Call<RebateRecord> call, RebateRecord response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            getView().showRecord(response);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<RebateRecord> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                });
    }

    /**
     * showLoading and showError come from BaseView; this adds the success callback.
     */
    public interface RebateDetailView extends BaseView {
        void showRecord(RebateRecord record);
    }
}
