/*
 * Pairs each SDK event with the name of the receiver method that handles it, so a game's receiver
 * must declare a public method spelled exactly as the string here.
 */
package com.teltario.sdk.event;

/**
 * SDK事件；value() 是监听器上处理该事件的 public 方法名
 */
public enum SDKEventKey {
    ON_INIT_SUCCESS("onInitSuccess"),
    ON_LOGIN_SUCCESS("onLoginSuccess"),
    ON_LOGIN_CANCEL("onLoginCancel"),
    ON_LOGOUT_SUCCESS("onLogoutSuccess"),
    ON_LOGOUT_FAILURE("onLogoutFailure"),
    ON_EXIT_SUCCESS("onExitSuccess"),
    ON_EXIT_CANCELED("onExitCanceled"),
    ON_CREATE_ORDER_SUCCESS("onCreateOrderSuccess"),
    ON_PAY_SUCCESS("onPaySuccess"),
    ON_PAY_USER_EXIT("onPayUserExit");

    /**
     * Fixed per constant; SdkTestSupport.Events declares one method for each of these names.
     */
    private final String value;

    SDKEventKey(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
