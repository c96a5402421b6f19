package com.teltario.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;

public class TransparentDialog extends Dialog {
    private OnDismissListener dismissListener;

    public TransparentDialog(Context context) {
        this(context, ResourceUtils.getStyleId(context, "teltario_dialog_transparent"));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        dismissListener = listener;
    }

    @Override
    public void show() {
        // Failures are reported instead of thrown, so showing on an unusable window does not crash
        // the caller. A dialog that can't show is over, so its dismiss listener runs as on a close.
        try {
            super.show();
        } catch (Exception e) {
            Reporter.reportException(e);
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    public TransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Back cancels and outside taps do not; createDialog sets cancelability again afterwards.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
