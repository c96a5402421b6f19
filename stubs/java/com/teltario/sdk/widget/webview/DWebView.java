// Stand-in for the DSBridge web view (served only from JitPack), which
// the SDK bundles under this package name. Only the members the SDK calls are here.
package com.teltario.sdk.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that keeps the JavaScript API objects it is given, by namespace ("" for none).
 */
public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        javaScriptNamespaceInterfaces.put(namespace, object);
    }
}
