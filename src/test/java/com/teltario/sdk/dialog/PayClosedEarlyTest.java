package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayClosedEarlyTest {

    @Test
    public void payDialogClosedBeforeItsOrderIsMadeReportsUserExitAndClosesTheOrder() throws Exception {
        PayRun run = new PayRun().logIn("earlyCloser", PayRun.ADULT);
        run.pay("6");
        // each turn of the main looper runs while the backend is held, so the order that the
        // dialog asks for is answered only after the player has closed the dialog
        Dialog pay = null;
        while (pay == null) {
            Thread.sleep(10);
            synchronized (SdkTestSupport.backend()) {
                shadowOf(Looper.getMainLooper()).idle();
                pay = PayRun.shown(d -> d instanceof PayDialog);
                if (pay != null) {
                    pay.findViewById(run.id("teltario_pay_dialog_dismiss")).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        SdkTestSupport.waitFor(() -> !run.payEvents().isEmpty());

        assertEquals(List.of("ON_PAY_USER_EXIT"), run.payEvents());
        SdkTestSupport.waitFor(() -> "closed".equals(PayRun.lastOrderStatus()));
    }
}
