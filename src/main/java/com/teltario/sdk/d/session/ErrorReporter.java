/*
 * Sends diagnostics to Sentry through a single lazily created instance. Its constructor sets up
 * the Sentry client once and tags every event with release, environment, game id and device
 * details. reportEvent then builds INFO-level events that carry tags supplied by the caller. The
 * two exception helpers capture the exception first, then send an event with the host and payload.
 * Failures during setup and reporting are printed or swallowed, so they never reach the caller.
 */
package com.teltario.sdk.d.session;

import android.os.Build;
import android.text.TextUtils;

import com.teltario.sdk.config.AppState;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.helper.ShouldSendEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {

    /**
     * The JVM initialises this holder class on the first getInstance call, so the constructor runs
     * once, lazily, and without explicit locking.
     */
    private static class ErrorReporterHolder {
        private static final ErrorReporter instance = new ErrorReporter();
    }

    public static ErrorReporter getInstance() {
        return ErrorReporterHolder.instance;
    }

    private ErrorReporter() {
        try {
            // init Sentry with a preset DSN
            SentryClient sentryClient = Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/SENTRY_PROJECT_ID");
            // set version
            sentryClient.setRelease("4.5.8");
            // set environment
            sentryClient.setEnvironment("production");
            // set game id
            sentryClient.addTag("game.id", AppState.gameId);
            // set device info
            sentryClient.addTag("device.manufacturer", Build.MANUFACTURER);
            sentryClient.addTag("device.model", Build.MODEL);
            sentryClient.addTag("device.os", "Android " + Build.VERSION.RELEASE);
            sentryClient.addTag("device.sdk", "" + Build.VERSION.SDK_INT);
            // Accepts every event, so this callback filters nothing out before sending.
            sentryClient.addShouldSendEventCallback(new ShouldSendEventCallback() {
                @Override
                public boolean shouldSend(Event event) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pairs alternate key and value. For example, ("host","h1","json","") adds the tag host=h1 and
     * skips json because its value is empty. With an odd count, the last key has no value and is
     * ignored.
     */
    public void reportEvent(String message, String... pairs) {
        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withLevel(Event.Level.INFO);
        eventBuilder.withMessage(message);
        eventBuilder.withTag("game.id", AppState.gameId);
        for (int i = 0; i < pairs.length; i++) {
            String k, v;
            // Even indexes hold keys; each one is read a step later, together with its value.
            if (i % 2 == 0) {
                continue;
            } else {
                k = pairs[i - 1];
                v = pairs[i];
                if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                    eventBuilder.withTag(k, v);
                }
            }
        }
        Sentry.capture(eventBuilder);
    }

    public void reportJsonError(JSONException e, String host, JSONObject json) {
        // Any later failure, such as a null json, is swallowed; the exception itself has already
        // been captured by then.
        try {
            Sentry.capture(e);
            getInstance().reportEvent("Json解析异常", "host", host, "json", json.toString());
        } catch (Exception ignored) {
        }
    }

    public void reportException(Exception e, String host, String jsonErr) {
        try {
            Sentry.capture(e);
            getInstance().reportEvent("Json解析异常", "host", host, "json", jsonErr);
        } catch (Exception ignored) {
        }
    }

}
