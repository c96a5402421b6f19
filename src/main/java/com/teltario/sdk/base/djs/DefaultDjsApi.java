/*
 * Extends the common bridge with toasts, page closing, link routing, an external app launch and
 * the real-name dialog. Because script calls these methods, work that touches UI or other screens
 * is posted through ThreadUtils. Methods taking a CompletionHandler answer with short status
 * strings. Page closing goes through the JsApiListener declared here and passed to the
 * constructor.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.teltario.sdk.common.utils.IntentUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.ToastHelper;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.dialog.MinorLimitFlow;
import com.teltario.sdk.dialog.realname.RealNameDialog.RealNameListener;
import com.teltario.sdk.widget.webview.CompletionHandler;

import org.json.JSONObject;

public class DefaultDjsApi extends CommonDjsApi {
    /**
     * Same values as the constants of the same names in the base class.
     */
    public static final String PAY_SUCCESS = "SUCCESS";
    public static final String PAY_FAILURE = "FAILURE";
    public static final String NOT_PAY = "NOT_PAY";
    public static final String NOT_FOUND = "NOT_FOUND";
    /**
     * Answers used by startActivityForType and showRealNameDialog.
     */
    private final static String HANDLE_COMPLETION_SUCCESS = "SUCCESS";
    private final static String HANDLE_COMPLETION_FAILURE = "FAILURE";

    /**
     * Assigned the same context that was passed to super.
     */
    protected final Context mContext;

    public DefaultDjsApi(Context context, JsApiListener defaultApiCallBack) {
        super(context, defaultApiCallBack);
        mContext = context;
    }

    @JavascriptInterface
    public void toast(final Object msg) {
        // msg must not be null, since toString is called on it directly.
        ThreadUtils.getInstance().showToast(mContext, msg.toString());
    }

    @JavascriptInterface
    public void singleToast(Object msg) {
        ToastHelper.getInstance().showToast(mContext, msg.toString());
    }

    /**
     * 已废弃
     */
    @SuppressWarnings({"unused", "Deprecation"})
    @JavascriptInterface
    @Deprecated
    public void directToSpecificPage(final Object value) {
        // Null is rejected with a toast before anything is posted.
        if (value == null) {
            ThreadUtils.getInstance().showToast(mContext, "链接为空无法跳转");
            return;
        }
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The script value is parsed with Gson as Link JSON on the posted thread, so a
                // parse error is thrown there rather than back to the script call.
                Link link = new Gson().fromJson(value.toString(), Link.class);
                LinkRouter.routeDefault(mContext, link);
            }
        });
    }


    @JavascriptInterface
    public void closePage() {
        // Posted so that onClosePage runs on the ThreadUtils thread rather than the JavaScript
        // bridge thread.
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mDefaultApiCallBack.onClosePage();
            }
        });
    }

    @JavascriptInterface
    @SuppressWarnings("Deprecation")
    @Deprecated
    public void startActivityForType(Object param, final CompletionHandler<String> handler) {
        try {
            // The param must already be a JSONObject; anything else throws ClassCastException,
            // which the catch below turns into FAILURE, as it does a missing "type" or "uri".
            JSONObject jsonObject = (JSONObject) param;
            String type = jsonObject.getString("type");
            // Only "qq" is handled: if the app is installed, its uri is opened and "done" is
            // returned; otherwise the answer is "qq_not_install". Any other type shows a toast and
            // answers FAILURE.
            switch (type) {
                case "qq":
                    if (LinkRouter.isQQInstalled(mContext)) {
                        String value = jsonObject.getString("uri");
                        IntentUtils.openUriIntent(mContext, value, 0);
                        handler.complete("done");
                    } else {
                        handler.complete("qq_not_install");
                    }
                    break;
                default:
                    ThreadUtils.getInstance().showToast(mContext, "未能识别的跳转类型startActivityForType=>" + type);
                    handler.complete(HANDLE_COMPLETION_FAILURE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.complete(HANDLE_COMPLETION_FAILURE);
        }
    }

    @JavascriptInterface
    public void showRealNameDialog(final CompletionHandler<String> handler) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Casts the context to Activity, so this needs an Activity-backed bridge. Exit and
                // cancel both answer FAILURE, and finish answers SUCCESS whatever the minor flag
                // is.
                MinorLimitFlow.login((Activity) mContext, new RealNameListener() {
                    @Override
                    public void onExit() {
                        handler.complete(HANDLE_COMPLETION_FAILURE);
                    }

                    @Override
                    public void onCancel() {
                        handler.complete(HANDLE_COMPLETION_FAILURE);
                    }

                    @Override
                    public void onFinish(boolean minor) {
                        handler.complete(HANDLE_COMPLETION_SUCCESS);
                    }
                }, false, "web");
            }
        });
    }



    /**
     * Host callback run by close, closePage and PayDjsApi.getPayOrder when the page should be
     * closed.
     */
    public interface JsApiListener {
        void onClosePage();
    }
}
