/*
 * Exposes app and session data and a payment entry point to JavaScript in a WebView. Each
 * @JavascriptInterface method is callable from page script, and the asynchronous ones answer
 * through a CompletionHandler. pay parses the order JSON, then on a new thread either runs PayTask
 * for pay_type "alipay" or posts to ThreadUtils and starts IpaynowPlugin for any other type. Both
 * routes reduce the provider's result to one of the four status strings declared here. Subclasses
 * build on this class and share its context.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.DeviceInfo2;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.d.session.TokenRefresher;
import com.teltario.sdk.widget.webview.CompletionHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BaseDjsApi {
    /**
     * Used for toasts, device info and package checks; pay casts it to Activity on the "alipay"
     * route, so that route needs an Activity context.
     */
    protected final Context mContext;
    /**
     * These four status strings are what pay hands to the handler.
     */
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String PAY_SUCCESS = "SUCCESS";
    public static final String NOT_PAY = "NOT_PAY";
    public static final String PAY_FAILURE = "FAILURE";

    public BaseDjsApi(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getClientKey() {
        return AppState.clientKey;
    }

    @JavascriptInterface
    public String getGameId() {
        return AppState.gameId;
    }

    @JavascriptInterface
    public boolean isLogged() {
        return SessionManager.getInstance().isLoggedIn();
    }

    @JavascriptInterface
    public String getAccessToken() {
        return SessionManager.getInstance().getAccessToken();
    }

    @JavascriptInterface
    public String getMetaData() {
        return DeviceInfo2.buildDeviceInfo(mContext);
    }

    @JavascriptInterface
    public boolean isPackageInstalled(Object pkg) {
        // Any object from script becomes a package name through toString, so a null argument
        // throws here.
        return AppUtils.isAppInstalled(mContext, pkg.toString());
    }

    @JavascriptInterface
    public void refreshToken(final CompletionHandler<String> handler) {
        // A null first argument is passed to refreshToken2; on failure the page receives null
        // instead of a token, so script must treat null as a failed refresh.
        TokenRefresher.getInstance().refreshToken2(null, new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                handler.complete(accessToken);
            }

            @Override
            public void onFailure(String errorMsg) {
                handler.complete(null);
            }
        });
    }

    @JavascriptInterface
    public void pay(Object creationExtrasStr, final CompletionHandler<String> handler) {
        // Null order data is rejected at once with a toast and FAILURE, before any parsing.
        if (creationExtrasStr == null) {
            ThreadUtils.getInstance().showToast(mContext, "支付数据异常");
            handler.complete(PAY_FAILURE);
            return;
        }
        String pay_type = "";
        String pay_info = "";
        // A missing key or bad JSON is only logged, leaving pay_info empty so the check below
        // answers FAILURE. If pay_type parses but pay_info does not, the request is still
        // rejected.
        try {
            String orderInfo = creationExtrasStr.toString();
            JSONObject jsonObject = new JSONObject(orderInfo);
            pay_type = jsonObject.getString("pay_type");
            pay_info = jsonObject.getString("pay_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(pay_info)) {
            ThreadUtils.getInstance().showToast(mContext, "支付数据异常 Info");
            handler.complete(PAY_FAILURE);
            return;
        }
        LogUtils2.logDebug("pay param payType => " + pay_type);
        final String finalPay_info = pay_info;
        final String finalPay_type = pay_type;
        // The payment work leaves the calling thread: payV2 returns its result map directly on
        // this new thread, while the other route moves on to the ThreadUtils thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the exact value "alipay" takes this route; any other pay_type, the empty
                // default included, goes to IpaynowPlugin.
                if ("alipay".equals(finalPay_type)) {
                    PayTask alipay = new PayTask((Activity) mContext);
                    Map<String, String> result = alipay.payV2(finalPay_info, true);

                    // 支付宝解析支付结果
                    int resultStatus = -1;
                    // Provider codes are first mapped to an internal rank: "9000" gives 3, "8000"
                    // gives 2, "4000" gives 0 and "6004" gives 1. Anything else, a missing code
                    // included, keeps -1.
                    String status = result.get("resultStatus");
                    switch (status == null ? "" : status) {
                        case "9000":
                            resultStatus = 3;
                            break;
                        case "8000":
                            resultStatus = 2;
                            break;
                        case "4000":
                            resultStatus = 0;
                            break;
                        case "6004":
                            resultStatus = 1;
                            break;
                        default:
                    }
                    // Ranks become status strings: 3 gives SUCCESS, 1 and 2 give FAILURE, and -1
                    // gives NOT_PAY. Rank 0 gives NOT_FOUND when isAlipayInstalled is false;
                    // otherwise it falls through into case 1 and gives FAILURE, and the missing
                    // break is what makes that fallback work.
                    String payStatus = "FAILURE";
                    switch (resultStatus) {
                        case 0:
                            //支付失败时，检查是否安装支付宝
                            if (!AppUtils.isAlipayInstalled(mContext)) {
                                payStatus = NOT_FOUND;
                                break;
                            }
                        case 1:
                        case 2:
                            payStatus = PAY_FAILURE;
                            break;
                        case 3:
                            payStatus = PAY_SUCCESS;
                            break;
                        default:
                            payStatus = NOT_PAY;
                            break;
                    }
                    // Completed on this worker thread, not on the thread ThreadUtils posts to.
                    handler.complete(payStatus);
                    LogUtils2.logDebug("alipay result => " + result);
                } else {
                    // IpaynowPlugin is configured and started on the thread ThreadUtils posts to,
                    // because this code runs on the background thread created above.
                    ThreadUtils.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress goes to PayLoadingView, so the plugin's loading messages
                            // are only logged.
                            IpaynowPlugin.getInstance().setCustomLoading(new PayLoadingView()).
                                    setCallResultReceiver(new ReceivePayResult() {
                                        @Override
                                        public void onIpaynowTransResult(ResponseParams responseParams) {
                                            String errorCode = responseParams.errorCode;
                                            String respCode = responseParams.respCode;
                                            String respMsg = responseParams.respMsg;
                                            String payStatus = "FAILURE";
                                            // respCode "00" gives SUCCESS, "02" gives NOT_PAY, and
                                            // "01" gives NOT_FOUND with a toast of respMsg. Any
                                            // other code, null included, stays FAILURE.
                                            switch (respCode == null ? "" : respCode) {
                                                case "00":
                                                    payStatus = "SUCCESS";
                                                    break;
                                                case "02":
                                                    payStatus = "NOT_PAY";
                                                    break;
                                                case "01":
                                                    payStatus = "NOT_FOUND";
                                                    ThreadUtils.getInstance().showToast(mContext, "" + respMsg);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            handler.complete(payStatus);
                                            LogUtils2.logDebug("now pay result errorCode => " + errorCode);
                                            LogUtils2.logDebug("now pay result respCode => " + respCode);
                                            LogUtils2.logDebug("now pay result respMsg => " + respMsg);
                                        }

                                        @Override
                                        public void onPluginError(Throwable throwable) {
                                            LogUtils2.logDebug("now pay onPluginError => " + (throwable == null ? "" : throwable.toString()));
                                        }
                                    });
                            // Called after the receiver is registered so that this payment's
                            // result reaches the callback above.
                            IpaynowPlugin.getInstance().pay(finalPay_info);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loading UI handed to IpaynowPlugin that displays nothing: show returns null, isShowing is
     * always false, and only the message text is logged.
     */
    static class PayLoadingView implements IpaynowLoading {
        @Override
        public void setLoadingMsg(String loadingMsg) {
            LogUtils2.logDebug("now pay loadingMsg=>" + loadingMsg);
        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public Object show() {
            return null;
        }

        @Override
        public void dismiss() {
        }
    }
}
