/*
 * Starts activities on behalf of the SDK. Two helpers open ProxyActivity with the target BaseProxy
 * subclass named in the CLASS_NAME extra; they differ only in the reorder-to-front flag.
 * openUriIntent launches a parsed intent URI only if some activity resolves it.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.teltario.sdk.base.BaseProxy;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.helper.Reporter;

import java.util.List;

public class IntentUtils {

    /**
     * 启用一个代理页面
     *
     * @param args Activity的启动参数
     */
    public static void startProxyPage(Context context, Class<? extends BaseProxy> className, Bundle args) {
        // Reorder-to-front brings an existing ProxyActivity forward instead of stacking another
        // one; startProxyPageNoFlags leaves this flag out.
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (args != null) {
            intent.putExtras(args);
        }
        // CLASS_NAME is put after args, so it overrides any entry with the same key in args.
        intent.putExtra("CLASS_NAME", className.getName());
        context.startActivity(intent);
    }

    /**
     * 启用一个代理页面
     *
     * @param args Activity的启动参数
     */
    public static void startProxyPageNoFlags(Context context, Class<? extends BaseProxy> className, Bundle args) {
        Intent intent = new Intent(context, ProxyActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("CLASS_NAME", className.getName());
        context.startActivity(intent);
    }

    /**
     * 打开一个uri intent
     */
    public static boolean openUriIntent(Context context, String intentUri, int flags) {
        try {
            // flags go to Intent.parseUri rather than onto the intent. NEW_TASK is added later so
            // that a non-activity context can start it.
            Intent intent = Intent.parseUri(intentUri, flags);
            if (intent == null) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> queryResult = pm.queryIntentActivities(intent, 0);
            if (queryResult == null) return false;
            // No resolving activity returns false instead of raising ActivityNotFoundException.
            if (queryResult.size() <= 0) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            // Parse errors and launch failures are reported and yield false.
            Reporter.reportException(e);
        }
        return false;
    }

}
