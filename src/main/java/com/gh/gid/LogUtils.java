/*
 * Logs under the tag GID_LOG: log only when GidHelper.DEBUG is true, and logInRelease always, at
 * error level.
 */
package com.gh.gid;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "GID_LOG";

    public static void log(String message) {
        if (GidHelper.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void logInRelease(String message) {
        Log.e(TAG, message);
    }
}
