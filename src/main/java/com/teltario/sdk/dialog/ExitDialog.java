/*
 * Shows an exit confirmation with a promotional image, which comes from the server or from a
 * built-in fallback. requestExitDialog fetches the candidate entities, picks the first one
 * RepeatGate allows, and constructs the dialog, which shows itself. Confirm hides the floating
 * view and sends ON_EXIT_SUCCESS. Cancel and close send ON_EXIT_CANCELED, so the game learns the
 * choice only through these SDK events.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.helper.RepeatGate;
import com.teltario.sdk.data.ExistDialogEntity;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;

import java.util.List;

import retrofit2.Call;

public class ExitDialog extends TransparentDialog {
    /**
     * The constructor wires every view and calls show(), so just creating an instance displays it.
     * A null entity selects the built-in image and a built-in destination.
     */
    public ExitDialog(Context context, final ExistDialogEntity entity) {
        super(context);
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_exit"), null);
        ImageView image = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_exit_image"));
        View cancel = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_exit_cancel"));
        View confirm = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_exit_confirm"));
        View close = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_exit_close"));

        // The welfare setting decides both the fallback image and where a click on that image
        // leads.
        boolean isWelfare = RealNameManager.getInstance().getSetting().isWelfareGame();
        if (entity != null) {
            ImageLoader.loadTopCroppedImage(image, entity.getContent(), 10);
        } else {
            int resId = ResourceUtils.getDrawableId(context, isWelfare ? "teltario_exit_image_welfare" : "teltario_exit_image_common");
            ImageLoader.loadTopCroppedResource(image, resId, 10);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server entity routes through LinkRouter. Otherwise the welfare flag picks the
                // coin center or the main page.
                if (entity != null) {
                    LinkRouter.route(context, entity, false, false);
                } else if (isWelfare){
                    DeepLinkNavigator.openCoinCenter(context, false);
                } else {
                    DeepLinkNavigator.openMainPage(context, false);
                }
                // After navigating, the dialog closes unless AppUtils.shouldKeepDialog asks to
                // keep it.
                if (!AppUtils.shouldKeepDialog(context)) {
                    dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_CANCELED);
            }
        });
        // Only confirm hides the float and reports a successful exit. The other two buttons report
        // a cancel.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                TeltarioFloat.hide();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_SUCCESS);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_CANCELED);
            }
        });
        setContentView(view);
        show();
    }

    /**
     * 展示退出坑位
     */
    private static void showWithEntity(Context context, ExistDialogEntity entity) {
        new ExitDialog(context, entity);
    }

    /**
     * 请求退出弹窗配置并展示
     */
    public static void requestExitDialog(final Activity activity) {
        // The dialog appears in both branches of the request, with the fetched entity on success
        // and the fallback on failure, so an exit always gets a dialog once a callback arrives.
        final Call<List<ExistDialogEntity>> exitDialogCall = ApiClient.getApiService().getExitDialog();
        exitDialogCall.enqueue(new ApiCallback<List<ExistDialogEntity>>() {
            @Override
            public void onMainThreadSuccess(Call<List<ExistDialogEntity>> call, List<ExistDialogEntity> response) {
                super.onMainThreadSuccess(call, response);
                ExistDialogEntity finalExitDialog = null;
                // List order decides the winner. If entries A and B both pass RepeatGate, A is
                // shown. If none passes, finalExitDialog stays null and the built-in image is
                // used.
                for (ExistDialogEntity exitDialog : response) {
                    boolean shouldShow = RepeatGate.shouldShow(exitDialog.getId(), exitDialog.getRepeat());
                    if (shouldShow) {
                        finalExitDialog = exitDialog;
                        break;
                    }
                }
                showWithEntity(activity, finalExitDialog);
            }

            @Override
            public void onMainThreadFailure(Call<List<ExistDialogEntity>> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                showWithEntity(activity, null);
            }
        });
    }
}
