/*
 * Watches activity start and stop callbacks to decide whether the app is in the foreground. On
 * each change of that state while logged in, it schedules a start or stop report through
 * PlayTimeTracker. It also remembers the last resumed activity and forwards configuration changes
 * to TeltarioFloat. registerCallbacks must run for any of this to happen, and AppState.application
 * must be set before the singleton is first created.
 */
package com.teltario.sdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.utils.ActivityLifecycleAdapter;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;

import java.util.List;

/**
 * Activity前台/后台状态检测
 **/
public class ActivityTracker {

    private static class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Captured when the singleton is built, so later changes to AppState.application are not seen
     * here.
     */
    private final Application application = AppState.application;
    private Activity currentActivity;

    private boolean foreground = false;

    /**
     * Foreground means the screen is interactive and a process named after the package has
     * foreground importance. A null process list or any exception counts as background.
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }

            // isInteractive exists only above KitKat, so older releases use isScreenOn instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (!powerManager.isInteractive()) {
                    return false;
                }
            } else {
                if (!powerManager.isScreenOn()) {
                    return false;
                }
            }

            String mainPackage = application.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (mainPackage.equals(info.processName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }
        return false;
    }

    /**
     * Only a real change of state goes further, so stopping one activity and starting the next
     * while still in the foreground reports nothing.
     */
    private synchronized void dispatchForegroundChange() {
        final boolean currentForeground = isAppInForeground();
        if (currentForeground == this.foreground) {
            return;
        }

        // The state is stored before the login check, so a change seen while logged out is
        // consumed and is not reported after a later login.
        this.foreground = currentForeground;

        // 没登陆返回
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        final String reportStatus = this.foreground ? "start" : "stop";
        // 上报游戏状态，
        PlayTimeTracker.getInstance().scheduleCheck(reportStatus, 0L);
    }

    public void registerCallbacks() {
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                TeltarioFloat.configurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {

            }
        });
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                // Kept separately from AppState.currentActivity and updated for every resumed
                // activity, proxy ones included.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                dispatchForegroundChange();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                dispatchForegroundChange();
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

}
