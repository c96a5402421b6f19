/*
 * A transparent dialog showing an animated loading view, used for automatic login.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.dialog.TransparentDialog;

public class AutoLoginDialog extends TransparentDialog {

    /**
     * Inflates its layout, starts the animation on the loading view and shows itself at once, so
     * constructing it, or calling create, is enough to display it.
     */
    public AutoLoginDialog(Context context) {
        super(context);

        Context viewContext = context;
        int layoutLoggingId = ResourceUtils.getLayoutId(viewContext, "teltario_dialog_auto_login");
        View contentView = View.inflate(viewContext, layoutLoggingId, null);
        View loadingView = contentView.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_auto_login_loading"));
        loadingView.startAnimation(AnimationUtils.loadAnimation(viewContext, ResourceUtils.getAnimId(context, "teltario_login_auto_animated")));
        setContentView(contentView);
        show();
    }

    public static AutoLoginDialog create(Activity activity) {
        return new AutoLoginDialog(activity);
    }
}
