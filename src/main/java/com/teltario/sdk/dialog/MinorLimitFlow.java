/*
 * Routes a minor or tourist play limit to the matching dialog and reports what the user picked
 * through one LimitCallback. handleLimit branches on the limit's reason. For "tourist_mode" it
 * either asks RealNameManager whether to start login or verification, or shows an offline notice
 * that offers verification. For any other reason it shows the server-supplied offline dialog.
 * Every login path goes through login, which opens a RealNameDialog. Each listener maps onFinish,
 * onExit and onCancel to onResult, onSuccess and onCancel on the callback.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;

import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.sdk.dialog.realname.RealNameHintDialog;

public class MinorLimitFlow {

    /**
     * Outcomes the flows report. onSuccess is sent for the exit and switch-account choices, not
     * only for a pass. onCancel is sent for skip, back-out or no-dialog cases. onError means the
     * limit could not be used. onResult carries the minor flag once verification finishes.
     */
    public interface LimitCallback {
        void onSuccess();

        void onError(String message);

        void onCancel();

        void onResult(boolean minor);

    }

    /**
     * activity and limitCallback must be non-null, since every branch uses them. For example,
     * reason "tourist_mode" with canLogin false shows the login notice even when dialog is null.
     * Any other reason with a null dialog ends in onError with the reason in the message.
     */
    public static void handleLimit(Activity activity, MinorLimit minorLimit, String username, LimitCallback limitCallback, String dialogSource) {
        // A null limit or a null reason is reported as a NullPointerException, toasted and sent to
        // onError, so the caller still gets an outcome.
        if (minorLimit == null || minorLimit.getReason() == null) {
            String errorMsg = "MinorLimit is null:" + minorLimit;
            Reporter.reportException(new NullPointerException(errorMsg));
            ThreadUtils.getInstance().showToast(activity, errorMsg);
            limitCallback.onError(errorMsg);
            return;
        }
        // May be null. The tourist branch falls back to built-in text, but the other branch needs
        // it.
        MinorLimit.OfflineDialogEntity dialog = minorLimit.getDialog();
        if ("tourist_mode".equals(minorLimit.getReason())) {
            // 游客模式
            if (minorLimit.isCanLogin()) {
                // first says whether the login/verify flow should run, and second whether real
                // names are enforced. Both are unboxed below.
                Pair<Boolean, Boolean> checkResult = RealNameManager.getInstance().checkRealName(username);
                Boolean showRealNameLogin = checkResult.first;
                Boolean enforced = checkResult.second;
                // When the check says no login is needed, the flow ends with onCancel and shows no
                // dialog.
                if (showRealNameLogin) {
                    loginOrVerify(activity, limitCallback, enforced, dialogSource);
                } else {
                    limitCallback.onCancel();
                }
            } else {
                showOfflineDialogWithLogin(activity, dialog, limitCallback, dialogSource);
            }
        } else {
            // Only a server-supplied dialog can explain a non-tourist reason, so without one the
            // reason is reported as illegal.
            if (dialog != null) {
                showOfflineDialog(activity, dialog, limitCallback);
            } else {
                String errorMsg = "limit reason is illegal:" + minorLimit.getReason();
                ThreadUtils.getInstance().showToast(activity, errorMsg);
                limitCallback.onError(errorMsg);
            }
        }
    }

    /**
     * The negative button is skip and reports onCancel; the positive button is exit and reports
     * onSuccess. An enforced dialog passes null instead of the skip label. Each handler calls the
     * callback before dismissing.
     */
    private static void showOfflineDialog(Activity activity, MinorLimit.OfflineDialogEntity dialog, LimitCallback limitCallback) {
        DialogFactory.createDialogWithCancelFlag(activity, false, true, dialog.getTitle(), dialog.getContent(), dialog.isEnforce() ? null : "跳过",
                "退出", new DialogFactory.NegativeClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        limitCallback.onCancel();
                        dialog.dismiss();
                    }
                }, new DialogFactory.PositiveClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        limitCallback.onSuccess();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The built-in title and content are replaced field by field, and only by non-empty server
     * values. For example, a dialog with an empty title and content "X" shows the default title
     * with "X".
     */
    private static void showOfflineDialogWithLogin(Activity activity, MinorLimit.OfflineDialogEntity dialog, LimitCallback limitCallback, String dialogSource) {
        String title = "下线通知（121）";
        String content = "游客账号15天之内只能累计试玩1小时，当前累计时长已达到上限，完成实名认证可以解除游客状态。";
        if (dialog != null) {
            String _title = dialog.getTitle();
            if (!TextUtils.isEmpty(_title)) {
                title = _title;
            }
            String _content = dialog.getContent();
            if (!TextUtils.isEmpty(_content)) {
                content = _content;
            }
        }
        // Here 退出 is the negative button and still reports onSuccess; 马上认证 starts login with
        // enforced true.
        DialogFactory.createDialogWithCancelFlag(activity, false, true, title, content, "退出", "马上认证", new DialogFactory.NegativeClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                limitCallback.onSuccess();
                dialog.dismiss();
            }
        }, new DialogFactory.PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                login(activity, new RealNameDialog.RealNameListener() {
                    @Override
                    public void onFinish(boolean minor) {
                        limitCallback.onResult(minor);
                    }

                    @Override
                    public void onExit() {
                        limitCallback.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        limitCallback.onCancel();
                    }
                }, true, dialogSource);
                // The notice is dismissed right after the RealNameDialog opens, so any later
                // outcome arrives only through the login listener above.
                dialog.dismiss();
            }
        });
    }

    /**
     * An enforced check goes straight to login with exitOnly true. Otherwise a hint dialog comes
     * first: negative reports onCancel, switch account reports onSuccess, and positive starts the
     * same login with exitOnly false.
     */
    private static void loginOrVerify(Activity activity, LimitCallback limitCallback, boolean enforced, String dialogSource) {
        if (enforced) {
            login(activity, new RealNameDialog.RealNameListener() {
                @Override
                public void onFinish(boolean minor) {
                    limitCallback.onResult(minor);
                }

                @Override
                public void onExit() {
                    limitCallback.onSuccess();
                }

                @Override
                public void onCancel() {
                    limitCallback.onCancel();
                }
            }, enforced, dialogSource);
        } else {
            // enforced is always false in this branch, so the hint dialog is built in its
            // non-enforced form.
            RealNameHintDialog.newInstance(activity, enforced).setListener(new RealNameHintDialog.HintListener() {
                @Override
                public void onNegative() {
                    limitCallback.onCancel();
                }

                @Override
                public void onSwitchAccount() {
                    limitCallback.onSuccess();
                }

                @Override
                public void onPositive() {
                    login(activity, new RealNameDialog.RealNameListener() {
                        @Override
                        public void onFinish(boolean minor) {
                            limitCallback.onResult(minor);
                        }

                        @Override
                        public void onExit() {
                            limitCallback.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            limitCallback.onCancel();
                        }
                    }, enforced, dialogSource);
                }
            });
        }
    }


    /**
     * Shared entry point for the login and real-name dialog, also used by the payment gate.
     * exitOnly and dialogSource are passed to RealNameDialog unchanged, and the listener is
     * attached to the instance that newInstance returns.
     */
    public static void login(Activity activity, RealNameDialog.RealNameListener listener, boolean exitOnly, String dialogSource) {
        // 这里操作展示登录和实名认证
        RealNameDialog.newInstance(activity, exitOnly, dialogSource).setListener(listener);
    }
}
