package com.teltario.sdk.common.utils;

import android.content.Context;

/**
 * dp转px；各个名称是同一个换算
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxOffset(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
