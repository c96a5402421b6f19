/*
 * Shows a non-cancelable transparent dialog built from the beier_dialog_hide layout and passes
 * taps on its cancel image and confirm text to a single DialogActionListener. The click handlers
 * do not dismiss the dialog themselves, so the listener decides what each tap does.
 */
package com.teltario.sdk.action.dialog;

import android.content.Context;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;

public class HideDialog extends TransparentDialog {

    public static HideDialog create(Context context) {
        return new HideDialog(context);
    }

    /**
     * Stays null until setListener is called, and taps before then do nothing. Both click handlers
     * read this field at tap time, so it can be set or replaced after construction.
     */
    private DialogActionListener listener;

    public HideDialog(Context context) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(context, "beier_dialog_hide"));
        
        findViewById(ResourceUtils.getIdId(context, "beier_dialog_hide_iv_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        findViewById(ResourceUtils.getIdId(context, "beier_dialog_hide_tv_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });        
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

}
