package com.teltario.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;

public class TransparentDialog extends Dialog {

    public TransparentDialog(Context context) {
        this(context, ResourceUtils.getStyleId(context, "teltario_dialog_transparent"));
    }

    @Override
    public void show() {
        // Failures are reported instead of thrown, so showing on an unusable window does not crash
        // the caller.
        try {
            super.show();
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }

    public TransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Back cancels and outside taps do not; createDialog sets cancelability again afterwards.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
