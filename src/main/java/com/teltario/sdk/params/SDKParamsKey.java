/*
 * Fixes the payment parameter keys; toString gives the JSON name that SDKParams uses as its map
 * key.
 */
package com.teltario.sdk.params;

/**
 * 支付参数的键；toString() 给出 JSON 中的键名
 */
public enum SDKParamsKey {
    FRONT("front"),
    CP_AMOUNT("cp_amount"),
    CP_ORDER("cp_order");

    private final String key;

    SDKParamsKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
