/*
 * Checks the fallback and joining rules. With no HUME or KWAI entry in the first store package's
 * signing block, its zip-comment channel C1 is used. Because the game's channel is ZQ_801, the
 * game-box channel becomes a join rather than the second package's K2.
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
public class ChannelRulesTest {

    @Test
    public void zipCommentIsTheLastReaderAndZq801JoinsTheStoreChannel() throws Exception {
        DeviceTestSupport.gameApk(DeviceTestSupport.apk("ZQ_801", null));
        // a signing block without the Hume or Kwai id: both give "", so the zip comment is read
        DeviceTestSupport.install("com.gh.gamecenter", DeviceTestSupport.apk("C1", Map.of(0x7109871a, "signature")));
        DeviceTestSupport.install("com.beieryouxi.zqyxh", DeviceTestSupport.apk("C2", Map.of(DeviceTestSupport.KWAI, "K2")));
        SdkTestSupport.initSdk(new SdkTestSupport.Events());

        JsonObject meta = DeviceTestSupport.received("launch-records").get(0).getAsJsonObject("meta");
        assertEquals("ZQ_801", meta.get("channel").getAsString());
        assertEquals("C1", meta.get("channel_ghzs").getAsString());
        // Worked join: the game channel ZQ_801, then the literal _S_, then the store channel C1,
        // giving ZQ_801_S_C1.
        assertEquals("ZQ_801_S_C1", meta.get("game_box_channel").getAsString());
    }
}
