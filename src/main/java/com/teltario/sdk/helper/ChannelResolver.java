/*
 * Works out a distribution channel string for the app and returns an empty string rather than
 * throwing when nothing can be read. The base channel comes from this app's own package through
 * ChannelReader, and a store channel is read from the installed APK of one fixed other package.
 * getChannel combines the two in one case and otherwise reads the channel of the package chosen by
 * AppUtils.getTargetPackageName. Every read uses AppState.appContext, which must be set first, and
 * each failure is passed to Reporter.
 */
package com.teltario.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.monitor.payload.KwaiChannelHelper;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.library.channel.reader.ChannelReader;
import com.teltario.tea.channel.HumeSDK;

import java.io.File;

public class ChannelResolver {

    public static String getBaseChannel() {
        String baseChannel = "";
        try {
            // Any exception is reported and leaves the empty default, so callers get "" on
            // failure.
            baseChannel = ChannelReader.readChannel(AppState.appContext);
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.reportException(e);
        }
        return baseChannel;
    }

    public static String getStoreChannel() {
        return readChannelFromPackage("com.gh.gamecenter");
    }

    public static String getChannel() {
        String baseChannel = getBaseChannel();
        String storeChannel = getStoreChannel();
        // A compound value is built only for this exact base value with a non-empty store channel:
        // base "ZQ_801" and store "abc" give "ZQ_801_S_abc".
        if ("ZQ_801".equals(baseChannel) && !TextUtils.isEmpty(storeChannel)) {
            return baseChannel + "_S_" + storeChannel;
        }

        Context context = AppState.appContext;

        String packageName = AppUtils.getTargetPackageName(context);
        return readChannelFromPackage(packageName);
    }

    private static String readChannelFromPackage(String packageName) {
        String channel = "";
        Context context = AppState.appContext;

        // A package that is not installed yields "" without querying PackageManager.
        if (!AppUtils.isAppInstalled(context, packageName)) {
            return channel;
        }

        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            // The installed APK path goes to three readers in turn, and the first non-empty result
            // wins. Each reader has its own catch, so one failure still lets the next one run.
            String targetPackageSourceDir = info.publicSourceDir;
            try {
                channel = HumeSDK.getChannel(targetPackageSourceDir);
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.reportException(e);
            }

            try {
                channel = KwaiChannelHelper.getChannel(targetPackageSourceDir);
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.reportException(e);
            }

            try {
                File sourceFile = new File(targetPackageSourceDir);
                channel = readChannelFromApk(sourceFile);
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.reportException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.reportException(e);
        }

        return "";
    }

    private static String readChannelFromApk(File sourceFile) {
        String channel = "";
        if (sourceFile != null && sourceFile.exists()) {
            String channelInfoOfApk = ChannelReader.readApkChannel(sourceFile);
            // A null from the reader becomes "", so callers only need an emptiness check.
            channel = channelInfoOfApk != null ? channelInfoOfApk : "";
        }
        return channel;
    }
}
