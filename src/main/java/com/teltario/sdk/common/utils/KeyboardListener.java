/*
 * Callback for KeyboardPopupWindow, receiving a keyboard height in pixels (0 when hidden) and a
 * Configuration orientation.
 */
package com.teltario.sdk.common.utils;

public interface KeyboardListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
