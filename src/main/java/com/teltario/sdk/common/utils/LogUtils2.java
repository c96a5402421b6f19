/*
 * Writes to Logcat under the tag BR_SDK. logError puts the cause between separator lines after a
 * fatal-error heading; logDebug writes one debug line.
 */
package com.teltario.sdk.common.utils;

import android.util.Log;

public class LogUtils2 {

    public static void logError(String cause) {
        final String TAG = "BR_SDK";
        String line = "==================================";
        Log.e(TAG, "发生致命的错误:");
        Log.e(TAG, line);
        Log.e(TAG, cause);
        Log.e(TAG, line);
    }

    public static void logDebug(String msg) {
        Log.d("BR_SDK", msg);
    }
}
