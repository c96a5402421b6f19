/*
 * Shows a one-off login image dialog. It requests the "image" login-dialog entries, takes the
 * first one that RepeatGate allows, and preloads that entry's content into a bitmap through
 * ImageLoader. The dialog is built and shown only from the Glide target's onResourceReady. A
 * failed request, no allowed entry, or a failed image load each call callback.onFinished directly.
 * The shown dialog reports back through its dismiss listener. There it either finishes the step or
 * parks the callback in OnboardingFlow.pendingCallback when a tapped "sdk" link is taking over.
 */
package com.teltario.sdk.dialog.loginimage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.RepeatGate;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.dialog.TransparentDialog;
import com.teltario.sdk.action.launch.OnboardingCallback;
import com.teltario.sdk.action.launch.OnboardingFlow;

import java.util.List;

import retrofit2.Call;

public class LoginImageDialog extends TransparentDialog {
    public LoginImageDialog(final Context context, final LoginDialogEntity entity, final Bitmap bitmap, final OnboardingCallback callback) {
        super(context);
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_login_image"), null);
        final View closeBtn = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_image_close"));
        final ImageView imageView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_login_image"));

        // The image height is min(bitmap height scaled to the view's width, screen height − 105dp,
        // bitmap height), so the image keeps its aspect ratio and never grows past its natural
        // height. For example, a 600×900 bitmap in a 500 px wide view gives 750, then min(750,
        // screen cap, 900) = 750.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            layoutParams.height = Math.min(Math.min((int) (height / (float) width * layoutParams.width), getMaxImageHeight()), height);
        }
        imageView.setImageBitmap(bitmap);
        // FIT_CENTER keeps the picture's proportions when either cap makes the box shorter than
        // the scaled height.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A non-null tag means the image was tapped. When the image was tapped and the
                // link scheme is "sdk", the flow resumes once the SDK's page closes. On any other
                // close, including the close button, the flow resumes here.
                if (imageView.getTag() == null || !"sdk".equals(entity.getHrefScheme())) {
                    callback.onFinished();
                } else {
                    OnboardingFlow.pendingCallback = callback;
                }
            }
        });

        // Setting the tag before dismiss lets the dismiss listener tell a tap from the close
        // button. The tag is set even when the scheme is empty, and then the dialog stays open; a
        // later close still sees a non-"sdk" scheme and finishes.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setTag("");
                if (!TextUtils.isEmpty(entity.getHrefScheme())) {
                    OnboardingFlow.openLink(context, entity);
                    dismiss();
                }
            }
        });

        setContentView(contentView);
        show();
    }

    public static void showLoginImageDialog(final Activity activity, final OnboardingCallback callback) {
        ApiClient.getApiService()
                .getLoginDialog(SessionManager.getInstance().getAccessToken(), "image")
                .enqueue(new LoginDialogCallback(activity, callback));
    }

    /**
     * Leaves 105dp of the screen height free for the rest of the dialog around the image.
     */
    private int getMaxImageHeight() {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int heightPixels = metrics.heightPixels;

        return heightPixels - DensityUtils.dp2px(getContext(), 105);
    }

    /**
     * Keeps the activity and callback so that the image target, which fires after the request has
     * finished, can build the dialog or end the step.
     */
    static class LoginDialogCallback extends ApiCallback<List<LoginDialogEntity>> {
        private final Activity activity;

        private final OnboardingCallback callback;

        LoginDialogCallback(final Activity activity, final OnboardingCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onMainThreadSuccess(Call<List<LoginDialogEntity>> call, List<LoginDialogEntity> response) {
            super.onMainThreadSuccess(call, response);
            LoginDialogEntity dialogEntity = null;
            // Entries are checked in response order and only the first one that RepeatGate allows
            // is used. An empty list leaves dialogEntity null, which ends the step.
            for (LoginDialogEntity entity : response) {
                if (RepeatGate.shouldShow(entity.getId(), entity.getRepeat())) {
                    dialogEntity = entity;
                    break;
                }
            }

            if (dialogEntity != null) {
                LoginImageTarget target = new LoginImageTarget(this, dialogEntity);
                // The entry's content is used as the image source. The dialog appears only once
                // the bitmap has loaded, so its height can be computed from real dimensions.
                ImageLoader.preloadBitmap(dialogEntity.getContent(), target);
            } else {
                callback.onFinished();
            }
        }

        @Override
        public void onMainThreadFailure(Call<List<LoginDialogEntity>> call, Throwable tr) {
            super.onMainThreadFailure(call, tr);
            callback.onFinished();
        }

        /**
         * Bridges the Glide load to the dialog; both outcomes resolve the pending callback exactly
         * once from this target.
         */
        class LoginImageTarget extends SimpleTarget<Bitmap> {
            private final LoginDialogCallback dialogCallback;

            private final LoginDialogEntity entity;

            LoginImageTarget(final LoginDialogCallback dialogCallback, final LoginDialogEntity entity) {
                super();
                this.dialogCallback = dialogCallback;
                this.entity = entity;
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                dialogCallback.callback.onFinished();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The constructor shows the dialog, so creating it is all that is needed here.
                new LoginImageDialog(dialogCallback.activity, entity, resource, dialogCallback.callback);
            }
        }
    }
}
