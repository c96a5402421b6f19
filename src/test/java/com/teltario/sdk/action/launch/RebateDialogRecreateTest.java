/*
 * Checks that recreating the game activity while the rebate dialog shows does not stop the chain.
 * The same paid-player start and steps as OnboardingFlowTest lead to the rebate dialog. After
 * recreate, the login text dialog must still appear.
 */
package com.teltario.sdk.action.launch;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RebateDialogRecreateTest {

    @Test
    public void aGameMadeAnewWhileTheRebateDialogShowsGoesOnWithTheChain() throws Exception {
        Activity activity = OnboardingFlowTest.startAsPaidPlayer();
        OnboardingFlowTest.step("teltario_dialog_high_paid_user_negative");
        OnboardingFlowTest.step("teltario_dialog_voucher_close");
        // Only waits for the rebate dialog's close button to show; nothing clicks it.
        OnboardingFlowTest.find("teltario_dialog_rebate_close");
        // a rotation in a game whose activity is made anew on a configuration change
        activity.recreate();
        OnboardingFlowTest.find("teltario_dialog_login_text_negative");
    }
}
