/*
 * Checks that once an order is made, the PAY_START log the SDK uploads names the logged-in user in
 * its body's meta. It must also carry game 1001 both in its payload and in its outer meta.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.teltario.sdk.helper.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayStartUploadTest {

    @Test
    public void aMadeOrderUploadsThePayStartWithTheUserAndGame() throws Exception {
        PayRun run = new PayRun().logIn("payer13x", PayRun.ADULT);
        run.pay("6");
        // payPage waits for ON_CREATE_ORDER_SUCCESS, so the upload is looked up only after the
        // order exists.
        run.payPage();

        JsonObject log = DeviceTestSupport.uploaded("PAY_START");
        assertEquals("payer13x", log.getAsJsonObject("body").getAsJsonObject("meta").get("userId").getAsString());
        assertEquals("1001", log.getAsJsonObject("body").getAsJsonObject("payload").get("game_id").getAsString());
        assertEquals("1001", log.getAsJsonObject("meta").get("game_id").getAsString());
    }
}
