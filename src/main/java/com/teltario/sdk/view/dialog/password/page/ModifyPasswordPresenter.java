/*
 * Drives the password page with two chained requests that carry the session's access token. The
 * first gets the user info, which is kept in a field; the second gets the top-menu red points,
 * whose password-hint flag goes to showForm together with that user. A user set beforehand through
 * setUser skips the first request. Every view callback is guarded by isViewAttached, since a
 * response can arrive after the page is gone.
 */
package com.teltario.sdk.view.dialog.password.page;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import retrofit2.Call;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordPresenter.ModifyPasswordView>
{
    private UserInfo user;

    public ModifyPasswordPresenter(ModifyPasswordView view)
    {
        super(view);
    }

    @Override public void onStart()
    {
        super.onStart();
        loadData();
    }

    /**
     * Serves both the first load and the error-piece retry. A null user means starting from the
     * user-info request; otherwise only the red points are fetched.
     */
    public void loadData()
    {
        if (user == null)
        {
            loadUserInfo();
        }
        else
        {
            loadRedPoints();
        }
    }

    /**
     * No loading state is shown here. The user field must already be set, since it is passed
     * straight to showForm.
     */
    public void loadRedPoints()
    {
        ApiClient.getApiService().getTopMenuRedPoints(SessionManager.getInstance().getAccessToken())
            .enqueue(new ApiCallback<HomeTopMenuRedPoint>()
            {
                @Override
                public void onSuccess(Call<HomeTopMenuRedPoint> call, HomeTopMenuRedPoint redPoint)
                {
                    super.onSuccess(call, redPoint);
                    if (isViewAttached())
                    {
                        getView().showForm(user, redPoint.isShowPasswordHint());
                    }
                }

                @Override public void onMainThreadFailure(Call<HomeTopMenuRedPoint> call, Throwable t)
                {
                    super.onMainThreadFailure(call, t);
                    if (isViewAttached())
                    {
                        getView().showError();
                    }
                }
            });
    }

    public void loadUserInfo()
    {
        if (isViewAttached())
        {
            // Only this first request switches the page to its loading piece; the red-point step
            // that follows leaves it showing.
            getView().showLoading();
        }
        ApiClient.getApiService().getUserInfo(SessionManager.getInstance().getAccessToken())
            .enqueue(new ApiCallback<UserInfo>()
            {
                @Override public void onMainThreadSuccess(Call<UserInfo> call, UserInfo info)
                {
                    super.onMainThreadSuccess(call, info);
                    // Stored before the attachment check, so a later loadData resumes at the
                    // red-point step.
                    user = info;
                    if (isViewAttached())
                    {
                        loadRedPoints();
                    }
                }

                @Override public void onMainThreadFailure(Call<UserInfo> call, Throwable t)
                {
                    super.onMainThreadFailure(call, t);
                    if (isViewAttached())
                    {
                        getView().showError();
                    }
                }
            });
    }

    public void setUser(UserInfo user)
    {
        this.user = user;
    }

    public interface ModifyPasswordView extends BaseView
    {
        void showForm(UserInfo user, boolean showPasswordHint);
    }
}
