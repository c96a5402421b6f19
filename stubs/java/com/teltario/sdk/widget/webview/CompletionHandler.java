// Stand-in for the DSBridge callback (served only from JitPack), which
// the SDK bundles under this package name. Only the member the SDK calls is here.
package com.teltario.sdk.widget.webview;

/**
 * Returns the result of an asynchronous JavaScript API call to the page.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
