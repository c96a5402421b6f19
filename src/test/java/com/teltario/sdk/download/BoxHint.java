package com.teltario.sdk.download;

import android.app.Activity;
import android.app.Dialog;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.dialog.ExitDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * The game-box download as a player meets it: the exit dialog's bundled image, tapped while no
 * game box is installed, offers the box.
 */
final class BoxHint {
    final Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
    /** Where the download goes: the box's version is the backend's. */
    final File apk = new File(activity.getFilesDir(), "com.beieryouxi.zqyxh_5.4.0.apk");
    final Dialog dialog;

    BoxHint() {
        SdkTestSupport.waitFor(() -> PrefsHelper.getStringOrEmpty("GAME_BOX_DOWNLOAD_KEY").contains("5.4.0"));
        // the backend's exit banner shows once a day; then the bundled image stands in
        click(exitDialog(), "teltario_dialog_exit_cancel");
        click(exitDialog(), "teltario_dialog_exit_image");
        SdkTestSupport.waitFor(() -> shown(DownloadDialog.class) != null);
        dialog = shown(DownloadDialog.class);
    }

    void startDownload() {
        click(dialog, "teltario_dialog_box_download_button_container");
    }

    /** The whole file, as the backend serves it. */
    static byte[] served() throws Exception {
        try (InputStream in = new URL(SdkTestSupport.backend().baseUrl().replace("/v4d5/", "/files/box-5.4.0.apk")).openStream()) {
            return in.readAllBytes();
        }
    }

    private Dialog exitDialog() {
        TeltarioGameSDK.exit(activity);
        SdkTestSupport.waitFor(() -> shown(ExitDialog.class) != null);
        return shown(ExitDialog.class);
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtils.getIdId(activity, id)).performClick();
        SdkTestSupport.idle(100);
    }

    private static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && type.isInstance(dialog)) {
                return dialog;
            }
        }
        return null;
    }
}
