/*
 * Loads the account data for the personal page and the rebate red-point flag, sending the session
 * access token with each request, and pushes the results to the attached PersonalView. onStart
 * starts both loads at once. A successful user-info load stores the result in the public userInfo
 * field, which the fragment's click handler reads, and a failed load switches the view to its
 * error state. Clearing the red point asks the server to remove it, then fetches the flag again
 * and sends an event to HomeFragment through MainDialogManager.
 */
package com.teltario.sdk.view.dialog.password;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PersonalPresenter extends BasePresenter<PersonalPresenter.PersonalView> {

    /**
     * Null until the first user-info load succeeds while the view is attached; the fragment
     * ignores row taps while it is null.
     */
    public UserInfo userInfo;

    public PersonalPresenter(PersonalView personalView) {
        super(personalView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two requests run independently, and each one updates its own part of the view when
        // it completes.
        loadUserInfo();
        loadRebateRedPoint();
    }

    public void loadRebateRedPoint() {
        ApiClient.getApiService().getRebateRedPoint(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                        super.onMainThreadSuccess(call, responseBody);
                        // Results that arrive after the view has detached are dropped.
                        if (PersonalPresenter.this.isViewAttached()) {
                            try {
                                // Reads the boolean "rebate_read_point" from the JSON body; a
                                // missing key or an unreadable body raises an exception that is
                                // only printed, so the red point keeps its previous visibility.
                                PersonalPresenter.this.getView().setRebateRedPointVisible(
                                        new JSONObject(responseBody.string()).getBoolean("rebate_read_point"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void loadUserInfo() {
        // The loading state is shown before the request goes out, so a retry from the error view
        // visibly restarts.
        if (isViewAttached()) {
            getView().showLoading();
        }

        ApiClient.getApiService().getUserInfo(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<UserInfo>() {

                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo info) {
                        super.onMainThreadSuccess(call, info);
                        if (PersonalPresenter.this.isViewAttached()) {
                            // userInfo is stored only while the view is attached, so a result that
                            // arrives after detaching leaves the field unchanged.
                            userInfo = info;
                            PersonalPresenter.this.getView().showUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (PersonalPresenter.this.isViewAttached()) {
                            PersonalPresenter.this.getView().showError();
                        }
                    }
                });
    }

    public void dismissRebateRedPoint() {
        // Only success is handled here; after a failure the red point stays as it was.
        ApiClient.getApiService().removeRebateRedPoint(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                        super.onMainThreadSuccess(call, responseBody);
                        // Fetches the flag again instead of hiding the red point locally, so the
                        // page follows the server's state; the event sends code 114 to
                        // HomeFragment with no payload.
                        loadRebateRedPoint();
                        MainDialogManager.getInstance().sendEvent(HomeFragment.class, 114, null);
                    }
                });
    }

    /**
     * Adds the two page-specific callbacks to BaseView, which also supplies the showLoading and
     * showError methods that loadUserInfo calls.
     */
    public interface PersonalView extends BaseView {

        void showUserInfo(UserInfo userInfo);

        void setRebateRedPointVisible(boolean visible);
    }

}
