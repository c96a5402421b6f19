/*
 * Drives the voucher list: it pages vouchers from the server, sends claims, and posts delayed
 * handler messages that change a voucher's status when its time window ends.
 * scheduleExpiryMessages clears pending messages and posts one for each voucher whose next change
 * is under an hour away. handleMessage later finds that voucher by id, sets its status and redraws
 * its row. A successful claim updates the item and redraws the list, which reschedules through the
 * view. It also counts toward a hint limit that resets on initial load or refresh.
 */
package com.teltario.sdk.view.voucher2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Voucher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class VoucherPresenter extends BasePagingPresenter<VoucherPresenter.VoucherView, Voucher> implements Handler.Callback {
    /**
     * Handler(Callback) binds to the looper of the constructing thread. Messages with what 0x70
     * carry a voucher id and a target status in their data bundle.
     */
    private final Handler handler = new Handler(this);
    /**
     * Counts successful claims since the last INITIAL or REFRESH dispatch.
     */
    private final ClaimCounter claimCounter = new ClaimCounter();

    public VoucherPresenter(VoucherView view) {
        super(view);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The voucher is matched by id rather than by position because the list may have changed
        // since the message was posted.
        if (msg != null && msg.what == 0x70) {
            int position = -1;
            Bundle data = msg.getData();
            String targetId = data.getString("voucherId");
            String status = data.getString("status");
            for (int i = 0; i < items.size(); i++) {
                Voucher voucher = items.get(i);
                if (voucher.getId().equals(targetId)) {
                    voucher.setStatus(status);
                    position = i;
                    break;
                }
            }
            // The status is set even if the view is detached, and only the redraw needs the view.
            // An id that is no longer in the list changes nothing.
            if (isViewAttached()) {
                if (position >= 0) {
                    getView().notifyItemChanged(position);
                }
            }
            return false;
        }
        return false;
    }

    public synchronized void scheduleExpiryMessages() {
        // Clearing everything first leaves at most one pending message per voucher, even though
        // this runs after each list update.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < items.size(); i++) {
            Voucher voucher = items.get(i);
            long endTime = voucher.getEndTime();
            long invalidTime = voucher.getInvalidTime();
            long now = TimeUtils.getTime(context);
            Pair<String, Long> result = computeVoucherStatus(voucher, endTime - now, invalidTime - now);
            // Only changes due within 3600 seconds are posted, and later ones wait for a future
            // call. For example, 90 seconds left gives a delay of 90000 ms.
            if (result != null && result.second < 3600) {
                Message message = new Message();
                message.what = 0x70;
                message.obj = voucher;
                Bundle bundle = new Bundle();
                bundle.putString("voucherId", voucher.getId());
                bundle.putString("status", result.first);
                message.setData(bundle);
                handler.sendMessageDelayed(message, result.second * 1000L);
            }
        }
    }

    @Override
    public void dispatch(LoadAction loadAction) {
        super.dispatch(loadAction);
        // The base dispatch runs first. Only INITIAL and REFRESH restart the claim count, so
        // LOAD_MORE keeps counting across pages.
        if (loadAction == LoadAction.INITIAL || loadAction == LoadAction.REFRESH) {
            claimCounter.reset();
        }
    }

    @Override
    protected Call<List<Voucher>> fetchPage(int page, int pageSize) {
        return ApiClient
                .getApiService()
                .getWelfareVouchers(
                        SessionManager.getInstance().getAccessToken(),
                        AppState.gameId,
                        SessionManager.getInstance().getSubUserInfo().getSubId(),
                        page,
                        pageSize
                );
    }

    public void claimVoucher(final String voucherId) {
        Map<String, String> data = new HashMap<>();
        data.put("voucher_id", voucherId);
        data.put("game_id", AppState.gameId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(data).toString());
        ApiClient
                .getApiService()
                .lingVoucher(SessionManager.getInstance().getAccessToken(), body, SessionManager.getInstance().getSubUserInfo().getSubId())
                .enqueue(new ApiCallback<Voucher>() {
                    @Override
                    public void onMainThreadSuccess(Call<Voucher> call, Voucher response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            // A voucherCount of 0 or any claims left picks the repeat toast. For
                            // example, count 3 with userCount 1 leaves 2 and picks the repeat
                            // toast, while count 1 with userCount 1 leaves 0 and picks the plain
                            // one.
                            if (response.getVoucherCount() == 0 || response.getVoucherCount() - response.getUserCount() > 0) {
                                ThreadUtils.getInstance().showToastByName(context, "teltario_toast_voucher_received_success_repeat");
                            } else {
                                ThreadUtils.getInstance().showToastByName(context, "teltario_toast_voucher_received_success");
                            }
                            // Only the claimed voucher gets markTime true and every other voucher
                            // is cleared, so the holder highlights the expiry of the latest claim
                            // alone.
                            for (Voucher voucher : items) {
                                if (voucherId.equals(voucher.getId())) {
                                    voucher.setInvalidTime(response.getExpiryTime());
                                    voucher.setStatus("claimed");
                                    voucher.setVoucherCount(response.getVoucherCount());
                                    voucher.setUserCount(response.getUserCount());
                                    voucher.setMarkTime(true);
                                } else {
                                    voucher.setMarkTime(false);
                                }
                            }
                            // This goes through the fragment, which also re-arms the timers using
                            // the new invalidTime.
                            getView().showData(items);
                            // This fires on the fifth success since the last reset only. Later
                            // successes do not repeat the hint until INITIAL or REFRESH.
                            if (claimCounter.next() == 5) {
                                getView().onVoucherLimitReached();
                            }
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<Voucher> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            ErrorEntity error = ErrorHandler.toErrorEntity(throwable);
                            int code = error.getCode();
                            // Code 4000541 gets only its own toast. Any other error is shown by
                            // ErrorHandler, and 4000478 also marks the voucher over and redraws
                            // the list.
                            if (code == 4000541) {
                                ThreadUtils.getInstance().showToastByName(context, "teltario_toast_voucher_claimed");
                            } else {
                                ErrorHandler.showErrorMessage(context, error);
                                if (code == 4000478) {
                                    for (Voucher voucher : items) {
                                        if (voucherId.equals(voucher.getId())) {
                                            voucher.setStatus("over");
                                            getView().showData(items);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    // Returns the status the voucher switches to next and the seconds until then, or null if none.
    private Pair<String, Long> computeVoucherStatus(Voucher voucher, long restClaimTime, long restTakeTime) {
        // Example with 600 s left on restClaimTime: a restTakeTime of -5 gives expired in 600, 300
        // gives a timeout in 300, and 900 gives expired in 600. Returned seconds are never
        // negative, and when neither window has time left the result is null.
        if (restTakeTime < 0) {
            if (restClaimTime > 0) {
                return new Pair<>("expired", restClaimTime);
            }
        }else{
            if (restClaimTime < 0) {
                if (restTakeTime > 0) {
                    return new Pair<>("claimed".equals(voucher.getStatus()) ? "timeout-claimed" : "timeout-unclaimed", restTakeTime);
                }
            } else if (restTakeTime < restClaimTime) {
                return new Pair<>("claimed".equals(voucher.getStatus()) ? "timeout-claimed" : "timeout-unclaimed", restTakeTime);
            } else {
                return new Pair<>("expired", restClaimTime);
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending status messages so that none reach the list after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public interface VoucherView extends BasePagingPresenter.PagingView<Voucher> {
        void notifyItemChanged(int position);

        void onVoucherLimitReached();
    }
}
