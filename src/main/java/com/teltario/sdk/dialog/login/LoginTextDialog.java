/*
 * Fetches login-time notices from the server and shows the first one that RepeatGate allows as a
 * dialog with a title, scrollable content, a close button and an optional jump button.
 * fetchAndShow picks the entity on the main thread and constructs the dialog, which shows itself;
 * when nothing is picked or the request fails, the callback finishes at once. The dismiss listener
 * is the dialog's single exit: it unregisters the configuration callbacks, either calls onFinished
 * or parks the callback in OnboardingFlow.pendingCallback, and may record the entity with
 * RepeatGate. While the dialog is showing, onStart and configuration changes size its window by
 * orientation.
 */
package com.teltario.sdk.dialog.login;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.RepeatGate;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.dialog.TransparentDialog;
import com.teltario.sdk.action.launch.OnboardingCallback;
import com.teltario.sdk.action.launch.OnboardingFlow;

import java.util.List;

import retrofit2.Call;

public class LoginTextDialog extends TransparentDialog implements ComponentCallbacks {

    /**
     * Building the dialog also shows it, so callers only construct it. The callback is owned by
     * the dismiss listener from here on.
     */
    public LoginTextDialog(Context context, LoginDialogEntity entity, OnboardingCallback callback) {
        super(context);
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_login_text"), null);

        TextView titleView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_title"));
        TextView contentView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_content"));
        CheckedTextView onceDayView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_once_day"));
        TextView negativeView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_negative"));
        View lineView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_line"));
        TextView positiveView = view.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_positive"));

        // Lets long content scroll inside its TextView, since the content is set as plain text of
        // any length.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        titleView.setText(entity.getTitle());
        contentView.setText(entity.getContent());

        // A null or empty label keeps whatever text the layout gives the close button.
        if (!TextUtils.isEmpty(entity.getCloseButton())) {
            negativeView.setText(entity.getCloseButton());
        }

        // Without jump text, both the jump button and the divider beside it are hidden, which
        // leaves the close button as the only way to dismiss.
        if (!TextUtils.isEmpty(entity.getJumpButton())) {
            positiveView.setText(entity.getJumpButton());
        } else {
            positiveView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // The checkable view appears only for "always" entities, and the dismiss listener reads
        // its state only under the same condition.
        if ("always".equals(entity.getRepeat())) {
            onceDayView.setVisibility(View.VISIBLE);
            onceDayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked state is flipped here by hand on each click.
                    onceDayView.setChecked(!onceDayView.isChecked());
                }
            });
        }

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 标记为通过跳转按钮关闭
                positiveView.setTag("");
                OnboardingFlow.openLink(context, entity);
                // Dismissing after the tag is set means the dismiss listener sees a non-null tag
                // for this path only.
                dismiss();
            }
        });

        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close path leaves the tag null, so the dismiss listener always calls
                // onFinished for it.
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the registration made after show(); this runs first on every dismissal.
                AppState.application.unregisterComponentCallbacks(LoginTextDialog.this);
                // Example: jump button with href scheme "sdk" parks the callback; jump button with
                // any other scheme, or the close button, calls onFinished right away.
                if (positiveView.getTag() != null && "sdk".equals(entity.getHrefScheme())) {
                    // 通过跳转按钮打开 sdk 链接时不回调 onFinished，等 sdk 页面关闭后继续
                    OnboardingFlow.pendingCallback = callback;
                } else {
                    callback.onFinished();
                }

                // Applies to both buttons: any dismissal with the box checked passes the entity id
                // to RepeatGate.markAlwaysShown.
                if ("always".equals(entity.getRepeat()) && onceDayView.isChecked()) {
                    RepeatGate.markAlwaysShown(entity.getId());
                }
            }
        });
        setContentView(view);

        show();

        // Registered after show(), so layout updates can reach a dialog that already has a window.
        // A dialog that failed to show has already run its dismiss listener, so it registers nothing.
        if (isShowing()) {
            AppState.application.registerComponentCallbacks(this);
        }
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * The layout is recomputed 100 ms after the change, reading orientation and screen width from
     * the dialog context's resources at that time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int delayTime = 100;
        ThreadUtils.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWindowLayout();
            }
        }, delayTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizing on each start means the first display already uses the current orientation.
        updateWindowLayout();
    }

    /**
     * Only acts when the container sits in a RelativeLayout; otherwise the window keeps its size.
     * Height always wraps content.
     */
    private void updateWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The container is looked up through the decor view on each call, so it needs a window
        // that has content set.
        View containerView = window.getDecorView().findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_text_container"));
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            Resources resources = getContext().getResources();
            int orientation = resources.getConfiguration().orientation;
            int screenWidth = resources.getDisplayMetrics().widthPixels;

            int containerWidth;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: a 360 dp wide portrait screen gives min(310, 310) = 310 dp; a 320 dp
                // screen gives min(270, 310) = 270 dp. Portrait margins are 90 dp top and bottom.
                containerWidth = Math.min(screenWidth - DensityUtils.dpToPx(getContext(), 50), DensityUtils.dpToPx(getContext(), 310));
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, DensityUtils.dpToPx(getContext(), 90), 0, DensityUtils.dpToPx(getContext(), 90));
            } else {
                // Landscape uses a fixed 410 dp width, whatever the screen width, with 15 dp
                // vertical margins.
                containerWidth = DensityUtils.dpToPx(getContext(), 410);
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, DensityUtils.dpToPx(getContext(), 15), 0, DensityUtils.dpToPx(getContext(), 15));
            }
            window.setLayout(containerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Every path ends in exactly one onFinished: an empty or fully gated list, a failed request,
     * or dismissal of the dialog. After a jump to an "sdk" link, onFinished waits in
     * OnboardingFlow.pendingCallback until the SDK's page closes.
     */
    public static void fetchAndShow(Activity activity, OnboardingCallback callback) {
        // Requests the dialog list with the current session's access token and the fixed "content"
        // argument.
        Call<List<LoginDialogEntity>> fetch = ApiClient.getApiService().getLoginDialog(
                SessionManager.getInstance().getAccessToken(),
                "content"
        );
        fetch.enqueue(new ApiCallback<List<LoginDialogEntity>>() {
            @Override
            public void onMainThreadSuccess(Call<List<LoginDialogEntity>> call, List<LoginDialogEntity> result) {
                super.onMainThreadSuccess(call, result);
                LoginDialogEntity loginDialogEntity = null;
                // The first entity RepeatGate allows wins and later ones are ignored, so the order
                // of the server's list decides which notice shows.
                for (LoginDialogEntity entity : result) {
                    if (!RepeatGate.shouldShow(entity.getId(), entity.getRepeat())) {
                        continue;
                    }
                    loginDialogEntity = entity;
                    break;
                }
                if (loginDialogEntity != null) {
                    // onFinished now waits for the dialog's dismissal.
                    new LoginTextDialog(activity, loginDialogEntity, callback);
                } else {
                    callback.onFinished();
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<LoginDialogEntity>> call, Throwable e) {
                super.onMainThreadFailure(call, e);
                // A failed request still finishes the step, so the flow moves on without a dialog.
                callback.onFinished();
            }
        });
    }
}
