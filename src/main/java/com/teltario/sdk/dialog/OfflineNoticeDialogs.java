/*
 * Shows the account's forced-logout notices and the deletion-pending notice. It maps error codes
 * from HTTP 400/401 responses to one of several modal dialogs. handleResponse and
 * handleErrorResponse read the response body's JSON "code" and post the matching show method
 * through ThreadUtils. They return true once a dialog has been scheduled. All dialogs share the
 * single static currentDialog slot. Each show method returns early while the slot is taken, then
 * fills it and calls clearDismissListener, which empties the slot again on dismiss. In most
 * dialogs, one button exits the app and the other reopens the account center, whose dismiss frees
 * the slot.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.helper.ActivityTracker;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.d.session.TokenRefresher;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OfflineNoticeDialogs {

    /**
     * Holds the one notice on screen; being non-null is what blocks every show method, so it must
     * return to null on dismiss or no further notice can appear.
     */
    private static Dialog currentDialog = null;

    // 弹窗关闭后释放当前弹窗引用
    private static void clearDismissListener() {
        // Must run right after currentDialog is assigned, because it attaches to whatever dialog
        // the field holds then; the listener nulls the field so the next show call is no longer
        // blocked.
        if(currentDialog != null) {
            currentDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    currentDialog = null;
                }
            });
        }
    }

    private static void showAbnormalStatusDialog() {
        // A second error arriving while any notice is up is dropped here, even though
        // handleErrorResponse has already returned true for it.
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // Only the right-hand button has an action; it opens the account center and then
        // dismisses, which frees the slot through the dismiss listener.
        currentDialog = DialogFactory.createDialogWithCancelFlag(activity,
                false, true,
                "下线通知（202）",
                "账号状态异常。如有疑问，请联系客服。",
                null,
                " 退出",
                null, (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();
    }

    private static void showFrozenDialog() {
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // Here the left button, not exitApp, opens the account center and dismisses; the right
        // button only launches an external chat through LinkRouter and leaves this dialog open.
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,
                false, true,
                "下线通知（102）",
                "账号已被冻结。如有疑问，请联系客服（QQ：100200300）。",
                "退出",
                " 前往QQ",
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                },
                (dialog) -> LinkRouter.openQQChat(AppState.appContext, "100200300"));
        clearDismissListener();
    }

    public static void showOtherDeviceLoginDialog() {

        if(currentDialog != null) return;

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();

        // Left button ends the app through UserSession.exitApp(true); right button opens the
        // account center and dismisses, freeing currentDialog.
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,
                false, true,
                "下线通知（101）",
                "您的账号在另一台设备登录了游戏。如非本人操作，密码可能已经泄露，建议联系客服寻求帮助。",
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();
    }

    // 子用户被转游消息
    private static void showSubUserConvertDialog() {

        if(currentDialog != null) return;
        SubUser subUser = SessionManager.getInstance().getSubUser();

        // onlyOne is set only when the sub-user list exists and is empty; a null SubUser, a null
        // list or a list with entries all keep it false.
        boolean onlyOne = false;
        if(subUser != null && subUser.getSubUsers() != null && subUser.getSubUsers().isEmpty()) {
            onlyOne = true;
        }

        String subName = SessionManager.getInstance().getSubUserInfo().getSubName();
        String notice;
        String title;
        // Example: getSubUsers() returns an empty list, so the title is code 240 and the text says
        // a new sub-account was created; with two entries left it is code 239 with the shorter
        // text.
        if(onlyOne) {
            notice = "您的" + subName + "已兑换为转游点，已自动为您新建一个小号，请重新选择小号登录。";
            title = "下线通知（240）";
        } else {
            notice = "您的" + subName + "已兑换为转游点，请重新选择小号登录";
            title = "下线通知（239）";
        }

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();

        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,false, true,                title,
                notice,
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();


    }

    private static void showStatusAbnormalDialog() {
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity, false, true,
                "下线通知（131）",
                "账号状态异常。如有疑问，请联系客服。",
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();
    }

    private static void showSubUserRecycledDialog() {
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,false, true,
                 "下线通知（234）",
                "当前小号已回收。",
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();


    }

    private static void showSubUserSoldDialog() {
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,false, true,
                 "下线通知（233）",
                "当前小号已售出。",
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();
    }


    private static void showSubUserSellingDialog() {
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,false, true,
                "下线通知（232）",
                "当前小号正在出售，无法继续游戏。",
                "退出",
                " 重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();

    }

    /**
     * Wraps handleErrorResponse and clears the logged-in flag in SessionManager only when a notice
     * was scheduled, so unrelated errors leave the session state alone.
     */
    public static boolean handleResponse(Response response) {
        boolean handled = handleErrorResponse(response);
        if(handled) {
            SessionManager.getInstance().clearLoggedInFlag();
        }
        return handled;
    }

    public static boolean handleErrorResponse(Response response) {

        // Only 401 or 400 responses with a body are inspected; every other status, and any code
        // not listed in the switch, falls through to return false.
        if(response == null) return false;

        int httpCode  = response.code();
        ResponseBody body = response.body();
        String errorBody = "";
        if((httpCode == 401 || httpCode == 400) && body != null) {

            try {
                // peekBody reads a copy of the body up to the given byte limit without consuming
                // it, so the caller can still read the original response afterwards.
                errorBody = response.peekBody(2147483646L).string();
                JSONObject jo = new JSONObject(errorBody);
                // A missing or non-numeric "code" gives -1, which matches no case and so yields
                // false.
                int code = jo.optInt("code", -1);

                // Each matched case defers the dialog through ThreadUtils.post and returns true at
                // once, so the dialog is created after this method has returned.
                switch (code) {

                    case 4000081: {
                        // 下线通知（202）
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showAbnormalStatusDialog();
                            }
                        });
                        return true;
                    }

                    case 4000072:
                    case 4000262: {
                        // 下线通知（102）
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showFrozenDialog();
                            }
                        });
                        return true;
                    }
                    case 4000554: {
                        // 转游点
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showSubUserConvertDialog();
                            }
                        });
                        return true;
                    }

                    case 4010004: {
                        // 下线通知（101）
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showOtherDeviceLoginDialog();
                            }
                        });
                        return true;
                    }
                    case 4000446: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showSubUserSellingDialog();
                            }
                        });
                        return true;
                    }
                    case 4000448: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showSubUserSoldDialog();
                            }
                        });
                        return true;
                    }
                    case 4000449: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showSubUserRecycledDialog();
                            }
                        });
                        return true;
                    }
                    case 4000447:
                    case 4010001: {
                        // 下线通知（131）
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showStatusAbnormalDialog();
                            }
                        });
                        return true;
                    }

                    // 密码修改
                    case 4000009: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The string argument only becomes part of the dialog title, e.g.
                                // "112" gives "下线通知（112）"; the several password codes differ only
                                // in that number.
                                showPasswordChangedDialog("112");
                            }
                        });
                        return true;
                    }
                    case 4000056:
                    case 4000434: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showPasswordChangedDialog("113");
                            }
                        });
                        return true;
                    }
                    case 4000336: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showPasswordChangedDialog("111");
                            }
                        });
                        return true;
                    }
                    case 4000443: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showPasswordChangedDialog("211");
                            }
                        });
                        return true;
                    }
                    case 4000445: {
                        ThreadUtils.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showPasswordChangedDialog("212");
                            }
                        });
                        return true;
                    }

                    case 4000488: {
                        // 当前账号处于注销中状态
                        if(SessionManager.getInstance().getLogin() != null) {
                            // A final copy is needed because errorBody is reassigned above and
                            // cannot be captured by the anonymous Runnable as is.
                            final String finalErrorBody = errorBody;
                            ThreadUtils.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    showDeletionDialog(ErrorHandler.parseErrorEntity(finalErrorBody));
                                }
                            });
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // A body that is not valid JSON lands here; the raw body is sent with the report
                // under the tag "handleRunningOffline" and the method returns false.
                e.printStackTrace();
                ErrorReporter.getInstance().reportException(e, "handleRunningOffline", errorBody);
            }
        }

        return false;
    }

    /**
     * Connects the deletion notice to recovery. Retry, fired after a successful cancel, refreshes
     * the token with the current access token. Failure at any step reopens the account center.
     */
    private static void showDeletionDialog(ErrorEntity error) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        OfflineNoticeDialogs.showDeletionNotice(activity, error, new LoginManager.LoginRetryListener() {
            @Override
            public void onRetry() {
                // On a refreshed token only the logged-in flag is restored; the new token string
                // itself is not used here.
                TokenRefresher.getInstance().refreshToken2(SessionManager.getInstance().getAccessToken(), new TokenRefresher.TokenCallback() {
                    @Override
                    public void onSuccess(String newToken) {
                        SessionManager.getInstance().setLoggedIn(true);
                    }

                    @Override
                    public void onFailure(String errormsg) {
                        // The refresh failure callback is posted through ThreadUtils before the
                        // account center is opened.
                        ThreadUtils.getInstance().post(() -> SdkLoginManager.getInstance().showAccountCenter(activity, true));
                    }
                });
            }

            @Override
            public void onFailure() {
                SdkLoginManager.getInstance().showAccountCenter(activity, true);
            }
        });
    }

    // 密码修改
    private static void showPasswordChangedDialog(String code) {
        // If another notice already holds the slot, this returns before the stored account token
        // below is cleared as well.
        if(currentDialog != null) return;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        currentDialog = DialogFactory.createDialogWithCancelFlag(
                activity,false, true,
                "下线通知（" + code + "）",
                "您的账号已被修改密码。如非本人操作，密码可能已经泄露，建议联系客服寻求帮助。",
                "退出",
                "重新登录",
                (dialog) -> UserSession.getInstance().exitApp(true),
                (dialog) -> {
                    SdkLoginManager.getInstance().showAccountCenter(activity, true);
                    currentDialog.dismiss();
                });
        clearDismissListener();

        // After the dialog is set up, the saved token for the current username is removed through
        // AccountManager.
        Login login = SessionManager.getInstance().getLogin();
        if(login != null) {
            AccountManager.clearAccountToken(login.getUser().getUsername());
        }
    }

    /**
     * Asks the server to withdraw the pending deletion, sending the token from the error body as
     * JSON {"token": ...}.
     */
    private static void cancelDeletion(String token, Dialog dialog, final LoginManager.LoginRetryListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        JSONObject jsonObject = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiClient.getApiService().recallDeleteUser(body).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                // On success the dialog is dismissed before listener.onRetry runs, so the slot is
                // free again if the retry path shows another notice.
                super.onSuccess(call, responseBody);
                dialog.dismiss();
                listener.onRetry();
                ThreadUtils.getInstance().showToast(AppState.appContext, "撤销注销成功");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable err) {
                super.onFailure(call, err);
                // On failure the deletion dialog is not dismissed; only the listener is told.
                listener.onFailure();
            }
        });
    }

    // 注销提示
    public static void showDeletionNotice(Activity activity, ErrorEntity error, LoginManager.LoginRetryListener listener) {

        // Public entry point that is also guarded by currentDialog, so it will not stack on top of
        // another notice.
        if(currentDialog != null) return;

        String token = "";
        String delete_date = "";
        try {
            // getString throws when a key is absent, so a body with "token" but no "delete_date"
            // keeps the token and leaves the date empty, while a body with no "token" leaves both
            // empty.
            JSONObject jsonObject = new JSONObject(error.getErrorBody());
            token = jsonObject.getString("token");
            delete_date = jsonObject.getString("delete_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no token there is nothing to cancel with, so no dialog is shown; a toast appears
        // and the listener's failure path runs instead.
        if(TextUtils.isEmpty(token)) {
            ThreadUtils.getInstance().showToast(activity, "你的账号处于注销中状态,token is null");
            listener.onFailure();
            return;
        }

        final String finalToken = token;

        // The first handler dismisses and reports failure; the second starts cancelDeletion with
        // the same dialog so it can be closed on success.
        currentDialog = DialogFactory.showDeleteUserHint(
                activity,
                "你的账号处于注销中状态，将于 " + delete_date + " 被永久注销",
                (dialog) -> {
                    dialog.dismiss();
                    listener.onFailure();
                } ,
                (dialog) -> {
                    cancelDeletion(finalToken, dialog, listener);
                });

        clearDismissListener();
    }


}
