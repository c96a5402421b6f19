package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayFailedOrderTest {

    @Test
    public void failedOrderRequestClosesThePayDialogAndReportsUserExit() throws Exception {
        PayRun run = new PayRun().logIn("payer4", PayRun.ADULT);
        // the check goes without real_pay, which it can't read, but the backend refuses the order
        run.pay("abc");
        SdkTestSupport.waitFor(() -> !run.payEvents().isEmpty());
        SdkTestSupport.idle(200);

        assertEquals(List.of("ON_PAY_USER_EXIT"), run.payEvents());
        assertNull(PayRun.shown(d -> d instanceof PayDialog));
    }
}
