/*
 * Performs one-time SDK startup: init creates a single instance under the class lock, and later
 * calls only refresh the current activity. The constructor fills AppState from the activity and
 * its manifest metadata, starts ErrorReporter and ApiClient, then moves the remaining setup to a
 * background thread. That thread runs its steps in a fixed order and, after them, posts
 * ON_INIT_SUCCESS with a 500 ms delay. The static block loads the native library when the class is
 * initialized.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.ActivityTracker;
import com.teltario.sdk.helper.AppInitializer;
import com.teltario.sdk.helper.ConfigRepository;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;

/**
 * 负责对SDK进行初始化
 */
public class SdkInitializer {

    /**
     * Holds the single initializer; getInstance returns non-null from the end of the constructor,
     * before the background work below finishes.
     */
    private static SdkInitializer instance;

    public SdkInitializer(Activity activity) {
        AppState.currentActivity = activity;
        AppState.application = activity.getApplication();
        AppState.appContext = activity.getApplicationContext();
        AppState.gameId = AppUtils.getMetaDataValue(activity, "teltario_game_id");
        AppState.clientKey = AppUtils.getMetaDataValue(activity, "teltario_client_key");

        // Missing metadata is only logged; initialization continues with the empty values.
        if (TextUtils.isEmpty(AppState.gameId) || TextUtils.isEmpty(AppState.clientKey)) {
            LogUtils2.logError("missing game_id or client_key");
        }

        ErrorReporter.getInstance();

        ApiClient.init(AppState.appContext);

        initAsync();
    }

    /**
     * Synchronized so concurrent callers cannot create two instances; every call, first or
     * repeated, updates the current activity.
     */
    public static synchronized void init(Activity activity) {
        if (instance == null) {
            instance = new SdkInitializer(activity);
        }
        AppState.updateCurrentActivity(activity);
    }

    private void initAsync() {
        // Steps run sequentially on a plain thread; an uncaught exception in any step ends the
        // thread and skips the success event.
        new Thread() {
            @Override
            public void run() {
                AppState.initSdkInfo();

                UserSession.getInstance().recordFirstStartup();

                TimeUtils.init(AppState.appContext);

                // Reads AppState.currentActivity when the thread runs, which a later init call may
                // already have replaced.
                IpaynowPlugin.getInstance().init(AppState.currentActivity); // 初始化第三方sdk

                AppInitializer.getInstance().init();

                ConfigRepository.getInstance().fetchAll();

                ActivityTracker.getInstance().registerCallbacks();

                TeltarioFloat.init(AppState.currentActivity);

                RealNameManager.getInstance().fetchSettings(null);

                // The success event is posted 500 ms after the last setup step returns, not after
                // the constructor.
                ThreadUtils.getInstance().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_INIT_SUCCESS);
                   }
                }, 500L);
            }
        }.start();
    }

    public static SdkInitializer getInstance() {
        return instance;
    }

    static {
        System.loadLibrary("zhiqusdk");
    }

}
