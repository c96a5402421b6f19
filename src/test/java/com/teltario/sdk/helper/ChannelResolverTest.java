/*
 * Checks which APK channels land in the launch record's meta. It expects the game's own channel,
 * and the first store package's channel taken from its HUME entry ahead of the KWAI one. It also
 * expects the second package's KWAI channel and a flag saying the first store package is
 * installed.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelResolverTest {

    @Test
    public void eachReaderReadsItsChannelFromTheApkIntoTheMetaHeader() throws Exception {
        DeviceTestSupport.gameApk(DeviceTestSupport.apk("GAME_9", null));
        // the store app's signing block holds both ids: the Hume reader comes first
        DeviceTestSupport.install("com.gh.gamecenter", DeviceTestSupport.apk("C1",
                Map.of(DeviceTestSupport.HUME, "H1", DeviceTestSupport.KWAI, "K1")));
        DeviceTestSupport.install("com.beieryouxi.zqyxh", DeviceTestSupport.apk("C2", Map.of(DeviceTestSupport.KWAI, "K2")));
        SdkTestSupport.initSdk(new SdkTestSupport.Events());

        // Launch records are read because init sends one, and its meta header holds all four
        // values checked below.
        JsonObject meta = DeviceTestSupport.received("launch-records").get(0).getAsJsonObject("meta");
        assertEquals("GAME_9", meta.get("channel").getAsString());
        assertEquals("H1", meta.get("channel_ghzs").getAsString());
        assertEquals("K2", meta.get("game_box_channel").getAsString());
        assertEquals(true, meta.get("ghzs_existed").getAsBoolean());
    }
}
