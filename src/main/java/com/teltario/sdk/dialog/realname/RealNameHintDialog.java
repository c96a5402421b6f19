/*
 * Shows a non-cancelable notice about real-name verification with switch-account, negative and
 * positive actions, and can hide all but the positive one. The content text comes from
 * RealNameManager's setting when that text is non-empty. Each button calls its matching
 * HintListener method, if a listener is set, and then dismisses the dialog.
 */
package com.teltario.sdk.dialog.realname;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.dialog.TransparentDialog;

public class RealNameHintDialog extends TransparentDialog {

    /**
     * When true, the switch-account button, negative button and divider are hidden, leaving the
     * positive button as the only way to close the dialog.
     */
    private final boolean hideButtons;

    /**
     * May be null; the buttons still dismiss the dialog without notifying anyone.
     */
    private HintListener listener;

    public static RealNameHintDialog newInstance(Context context, boolean hideButtons) {
        return new RealNameHintDialog(context, hideButtons);
    }

    /**
     * The dialog shows itself during construction and cannot be closed by back or outside touches,
     * so setListener should follow construction right away.
     */
    public RealNameHintDialog(Context context, boolean hideButtons) {
        super(context);
        this.hideButtons = hideButtons;
        setContentView(buildView(context));
        setCancelable(false);
        show();
    }

    private View buildView(Context context) {
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_real_name_hint"), null);

        View switchAccountView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_switch_account"));
        View negativeView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_hint_negative"));
        View lineView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_hint_line"));
        View positiveView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_hint_positive"));
        TextView contentTextView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_content"));

        String realNamePopupContent = RealNameManager.getInstance().getSetting().getRealNamePopupContent();
        if (!TextUtils.isEmpty(realNamePopupContent)) {
            contentTextView.setText(realNamePopupContent);
        }

        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so it sees the dialog still showing.
                if (listener != null) {
                    listener.onSwitchAccount();
                }
                dismiss();
            }
        });

        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
                dismiss();
            }
        });

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
                dismiss();
            }
        });

        // Both branches set visibility explicitly, so the result does not depend on the layout's
        // defaults.
        if (hideButtons) {
            switchAccountView.setVisibility(View.GONE);
            negativeView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            switchAccountView.setVisibility(View.VISIBLE);
            negativeView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    public void setListener(HintListener listener) {
        this.listener = listener;
    }

    public interface HintListener {
        void onNegative();

        void onSwitchAccount();

        void onPositive();
    }
}
