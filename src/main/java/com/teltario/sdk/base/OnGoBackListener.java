/*
 * Back-key handler that ProxyActivity calls instead of forwarding the back key.
 */
package com.teltario.sdk.base;

public interface OnGoBackListener {
    void goBack();
}
