// Stand-in for the DSBridge web view (served only from JitPack), which
// the SDK bundles under this package name. Only the members the SDK calls are here, and the Java
// side of the bridge: JavaScript doesn't run here, so a run plays the page's script through callHandler.
package com.teltario.sdk.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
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

    /**
     * What the page's script does with dsBridge.call("namespace.method", args, callback): runs the
     * @JavascriptInterface method of that name on the object registered under the namespace, with
     * the arguments and, when its last parameter takes one, the handler. Returns what it returns.
     */
    public Object callHandler(String name, CompletionHandler<?> handler, Object... args) {
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        Object object = javaScriptNamespaceInterfaces.get(namespace);
        if (object == null) {
            throw new IllegalArgumentException("no JavaScript object in namespace \"" + namespace + "\"");
        }
        for (Method method : object.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean takesHandler = types.length > 0 && types[types.length - 1] == CompletionHandler.class;
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)
                    || types.length != args.length + (takesHandler ? 1 : 0)) {
                continue;
            }
            Object[] values = args;
            if (takesHandler) {
                values = Arrays.copyOf(args, args.length + 1);
                values[args.length] = handler;
            }
            try {
                // a public method of a package-private base class (BaseDjsApi) needs this
                method.setAccessible(true);
                return method.invoke(object, values);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        throw new IllegalArgumentException("no JavaScript method " + name + " taking " + args.length + " argument(s)");
    }
}
