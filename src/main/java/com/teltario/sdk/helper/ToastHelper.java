/*
 * Shows short toasts one at a time by posting through ThreadUtils and cancelling any toast still
 * on screen before showing the next.
 */
package com.teltario.sdk.helper;

import android.content.Context;
import android.widget.Toast;

import com.teltario.sdk.common.utils.ThreadUtils;

/**
 * Toast显示提示信息
 **/
public class ToastHelper {

    private Toast toast;

    private static class InstanceHolder {
        private static final ToastHelper INSTANCE = new ToastHelper();
    }

    public static ToastHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void showToast(Context context, final String message) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first means rapid calls replace the visible message instead of
                // queueing behind it.
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

}
