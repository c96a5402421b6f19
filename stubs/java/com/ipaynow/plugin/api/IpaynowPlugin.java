// Stand-in for the iPaynow payment SDK entry point (com.ipaynow.plugin.api.IpaynowPlugin), which is not
// available from Maven Central. It takes no payment: every pay() is reported to the receiver as not paid
// (respCode "02"), never as paid.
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

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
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
        params.respCode = "02";
        params.respMsg = "not paid";
        receiver.onIpaynowTransResult(params);
    }
}
