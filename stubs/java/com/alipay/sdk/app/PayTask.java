// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a proprietary AAR. It takes no
// payment: payV2 answers resultStatus "6001" (the user cancelled), never a paid status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
