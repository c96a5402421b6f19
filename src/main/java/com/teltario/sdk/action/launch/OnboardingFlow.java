/*
 * Runs the launch dialogs as a chain: each step hands its dialog an OnboardingCallback whose
 * onFinished starts the next step, so a step that never calls back stops the chain there. After
 * the notice-text step, a per-account first-login flag in preferences decides the rest. It either
 * ends the chain and clears the flag, or continues to the image and download steps. A static
 * pending-callback slot and a link-opening helper also live here but are not part of the chain.
 */
package com.teltario.sdk.action.launch;

import android.app.Activity;
import android.content.Context;

import com.teltario.sdk.dialog.highpaiduser.HighPaidUserDialog;
import com.teltario.sdk.dialog.login.LoginTextDialog;
import com.teltario.sdk.dialog.loginimage.LoginImageDialog;
import com.teltario.sdk.dialog.rebate.RebateDialog;
import com.teltario.sdk.dialog.voucher.VoucherDialog;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.download.DownloadDialog;
import com.teltario.sdk.view.WebActivity;

/**
 * 启动引导流程：按顺序展示弹窗
 * 顺序：1.高返弹窗 → 2.优惠券弹窗 → 3.返利弹窗 → 4.公告弹窗 → 5.启动公告图 → 6.游戏盒子下载弹窗
 */
public class OnboardingFlow {

    /**
     * 开始启动引导流程
     * 先从步骤1（高返）开始
     */
    public static void showOnboarding(Activity activity) {
        showHighPaidDialog(activity);
    }

    /**
     * 步骤一：高返弹窗
     */
    private static void showHighPaidDialog(Activity activity) {
        HighPaidUserDialog.showHighPaidDialog(activity, new OnboardingCallback() {
            @Override
            public void onFinished() {
                showVoucherDialog(activity);
            }
        });
    }

    /**
     * 步骤二：优惠券弹窗
     */
    private static void showVoucherDialog(Activity activity) {
        VoucherDialog.fetchAndShow(activity, new OnboardingCallback() {
            @Override
            public void onFinished() {
                showRebateDialog(activity);
            }
        });
    }

    /**
     * 步骤三：返利弹窗
     */
    private static void showRebateDialog(Activity activity) {
        RebateDialog.showRebateDialog(activity, new OnboardingCallback() {
            @Override
            public void onFinished() {
                showLoginTextDialog(activity);
            }
        });
    }

    /**
     * 步骤四：公告弹窗
     */
    private static void showLoginTextDialog(Activity activity) {
        LoginTextDialog.fetchAndShow(activity, new OnboardingCallback() {
            @Override
            public void onFinished() {
                // 弹窗结束如果是首次登录账号，则不显示启动公告图片，并重置为非首次登录
                if (PrefsHelper.getBoolean2(OnboardingFlow.getFirstLoginKey(), true)) {
                    // 置为 false
                    PrefsHelper.putBoolean2(OnboardingFlow.getFirstLoginKey(), false);
                } else {
                    // 不是首次登录账号，显示启动公告图片
                    showLoginImageDialog(activity);
                }
            }
        });
    }

    // 记录下一个要执行的回调
    public static OnboardingCallback pendingCallback;

    /**
     * 执行待执行的回调，执行后清除
     */
    public static void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.onFinished();
            // The slot is cleared only after onFinished returns, so if that callback stores a new
            // pending callback, this line overwrites it and it is lost.
            pendingCallback = null;
        }
    }

    /**
     * 步骤五：启动公告图
     */
    private static void showLoginImageDialog(Activity activity) {
        LoginImageDialog.showLoginImageDialog(activity, new OnboardingCallback() {
            @Override
            public void onFinished() {
                showGameBoxHint(activity);
            }
        });
    }

    // 未安装相关应用且尚未提示过时，在指定天数范围内只提示一次下载
    private static void showGameBoxHint(Activity activity) {
        // The flag defaults to true, so a device that never wrote it is eligible. It is set to
        // false only when the download dialog is actually shown.
        boolean hintPending = PrefsHelper.getBoolean2("SHOW_GAME_BOX_HINT_KEY", true);
        if (!AppUtils.isAnyAppInstalled(activity) && hintPending) {
            int offsetDays = TimeUtils.getDaysBetweenOffset(UserSession.getInstance().getFirstStartupTime(), System.currentTimeMillis());
            // Offsets 0 through 6 qualify, so an offset of 3 shows the hint and 7 does not.
            // Outside that range, or when the offset is negative, the flag stays true and a later
            // launch can still show it.
            if (offsetDays >= 0 && offsetDays <= 6) {
                PrefsHelper.putBoolean2("SHOW_GAME_BOX_HINT_KEY", false);
                DownloadDialog.showDownloadDialog(activity);
            }
        }
    }

    /**
     * 打开链接。
     * sdk内部的url链接用WebActivity打开，其余交给LinkRouter处理
     */
    public static void openLink( Context context, Link link) {

        // Only links with scheme sdk and type url open in WebActivity. sdk links of any other
        // type, and all other links, fall through to LinkRouter.routeDefault. Comparing from the
        // literal means a null scheme or type simply fails the test.
        if ("sdk".equals(link.getHrefScheme())) {
            // 内部跳转
            if ("url".equals(link.getHrefType())) {
                WebActivity.startActivityByUrl( context, link.getHrefLink());
                return;
            }
        }
        LinkRouter.routeDefault( context, link);
    }

    // 按当前账号区分的首次登录标记KEY
    public static String getFirstLoginKey() {
        // A logged-in account gets the base key plus its username, so username player1 gives
        // USER_FIRST_LOGIN_KEYplayer1. When logged out, a message is logged and the bare base key
        // is returned, so all logged-out calls share one flag.
        if (SessionManager.getInstance().isLoggedIn())
            return "USER_FIRST_LOGIN_KEY" + SessionManager.getInstance().getLogin().getUser().getUsername();
        else
            Reporter.logMessage("当前未登录,无法获取标记当前账号是否首次登录的KEY");
        return "USER_FIRST_LOGIN_KEY";
    }

}
