/*
 * Fetches welfare data for a WelfareView using the current session's access token: per-tab counts,
 * red-point flags, and read marks for a tab. Every request is asynchronous, and its result arrives
 * in a main-thread callback. loadCounts and loadRedPoints only touch the view while it is still
 * attached. A successful read mark sends event 111 to HomeFragment before the red points are
 * reloaded.
 */
package com.teltario.sdk.view.dialog.page;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.WelfareRedPoint;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WelfarePresenter extends BasePresenter<WelfarePresenter.WelfareView> {

    public WelfarePresenter(WelfareView view) {
        super(view);
    }

    // Marks the tab's red point as read on the server, then reloads the red points.
    public void markTabRead(int position) {
        String field;
        // Positions follow WelfareFragment's tab order; any other position returns without making
        // a request.
        switch (position) {
            case 0:
                field = "voucher";
                break;
            case 1:
                field = "libao";
                break;
            case 2:
                field = "rebate";
                break;
            default:
                return;
        }

        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().readWelfarePoints(sessionManager.getAccessToken(), field)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                        super.onMainThreadSuccess(call, data);
                        MainDialogManager manager = MainDialogManager.getInstance();
                        manager.sendEvent(HomeFragment.class, 111, null);
                        loadRedPoints();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRedPoints();
    }

    /**
     * WelfareFragment only calls this when it was given no page name.
     */
    public void loadCounts() {
        SessionManager sessionManager = SessionManager.getInstance();
        ApiClient.getApiService().getWelfareCounts(sessionManager.getAccessToken())
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject data) {
                        super.onMainThreadSuccess(call, data);
                        // The view may have been detached by the time the response arrives; in
                        // that case the counts are dropped.
                        if (WelfarePresenter.this.isViewAttached()) {
                            try {
                                // All three keys must hold integers. If any key is missing or not
                                // numeric, JSONException skips showCounts and the tab stays as it
                                // is.
                                int voucherCount = data.getInt("voucher_count");
                                int libaoCount = data.getInt("libao_count");
                                int rebateCount = data.getInt("rebate_count");
                                WelfarePresenter.this.getView().showCounts(voucherCount, libaoCount, rebateCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void loadRedPoints() {
        SessionManager manager = SessionManager.getInstance();
        ApiClient.getApiService().getWelfareRedPoints(manager.getAccessToken())
                .enqueue(new ApiCallback<WelfareRedPoint>() {
                    @Override
                    public void onMainThreadSuccess(Call<WelfareRedPoint> call, WelfareRedPoint data) {
                        super.onMainThreadSuccess(call, data);
                        if (WelfarePresenter.this.isViewAttached()) {
                            WelfarePresenter.this.getView().showRedPoints(data);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<WelfareRedPoint> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                    }
                });
    }

    /**
     * Contract that WelfareFragment implements. Both methods are called from the main-thread
     * callbacks above.
     */
    public interface WelfareView extends BaseView2 {
        void showRedPoints(WelfareRedPoint redPoint);

        void showCounts(int voucherCount, int libaoCount, int rebateCount);
    }
}
