/*
 * Fetches the high-paid-user prompt for the current access token and, on success, builds and shows
 * a dialog from it. The constructor fills the title, the scrollable body and the positive button
 * text, and calls show() itself, so callers only construct it. If the request fails,
 * callback.onFinished is called directly. Once the dialog is shown, its dismiss listener calls
 * onFinished, so closing it by either button hands control back to the onboarding flow. onStart
 * caps the window size to the screen.
 */
package com.teltario.sdk.dialog.highpaiduser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HighPaidUser;
import com.teltario.sdk.dialog.TransparentDialog;
import com.teltario.sdk.action.launch.OnboardingCallback;
import com.teltario.sdk.action.launch.OnboardingFlow;

import retrofit2.Call;

public class HighPaidUserDialog extends TransparentDialog {
    /**
     * Shows itself at the end, so constructing an instance is enough to display it; no reference
     * has to be kept.
     */
    public HighPaidUserDialog(final Context context, final HighPaidUser highPaidUser, final OnboardingCallback callback) {
        super(context);

        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_high_paid_user"), null);

        TextView titleTextView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_high_paid_user_title"));
        TextView contentTextView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_high_paid_user_content"));
        TextView negativeTextView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_high_paid_user_negative"));
        TextView positiveTextView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_high_paid_user_positive"));

        titleTextView.setText(highPaidUser.getTitle());
        contentTextView.setText(highPaidUser.getContent());
        // Without a movement method a TextView does not scroll, so long content would be clipped
        // inside the height cap set in onStart.
        contentTextView.setMovementMethod(new ScrollingMovementMethod());
        positiveTextView.setText(highPaidUser.getButtonContent());

        negativeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        positiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is opened before dismiss, so the dismiss listener's onFinished runs
                // after the link has been handed off.
                OnboardingFlow.openLink(context, highPaidUser);
                dismiss();
            }
        });

        // Both buttons end in dismiss(), so onFinished is reached through this listener and not
        // from the click handlers.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onFinished();
            }
        });

        setContentView(contentView);
        show();
    }

    public static void showHighPaidDialog(final Activity activity, final OnboardingCallback callback) {
        ApiClient.getApiService()
                .getHighPaidUser(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<HighPaidUser>() {
                    @Override
                    public void onMainThreadSuccess(Call<HighPaidUser> call, HighPaidUser user) {
                        super.onMainThreadSuccess(call, user);
                        // The instance is not stored, because the constructor shows the dialog and
                        // its listeners carry the callback.
                        new HighPaidUserDialog(activity, user, callback);
                    }

                    @Override
                    public void onMainThreadFailure(Call<HighPaidUser> call, Throwable tr) {
                        super.onMainThreadFailure(call, tr);
                        // Even when the prompt cannot be fetched, onFinished is still called so
                        // the onboarding sequence continues.
                        callback.onFinished();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();

        // Without a window there is nothing to size, and the dialog keeps its default layout.
        if (window == null) {
            return;
        }

        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;

        // Width is min(screen width − 10dp, 300dp) and height is min(screen height − 10dp, 424dp).
        // For example, if dp2px gives 2 px per dp on a 720×1280 px screen, the width is min(700,
        // 600) = 600 and the height is min(1260, 848) = 848.
        final int maxHeightPadding = heightPixels - DensityUtils.dp2px(getContext(), 10);
        final int maxWidthPadding = widthPixels - DensityUtils.dp2px(getContext(), 10);

        final int maxHeight = DensityUtils.dp2px(getContext(), 424);
        window.setLayout(Math.min(maxWidthPadding, DensityUtils.dp2px(getContext(), 300)),
                Math.min(maxHeightPadding, maxHeight));
    }
}
