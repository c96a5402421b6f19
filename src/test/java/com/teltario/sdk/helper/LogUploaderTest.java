/*
 * Logs in and waits for the LOGIN_SUCCESS upload among the user_action log calls. It then checks
 * that the user id sits in body.meta, and that game id 1001 appears both in body.payload and in
 * the top-level meta.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void loginUploadsItsSuccessWithTheUserAndGame() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player7");

        // This polls until a kept call carries this event name.
        JsonObject log = DeviceTestSupport.uploaded("LOGIN_SUCCESS");
        assertEquals("player7", log.getAsJsonObject("body").getAsJsonObject("meta").get("userId").getAsString());
        assertEquals("1001", log.getAsJsonObject("body").getAsJsonObject("payload").get("game_id").getAsString());
        assertEquals("1001", log.getAsJsonObject("meta").get("game_id").getAsString());
    }
}
