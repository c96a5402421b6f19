/*
 * Builds a user-action event holding device metadata, a timestamp and the channel and game ids,
 * serializes it with Gson, and queues it as a JSON upload. The request is asynchronous and its
 * response goes to a NoopCallback, so log returns before the upload finishes. One shared instance
 * is reached through getInstance via a holder class.
 */
package com.teltario.sdk.helper;

import android.os.Build;

import com.google.gson.Gson;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.NoopCallback;
import com.teltario.sdk.common.utils.NetworkUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.LogEvent;
import com.teltario.sdk.data.Login;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LogUploader {

    /**
     * Metadata is rebuilt for every event from AppState and Build, so a change of channel or
     * session shows up on the next log. The IP is always the literal "unknown", and the user id is
     * set only while SessionManager holds a Login.
     */
    private LogEvent.LogMeta buildMeta() {
        LogEvent.LogMeta metaInfo = new LogEvent.LogMeta();
        metaInfo.setAndroidId(AppState.androidId);
        metaInfo.setAndroidSdk(Build.VERSION.SDK_INT);
        metaInfo.setAndroidVersion(Build.VERSION.RELEASE);
        metaInfo.setAppVersion("4.5.8");
        metaInfo.setChannel(AppState.channel);
        metaInfo.setImei(AppState.deviceId);
        metaInfo.setIp("unknown");
        metaInfo.setMac(NetworkUtils.getMacAddress2(AppState.appContext));
        metaInfo.setManufacturer(Build.MANUFACTURER);
        metaInfo.setModel(Build.MODEL);
        metaInfo.setOs("android");
        Login login = SessionManager.getInstance().getLogin();
        if (login != null) {
            metaInfo.setUserId(login.getUser().getUsername());
        }
        return metaInfo;
    }

    /**
     * Also rebuilt on every call, so it reflects the current AppState channel and game id.
     */
    private LogEvent.Payload buildPayload() {
        LogEvent.Payload payload = new LogEvent.Payload();
        payload.setChannel(AppState.channel);
        payload.setGameId(AppState.gameId);
        return payload;
    }

    /**
     * Convenience overload that logs the action without trace information.
     */
    public void log(String action) {
        log(action, null);
    }

    /**
     * 用户行为日志上传
     * @param action
     *          事件名称
     * @param eTraces
     *          事件追踪信息，可为空
     */
    public void log(String action,LogEvent.ETraces eTraces) {
        // 构建日志载荷
        LogEvent logEvent = new LogEvent();
        logEvent.setEvent(action);
        logEvent.setMeta(buildMeta());
        // The time from TimeUtils is turned into a String by concatenating it with an empty
        // string.
        logEvent.setTs(TimeUtils.getTime(AppState.appContext)+"");
        logEvent.setPayload(buildPayload());
        // With no traces, the field is simply left unset on the event.
        if (eTraces!=null){
            logEvent.seteTraces(eTraces);
        }
        // A new Gson is created for each event, and the whole LogEvent, including meta and
        // payload, becomes the request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(logEvent));
        // The upload is only queued here, and its result goes to NoopCallback, so callers get no
        // success or failure signal.
        ApiClient.getApiService().uploadSlsLog("zhiqusdk", "user_action", requestBody).enqueue(new NoopCallback<>());
    }

    // 单例
    public static LogUploader getInstance() {
        return LogUploaderHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * with thread-safe class initialization and no explicit locking.
     */
    private static class LogUploaderHolder {
        private static final LogUploader instance = new LogUploader();
    }
}
