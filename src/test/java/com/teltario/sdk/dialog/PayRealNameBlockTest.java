/*
 * Checks that a player with no real name who tries to pay gets the real-name form. Filling it with
 * an adult's ID number and tapping through the success view then lets the order be made, so
 * ON_CREATE_ORDER_SUCCESS is the only pay event.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.dialog.realname.RealNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayRealNameBlockTest {

    @Test
    public void playerWithoutRealNameGivesItThenReachesTheOrder() throws Exception {
        PayRun run = new PayRun().logIn("payer5", null);
        run.pay("6");
        SdkTestSupport.waitFor(() -> PayRun.shown(d -> d instanceof RealNameDialog) != null);
        Dialog form = PayRun.shown(d -> d instanceof RealNameDialog);
        ((TextView) form.findViewById(run.id("teltario_dialog_real_name_name_input"))).setText("张三");
        ((TextView) form.findViewById(run.id("teltario_dialog_real_name_id_input"))).setText(PayRun.idCard(PayRun.ADULT));
        // The ID number comes from PayRun.idCard with the ADULT birth date and its check digit, so
        // the binding is for an adult.
        form.findViewById(run.id("teltario_dialog_real_name_input_positive")).performClick();
        // The binding's answer arrives asynchronously, so the test waits for the success container
        // to show before it taps that container's button.
        SdkTestSupport.waitFor(() -> form.findViewById(run.id("teltario_dialog_real_name_success_container")).getVisibility() == View.VISIBLE);
        form.findViewById(run.id("teltario_dialog_real_name_success_button")).performClick();

        run.payPage();
        assertEquals(List.of("ON_CREATE_ORDER_SUCCESS"), run.payEvents());
    }
}
