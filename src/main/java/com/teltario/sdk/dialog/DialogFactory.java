/*
 * Builds and shows the SDK's dialogs, each inflated from a layout resource resolved by name at
 * runtime. Every builder starts from createDialog, looks up its views by resource name, fills in
 * texts and click handlers, and then shows the dialog itself. Most builders return the dialog
 * already showing, so callers only keep it to dismiss it or adjust views. The generic confirm
 * variants funnel into createTitledDialog. The persistent flag makes a dialog ignore the back key
 * and stops its buttons from dismissing it. Failures while showing are reported, and a toast is
 * shown through the application context.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.widget.LimitHeightLinearLayout;

public class DialogFactory {

    /**
     * Inflates the named layout, wraps it in a TransparentDialog and sets it as content, but does
     * not show it. Views must be looked up through dialog.findViewById after setContentView has
     * run. persistent = true makes the dialog ignore the back key. TransparentDialog already turns
     * off closing on an outside touch.
     */
    private static Dialog createDialog(Context context, boolean persistent, String layoutResName) {
        int layoutId = ResourceUtils.getLayoutId(context, layoutResName);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        Dialog dialog = new TransparentDialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            // close animation
            window.setWindowAnimations(-1);
        }
        dialog.setContentView(view);
        dialog.setCancelable(!persistent);
        return dialog;
    }

    /**
     * Shows the fixed sub-account help text under a title, with one confirm button and no
     * listeners. The cancel text is null, so createTitledDialog hides that button unless the
     * layout gives it default text. The padding is changed after the dialog is already showing,
     * because createCommonDialogDefaultTitle shows it before returning.
     */
    public static void showSubHelp(Context context) {
        Dialog dialog = createCommonDialogDefaultTitle(context,
                "小号说明",
                context.getResources().getString(ResourceUtils.getStringId(context, "teltario_sub_help")), null, "确定",
                null,
                null
        );
        TextView content = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_content"));
        int paddingH = DensityUtils.dp2px(context, 16);
        int paddingV = DensityUtils.dp2px(context, 17);
        content.setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    /**
     * dialog with edittext
     */
    private static Dialog createInputDialog(Context context,
                                            String title,
                                            String content,
                                            String contentTips,
                                            String negativeText,
                                            String positiveText,
                                            final CancelListener cancelListener,
                                            final InputListener inputListener) {
        // Not persistent, so the back key closes this dialog without calling either listener.
        final Dialog dialog = createDialog(context, false, "teltario_dialog_sub_user");

        final TextView dialogTitle = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_sub_user_title"));
        final EditText addSubContent = (EditText) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_sub_user_content"));
        final TextView positive = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_sub_user_positive"));
        final TextView negative = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_sub_user_negative"));

        addSubContent.setText(content);
        addSubContent.setHint(contentTips);
        dialogTitle.setText(title);

        // An empty or null button text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(positiveText)) {
            positive.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negative.setText(negativeText);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = addSubContent.getText().toString();
                // An empty field shows a toast and keeps the dialog open. Neither listener is
                // called.
                if (TextUtils.isEmpty(value)) {
                    ThreadUtils.getInstance().showToast(context, "不能为空");
                } else {
                    // Length is counted in UTF-16 chars, not in visible characters. "abcdefgh" (8)
                    // passes and a 9-char value is rejected. A character outside the BMP, such as
                    // an emoji, counts as 2.
                    char[] chars = value.toCharArray();
                    if (chars.length > 8) {
                        ThreadUtils.getInstance().showToast(context, "最多8个字");
                    } else {
                        // The dialog is dismissed before the callback runs. The text passed on is
                        // read again from the field and equals value.
                        dialog.dismiss();
                        if (inputListener != null) {
                            inputListener.onInput(addSubContent.getText().toString());
                        }
                    }
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        // If showing throws, the error is reported and a toast is shown with AppState.appContext
        // rather than the given context. The dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
        return dialog;
    }

    /**
     * Shows the input dialog and then turns on its warning line. The null check lets layouts
     * without a warning view still work. The warning is filled in after the dialog is already
     * showing.
     */
    public static void showSubUserDialog(Context context,
                                         String title,
                                         String content,
                                         String contentTips,
                                         String negativeText,
                                         String positiveText,
                                         CancelListener cancelListener,
                                         InputListener inputListener) {
        Dialog dialog = createInputDialog(
                context,
                title,
                content,
                contentTips,
                negativeText,
                positiveText,
                cancelListener,
                inputListener
        );

        TextView warning = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_sub_user_warning"));
        if (warning != null) {
            warning.setTextSize(11);
            warning.setGravity(Gravity.START);
            warning.setText("注意：小号创建后不可删除，小号备注可在登录后-个人中心-小号管理 中进行修改");
            warning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a login notice with scrollable content, an optional action button and a back/close
     * control. Dismissing it in any way reopens the login view for plain Activity contexts.
     */
    public static void showLoginNotice(final Context context, final LoginNoticeInfo notice) {
        final Dialog dialog = createDialog(context, false, "teltario_dialog_login_notice");
        TextView content = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_login_notice_content"));
        TextView skip = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_login_notice_skip"));
        View skipDivide = dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_login_notice_line"));
        TextView back = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_toolbar_title"));
        View close = dialog.findViewById(ResourceUtils.getIdId(context, "teltario_toolbar_back"));
        LimitHeightLinearLayout contentContainer = (LimitHeightLinearLayout) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_login_notice_container"));
        // Caps the content area at 234dp. Together with the ScrollingMovementMethod set below,
        // longer notice text scrolls inside the cap.
        contentContainer.setLimitHeight(DensityUtils.dp2px(context, 234));

        String buttonContent = notice.getButtonContent();
        // The action button and its divider appear only when the notice has button text.
        if (!TextUtils.isEmpty(buttonContent)) {
            skipDivide.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
            skip.setText(buttonContent);
        } else {
            skipDivide.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
        }

        content.setText(notice.getContent());
        back.setText("返回登录");
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the notice's link but leaves the dialog open. Only the close control or
                // the back key dismisses it.
                LinkRouter.routeDefault(context, notice);
            }
        });

        try {
            // The listener is registered before show because TransparentDialog.show calls it when
            // showing fails. The login view therefore still reappears if the notice can't be
            // displayed. A ProxyActivity context, or a context that is not an Activity, gets
            // nothing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if ((context instanceof Activity) && !(context instanceof ProxyActivity)) {
                        SdkLoginManager.getInstance().showLoginView((Activity) context);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
    }

    /**
     * common dialog with two buttons
     */
    public static Dialog createCommonDialog(Context context, String content, final String negativeText,
                                            final String positiveText, final CancelListener cancelListener,
                                            final ConfirmListener confirmListener) {
        // Non-persistent shortcut: either button dismisses the dialog before its listener runs,
        // and the back key closes it.
        return buildCommonDialog(context, false, content, negativeText, positiveText, cancelListener, confirmListener);
    }

    /**
     * Two-button dialog without a title. A button is hidden when its text parameter is empty,
     * whatever text the layout gives it. The divider is hidden when either button is missing. The
     * returned dialog is already showing.
     */
    public static Dialog buildCommonDialog(Context context, boolean persistent, String content, final String negativeText,
                                           final String positiveText, final CancelListener cancelListener,
                                           final ConfirmListener confirmListener) {
        Dialog dialog = createDialog(context, persistent, "teltario_dialog_common");
        TextView txtContent = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_content"));
        TextView btnConfirm = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_positive"));
        TextView btnCancel = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_negative"));
        View divide = dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_line"));
        if (content != null) {
            txtContent.setText(content);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            btnConfirm.setText(positiveText);
        } else {
            btnConfirm.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            btnCancel.setText(negativeText);
        } else {
            btnCancel.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
        }
        final Dialog finalDialog = dialog;
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With persistent = true, clicks leave the dialog open, and the caller must
                // dismiss the returned dialog itself.
                if (!persistent) {
                    finalDialog.dismiss();
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!persistent) {
                    finalDialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
        return dialog;
    }

    /**
     * create dialog with common layout (default title)
     */
    public static Dialog createCommonDialogDefaultTitle(Context context, String title, String content, String cancelText
            , String confirmText, CancelListener cancelListener, ConfirmListener listener) {
        // A null layout name makes createTitledDialog use the default titled layout.
        return createConfirmDialog(context, null, title, content, cancelText, confirmText, cancelListener, listener);
    }

    /**
     * simplified dialog with title, content and 2 buttons
     */
    public static Dialog createConfirmDialog(Context context, String layoutResName, String title, final String content, String negativeText
            , String positiveText, final CancelListener cancelListener, final ConfirmListener listener) {

        // Adapts the no-argument listeners to the dialog-receiving ones the titled builder
        // expects. The dialog argument is ignored here.
        NegativeClickListener cancelClickListener = new NegativeClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        };

        PositiveClickListener confirmClickListener = new PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        };

        return createTitledDialog(context, layoutResName, false, title, content
                , negativeText, positiveText, cancelClickListener, confirmClickListener);
    }

    /**
     * dialog with title, content and 2 buttons, using the given layout
     */
    public static Dialog createTitledDialog(Context context, String layoutResName, final boolean isPersistant, String title, String content, final String negativeText,
                                            final String positiveText, final NegativeClickListener cancelListener, final PositiveClickListener listener) {
        // A custom layout must contain every view id looked up below, because the code
        // dereferences each result.
        if (layoutResName == null) {
            layoutResName = "teltario_dialog_common_title";
        }
        final Dialog dialog = createDialog(context, isPersistant, layoutResName);
        TextView txtTitle = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_title"));
        TextView txtContent = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_content"));
        TextView btnConfirm = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_positive"));
        TextView btnCancel = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_negative"));
        View divide = dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_line"));

        if (title != null) {
            txtTitle.setText(title);
        }

        if (content != null) {
            txtContent.setText(content);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            btnConfirm.setText(positiveText);
        }
        // Checks the view's text after the assignment, so an empty parameter keeps the layout's
        // default label. For example, positiveText null with a layout label "OK" leaves the button
        // visible, while an empty layout label hides the button and the divider.
        if (TextUtils.isEmpty(btnConfirm.getText())) {
            btnConfirm.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            btnCancel.setText(negativeText);
        }
        if (TextUtils.isEmpty(btnCancel.getText())) {
            btnCancel.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
        }

        // Listeners receive the dialog, so with isPersistant = true they can dismiss it themselves
        // once they are done.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPersistant) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPersistant) {
                    dialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(dialog);
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
        return dialog;
    }

    /**
     * create dialog with title, content and 2 buttons (default layout)
     */
    public static Dialog createDialogWithCancelFlag(Context context, boolean cancelable, boolean isPersistant
            , String title, String content, String negativeText
            , String positiveText, NegativeClickListener cancelListener, PositiveClickListener listener) {
        // Two flags combine here. createDialog already set cancelable to !isPersistant, and
        // cancelable = false can only tighten that. For example, cancelable true with isPersistant
        // true stays non-cancelable. cancelable false with isPersistant false becomes
        // non-cancelable.
        Dialog dialog = createTitledDialog(context, null, isPersistant, title, content
                , negativeText, positiveText, cancelListener, listener);
        if (!cancelable) {
            dialog.setCancelable(false);
        }
        return dialog;
    }

    public static Dialog showDeleteUserHint(Context context, String content, final NegativeClickListener cancelListener, final PositiveClickListener listener) {
        // Persistent and without dismiss calls in its handlers, so the back key and both buttons
        // leave it open. The listeners get the dialog and must dismiss it.
        final Dialog dialog = createDialog(context, true, "teltario_dialog_delete_user_hint");
        TextView txtContent = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_content"));
        TextView btnConfirm = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_positive"));
        TextView btnCancel = (TextView) dialog.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_common_negative"));
        txtContent.setText(content);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog);
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
        }
        return dialog;
    }

    /**
     * Called after the negative button of a non-persistent dialog has already dismissed it.
     */
    public interface CancelListener {
        void onCancel();
    }


    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Receives the validated text, which is non-empty and at most 8 UTF-16 chars.
     */
    public interface InputListener {
        void onInput(String input);
    }

    /**
     * Unlike CancelListener, this receives the dialog, which a persistent dialog needs so it can
     * be closed.
     */
    public interface NegativeClickListener {
        void onClick(Dialog dialog);
    }

    public interface PositiveClickListener {
        void onClick(Dialog dialog);
    }
}
