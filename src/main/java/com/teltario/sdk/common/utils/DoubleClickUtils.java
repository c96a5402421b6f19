/*
 * Debounces clicks through two shared static fields that hold the last accepted id and the time it
 * was accepted.
 */
package com.teltario.sdk.common.utils;

import android.util.Log;

public class DoubleClickUtils {
    private static int lastClickId = -1;
    private static long lastClickTime;

    /**
     * 是否在800毫秒内被按下
     *
     * @return true:快速按下false:正常按下
     */
    public static boolean isFastDoubleClick() {
        final int timeInterval = 800;
        return checkFastDoubleClick(-1, timeInterval);
    }

    /**
     * 同一id是否在给定时间间隔内被按下
     *
     * @param id           按钮标识
     * @param timeInterval 时间间隔
     * @return true:快速按下false:正常按下
     */
    public static boolean checkFastDoubleClick(int id, long timeInterval) {
        long nowTime = System.currentTimeMillis();
        long lastTime = lastClickTime;
        // A click counts as repeated only for the same id within the interval after the last
        // accepted click, and rejected clicks do not move that time. For example, with 800 ms,
        // clicks at 0, 500 and 900 ms give false, true, false.
        if (lastClickId == id && lastTime > 0 && nowTime - lastTime < timeInterval) {
            Log.v("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        } else {
            lastClickTime = nowTime;
            lastClickId = id;
            return false;
        }
    }
}
