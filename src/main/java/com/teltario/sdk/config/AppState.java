/*
 * Holds process-wide static state for the SDK: the Android context, the foreground activity, game
 * and client identifiers, channels and device identifiers. initSdkInfo fills the identifier and
 * channel fields. It starts the AAID and OAID lookups asynchronously and reads the rest inline.
 * updateCurrentActivity tracks which activity the SDK works against. initSdkInfo needs appContext
 * and currentActivity set first, because it dereferences both.
 */
package com.teltario.sdk.config;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gh.gid.GidHelper;
import com.gh.gid.OaidHelper;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.helper.AndroidIdProvider;
import com.teltario.sdk.helper.ChannelResolver;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.device.aaid.AaidHelper;
import com.teltario.sdk.device.aaid.AaidListener;

public class AppState {
    /**
     * updateCurrentActivity never stores a ProxyActivity here.
     */
    public static Activity currentActivity;

    public static Application application;
    public static Context appContext;

    public static String deviceId;
    public static String androidId;
    public static String gameId;
    public static String clientKey;
    public static String channel;
    public static String gameBoxChannel;
    public static String ghzsChannel;

    /**
     * Starts empty and is set only by the OAID callback with a non-empty value, so anything read
     * before that callback sees an empty string rather than null.
     */
    public static String oaid = "";

    /**
     * Set from the AAID callback, which may fire after initSdkInfo has returned; until then it
     * stays empty.
     */
    public static String aaid = "";

    public static boolean ghzsExisted;

    public static boolean initialized;


    public static void initSdkInfo(){
        try {
            // Exceptions thrown synchronously here are reported, while failures delivered through
            // onError are only printed.
            AaidHelper.fetchAaid(appContext, new AaidListener() {
                @Override
                public void onAaid(String s) {
                    AppState.aaid = s;
                    LogUtils2.logDebug("aaid=>"+aaid);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
           Reporter.reportException(e);
        }

        try {
            GidHelper.getInstance(appContext).getOaid(new OaidHelper.AppIdsUpdater() {
                @Override
                public void onOaid(String s) {
                    if(!TextUtils.isEmpty(s)){
                        AppState.oaid = s;
                    }
                    LogUtils2.logDebug("oaid=>"+s);
                }
            });
        }catch (Exception e){
            Reporter.reportException(e);
        }

        // The device ID is read only when phone-state permission is granted and the platform is
        // below Android 10; otherwise it becomes an empty string, never null.
        if (currentActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            AppState.deviceId = telephonyManager.getDeviceId();
        }else {
            AppState.deviceId = "";
        }
        AppState.channel = ChannelResolver.getBaseChannel();
        AppState.androidId = AndroidIdProvider.getInstance().getAndroidId();
        AppState.gameBoxChannel = ChannelResolver.getChannel();
        AppState.ghzsExisted = AppUtils.isAppInstalled(currentActivity, "com.gh.gamecenter");
        AppState.ghzsChannel = ChannelResolver.getStoreChannel();

        LogUtils2.logDebug("CHANNEL = " + AppState.channel);
        LogUtils2.logDebug("VERSION = 4.5.8");
        LogUtils2.logDebug("GHZS_EXISTED = " + AppState.ghzsExisted);
        LogUtils2.logDebug("GAME_BOX_CHANNEL = " + AppState.gameBoxChannel);
        LogUtils2.logDebug("GHZS_CHANNEL = " + AppState.ghzsChannel);
    }

    public static void updateCurrentActivity(Activity activity) {
        // Proxy activities are skipped so they never replace the tracked activity.
        if (activity instanceof ProxyActivity) {
            return;
        }
        // Passing the same activity again, or one that is finishing, is ignored, so the two init
        // calls below run once per newly shown activity.
        if (activity != AppState.currentActivity && !activity.isFinishing()) {
            AppState.currentActivity = activity;
            TeltarioFloat.init(activity);
            IpaynowPlugin.getInstance().init(AppState.currentActivity);
        }
    }
}
