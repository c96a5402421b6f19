/*
 * Checks that initializing the SDK sends exactly one activation report to the backend, and that
 * the report's meta header carries game id 1001.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A registration's own report is tested through the register page (view/login/OneKeyRegisterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationReporterTest {

    @Test
    public void initReportsTheActivationOnceWithTheDevicesMeta() throws Exception {
        SdkTestSupport.initSdk(new SdkTestSupport.Events());
        // The 500 ms idle gives the report time to go out, and gives a second report time to show
        // up if init sent two.
        SdkTestSupport.idle(500);

        assertEquals(1, DeviceTestSupport.received("activations").size());
        assertEquals("1001", DeviceTestSupport.received("activations").get(0).getAsJsonObject("meta").get("game_id").getAsString());
    }
}
