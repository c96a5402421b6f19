/*
 * Calls the Reyun Tracking SDK only through reflection, so this class compiles and runs whether or
 * not that library is in the app. Each method looks up the class and the static method by name,
 * then invokes it with a null receiver. When anything fails, the stack trace is printed and the
 * call does nothing.
 */
package com.teltario.sdk.common.utils;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * 热云统计
 */

public class ReyunTracker {
    public static void initTracking(Application application, String channelId) {
        try {
            Class<?> clazz = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = clazz.getMethod("initWithKeyAndChannelId", Application.class, String.class, String.class);
            // The null target works because initWithKeyAndChannelId is looked up as a static
            // method.
            method.invoke(null, application, "YOUR_REYUN_APP_KEY", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoginSuccessBusiness(String userId) {
        try {
            Class<?> clazz = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = clazz.getMethod("setLoginSuccessBusiness", String.class);
            method.invoke(null, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId() {
        try {
            Class<?> clazz = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = clazz.getMethod("getDeviceId");
            return (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string also comes back when the library is absent, so callers cannot tell
            // that apart from a real empty id.
            return "";
        }
    }

}
