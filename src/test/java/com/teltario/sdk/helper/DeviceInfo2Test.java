/*
 * Checks that the launch record and the activation report each carry the same meta header. It must
 * hold the Android ID, the game APK's channel, game id 1001, the Android ID again as gid, and an
 * empty imei.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfo2Test {

    @Test
    public void everyRequestCarriesTheDevicesIdsAndChannelInItsMetaHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writing ANDROID_ID into the secure settings before init sets the value the SDK reads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-9");
        DeviceTestSupport.gameApk(DeviceTestSupport.apk("GAME_9", null));
        SdkTestSupport.initSdk(new SdkTestSupport.Events());

        // Both paths get the same checks, each on the first request the backend received at that
        // path.
        for (String path : new String[]{"launch-records", "activations"}) {
            JsonObject meta = DeviceTestSupport.received(path).get(0).getAsJsonObject("meta");
            assertEquals("android-9", meta.get("android_id").getAsString());
            assertEquals("GAME_9", meta.get("channel").getAsString());
            assertEquals("1001", meta.get("game_id").getAsString());
            // before the device-id service answers, the android id stands in for the gid
            assertEquals("android-9", meta.get("gid").getAsString());
            assertEquals("", meta.get("imei").getAsString());
        }
    }
}
