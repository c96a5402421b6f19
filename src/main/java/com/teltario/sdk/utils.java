/*
 * Provides signing helpers backed by native code. The three-argument getAPISignature stores body,
 * url and http_method in the shared static map, then calls the native one-argument overload.
 * Because the method is synchronized, a concurrent caller cannot overwrite the map between the
 * writes and the native call. getTime delegates to TimeUtils.
 */
package com.teltario.sdk;

import android.content.Context;

import com.teltario.sdk.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 签名工具类
 */
public class utils {

    /**
     * Keeps the most recently signed request's values after each call, since nothing clears them.
     */
    public static HashMap<String, String> mmap = new HashMap();

    // 先把请求参数存入mmap，再调用本地方法
    public static synchronized ArrayList<String> getAPISignature(Context c, String body, String url, String http_method) {
        mmap.put("body", body);
        mmap.put("url", url);
        mmap.put("http_method", http_method);
        return getAPISignature(c);
    }

    /**
     * 本地实现的签名方法
     */
    public static native String getSignature(Context c, String text);

    public static native ArrayList<String> getAPISignature(Context c);

    public static long getTime(Context c) {
        return TimeUtils.getTime(c);
    }

}
