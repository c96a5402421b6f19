/*
 * Static wrappers over one private SharedPreferences file, opened on first use from
 * AppState.appContext and cached in a static field. Each put builds an editor, writes one key and
 * applies it. The int getter defaults to 0, and the OrZero and OrEmpty forms default to 0 and an
 * empty string.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.sdk.config.AppState;

/**
 * 简单实现的sp存储帮助类
 */
public class PrefsHelper {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // AppState.appContext must be set before the first call, and the application context
            // is used so the cached instance holds no activity.
            prefs = AppState.appContext.getApplicationContext().getSharedPreferences("BeierSDK", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putString2(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getString2(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static String getStringOrEmpty(String key) {
        return getString2(key, "");
    }

    public static void remove2(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt2(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static void putLong2(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static long getLongOrZero(String key) {
        return getLong2(key, 0);
    }

    public static void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }
}
