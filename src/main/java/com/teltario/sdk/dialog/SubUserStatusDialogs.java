/*
 * Maps a sub-account's status and meta strings to a title and message, then builds a common dialog
 * with a single acknowledge button. The listener's onConfirm runs when that dialog is dismissed,
 * or right after a toast when the pair matches no known case. Matching is exact and
 * case-sensitive. frozen is handled for any meta, while abandoned and normal need a meta value.
 */
package com.teltario.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.data.SubUserInfo;

public class SubUserStatusDialogs {

    public static void showStatusDialog(Context context, SubUserInfo info, DialogFactory.ConfirmListener listener) {
        String status = info.getStatus();
        String meta = info.getMeta();
        String subName = info.getSubName();
        String title = "";
        String content = "";
        // Under frozen, meta sale picks the on-sale message. Any other meta, including null, gets
        // the frozen message.
        if ("frozen".equals(status)) {
            if ("sale".equals(meta)) {
                title = "状态提醒（232）";
                content = "你的小号（" + subName + "）正在出售中，请选择其它小号或新建小号再进入游戏。";
            } else {
                title = "状态提醒（131）";
                content = "你的小号（" + subName + "）已被冻结，如有疑问，请联系客服。";
            }
        } else if ("abandoned".equals(status) && !TextUtils.isEmpty(meta)) {
            switch (meta) {
                case "sell_out":
                    title = "状态提醒（233）";
                    content = "你的小号（" + subName + "）已出售成功";
                    break;
                case "recycle":
                    title = "状态提醒（234）";
                    content = "你的小号（" + subName + "）已回收成功";
                    break;
                case "sell_out&create":
                    title = "状态提醒（235）";
                    content = "你的小号（" + subName + "）已出售成功，系统已帮你重新创建了一个小号。";
                    break;
                case "recycle&create":
                    title = "状态提醒（236）";
                    content = "你的小号（" + subName + "）已回收成功，系统已帮你重新创建了一个小号。";
                    break;
                case "change_game_exchange":
                    title = "状态提醒（239）";
                    content = "你的小号（" + subName + "）已兑换为转游点";
                    break;
                case "change_game_exchange&create":
                    title = "状态提醒（240）";
                    content = "你的小号（" + subName + "）已兑换为转游点，并自动为您新建一个小号";
                    break;
            }
        } else if ("normal".equals(status) && meta != null) {
            switch (meta) {
                case "sell_out":
                    title = "状态提醒（238）";
                    content = "你购买了一个新的小号（" + subName + "）";
                    break;
                case "redeem":
                    title = "状态提醒（237）";
                    content = "你的小号（" + subName + "）已赎回成功";
                    break;
                case "change_game_redeem":
                    title = "状态提醒（241）";
                    content = "您的（" + subName + "）已赎回成功，可继续使用该小号";
                    break;
            }
        }
        // Empty content marks an unknown state. The toast shows the raw status and meta, and the
        // listener still fires so the caller's flow continues without a dialog.
        if (TextUtils.isEmpty(content)) {
            ThreadUtils.getInstance().showToast(context, "未能识别的小号状态 status=>" + status + " ,meta=>" + meta);
            if (listener != null) {
                listener.onConfirm();
            }
            return;
        }
        Dialog dialog = DialogFactory.createCommonDialogDefaultTitle(context, title, content, null, "知道了", null, null);
        if (dialog != null) {
            // onConfirm is tied to dismissal rather than to the button, so it runs however the
            // dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
    }

}
