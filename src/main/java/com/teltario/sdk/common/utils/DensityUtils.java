package com.teltario.sdk.common.utils;

import android.content.Context;
import android.util.TypedValue;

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

    /**
     * Rounded like a dimension size: a non-zero value gives at least one pixel.
     */
    public static int dpToPxSize(Context context, float dp) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        final int size = (int) (px >= 0 ? px + 0.5f : px - 0.5f);
        return size != 0 || px == 0 ? size : (px > 0 ? 1 : -1);
    }

    /**
     * Truncated like a dimension offset.
     */
    public static int dpToPxOffset(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
