/*
 * Shows the game's payment page in a WebView inside a transparent dialog. The constructor builds
 * the view, posts a pre-order request and shows itself at once. The order response registers a
 * PayDjsApi bridge and loads the pay page, and this dialog receives the page's pay-success and
 * close-page calls. orderInfo, orderId and paid are shared by the response handler, the bridge
 * callbacks and the dismiss listener. That listener reports a user exit and closes the order on
 * the server unless payment succeeded. A static currentInstance keeps a second dialog from opening
 * while one is showing.
 */
package com.teltario.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.teltario.sdk.base.djs.DefaultDjsApi;
import com.teltario.sdk.base.djs.PayDjsApi;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.NoopCallback;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.AnalyticsTracker;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.OrderInfo;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.params.SDKParamsKey;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 游戏充值弹框
 */
public class PayDialog extends TransparentDialog implements DefaultDjsApi.JsApiListener, PayDjsApi.PayResultCallback {

    /**
     * Set by showPayDialog and cleared in the dismiss listener, so it refers to a dialog only
     * while one is open.
     */
    private static PayDialog currentInstance;
    /**
     * Server order id from the pre-order response field "order". It stays null until then, or if
     * the field is missing, and it is what closeOrder sends.
     */
    private String orderId;

    /**
     * Built from the game's cp_order and cp_amount once the pre-order succeeds. While it is null,
     * the dismiss listener and onPaySuccess do nothing.
     */
    private OrderInfo orderInfo;

    /**
     * Does nothing while a dialog is showing, because the constructor itself calls show(). For
     * example, a second call made while the first dialog is open sees isShowing() true and opens
     * nothing.
     */
    public static void showPayDialog(Context context, JSONObject json) {
        if (currentInstance == null || !currentInstance.isShowing()) {
            currentInstance = new PayDialog(context, json);
        }
    }

    public View closeButton;
    public View loadingView;
    public DWebView webView;
    public View errorView;

    /**
     * The order of steps matters. requestWindowFeature must come before setContentView, and the
     * views must exist before requestOrder's callback uses webView. The dismiss listener is
     * attached before show(), so every close path passes through it.
     */
    public PayDialog(Context context, JSONObject json) {
        super(context, ResourceUtils.getStyleId(context, "teltario_main_dialog_transparent"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(context));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        requestOrder(context, json);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentInstance = null;
                // Only a created, unpaid order is reported as a user exit and closed on the
                // server. A failed pre-order reports exit from requestOrder instead.
                if (orderInfo != null && !paid) {
                    TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, orderInfo);
                    closeOrder();
                }
            }
        });
        show();
    }

    /**
     * Sends {"order_id": orderId} as JSON with the current access token. NoopCallback discards the
     * result, so nothing waits on or retries this request.
     */
    private void closeOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(map).toString());
        ApiClient.getApiService().postOrderCloseEvent(SessionManager.getInstance().getAccessToken(), body)
                .enqueue(new NoopCallback<ResponseBody>());
    }

    /**
     * Set only by onPaySuccess. It stops the dismiss listener from treating a paid order as an
     * exit.
     */
    private boolean paid = false;

    /**
     * Called from the pay page through PayDjsApi. It counts only once an order exists, and it
     * raises ON_PAY_SUCCESS with the game's order info.
     */
    @Override
    public void onPaySuccess() {
        if (orderInfo != null) {
            paid = true;
            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_SUCCESS, orderInfo);
        }
    }

    /**
     * Lets the page close the dialog. Because this goes through dismiss(), an unpaid close is
     * still reported as an exit.
     */
    @Override
    public void onClosePage() {
        dismiss();
    }

    /**
     * Narrows the container only on narrow screens. The width is screen pixels minus 20dp, capped
     * at 324dp. For example, a 360dp-wide screen gives 340dp, which is over 324dp, so nothing
     * changes. A 320dp screen gives 300dp, and the container is set to 300dp wide.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int interval = DensityUtils.dp2px(getContext(), 20);
        int maxWidth = DensityUtils.dp2px(getContext(), 324);
        int width = screenWidth - interval;
        if (maxWidth > width) {
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Inflates the layout and wires the loader, error view, close button and WebView. progressView
     * is a final local so the anonymous clients below can use it.
     */
    private View createView(Context context) {
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_pay"), null);
        final View progressView = view.findViewById(ResourceUtils.getIdId(context, "teltario_pay_dialog_loading"));
        errorView = view.findViewById(ResourceUtils.getIdId(context, "teltario_piece_error"));
        closeButton = view.findViewById(ResourceUtils.getIdId(context, "teltario_pay_dialog_dismiss"));
        loadingView = view.findViewById(ResourceUtils.getIdId(context, "teltario_pay_dialog_container"));
        webView = view.findViewById(ResourceUtils.getIdId(context, "teltario_pay_dialog_web"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load shows the loader again and hides any earlier error view.
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only errors on the main frame replace the WebView with the error view. Failed
                // sub-resources leave the page visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.isForMainFrame()) {
                        errorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("alipays://") || url.endsWith("apk")) {
                    if (url.endsWith("apk") || AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(intent);
                    }
                    return true;
                }

                // startActivity can throw when no app handles the URI. The catch still returns
                // true, so the WebView does not try to load the link itself.
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // http/https stay in the WebView and the "teltario" scheme goes to the in-app
                    // navigator. Any other scheme is handed to the system with NEW_TASK, since
                    // context may not be an Activity.
                    if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                        // WebViewClient's default returns false, which lets the WebView load http
                        // and https links itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if ("teltario".equals(scheme)) {
                        DeepLinkNavigator.openLink(webView.getContext(), url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        });
        // The loader stays visible until progress reaches 100, and each later progress event below
        // 100 shows it again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Closing goes through dismiss(), so the dismiss listener decides whether to report an
        // exit.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    // 预订单接口
    private void requestOrder(Context context, final JSONObject params) {
        // Adds access_token, game_id and the FRONT flag "1" into the caller's params object
        // itself. notifyPayExit later reads cp_order and cp_amount from that same object.
        String accessToken = SessionManager.getInstance().getAccessToken();
        try {
            params.put("access_token", accessToken);
            params.put("game_id", AppState.gameId);
            params.put(SDKParamsKey.FRONT.toString(), "1");
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params.toString());
            // Both outcomes are handled on the main thread, so they can touch the dialog and the
            // WebView directly.
            ApiClient.getApiService().order(accessToken, requestBody).enqueue(new MainThreadJsonCallBack() {
                @Override
                public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
                    super.onMainThreadSuccess(call, json);
                    try {
                        // If the dialog was closed before the response arrived, the created order
                        // is reported as a user exit and closed on the server, and no page loads.
                        if (!isShowing()) {
                            orderInfo = new OrderInfo(params.getString("cp_order"), params.getString("cp_amount"));
                            orderId = json.optString("order", null);
                            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, orderInfo);
                            closeOrder();
                            return;
                        }
                        // The pay-start analytics event and ON_CREATE_ORDER_SUCCESS are sent only
                        // when the dialog is still open to show the page.
                        AnalyticsTracker.getInstance().onPayStart();
                        orderInfo = new OrderInfo(params.getString("cp_order"), params.getString("cp_amount"));
                        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_CREATE_ORDER_SUCCESS, orderInfo);
                        // The bridge gets the raw order response, and this dialog as both its JS
                        // listener and its pay-result callback. It is registered before loadUrl so
                        // the page can call it from its first script.
                        webView.addJavascriptObject(new PayDjsApi(context, json, PayDialog.this, PayDialog.this), null);
                        webView.loadUrl("https://web.example/sdk/entrance/pay");
                        // orderId is taken after the page starts loading. A missing "order" is
                        // reported with the game id, and orderId stays null.
                        if (json.has("order")) {
                            orderId = json.getString("order");
                        } else {
                            ErrorReporter.getInstance().reportEvent("预下单order_id为空", "game.id", AppState.gameId);
                        }
                    } catch (JSONException e) {
                        // A JSONException comes mainly from getString when params lacks cp_order
                        // or cp_amount. For example, with no cp_amount, orderInfo stays null, so
                        // dismiss() reports nothing and notifyPayExit sends the exit.
                        ErrorReporter.getInstance().reportJsonError(e, "/orders", json);
                        e.printStackTrace();
                        ErrorHandler.handleErrorAndShow(context, e);
                        dismiss();
                        PayRestriction.notifyPayExit(params);
                    }

                }

                @Override
                public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                    // No order exists here, so the dismiss listener skips its report.
                    // notifyPayExit tells the game the payment ended.
                    super.onMainThreadFailure(call, t);
                    ErrorHandler.handleErrorAndShow(context, t);
                    dismiss();
                    PayRestriction.notifyPayExit(params);
                }
            });
        } catch (JSONException e) {
            // Reached only when adding the request fields fails. In that case no pre-order request
            // is sent.
            ErrorReporter.getInstance().reportJsonError(e, "doPay", params);
            e.printStackTrace();
        }
    }
}
