/*
 * Builds a non-cancelable dialog from the beier_dialog_notice layout that shows a title and
 * scrollable body text. Construction is private, so callers go through create, which returns the
 * dialog with both texts already filled in and does not show it.
 */
package com.teltario.sdk.action.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;

public class NoticeDialog extends TransparentDialog {

    public static NoticeDialog create(Context context, String title, String content) {
        return new NoticeDialog(context, title, content);
    }

    private NoticeDialog(Context context, String title, String content) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(context, "beier_dialog_notice"));

        // The base class turns off back-press and outside-touch cancelling, so this handler is the
        // dialog's only built-in way to close.
        findViewById(ResourceUtils.getIdId(context, "beier_notice_iv_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((TextView) findViewById(
                ResourceUtils.getIdId(context, "beier_notice_tv_title")))
                .setText(title);
        ((TextView) findViewById(
                ResourceUtils.getIdId(context, "beier_notice_tv_content")))
                .setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView) findViewById(
                ResourceUtils.getIdId(context, "beier_notice_tv_content")))
                .setText(content);
    }

}
