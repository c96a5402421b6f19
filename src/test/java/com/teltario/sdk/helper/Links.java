package com.teltario.sdk.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.data.Link;

/**
 * Links as the backend sends them (href_scheme, href_type, href_link, href_app_link).
 */
public final class Links {

    private Links() {
    }

    /**
     * Routes the link as a message or a banner does, and lets the main looper run.
     */
    public static void route(Activity activity, String json) {
        LinkRouter.routeDefault(activity, new Gson().fromJson(json, Link.class));
        SdkTestSupport.idle(20);
    }

    /**
     * Installs an app that links open: the box app, QQ.
     */
    public static void install(Activity activity, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }
}
