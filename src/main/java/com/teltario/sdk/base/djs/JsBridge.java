/*
 * Adds one call that lets page script set the host's toolbar menu. A non-null value is turned into
 * a string and handed to JsBridgeCallback on the ThreadUtils thread; null is ignored.
 */
package com.teltario.sdk.base.djs;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.common.utils.ThreadUtils;

public class JsBridge extends DefaultDjsApi {
    /**
     * Must be non-null whenever setToolbarMenu receives a value.
     */
    private final JsBridgeCallback toolbarMenuCallback;

    public JsBridge(Context activity, JsApiListener defaultApiCallBack,
                    JsBridgeCallback toolbarMenuCallback) {
        super(activity, defaultApiCallBack);
        this.toolbarMenuCallback = toolbarMenuCallback;
    }

    @JavascriptInterface
    public void setToolbarMenu(final Object menuItem) {
        if (menuItem != null) {
            ThreadUtils.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    toolbarMenuCallback.onMenuSelected(menuItem.toString());
                }
            });
        }
    }


    public interface JsBridgeCallback {
        void onMenuSelected(Object menuData);
    }
}
