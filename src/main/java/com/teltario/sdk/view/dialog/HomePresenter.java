/*
 * Loads the home panel's data with the session access token and hands each result to the attached
 * HomeView on the main thread; results arriving while no view is attached are dropped. loadAllData
 * starts four independent requests whose callbacks may come back in any order. Recommendations are
 * also cached in a field regardless of view state, so the fragment's title and href lookups can
 * use the last list. The rebate request chains into a mobile-number check to decide the personal
 * hint.
 */
package com.teltario.sdk.view.dialog;

import android.text.TextUtils;
import android.view.View;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class HomePresenter extends BasePresenter<HomePresenter.HomeView> {

    /**
     * Null until the first successful load; a failed load leaves the previous list in place.
     */
    private List<HomeRecommend> recommends;

    public HomePresenter(HomeView view) {
        super(view);
    }

    /**
     * Requests only the mobile field; it is called only when the rebate flag is false.
     */
    private void checkMobileBound() {
        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().getUserInfoFields(sessionManager.getAccessToken(), "mobile").enqueue(new ApiCallback<UserInfo>() {

            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo userInfo) {
                super.onMainThreadSuccess(call, userInfo);
                if (isViewAttached()) {
                    // A null or empty mobile number turns the personal hint on; a present one
                    // turns it off.
                    boolean empty = TextUtils.isEmpty(userInfo.getMobile());
                    getView().showPersonalHint(empty);
                }
            }
        });
    }

    /**
     * True only for a String equal to the stored selection tag; a null stored tag never matches.
     */
    public boolean isSelectedTag(Object tag) {
        String currentTag = MainDialogManager.getInstance().getTag();
        return tag instanceof String && tag.equals(currentTag);
    }

    public List<HomeRecommend> getRecommends() {
        return recommends;
    }

    public void loadRebateRedPoint() {
        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().getRebateRedPoint(sessionManager.getAccessToken()).enqueue(new ApiCallback<ResponseBody>() {

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody body) {
                super.onMainThreadSuccess(call, body);
                if (isViewAttached()) {
                    try {
                        // The body is read and parsed as JSON; a missing key makes getBoolean
                        // throw, which is printed and leaves the hint unchanged.
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean rebateRedPoint = jsonObject.getBoolean("rebate_read_point");
                        // A true flag shows the hint directly and skips the mobile check.
                        if (rebateRedPoint) {
                            getView().showPersonalHint(true);
                        } else {
                            checkMobileBound();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void loadRecommends() {
        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().getHomeRecommends(sessionManager.getAccessToken()).enqueue(new ApiCallback<List<HomeRecommend>>() {

            @Override
            public void onMainThreadSuccess(Call<List<HomeRecommend>> call, List<HomeRecommend> data) {
                super.onMainThreadSuccess(call, data);
                // Cached before the attach check so lookups still work after the view detaches and
                // reattaches.
                recommends = data;
                if (isViewAttached()) {
                    getView().showRecommends(recommends);
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<HomeRecommend>> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    // Failure is passed as null, which the view treats as its failure state.
                    getView().showRecommends(null);
                }
            }
        });
    }

    public void loadTopMenuRedPoints() {
        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().getTopMenuRedPoints(sessionManager.getAccessToken()).enqueue(new ApiCallback<HomeTopMenuRedPoint>() {

            @Override
            public void onMainThreadSuccess(Call<HomeTopMenuRedPoint> call, HomeTopMenuRedPoint redPoint) {
                super.onMainThreadSuccess(call, redPoint);
                if (isViewAttached()) {
                    getView().showTopMenuRedPoint(redPoint);
                }
            }

            @Override
            public void onMainThreadFailure(Call<HomeTopMenuRedPoint> call, Throwable throwable) {
                // A failed red-point request leaves the current dot visibility unchanged.
                super.onMainThreadFailure(call, throwable);
            }
        });
    }

    public void loadUserInfo() {
        SessionManager sessionManager = SessionManager.getInstance();
        // Asks only for the member, ID status and ID card fields that showUserInfo reads from.
        ApiClient.getApiService().getUserInfoFields(sessionManager.getAccessToken(), "zhiyue_member,id_status,id_card").enqueue(new ApiCallback<UserInfo>() {

            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo userInfo) {
                super.onMainThreadSuccess(call, userInfo);
                if (isViewAttached()) {
                    getView().showUserInfo(userInfo);
                }
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
            }
        });
    }

    /**
     * Starts all four loads at once; the view must cope with any arrival order.
     */
    @Override
    public void loadAllData() {
        super.loadAllData();
        loadRecommends();
        loadUserInfo();
        loadTopMenuRedPoints();
        loadRebateRedPoint();
    }

    public interface HomeView extends BaseView2 {
        void onRecommendItemClicked(View view, HomeRecommend recommend, int position);

        void showTopMenuRedPoint(HomeTopMenuRedPoint redPoint);

        void showUserInfo(UserInfo userInfo);

        void showRecommends(List<HomeRecommend> recommends);

        void showPersonalHint(boolean show);
    }
}
