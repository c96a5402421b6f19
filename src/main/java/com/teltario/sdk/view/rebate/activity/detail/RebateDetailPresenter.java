/*
 * Fetches a rebate activity's detail and the user's pay count for it, and reports each stage to
 * the attached RebateDetailView. Both requests send the access token and sub-user id from
 * SessionManager, AppState.gameId, and the rebate id given at construction. onStart triggers the
 * first detail load, and the fragment calls loadDetail again to retry or refresh. Every callback
 * checks isViewAttached first, so results that arrive after the view detaches are dropped.
 */
package com.teltario.sdk.view.rebate.activity.detail;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;
import com.teltario.sdk.mvp.state.Resource;

import retrofit2.Call;

public class RebateDetailPresenter extends BasePresenter<RebateDetailPresenter.RebateDetailView> {
	/**
	 * Read on every request, so a new value applies to the next load.
	 */
	public String rebateId;

	public RebateDetailPresenter(RebateDetailView view, String rebateId) {
		super(view);
		this.rebateId = rebateId;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadDetail();
	}

	public void loadDetail() {
		if (isViewAttached()) {
			getView().showLoading();
		}
		// getRebateActivityDetail takes the rebate id first, but getRebatePayCount below takes it
		// third; each call must match its own API method's parameter order.
		ApiClient.getApiService().getRebateActivityDetail(rebateId,
				SessionManager.getInstance().getAccessToken(),
				AppState.gameId,
				SessionManager.getInstance().getSubUserInfo().getSubId())
				.enqueue(new ApiCallback<RebateActivity>() {
					@Override
					public void onMainThreadSuccess(Call<RebateActivity> call, RebateActivity response) {
						super.onMainThreadSuccess(call, response);
						// The view receives the response object as it is.
						if (isViewAttached()) {
							getView().showDetail(response);
						}
					}

					@Override
					public void onMainThreadFailure(Call<RebateActivity> call, Throwable t) {
						super.onMainThreadFailure(call, t);
						if (isViewAttached()) {
							getView().showError();
						}
					}
				});
	}

	public void loadPayCount() {
		if (isViewAttached()) {
			// The loading state goes through the same showPayCount method as the outcome, and the
			// fragment uses it to show its overlay.
			getView().showPayCount(Resource.loading());
		}
		ApiClient.getApiService().getRebatePayCount(
				SessionManager.getInstance().getAccessToken(),
				AppState.gameId,
				rebateId,
				SessionManager.getInstance().getSubUserInfo().getSubId())
				.enqueue(new ApiCallback<RebatePayCount>() {
					@Override
					public void onMainThreadSuccess(Call<RebatePayCount> call, RebatePayCount response) {
						super.onMainThreadSuccess(call, response);
						if (isViewAttached()) {
							getView().showPayCount(Resource.success(response));
						}
					}

					@Override
					public void onMainThreadFailure(Call<RebatePayCount> call, Throwable t) {
						super.onMainThreadFailure(call, t);
						if (isViewAttached()) {
							// ErrorHandler turns the throwable into the error payload, using the
							// presenter's context.
							getView().showPayCount(Resource.error(
									ErrorHandler.handleErrorAndShow(RebateDetailPresenter.this.context, t)));
						}
					}
				});
	}


	/**
	 * showLoading and showError, which this presenter also calls, must come from BaseView, since
	 * they are not declared here.
	 */
	public interface RebateDetailView extends BaseView {
		void showPayCount(Resource<RebatePayCount> res);

		void showDetail(RebateActivity rebateActivity);
	}
}
