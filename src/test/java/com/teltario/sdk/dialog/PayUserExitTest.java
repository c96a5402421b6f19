/*
 * Checks that an order the page closes without payment reports ON_PAY_USER_EXIT after the order
 * event. The order must also end up with the status closed on the backend.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.widget.webview.DWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayUserExitTest {

    @Test
    public void unpaidOrderClosedByThePageReportsUserExitAndIsClosedOnTheBackend() throws Exception {
        PayRun run = new PayRun().logIn("payer1", PayRun.ADULT);
        run.pay("6");
        DWebView page = run.payPage();
        // getPayOrder returns a JSON string, and its order field is the id handed on as the pay
        // info.
        String orderId = new JSONObject((String) page.callHandler("getPayOrder", null)).getString("order");
        // the stand-in's Alipay answers "6001": the page hears NOT_PAY and closes itself
        assertEquals("NOT_PAY", PayRun.payOnPage(page, "alipay", orderId));
        page.callHandler("closePage", null);
        SdkTestSupport.waitFor(() -> run.payEvents().size() == 2);

        assertEquals(List.of("ON_CREATE_ORDER_SUCCESS", "ON_PAY_USER_EXIT"), run.payEvents());
        // Polls lastOrderStatus, which reads the player's newest order (the one made here), until
        // it reports closed.
        SdkTestSupport.waitFor(() -> "closed".equals(PayRun.lastOrderStatus()));
    }
}
