/*
 * Gates a game payment before the pay dialog opens. checkAndPay asks the server whether the
 * logged-in user may pay the requested amount. If yes, it opens PayDialog. Otherwise the returned
 * reason leads to real-name login, a "submitted, pending review" notice, or a minor-protection
 * notice. Paths that stop the payment raise ON_PAY_USER_EXIT through notifyPayExit, using the
 * game's cp_order and cp_amount. After login, the RealNameListener either checks again or opens
 * PayDialog.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.OrderInfo;
import com.teltario.sdk.data.PayCheck;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.params.SDKParamsKey;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.realname.RealNameFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class PayRestriction {

    /**
     * Posts {"product":"game","real_pay":<cp_amount as a double>}. For example, cp_amount "6.00"
     * is sent as 6.0. A missing or non-numeric amount makes Double.valueOf throw; the exception is
     * caught, and the request goes out without real_pay.
     */
    public static void checkAndPay(final Activity activity, final JSONObject params) {
        if (SessionManager.getInstance().isLoggedIn()) {
            JSONObject json = new JSONObject();
            try {
                json.put("product", "game");
                String money = params.optString(SDKParamsKey.CP_AMOUNT.toString());
                json.put("real_pay", Double.valueOf(money));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
            ApiClient.getApiService().payCheck(requestBody, SessionManager.getInstance().getAccessToken())
                    .enqueue(new ApiCallback<PayCheck>() {
                        @Override
                        public void onSuccess(Call<PayCheck> call, PayCheck check) {
                            super.onSuccess(call, check);
                            // The same params object goes on to PayDialog, which adds the request
                            // fields to it.
                            if (check.isCanPay()) {
                                PayDialog.showPayDialog(activity, params);
                            } else {
                                // A null reason becomes "" so the switch cannot throw. "" reaches
                                // showMinorDialog, which toasts and reports exit.
                                String reason = check.getReason() == null ? "" : check.getReason();
                                // The server reason picks the next step. "real_name_set" needs
                                // login and verification, "processing" means verification is
                                // pending, and every other value is a limit message.
                                switch (reason) {
                                    case "real_name_set": // 需要登录实名
                                        loginAndPay(activity, params);
                                        break;
                                    case "processing": // "处理中"
                                        showRealNameSubmitted(activity, params);
                                        break;
                                    default:
                                        showMinorDialog(activity, reason, params);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PayCheck> call, Throwable t) {
                            super.onFailure(call, t);
                            ErrorHandler.handleErrorAndShow(activity, t);
                            notifyPayExit(params);
                        }
                    });
        } else {
            // When no one is logged in, the exit is reported and a toast shown. No server check is
            // made.
            notifyPayExit(params);
            ThreadUtils.getInstance().showToast(activity, "未登录");
        }
    }

    /**
     * Opens login with exitOnly false and source "pay". The returned listener decides whether
     * payment continues.
     */
    private static void loginAndPay(Activity activity, JSONObject params) {
        MinorLimitFlow.login(activity, listener(activity, params), false, "pay");
    }

    /**
     * 查看 opens the real-name page in the main dialog manager. The dismiss listener reports an exit
     * however the notice closes, so viewing the status still ends this payment.
     */
    private static void showRealNameSubmitted(final Activity activity, JSONObject params) {
        DialogFactory.createCommonDialogDefaultTitle(activity,
                "实名认证",
                "实名信息已提交，结果将于24小时内刷新，请耐心等待。",
                null, "查看", null, new DialogFactory.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        MainDialogManager.getInstance().addFragment(activity, LinkRouter.getDialogFragmentManager(activity)
                                , new RealNameFragment());
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyPayExit(params);
            }
        });
    }

    /**
     * Turns a limit reason into the message shown. The prefix is the age band and the suffix tells
     * whether the single or monthly limit was hit. For example, "16_18_month" gives the under-18
     * monthly cap of 400 yuan. An unknown reason is shown as is, and an empty one only toasts and
     * reports exit.
     */
    private static void showMinorDialog(Context context, String reason, JSONObject params) {
        String content;
        if (TextUtils.isEmpty(reason)) {
            ThreadUtils.getInstance().showToast(context, "检查用户支付限制失败 reason is null");
            notifyPayExit(params);
            return;
        } else {
            switch (reason) {
                case "8_16_single":
                    content = "根据国家相关规定，未满16周岁的用户，单次充值不能超过50元。适度游戏益脑，沉迷游戏伤身";
                    break;
                case "16_18_single":
                    content = "根据国家相关规定，未满18周岁的用户，单次充值不能超过100元。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "8_16_month":
                    content = "根据国家相关规定，未满16周岁的用户，每月充值累计不能超过200元。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "16_18_month":
                    content = "根据国家相关规定，未满18周岁的用户，每月充值累计不能超过400元。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "0_8_month":
                case "0_8_single":
                    content = "根据国家相关规定，未满8周岁的用户，不能进行游戏消费。适度游戏益脑，沉迷游戏伤身。";
                    break;
                default:
                    content = "不能进行游戏消费,reason:" + reason;
                    break;
            }
        }
        // Only a 关闭 button is given, since the negative label and listener are null. Tapping it
        // reports the exit and then dismisses.
        DialogFactory.createDialogWithCancelFlag(context, false, true, "未成年保护", content, null, "关闭", null,
                new DialogFactory.PositiveClickListener() {
                    @Override
                    public void onClick(Dialog dialog1) {
                        notifyPayExit(params);
                        dialog1.dismiss();
                    }
                });
    }

    /**
     * Continues the payment after real-name login. Cancelling reports an exit. onExit opens the
     * account center and does not report an exit.
     */
    private static RealNameDialog.RealNameListener listener(final Activity activity, final JSONObject params) {
        return new RealNameDialog.RealNameListener() {
            @Override
            public void onCancel() {
                notifyPayExit(params);
            }

            @Override
            public void onFinish(boolean minor) {
                // For a minor, the check runs again because minor limits may now apply. Otherwise
                // the pay dialog opens directly.
                if (minor) {
                    checkAndPay(activity, params);
                } else {
                    PayDialog.showPayDialog(activity, params);
                }
            }

            @Override
            public void onExit() {
                SdkLoginManager.getInstance().showAccountCenter(activity, false);
            }
        };
    }

    /**
     * Package-private so PayDialog can report the same event when the pre-order fails.
     */
    static void notifyPayExit(JSONObject params) {
        // A missing cp_order or cp_amount is sent as "", so the game always learns the payment ended.
        OrderInfo orderInfo = new OrderInfo(params.optString("cp_order"), params.optString("cp_amount"));
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, orderInfo);
    }
}
