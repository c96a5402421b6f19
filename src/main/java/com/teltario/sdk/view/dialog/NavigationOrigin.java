/*
 * Entry point recorded by name under NAVIGATION_ORIGIN_KEY in fragment arguments.
 */
package com.teltario.sdk.view.dialog;

public enum NavigationOrigin {
    MENU, RECOMMEND, USERINFO
}
