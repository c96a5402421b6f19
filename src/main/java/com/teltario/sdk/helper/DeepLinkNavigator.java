package com.teltario.sdk.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.StorageUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.download.DownloadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过zhiqu://深链接跳转到盒子App
 **/
public class DeepLinkNavigator {

    public static void openLoginForResult(Activity activity, int requestCode) {
        boolean versionAvailable = AppUtils.isVersionSupported(activity);
        if (versionAvailable) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("auth_login", "true");
                final String url = appendQuery("teltario://login", params);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.putExtra("game_id", AppState.gameId);
                intent.putExtra("client_key", AppState.clientKey);

                // The target package is set only when a box app of version 610 or later resolves.
                attachPackage(activity, intent, 610);
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Reporter.reportException(e);
                DownloadDialog.showDownloadDialog(activity);
            }
        } else {
            DownloadDialog.showDownloadDialog(activity);
        }
    }

    public static void openAccountTrade(Context context) {
        // The link already carries a query, so buildSourceUrl joins its pairs with & after
        // page=sell instead of starting a new ?.
        openLink(context, "teltario://account_trade?page=sell");
    }

    public static void openCoinCenter(Context context) {
        // By default the source parameters are added.
        openCoinCenter(context, true);
    }

    public static void openCoinCenter(Context context,boolean useSource) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "coin");
        final String url = appendQuery("teltario://main", params);
        startLink(context, url,useSource);
    }

    public static void openGameDetail(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", AppState.gameId);
        final String url = appendQuery("teltario://game_detail", params);
        openLink(context, url);
    }

    public static void openPersonalCenter(Context context, String username) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", username);
        final String url = appendQuery("teltario://personal_center", params);
        openLink(context, url);
    }

    public static void openGameGift(Context context, String gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        final String url = appendQuery("teltario://game_gift", params);
        openLink(context, url);
    }

    public static void openChangeGameCenter(Context context) {
        openLink(context, "teltario://change_game_center");
    }

    public static void openGoodsDetail(Context context, String sellId) {
        Map<String, String> params = new HashMap<>();
        params.put("sell_id", sellId);
        params.put("game_id", AppState.gameId);
        final String url = appendQuery("teltario://goods_detail", params);
        openLink(context, url);
    }

    public static void openMyLibao(Context context) {
        openLink(context, "teltario://my_libao");
    }

    public static void openMyVoucher(Context context) {
        openLink(context, "teltario://my_voucher");
    }

    public static void openRechargeHistory(Context context) {
        openLink(context, "teltario://recharge_history");
    }

    /**
     * The web address is encoded into the url parameter; colons and slashes stay literal, and
     * other reserved characters are percent-encoded.
     */
    public static void openBrowser(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("url", "https://app-static.example/web/entrance/zhiyue/index");
        final String url = appendQuery("teltario://browser", params);
        openLink(context, url);
    }

    public static void openMainPage(Context context, boolean useSource) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "home");
        final String url = appendQuery("teltario://main", params);
        startLink(context, url, useSource);
    }

    public static void openRecoverAccount(Context context) {
        openLink(context, "teltario://recover_account");
    }

    public static void openLink(Context context, String url) {
        startLink(context, url, true);
    }

    public static void startLink(Context context, String url, boolean useSource) {
        if (url == null || !url.startsWith("teltario://")) {
            ThreadUtils.getInstance().showToast(context, "非法的跳转链接=>" + url);
            return;
        }

        // When this check fails, or no activity handles the intent, the download dialog is shown
        // instead.
        boolean versionAvailable = AppUtils.isAnyAppInstalled(context);
        if (versionAvailable) {
            try {
                Intent intent = buildIntent(context, url, useSource);
                // When no target package resolves, the intent stays implicit and any app that
                // handles the scheme may receive it.
                attachPackage(context, intent, -1);
                if (TextUtils.isEmpty(intent.getPackage())) {
                    // 未确定目标应用时不附带账号数据
                    intent.removeExtra("sdk_user_data");
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Reporter.reportException(e);
                DownloadDialog.showDownloadDialog(context);
            }
        } else {
            DownloadDialog.showDownloadDialog(context);
        }
    }

    public static void openLibaoDetail(Context context, String libaoId, String gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("libao_id", libaoId);
        params.put("game_id", gameId);
        final String url = appendQuery("teltario://libao_detail", params);
        openLink(context, url);
    }

    /**
     * With useSource set, the link gains source=sdk and the calling package name. When logged in,
     * the intent carries the user name and, if the account cache is non-empty, that cached JSON
     * Base64-encoded as sdk_user_data; startLink removes the latter again when no target package
     * is set.
     */
    public static Intent buildIntent(Context context, String url, boolean useSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (useSource) {
            intent.setData(Uri.parse(buildSourceUrl(context, url)));
        } else {
            intent.setData(Uri.parse(url));
        }

        if (SessionManager.getInstance().isLoggedIn()) {
            intent.putExtra("user_name", SessionManager.getInstance().getUserName());

            // 附带缓存的账号数据
            final String userDataJs = StorageUtils.loadFromCache();
            if (!TextUtils.isEmpty(userDataJs)) {
                // This reads the same cache that AccountStore reads and writes, so the whole saved
                // account list travels with the intent.
                intent.putExtra("sdk_user_data", new String(Base64.encode(userDataJs.getBytes(), Base64.DEFAULT)));
            }
        }
        return intent;
    }

    private static String buildSourceUrl(Context context, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("source", "sdk");
        params.put("source_package", context.getPackageName());
        return appendQuery(url, params);
    }

    /**
     * A resolved package makes the intent explicit, while an empty result leaves it unchanged.
     */
    private static void attachPackage(Context context, Intent intent, int minVersionCode) {
        String targetPkg = AppUtils.resolveTargetPackage(context, minVersionCode);
        if (!TextUtils.isEmpty(targetPkg)) {
            intent.setPackage(targetPkg);
        }
    }

    private static String appendQuery(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            url = "teltario://main";
        }

        if (params == null || params.isEmpty()) {
            return url;
        }

        final StringBuilder sb = new StringBuilder(url);
        for (String key : params.keySet()) {
            if (!sb.toString().endsWith("?") && !sb.toString().endsWith("&")) {
                sb.append(sb.toString().contains("?") ? "&" : "?");
            }

            // Values are URI-encoded except for colons and slashes, while keys are appended
            // unencoded.
            sb.append(key).append("=").append(Uri.encode(params.get(key), ":/"));
        }

        return sb.toString();
    }
}
