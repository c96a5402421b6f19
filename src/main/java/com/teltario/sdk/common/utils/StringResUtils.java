package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称读取字符串资源
 */
public class StringResUtils {

    /**
     * @throws Resources.NotFoundException when no string resource has this name
     */
    public static CharSequence getStringByName(Context context, String name) throws Resources.NotFoundException {
        return context.getResources().getText(ResourceUtils.getStringId(context, name));
    }
}
