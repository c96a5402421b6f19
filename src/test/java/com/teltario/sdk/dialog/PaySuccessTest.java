/*
 * Plays a paid order through the pay page's bridge: fetch the order, pay with the plugin set to
 * succeed, report success, then close the page. The expected events are the order event followed
 * by ON_PAY_SUCCESS, with no user exit.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.widget.webview.DWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessTest {

    @Test
    public void paidOrderReportsPaySuccessAndNoExitWhenThePageCloses() throws Exception {
        PayRun run = new PayRun().logIn("payer2", PayRun.ADULT);
        run.pay("6");
        DWebView page = run.payPage();
        page.callHandler("getPayOrder", null);
        // This must run before payOnPage, so that the plugin's next payment succeeds and the
        // page's pay call completes with SUCCESS.
        IpaynowPlugin.getInstance().succeedNextPayment();
        assertEquals("SUCCESS", PayRun.payOnPage(page, "wechat", "pay-info"));
        page.callHandler("postPaySuccessEvent", null);
        page.callHandler("closePage", null);
        SdkTestSupport.idle(300);

        assertEquals(List.of("ON_CREATE_ORDER_SUCCESS", "ON_PAY_SUCCESS"), run.payEvents());
    }
}
