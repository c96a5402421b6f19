/*
 * Base for the dialogs above. Unless given another theme, it uses a style resource looked up by
 * name, and it turns off cancelling by back press and by touching outside the window.
 */
package com.teltario.sdk.action.dialog;

import android.app.Dialog;
import android.content.Context;

import com.teltario.sdk.common.utils.ResourceUtils;

@Deprecated
public class TransparentDialog extends Dialog {

    public TransparentDialog(Context context) {
        this(context, ResourceUtils.getStyleId(context, "teltario_dialog_transparent"));
    }

    public TransparentDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}
