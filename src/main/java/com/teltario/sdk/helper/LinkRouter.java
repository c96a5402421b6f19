/*
 * Sends a Link to its destination based on its scheme and type strings, and offers helpers that
 * open other apps by intent. route passes "app" links to DeepLinkNavigator, "external" links to
 * routeExternal and "sdk" links to routeInternal; a missing or unknown value only shows a toast
 * naming it. Internal pages are built as BaseFragment instances, optionally tagged with a
 * navigation origin by attachNavigationOrigin, and handed to MainDialogManager with a
 * FragmentManager from getDialogFragmentManager. External targets are opened through intents for
 * URLs, dialing, QQ chats and groups, with clipboard copies when QQ cannot be opened.
 */
package com.teltario.sdk.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.QQGroup;
import com.teltario.sdk.dialog.ExternalLinkDialog;
import com.teltario.sdk.view.article.ArticlePageFragment;
import com.teltario.sdk.view.article.ArticleFragment;
import com.teltario.sdk.view.account.TradingAndRecycleFragment;
import com.teltario.sdk.view.bindphone.BindPhoneFragment;
import com.teltario.sdk.view.consumerecord.ConsumeRecordFragment;
import com.teltario.sdk.view.customer.CustomerFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.NavigationOrigin;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.password.PersonalFragment;
import com.teltario.sdk.view.dialog.rebate.record.RebateRecordFragment;
import com.teltario.sdk.view.message.MessageFragment;
import com.teltario.sdk.view.realname.RealNameFragment;
import com.teltario.sdk.view.server.ServersFragment;
import com.teltario.sdk.view.subuser2.SubUserFragment;
import com.teltario.sdk.view.web.WebFragment;

import java.util.List;

public class LinkRouter {

    /**
     * showAsDialog decides how MainDialogManager adds internal pages and whether the recommend
     * origin is attached; fromDeepLink is forwarded only for the "app" scheme.
     */
    public static void route(Context context, Link link, boolean showAsDialog, boolean fromDeepLink) {
        String hrefScheme = link.getHrefScheme();
        if (TextUtils.isEmpty(hrefScheme)) {
            ThreadUtils.getInstance().showToast(context, "href scheme is null");
            return;
        }
        switch (hrefScheme) {
            case "app":
                DeepLinkNavigator.startLink(context, link.getHrefAppLink(), fromDeepLink);
                break;
            case "external":
                routeExternal(context, link);
                break;
            case "sdk":
                routeInternal(context, link, showAsDialog);
                break;
            default:
                ThreadUtils.getInstance().showToast(context, "href scheme " + hrefScheme + " is illegal");
        }
    }

    public static void routeDefault(Context context, Link link) {
        // The default route shows internal pages without the dialog flag and marks app links as
        // coming from a deep link.
        route(context, link, false, true);
    }

    public static void openQQChat(Context context, String qq) {
        if (isQQInstalled(context)) {
            // Numbers starting with "400" or "800" use the "crm" chat type and all others use
            // "wpa": "800123" opens a crm chat and "123456" a wpa chat.
            String pageName = qq.startsWith("400") || qq.startsWith("800") ? "crm" : "wpa";
            String url = "mqqwpa://im/chat?chat_type=" + pageName + "&uin=" + qq + "&version=1&src_type=web";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the chat start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Without QQ the number is copied instead, and the toast appears only if the copy
            // succeeded.
            if (TextHelper.copyToClipboard(context, qq)) {
                ThreadUtils.getInstance().showToast(context, "当前设备未安装QQ，已复制QQ号码：" + qq);
            }
        }
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Whatever app handles ACTION_VIEW for the parsed URI is started; routeExternal uses this
        // for external "url" links.
        context.startActivity(intent);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI form points the settings screen at this app's own package.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void openWeChat(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An explicit component targets the launcher activity directly; if it is absent, the
            // ActivityNotFoundException becomes a toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ThreadUtils.getInstance().showToast(context, "未找到微信");
        }
    }

    private static void routeInternal(Context context, Link link, boolean showAsDialog) {
        // Logged-out users are blocked from internal pages with only a debug log and no toast.
        if (!SessionManager.getInstance().isLoggedIn()) {
            LogUtils2.logDebug("directToInternalPage=>用户未登录,跳转已被阻断");
            return;
        }
        // An Activity is required because the fragment manager comes from it; any other context
        // gets a toast and a reported IllegalStateException.
        if (!(context instanceof Activity)) {
            ThreadUtils.getInstance().showToast(context, "directToInternalPage context must be activity");
            Reporter.reportException(new IllegalStateException("directToInternalPage context must be activity"));
            return;
        }
        Activity activity = (Activity) context;
        String hrefType = link.getHrefType();
        if (TextUtils.isEmpty(hrefType)) {
            ThreadUtils.getInstance().showToast(activity, "internal href type is null");
            return;
        }
        // Resolved once before the switch, so every page opened in this call goes to the same
        // manager.
        FragmentManager fragmentManager = getDialogFragmentManager(activity);
        String hrefLink = link.getHrefLink();

        switch (hrefType) {
            case "user":
                // The "user" type selects its page by hrefLink, so an empty link stops here with a
                // toast.
                if (TextUtils.isEmpty(hrefLink)) {
                    ThreadUtils.getInstance().showToast(activity, "internal href type " + hrefType + ", href link is null");
                    return;
                }
                switch (hrefLink) {
                    case "personal_center":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new PersonalFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "notification_page":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new MessageFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "sub_list":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new SubUserFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "real_name_set":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new RealNameFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "customer_center":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new CustomerFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "bind_mobile":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new BindPhoneFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "pay_log":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new ConsumeRecordFragment(), link, showAsDialog), showAsDialog);
                        break;
                    // Both values open the same trading fragment.
                    case "recycle_account":
                    case "trade_center":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new TradingAndRecycleFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "article_page":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new ArticlePageFragment(), link, showAsDialog), showAsDialog);
                        break;
                    case "game_welfare":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new WelfareFragment(), link, showAsDialog), showAsDialog);
                        break;

                    case "submit_rebate":
                        // Arguments are set before attachNavigationOrigin, which reuses the
                        // existing bundle, so PAGE_NAME "rebate" and the origin key end up
                        // together. Setting them afterwards would replace the bundle and drop the
                        // origin key.
                        Bundle gameRebateBundle = new Bundle();
                        gameRebateBundle.putString("PAGE_NAME", "rebate");
                        BaseFragment gameRebateFragment = new WelfareFragment();
                        gameRebateFragment.setArguments(gameRebateBundle);
                        attachNavigationOrigin(gameRebateFragment, link, showAsDialog);
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, gameRebateFragment, showAsDialog);
                        break;
                    case "rebate_list":
                        MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new RebateRecordFragment(), link, showAsDialog), showAsDialog);
                        break;

                    default:
                        ThreadUtils.getInstance().showToast(activity, "internal href type " + hrefType + ", href link " + hrefLink + " is illegal");
                }
                break;
            case "url":
                // hrefLink is passed as is, even when empty, because only the "user" type checks
                // for an empty link.
                MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(WebFragment.newInstance(hrefLink, null), link, showAsDialog), showAsDialog);
                break;
            case "copy": // 复制
                // The toast appears only when the clipboard copy reports success.
                if (TextHelper.copyToClipboard(activity,hrefLink)) {
                    ThreadUtils.getInstance().showToast(activity, "复制成功");
                }
                break;
            case "game_server_schedule":
                MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new ServersFragment(), link, showAsDialog), showAsDialog);
                break;
            case "article":
                MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(ArticleFragment.newInstance2(hrefLink, null), link, showAsDialog), showAsDialog);
                break;
            case "article_page":
                MainDialogManager.getInstance().addFragment(activity, fragmentManager, attachNavigationOrigin(new ArticlePageFragment(), link, showAsDialog), showAsDialog);
                break;
            case "game_welfare":
                Bundle bundle = new Bundle();
                // PAGE_NAME is set only for a non-empty hrefLink; with none, WelfareFragment gets
                // an empty bundle.
                if (!TextUtils.isEmpty(hrefLink)) bundle.putString("PAGE_NAME", hrefLink);
                BaseFragment fragment = new WelfareFragment();
                fragment.setArguments(bundle);
                // Called after setArguments for the same reason as in "submit_rebate", so the
                // origin key joins this bundle.
                attachNavigationOrigin(fragment, link, showAsDialog);
                MainDialogManager.getInstance().addFragment(activity, fragmentManager, fragment, showAsDialog);
                break;
            default:
                ThreadUtils.getInstance().showToast(activity, "internal href type " + hrefType + " is illegal");
        }
    }

    /**
     * Adds the origin only when the page is shown as a dialog and the link is a HomeRecommend;
     * otherwise the fragment is returned untouched. Existing arguments are kept, and the RECOMMEND
     * name is put under NAVIGATION_ORIGIN_KEY. Because it returns the same fragment, callers can
     * wrap the constructor call inline.
     */
    private static BaseFragment attachNavigationOrigin(BaseFragment fragment, Link link, boolean showAsDialog) {
        if (!showAsDialog || !(link instanceof HomeRecommend)) {
            return fragment;
        }

        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.RECOMMEND.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    private static void routeExternal(Context context, Link link) {
        // External links need a type; without one only a toast is shown.
        String hrefType = link.getHrefType();
        if (TextUtils.isEmpty(hrefType)) {
            ThreadUtils.getInstance().showToast(context, "external href type is null");
            return;
        }
        String hrefLink = link.getHrefLink();
        switch (hrefType) {
            case "url":
                openUrl(context, hrefLink);
                break;
            case "qq_group":
                // hrefLink is parsed into a group number and a key, and joinQQGroup uses the
                // number for its clipboard fallback.
                QQGroup group = QQGroup.toQQGroupEntity(hrefLink);
                joinQQGroup(context, group.getQqGroup(), group.getQqKey());
                break;
            case "qq":
                openQQChat(context, hrefLink);
                break;
            case "qq_qun":
                // hrefLink is used directly as the key with no group number, so the fallback only
                // shows a toast and copies nothing.
                joinQQGroup(context, null, hrefLink);
                break;
            case "phone":
                // Any failure to start the dialer is caught here and shown as a toast.
                try {
                    dialPhone(context, hrefLink);
                } catch (Exception e) {
                    ThreadUtils.getInstance().showToast(context, "调起拨号界面");
                }
                break;
            case "external_app": //打开app链接
                // ExternalLinkDialog receives the raw hrefLink.
                ExternalLinkDialog.openLink(context,link.getHrefLink());
                break;
            default:
                ThreadUtils.getInstance().showToast(context, "external href type " + hrefType + " is illegal");
        }
    }

    public static FragmentManager getDialogFragmentManager(Activity activity) {
        // If a fragment tagged "MAIN_DIALOG_TAG" exists, pages go into its child manager so they
        // stay inside that dialog; otherwise the activity's own manager is used.
        Fragment dialogFragment = activity.getFragmentManager().findFragmentByTag("MAIN_DIALOG_TAG");
        return dialogFragment != null ? dialogFragment.getChildFragmentManager() : activity.getFragmentManager();
    }

    public static void dialPhone(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in instead of placing a call;
        // exceptions propagate to the caller.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
    }

    public static boolean joinQQGroup(Context context, String qqGroup, String key) {
        Intent intent = new Intent();
        // The key is appended unencoded to the end of an already percent-encoded URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Returns true once startActivity succeeds. Any exception, such as no app handling the
            // URI, leads to the clipboard copy or a plain toast and a return of false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            //未安装手Q或安装的版本不支持
            if (!TextUtils.isEmpty(qqGroup)) {
                if (TextHelper.copyToClipboard(context, qqGroup)) {
                    ThreadUtils.getInstance().showToast(context, "当前设备未安装QQ，已复制Q群号码：" + qqGroup);
                }
            } else {
                ThreadUtils.getInstance().showToast(context, "当前设备未安装QQ");
            }
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        boolean installed = false;
        // Scans all installed packages and stops at the first of the three package names; a null
        // list counts as not installed.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if ("com.tencent.mobileqq".equals(pn) || "com.tencent.qqlite".equals(pn) || "com.tencent.tim".equals(pn)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }
}
