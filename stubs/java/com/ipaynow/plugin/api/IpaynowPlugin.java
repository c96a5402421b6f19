// Stand-in for the iPaynow payment SDK entry point (com.ipaynow.plugin.api.IpaynowPlugin), which is not
// available from Maven Central. It takes no payment: every pay() is reported to the receiver as not paid
// (respCode "02"), never as paid, except after a test's own call to succeedNextPayment, which nothing
// else makes.
package com.ipaynow.plugin.api;

import android.app.Activity;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    private Activity activity;
    private IpaynowLoading loading;
    private ReceivePayResult receiver;
    private boolean nextPaymentSucceeds;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** For tests only: the next pay() is reported as paid (respCode "00"). */
    public synchronized void succeedNextPayment() {
        nextPaymentSucceeds = true;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payInfo) {
        if (receiver == null) {
            return;
        }
        ResponseParams params = new ResponseParams();
        params.errorCode = "";
        synchronized (this) {
            params.respCode = nextPaymentSucceeds ? "00" : "02";
            params.respMsg = nextPaymentSucceeds ? "paid" : "not paid";
            nextPaymentSucceeds = false;
        }
        receiver.onIpaynowTransResult(params);
    }
}
