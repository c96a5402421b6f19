package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.params.SDKParams;
import com.teltario.sdk.params.SDKParamsKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayFailedOrderTest {

    @Test
    public void orderThatFailsOrLacksTheGamesOrderClosesThePayDialogAndReportsUserExit() throws Exception {
        PayRun run = new PayRun().logIn("payer4", PayRun.ADULT);
        // the check goes without real_pay, which it can't read, but the backend refuses the order
        run.pay("abc");
        SdkTestSupport.waitFor(() -> run.payEvents().size() == 1);
        // past the double-tap guard: an order made for a payment without cp_order
        SdkTestSupport.idle(1000);
        SDKParams noCpOrder = new SDKParams();
        noCpOrder.put(SDKParamsKey.CP_AMOUNT, "6");
        TeltarioGameSDK.pay(run.activity, noCpOrder);
        SdkTestSupport.waitFor(() -> run.payEvents().size() == 2);
        SdkTestSupport.idle(200);

        assertEquals(List.of("ON_PAY_USER_EXIT", "ON_PAY_USER_EXIT"), run.payEvents());
        assertNull(PayRun.shown(d -> d instanceof PayDialog));
    }
}
