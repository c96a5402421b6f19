/*
 * Bridge for a payment page: it serves script the order JSON given at construction and forwards
 * the page's success event to PayResultCallback.
 */
package com.teltario.sdk.base.djs;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.Reporter;

import org.json.JSONObject;

public class PayDjsApi extends DefaultDjsApi {
    private final PayResultCallback mPayDjsApiCallBack;
    private final JSONObject mPayOrder;

    public PayDjsApi(Context activity, JSONObject order, PayResultCallback payDjsApiCallBack,
                     JsApiListener defaultApiCallBack) {
        super(activity, defaultApiCallBack);
        mPayDjsApiCallBack = payDjsApiCallBack;
        mPayOrder = order;
    }

    @JavascriptInterface
    public String getPayOrder() {
        // A missing order is reported, shown as a toast and closes the page through the listener;
        // script still receives an empty string.
        if (mPayOrder == null) {
            Reporter.reportException(new IllegalStateException("pay order is null"));
            ThreadUtils.getInstance().showToast(mContext, "支付订单信息异常,请重新尝试");
            mDefaultApiCallBack.onClosePage();
            return "";
        } else {
            return mPayOrder.toString();
        }
    }

    @JavascriptInterface
    public void postPaySuccessEvent() {
        // Runs on the thread the bridge call arrives on; unlike the posted methods it does not go
        // through ThreadUtils.
        mPayDjsApiCallBack.onPaySuccess();
    }

    public interface PayResultCallback {
        void onPaySuccess();
    }
}
