// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a proprietary AAR. It takes no
// payment: payV2 answers resultStatus "6001" (the user cancelled), never a paid status, except after a
// test's own call to succeedNextPayment, which nothing else makes.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean nextPaymentSucceeds;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next payV2 answers "9000" (paid). */
    public static synchronized void succeedNextPayment() {
        nextPaymentSucceeds = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextPaymentSucceeds ? "9000" : "6001");
            nextPaymentSucceeds = false;
        }
        return result;
    }
}
