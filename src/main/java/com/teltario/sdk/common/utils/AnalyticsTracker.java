/*
 * Sends SDK login, register and pay events to LogUploader through one lazily created instance.
 * Each start event stores the current time in preferences. The matching success event sends that
 * time as a trace and then resets it to 0.
 */
package com.teltario.sdk.common.utils;

import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.LogUploader;
import com.teltario.sdk.data.LogEvent;

/**
 * sdk行为跟踪器
 */
public class AnalyticsTracker {
    public static AnalyticsTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

    public void onLoginStart() {
        // 保存登录开始时间
        PrefsHelper.putLong2("LOGIN_START", TimeUtils.getTime(AppState.appContext));
        LogUploader.getInstance().log("LOGIN_START");
    }

    public void onLoginSuccess() {
        LogEvent.ETraces traces = new LogEvent.ETraces();
        // If no start was recorded, or the success already fired once, the stored value is 0 and
        // that 0 is sent as the timestamp.
        traces.setTs(PrefsHelper.getLongOrZero("LOGIN_START"));
        traces.setEvent("LOGIN_START");
        LogUploader.getInstance().log("LOGIN_SUCCESS", traces);
        // Resetting to 0 stops a later success without a new start from reusing the old start
        // time.
        PrefsHelper.putLong2("LOGIN_START", 0);
    }

    public void onPayStart() {
        LogUploader.getInstance().log("PAY_START");
    }

    public void onRegisterStart() {
        // 保存注册开始时间
        PrefsHelper.putLong2("REGISTER_START", TimeUtils.getTime(AppState.appContext));
        LogUploader.getInstance().log("REGISTER_START");
    }

    public void onRegisterSuccess() {
        LogEvent.ETraces traces = new LogEvent.ETraces();
        traces.setTs(PrefsHelper.getLongOrZero("REGISTER_START"));
        traces.setEvent("REGISTER_START");
        LogUploader.getInstance().log("REGISTER_SUCCESS", traces);
        PrefsHelper.putLong2("REGISTER_START", 0);
    }
}
