/*
 * Runs the SDK's startup network work from init: a launch report, a channel lookup that decides
 * whether the tracker starts, and an activation report through ActivationReporter. The singleton
 * reads AppState.application when it is first created, so that field must be set before the first
 * getInstance call. The launch report reads and then clears a stored first-launch flag. The
 * channel lookup writes AppState.initialized, which DeviceInfo2 later reads to decide whether to
 * include the tracker device id.
 */
package com.teltario.sdk.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ReyunTracker;
import com.teltario.sdk.config.AppState;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class AppInitializer {

    private final Application app = AppState.application;

    public static AppInitializer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void reportFirstLaunch() {
        SharedPreferences sp = app.getSharedPreferences("BeierSDK", Context.MODE_PRIVATE);
        // The flag defaults to true when absent, so the first run reports true and then stores
        // false. It is cleared before the request is sent, so a failed upload still counts the
        // launch as reported.
        boolean isFirstLaunch = sp.getBoolean("isFirstLaunch", true);
        if (isFirstLaunch) {
            sp.edit().putBoolean("isFirstLaunch", false).apply();
        }

        Map<String, Object> params = new HashMap<>();
        //参数添加
        params.put("game_id", AppState.gameId);
        params.put("channel", AppState.channel);

        //是否首次启动
        params.put("is_first_launch", String.valueOf(isFirstLaunch));
        //Android ID
        params.put("android_id", AppState.androidId);
        //IMEI
        params.put("imei", AppState.deviceId);//硬件设备的唯一识别码
        //参数转json

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        // The callback overrides nothing, so this method does not act on the response.
        ApiClient.getApiService().record(body).enqueue(new ApiCallback<>());

    }

    public void init() {
        // The first two calls only enqueue requests, so none of these steps waits for an earlier
        // response before the next one starts.
        reportFirstLaunch();
        fetchGameBoxChannel();
        ActivationReporter.getInstance().reportActive();
    }

    private void fetchGameBoxChannel() {
        ApiClient.getApiService().getGameBoxChannel().enqueue(new MainThreadJsonCallBack() {

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                LogUtils2.logDebug("channel = " + response);
                // optString gives an empty string when the key is missing, and the branch below
                // maps that to the placeholder channel.
                String channel = response.optString("game_box_channel");
                //////////////////////////////////////////////////////
                // 如果渠道信息为GH_02,则不执行热云SDK初始化的方法//
                ////////////////////////////////////////////////////
                if ("GH_02".equals(channel)) {
                    // For GH_02 the tracker is not started, so buildDeviceInfo sends an empty
                    // tracker id.
                    AppState.initialized = false;
                } else {
                    AppState.initialized = true;
                    if (channel.equals("")) {
                        ReyunTracker.initTracking(app, "_default_");
                    } else {
                        ReyunTracker.initTracking(app, channel);
                    }
                }
            }
        });
    }

    private static class SingletonHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }

}
