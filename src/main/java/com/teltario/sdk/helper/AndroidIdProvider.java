/*
 * Supplies a device identifier that stays fixed across launches. It checks memory first, then a
 * private preferences file, then the system ANDROID_ID, and uses a random UUID when the system
 * gives none. Whatever the first lookup chooses is saved and reused.
 */
package com.teltario.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.sdk.config.AppState;

import java.util.UUID;

public class AndroidIdProvider {

    private AndroidIdProvider() {

    }

    private static class InstanceHolder {
        private static final AndroidIdProvider INSTANCE = new AndroidIdProvider();
    }

    public static AndroidIdProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Created together with the singleton, so AppState.appContext must be set before getInstance
     * is first called.
     */
    private final SharedPreferences prefs = AppState.appContext.getSharedPreferences("TeltaRioAndroidId", Context.MODE_PRIVATE);

    private String cachedAndroidId;

    private String readSettingsAndroidId() {
        return Settings.Secure.getString(AppState.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String readCachedId() {
        return prefs.getString("android_id_sp_key", "");
    }

    private void saveCachedId(String id) {
        prefs.edit().putString("android_id_sp_key", id).apply();
    }

    public String getAndroidId() {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }

        final String cachedId = readCachedId();
        if (!TextUtils.isEmpty(cachedId)) {
            cachedAndroidId = cachedId;
            return cachedId;
        }

        String androidId = readSettingsAndroidId();
        // Without a system value a random UUID is used instead, and once saved it is returned on
        // every later call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
        }

        // 保存到sp
        saveCachedId(androidId);
        cachedAndroidId = androidId;
        return androidId;
    }

}
