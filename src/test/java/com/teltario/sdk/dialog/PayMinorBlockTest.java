/*
 * Checks that a minor's payment of 60 is refused with the single-payment limit notice, and that
 * tapping the notice's positive button reports a single ON_PAY_USER_EXIT.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayMinorBlockTest {

    @Test
    public void minorOverTheSingleLimitIsRefusedAndTheNoticesCloseReportsUserExit() throws Exception {
        // A birth date fifteen years before today keeps the player a minor on any day the test
        // runs.
        PayRun run = new PayRun().logIn("payer7", LocalDate.now().minusYears(15));
        run.pay("60");
        run.notice("单次充值不能超过50元").findViewById(run.id("teltario_dialog_common_positive")).performClick();
        SdkTestSupport.idle(100);

        assertEquals(List.of("ON_PAY_USER_EXIT"), run.payEvents());
    }
}
