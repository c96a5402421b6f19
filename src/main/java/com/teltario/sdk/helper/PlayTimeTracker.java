/*
 * Tracks play time for a logged-in user in two ways: one-off duration reports at two and five
 * minutes, and a repeating minor-limit check driven by main-thread messages. scheduleCheck posts
 * message 111 carrying a tag. handleMessage sends that tag to the server and, unless it is stop,
 * queues a continue check five minutes later, so one call starts a chain that runs while the user
 * stays logged in. minorDialogShowing keeps a second limit dialog from opening until the first one
 * reports back.
 */
package com.teltario.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.dialog.MinorLimitFlow;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class PlayTimeTracker implements Handler.Callback {

    private boolean minorDialogShowing = false;

    /**
     * Bound to the main looper, so handleMessage and the chain it schedules run on the main thread
     * whatever thread called scheduleCheck.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public void scheduleReminders() {
        // Each reminder is a single post, so calling this twice queues four reports.
        // reportPlayTime drops any that fire after logout.
        ThreadUtils.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportPlayTime(120);
            }
        }, 120 * 1000);

        ThreadUtils.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportPlayTime(300);
            }
        }, 300 * 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // A non-String obj is treated as continue. When the user is logged out nothing is sent and
        // no follow-up is queued, which ends the chain.
        if (msg.what == 111) {

            String tag = "continue";
            Object obj = msg.obj;
            if (obj instanceof String) {
                tag = (String) obj;
            }

            if (SessionManager.getInstance().isLoggedIn()) {
                checkMinorLimit3(tag);
                if (!"stop".equals(tag)) {
                    // Example: scheduleCheck("start", 0) checks now, then sends continue at 5 min,
                    // 10 min and so on. A stop tag sends one last check and ends the chain.
                    scheduleCheck("continue", 5 * 60 * 1000);
                }
            }
        }

        return false;
    }

    private PlayTimeTracker() {
    }

    public static PlayTimeTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void scheduleCheck(String tag, long delay) {
        Message message = new Message();
        message.obj = tag;
        message.what = 111;

        // A zero or negative delay first removes every pending 111 message, so an immediate check
        // replaces a queued chain instead of adding a second one. A positive delay adds to
        // whatever is already queued.
        if (delay <= 0) {
            handler.removeMessages(111);
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay);
        }
    }

    private void checkMinorLimit3(String tag) {
        ApiClient.getApiService().checkMinorLimit(SessionManager.getInstance().getAccessToken(), tag, "running")
                .enqueue(new ApiCallback<MinorLimit>() {
                    @Override
                    public void onSuccess(Call<MinorLimit> call, MinorLimit response) {
                        super.onSuccess(call, response);
                        applyMinorLimit(response);
                    }
                });
    }

    private void applyMinorLimit(MinorLimit minorLimitResponse) {
        // Responses that arrive while a limit dialog is open are dropped, not queued.
        if (minorDialogShowing) {
            return;
        }
        final Activity activity = AppState.currentActivity;
        // A dialog opens only when the server disallows login, an activity is current, and the
        // user is still logged in.
        if (!minorLimitResponse.isCanLogin() && activity != null && SessionManager.getInstance().isLoggedIn()) {
            // Set before handing off. Each of the four callbacks clears it, and onSuccess opens
            // the account center first.
            minorDialogShowing = true;
            MinorLimitFlow.handleLimit(activity, minorLimitResponse, SessionManager.getInstance().getLogin().getUser().getUsername(), new MinorLimitFlow.LimitCallback() {
                @Override
                public void onResult(boolean minor) {
                    minorDialogShowing = false;
                }

                @Override
                public void onSuccess() {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    minorDialogShowing = false;
                }

                @Override
                public void onCancel() {
                    minorDialogShowing = false;
                }

                @Override
                public void onError(String errorMsg) {
                    minorDialogShowing = false;
                }
            }, "game");
        }
    }

    private void reportPlayTime(int time) {

        // Skipped without any request when logged out. The duration sent equals the delay in
        // seconds, so the 300 s reminder sends 300.
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("duration", time);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());

        ApiClient.getApiService().recordPlayTime(SessionManager.getInstance().getAccessToken(), body)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                        super.onMainThreadSuccess(call, response);
                        LogUtils2.logDebug("time:" + time);
                    }
                });
    }


    private static class SingletonHolder {
        private static final PlayTimeTracker INSTANCE = new PlayTimeTracker();
    }

}
