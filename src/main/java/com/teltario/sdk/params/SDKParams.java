/*
 * Collects payment parameters in a map keyed by each SDKParamsKey's JSON name; putting the same
 * key twice keeps only the later value.
 */
package com.teltario.sdk.params;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏传给 TeltarioGameSDK.pay 的支付参数
 */
public class SDKParams {
    private final Map<String, Object> params = new HashMap<>();

    public void put(SDKParamsKey key, Object value) {
        params.put(key.toString(), value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
