/*
 * Shows a blocking privacy-consent dialog with clickable links to the user agreement and privacy
 * policy pages. The static show method decides from app meta-data and a stored preference whether
 * to display it or to call back straight away. Confirming stores consent and proceeds. Cancelling
 * opens a second dialog that offers to exit the app.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.view.WebActivity;

public class PrivacyPolicyDialog extends TransparentDialog {

    // 协议回调接口
    public interface PolicyCallback {
        void onProceed();
    }

    public PrivacyPolicyDialog(Context context, PolicyCallback callback) {
        super(context);
        View view = View.inflate(context, ResourceUtils.getLayoutId(context,"teltario_dialog_privacy_policy"), null);
        TextView tvContent = view.findViewById(ResourceUtils.getIdId(context,"teltario_privacy_policy_content"));
        View btnConfirm = view.findViewById(ResourceUtils.getIdId(context,"teltario_privacy_policy_confirm"));
        View btnCancel = view.findViewById(ResourceUtils.getIdId(context,"teltario_privacy_policy_cancel"));

        // 设置协议内容
        String text = tvContent.getText().toString();
        // indexOf finds only the first occurrence of each title, and both titles must be in the
        // layout text for these indexes to be valid span starts.
        int indexUserAgreement = text.indexOf("《用户协议》");
        int indexPrivacyPolicy = text.indexOf("《隐私政策》");

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // 设置《用户协议》点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startUserProtocolActivity(getContext());
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD")); // 设置颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        };

        // 设置《隐私政策》点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startPrivacyActivity(getContext());
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD")); // 设置颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        };

        // 应用 spans 到 SpannableStringBuilder
        sb.setSpan(userAgreementSpan, indexUserAgreement, indexUserAgreement + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each span covers the title including its brackets, from its index to index plus the
        // title's length.
        sb.setSpan(privacyPolicySpan, indexPrivacyPolicy, indexPrivacyPolicy + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将 SpannableStringBuilder 应用到 TextView
        tvContent.setText(sb);
        // Without a LinkMovementMethod the TextView would not pass clicks to the ClickableSpans.
        tvContent.setMovementMethod(new LinkMovementMethod());

        btnConfirm.setOnClickListener(v -> {
            // Writing false makes shouldShowPolicy return false on later launches; the callback
            // runs before the dialog is dismissed.
            PrefsHelper.putBoolean2("PRIVACY_POLICY_KEY", false);
            callback.onProceed();
            dismiss(); // 确保对话框被关闭
        });

        // Cancel does not close this dialog; since it is not cancelable, the user can only confirm
        // or exit the app from the reject dialog.
        btnCancel.setOnClickListener(v -> showRejectDialog());

        setCancelable(false);
        setContentView(view);
        show();
    }

    private void showRejectDialog() {

        // One listener exits the app, and the other dismisses only the reject dialog, returning to
        // the still-open policy dialog.
        DialogFactory.createTitledDialog(
                getContext(),
                "teltario_dialog_privacy_reject",
                true,
                null,
                null,
                null,
                null,
                (dialog) -> UserSession.getInstance().exitApp(true), // 退出
                (dialog) -> dialog.dismiss());
    }

    /**
     * The constructor shows the dialog itself, so creating it is enough; otherwise onProceed runs
     * at once.
     */
    public static void show(Activity activity, PolicyCallback callback) {

        if (shouldShowPolicy(activity)) {
            new PrivacyPolicyDialog(activity, callback);
        } else {
            callback.onProceed();
        }
    }

    private static boolean shouldShowPolicy(Activity activity) {
        String privacyPolicyIs = AppUtils.getMetaDataValue(activity, "teltario_privacy_policy");
        // The meta-data value must be exactly "true". When it is, the stored flag defaults to true
        // until confirmed. Example: never confirmed gives true, and the dialog shows; after
        // confirming it gives false. A missing or other value never shows the dialog.
        if ("true".equals(privacyPolicyIs)) {
            return PrefsHelper.getBoolean2("PRIVACY_POLICY_KEY", true);
        }
        return false;
    }
}
