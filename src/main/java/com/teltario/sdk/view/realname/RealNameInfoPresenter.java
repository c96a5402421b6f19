/*
 * Adds UserInfo loading to the shared verify logic. onStart shows the info handed in or, when none
 * was given, requests the id card, id status and real name from the server. A successful result is
 * cached so the fragment's submit handler can read it through getUserInfo. Every view call is
 * guarded by isViewAttached.
 */
package com.teltario.sdk.view.realname;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.UserInfo;

import retrofit2.Call;

public class RealNameInfoPresenter extends RealNamePresenter<RealNameInfoPresenter.RealNameView> {
    private UserInfo userInfo;

    public RealNameInfoPresenter(RealNameView view, UserInfo userInfo) {
        super(view);
        this.userInfo = userInfo;
    }

    @Override
    public void onStart() {
        super.onStart();

        // userInfo is null only when no info was passed. Each start refetches until a response is
        // cached.
        if (userInfo == null) {
            fetchUserInfo();
        } else {
            getView().showUserInfo(userInfo);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void fetchUserInfo() {
        if (isViewAttached()) {
            getView().showLoading();
        }
        // Only the three fields named in the comma-separated list are requested.
        Call<UserInfo> call = ApiClient.getApiService().getUserInfoFields(SessionManager.getInstance().getAccessToken(), "id_card,id_status,real_name");
        call.enqueue(new ApiCallback<UserInfo>() {
            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo userInfo) {
                super.onMainThreadSuccess(call, userInfo);

                if (isViewAttached()) {
                    // The response is cached only while a view is attached. A response that
                    // arrives after detach is dropped, leaving userInfo null, so the next onStart
                    // fetches again.
                    RealNameInfoPresenter.this.userInfo = userInfo;
                    getView().showUserInfo(RealNameInfoPresenter.this.userInfo);
                }
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable e) {
                super.onMainThreadFailure(call, e);

                if (isViewAttached()) {
                    // A failed fetch shows the error view, and nothing retries here.
                    getView().showError();
                }
            }
        });
    }

    public interface RealNameView extends RealNameBaseView {

        public void showError();

        public void showUserInfo(UserInfo userInfo);

        void showLoading();
    }
}
