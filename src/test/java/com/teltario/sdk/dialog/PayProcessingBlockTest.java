/*
 * Checks that while the backend holds the player's real name as under review, paying shows the
 * matching notice, and closing it with its negative button reports a single ON_PAY_USER_EXIT.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayProcessingBlockTest {

    @Test
    public void realNameUnderReviewShowsItsNoticeWhoseCloseReportsUserExit() throws Exception {
        // Passing null binds no real name at login. The backend is then told the player's name is
        // under review.
        PayRun run = new PayRun().logIn("payer6", null);
        SdkTestSupport.backend().realNameUnderReview("payer6");
        run.pay("6");
        run.notice("实名信息已提交").findViewById(run.id("teltario_dialog_common_negative")).performClick();
        SdkTestSupport.idle(100);

        assertEquals(List.of("ON_PAY_USER_EXIT"), run.payEvents());
    }
}
