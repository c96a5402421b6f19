/*
 * Gates entry while a game may not yet be open. checkServerOpen's boolean result, false on failure
 * or when absent, becomes withDoubleTap for handleServerStatus, which fetches the pre-download
 * status. When the status is on, a dialog with the opening time blocks the flow; otherwise
 * OnProceed.proceed runs. Request failures and parse errors in the status fetch also proceed, so
 * it blocks only on an on status with a readable online time. The dialog can exit the app, open a
 * detail or download page, or proceed on a title double tap when withDoubleTap is set.
 */
package com.teltario.sdk.helper;

import android.app.Activity;
import android.app.Dialog;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.download.DownloadDialog;
import com.teltario.sdk.widget.DoubleTapTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ServerOpenChecker {

    public interface OnProceed {
        void proceed();
    }

    public static ServerOpenChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void checkServerOpen(final Activity activity, final OnProceed onProceed) {
        ApiClient.getApiService().checkPreDownload(AppState.gameId).enqueue(new MainThreadJsonCallBack() {

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // A failed first request still runs the status check, just without the double tap.
                handleServerStatus(activity, onProceed, false);
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                boolean result = response.optBoolean("result", false);
                handleServerStatus(activity, onProceed, result);
            }
        });

    }

    public void handleServerStatus(final Activity activity, final OnProceed onProceed, final boolean withDoubleTap) {
        ApiClient.getApiService().getPreDownload(AppState.gameId).enqueue(new MainThreadJsonCallBack() {

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // getString and getLong throw when a key is missing or not convertible, and
                    // the catch then proceeds, so a malformed reply does not block.
                    String status = response.getString("status");
                    if ("on".equals(status)) {
                        long onlineTime = response.getLong("online_time");
                        showOpenTimeDialog(activity, onlineTime, onProceed, withDoubleTap);
                    } else {
                        onProceed.proceed();
                    }
                } catch (Exception e) {
                    onProceed.proceed();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                onProceed.proceed();
            }
        });
    }

    private void showOpenTimeDialog(final Activity activity, long openTime, final OnProceed onProceed, final boolean withDoubleTap) {
        // Without a usable activity the dialog cannot be shown, so the app exits rather than
        // proceeding.
        if (null == activity || activity.isFinishing()) {
            UserSession.getInstance().exitApp(true);
            return;
        }

        // online_time is treated as epoch seconds and scaled to milliseconds for Date. It is
        // formatted as month, day and 24-hour HH:mm in the device's default time zone.
        String content = "\u8BE5\u6E38\u620F\u5C06\u5728" + new SimpleDateFormat(" M\u6708d\u65E5 HH:mm ", Locale.CHINA).format(new Date(openTime * 1000L)) + "\u5F00\u670D\uff0c\u656C\u8BF7\u671F\u5F85\u3002";
        final Dialog dialog = DialogFactory.createDialogWithCancelFlag(activity, false, true, "\u63D0\u793A", content, "\u9000\u51FA", "\u67E5\u770B\u5F00\u670D\u4FE1\u606F", new DialogFactory.NegativeClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                UserSession.getInstance().exitApp(true);
            }
        }, new DialogFactory.PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Goes to the detail page when AppUtils finds any checked app installed, and to a
                // download dialog otherwise.
                if (AppUtils.isAnyAppInstalled(activity)) {
                    DeepLinkNavigator.openGameDetail(activity);
                } else {
                    DownloadDialog.showDownloadDialog(activity);
                }
            }
        });

        // Without the double tap, or if the factory returned null, nothing here calls proceed.
        if (dialog == null || !withDoubleTap) {
            return;
        }

        // Assumes the view with this id is a DoubleTapTextView. A null result would throw on the
        // next line.
        DoubleTapTextView tvTitle = dialog.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_common_title"));

        tvTitle.setOnDoubleTapListener(new DoubleTapTextView.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap() {
                // proceed runs before the dialog is dismissed.
                onProceed.proceed();
                dialog.dismiss();
                return false;
            }
        });
    }

    private static class SingletonHolder {
        private static final ServerOpenChecker INSTANCE = new ServerOpenChecker();
    }

}
