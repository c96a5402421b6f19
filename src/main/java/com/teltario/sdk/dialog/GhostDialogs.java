/*
 * Builds the SDK's overlay dialogs on top of FragmentGhostDialog. Each factory resolves a layout
 * and its view ids by resource name through ResourceUtils, fills in texts, wires buttons, and then
 * calls show. Buttons usually dismiss first and only then call the caller's listener.
 * createGhostDialog returns null when the fragment has no activity, and callers then skip setup
 * and return null or nothing. Several wrappers build on showTitledDialog or showSubUserInputDialog
 * and adjust the returned dialog after it is already showing.
 */
package com.teltario.sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.data.Libao;

import java.util.List;

public class GhostDialogs {

  public static FragmentGhostDialog showCommonDialog(
      BaseFragment baseDialog,
      boolean retained,
      String message,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.ConfirmListener confirmListener
  ) {
    FragmentGhostDialog fragmentGhostDialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_common");
    if (fragmentGhostDialog == null) {
      return null;
    }
    // All four ids must exist in the common layout, because the views are used directly.
    final TextView contentView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_content"));
    final TextView positiveButton = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_positive"));
    final TextView negativeButton = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_negative"));
    final View lineView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_line"));
    contentView.setText(message);
    // Hiding either button also hides the divider line, so one remaining button stands alone. For
    // example, a null cancelText with confirmText set leaves only the positive button and no line.
    if (!TextUtils.isEmpty(confirmText)) {
      positiveButton.setText(confirmText);
    } else {
      positiveButton.setVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(cancelText)) {
      negativeButton.setText(cancelText);
    } else {
      negativeButton.setVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
    }
    positiveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With retained false, the dialog is removed before the listener runs, so a listener
            // that opens another dialog finds this one gone. With retained true, only the listener
            // runs, and the caller must dismiss through the returned dialog.
            if (!retained) {
              // 弹出框是否保留
              fragmentGhostDialog.dismiss();
            }
            if (confirmListener != null) {
              confirmListener.onConfirm();
            }
          }
        });
    negativeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!retained) {
              // 弹出框是否保留
              fragmentGhostDialog.dismiss();
            }
            if (cancelListener != null) {
              cancelListener.onCancel();
            }
          }
        });
    fragmentGhostDialog.show();
    return fragmentGhostDialog;
  }

  public static FragmentGhostDialog showCommonTitleDialog(
      BaseFragment baseDialog,
      String title,
      String content,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.ConfirmListener confirmListener
  ) {
    // A null layout name makes showTitledDialog fall back to its default titled layout, and
    // retained is false on this path.
    return showDialogWithCallbacks(
        baseDialog,
        null,
        title,
        content,
        cancelText,
        confirmText,
        cancelListener,
        confirmListener
    );
  }

  public static FragmentGhostDialog showCommonDialogWithCallbacks(
      BaseFragment baseDialog,
      String message,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.ConfirmListener confirmListener
  ) {
    return showCommonDialog(baseDialog, false, message, cancelText, confirmText, cancelListener, confirmListener);
  }

  public static FragmentGhostDialog showDialogWithCallbacks(
      BaseFragment baseDialog,
      String layoutName,
      String title,
      String content,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.ConfirmListener confirmListener
  ) {
    // Adapts the two plain listeners to the callback interfaces, drops the dialog reference those
    // callbacks receive, and fixes retained to false.
    return showTitledDialog(baseDialog, layoutName, false, title, content, cancelText, confirmText,
        new NegativeCallback() {
          @Override
          public void onNegative(FragmentGhostDialog dialogRef) {
            if (cancelListener != null) {
              cancelListener.onCancel();
            }
          }
        }, new PositiveCallback() {
          @Override
          public void onPositive(FragmentGhostDialog dialogRef) {
            if (confirmListener != null) {
              confirmListener.onConfirm();
            }
          }
        });
  }

  public static FragmentGhostDialog showTitledDialog(
      BaseFragment baseDialog,
      String layoutName,
      boolean retained,
      String title,
      String content,
      String cancelText,
      String confirmText,
      NegativeCallback negativeCallback,
      PositiveCallback positiveCallback
  ) {
    FragmentGhostDialog fragmentGhostDialog;
    // A null name selects the default titled layout. Any other name must point to a layout with
    // the same title, content and button ids, since those views are used directly.
    if (layoutName == null) {
      layoutName = "teltario_fragment_ghost_dialog_common_title";
    }
    fragmentGhostDialog = createGhostDialog(baseDialog, layoutName);
    if (fragmentGhostDialog == null) {
      return null;
    }
    final TextView titleView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_title"));
    final TextView contentView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_content"));
    final TextView positiveButton = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_positive"));
    final TextView negativeButton = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_negative"));
    final View lineView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_line"));
    titleView.setText(title);
    contentView.setText(content);
    if (!TextUtils.isEmpty(confirmText)) {
      positiveButton.setText(confirmText);
    } else {
      positiveButton.setVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(cancelText)) {
      negativeButton.setText(cancelText);
    } else {
      negativeButton.setVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
    }
    positiveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Callbacks receive the dialog, so when retained is true they can still dismiss it
            // themselves.
            if (!retained) {
              // 弹出框是否保留
              fragmentGhostDialog.dismiss();
            }
            if (positiveCallback != null) {
              positiveCallback.onPositive(fragmentGhostDialog);
            }
          }
        });
    negativeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!retained) {
              // 弹出框是否保留
              fragmentGhostDialog.dismiss();
            }
            if (negativeCallback != null) {
              negativeCallback.onNegative(fragmentGhostDialog);
            }
          }
        });
    fragmentGhostDialog.show();
    return fragmentGhostDialog;
  }

  public static void showSwitchAccountDialog(final BaseFragment baseDialog) {
    final Activity activity = baseDialog.getActivity();
    // Only confirm has an action here; cancel just dismisses, because this path uses retained
    // false.
    FragmentGhostDialog fragmentGhostDialog = showCommonDialogWithCallbacks(
        baseDialog,
        "切换账号需要重新进入游戏，确定退出当前账号吗？",
        "取消",
        "确定",
        null,
        new DialogFactory.ConfirmListener() {
          @Override
          public void onConfirm() {
            // Auto login is turned off before the account center opens, using the activity
            // captured when the dialog was built.
            UserSession.getInstance().setAutoLogin(false);
            SdkLoginManager.getInstance().showAccountCenter(activity, false);
          }
        }
    );
    if (fragmentGhostDialog != null) {
      // Applied after show: taps on the root view stop dismissing, while both buttons still
      // dismiss.
      fragmentGhostDialog.setAutoDismiss(false);
    }
  }

  /** 直接创建一个FragmentGhostDialog, 可以用于自定义弹出框 */
  private static FragmentGhostDialog createGhostDialog(
      BaseFragment baseDialog, String layoutName) {
    // A missing activity is reported as an exception instead of being thrown, and the caller gets
    // null.
    Activity activity = baseDialog.getActivity();
    if (activity == null) {
      Reporter.reportException(new NullPointerException("FragmentGhostDialog activity is null"));
      return null;
    }
    return new FragmentGhostDialog(
        baseDialog, ResourceUtils.getLayoutId(activity, layoutName));
  }

  private static FragmentGhostDialog showSubUserInputDialog(
      BaseFragment baseDialog,
      String title,
      String message,
      String inputHint,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.InputListener inputListener
  ) {
    final FragmentGhostDialog dialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_sub_user");
    if (dialog == null) {
      return null;
    }
    final Activity activity = baseDialog.getActivity();
    final TextView titleView = (TextView) dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_sub_user_title"));
    final EditText contentView = (EditText) dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_sub_user_content"));
    final TextView positiveButton = (TextView) dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_sub_user_positive"));
    final TextView negativeButton = (TextView) dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_sub_user_negative"));
    // message becomes editable text, and the hint shows only while the field is empty. Button
    // labels are replaced only when non-empty, and unlike the common dialogs no button is hidden.
    contentView.setText(message);
    contentView.setHint(inputHint);
    titleView.setText(title);
    if (!TextUtils.isEmpty(confirmText)) {
      positiveButton.setText(confirmText);
    }
    if (!TextUtils.isEmpty(cancelText)) {
      negativeButton.setText(cancelText);
    }
    positiveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String input = contentView.getText().toString();
            // Empty input, or more than 8 chars, shows a toast and keeps the dialog open. For
            // example, 9 characters are rejected and 8 pass. The count is of UTF-16 char values,
            // so a character outside the basic plane counts as two.
            if (TextUtils.isEmpty(input)) {
              ThreadUtils.getInstance().showToast(activity, "不能为空");
            } else if (input.toCharArray().length > 8) {
              ThreadUtils.getInstance().showToast(activity, "最多8个字");
            } else {
              // Dismisses before handing over the text; the field's text is read again afterwards
              // from the same view.
              dialog.dismiss();
              if (inputListener != null) {
                inputListener.onInput(contentView.getText().toString());
              }
            }
          }
        });
    negativeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Cancel always dismisses, ignoring retained-style options, and then notifies the
            // listener.
            dialog.dismiss();
            if (cancelListener != null) {
              cancelListener.onCancel();
            }
          }
        });
    dialog.show();
    return dialog;
  }

  public static void showSubUserInputDialogWrapper(
      BaseFragment baseDialog,
      String title,
      String message,
      String inputHint,
      String cancelText,
      String confirmText,
      DialogFactory.CancelListener cancelListener,
      DialogFactory.InputListener inputListener
  ) {
    // The created dialog is not returned to the caller.
    showSubUserInputDialog(
        baseDialog,
        title,
        message,
        inputHint,
        cancelText,
        confirmText,
        cancelListener,
        inputListener
    );
  }

  public static void showVoucherHintDialog(BaseFragment baseDialog) {
    final FragmentGhostDialog dialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_voucher_ling_hint");
    if (dialog != null) {
      // The single button only dismisses.
      final View button = dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_voucher_ling_hint_positive"));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  public static FragmentGhostDialog showSwitchSubUserDialogColored(BaseFragment baseDialog, String title, String message, String cancelText, String confirmText, DialogFactory.CancelListener cancelListener, DialogFactory.ConfirmListener confirmListener) {
    // Reuses the common callback path with the switch-sub-user layout, then restyles the content
    // of the dialog, which is already showing.
    FragmentGhostDialog fragmentGhostDialog = showDialogWithCallbacks(
        baseDialog,
        "teltario_fragment_ghost_dialog_switch_sub_user",
        title,
        message,
        cancelText,
        confirmText,
        cancelListener,
        confirmListener
    );
    if (fragmentGhostDialog != null) {
      final TextView contentView = fragmentGhostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_content"));
      // The color is resolved by name. With one argument, setTextSize uses scaled pixels, so 12
      // means 12 sp.
      contentView.setTextColor(baseDialog.getActivity().getResources().getColor(ResourceUtils.getColorId(baseDialog.getActivity(), "teltario_color_999999")));
      contentView.setTextSize(12);
    }
    return fragmentGhostDialog;
  }

  /**
   * Receives the dialog so that a retained dialog can be closed from inside the callback.
   */
  public interface NegativeCallback {

    void onNegative(FragmentGhostDialog dialogRef);
  }

  public interface PositiveCallback {

    void onPositive(FragmentGhostDialog dialogRef);
  }

  // 账号中带有左右两个按钮的弹出框
  public static void showSwitchSubUserDialog(
      BaseFragment baseDialog, String changeUser, final DialogFactory.ConfirmListener confirmListener) {
    // Builds the same layout directly: the button labels come from the layout, and only the
    // message is set here.
    final FragmentGhostDialog dialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_switch_sub_user");
    if (dialog == null) {
      return;
    }
    final TextView contentView = (TextView) dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_content"));
    final TextView positiveButton = (TextView) dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_positive"));
    final TextView negativeButton = (TextView) dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_common_negative"));
    // Java string concatenation turns a null changeUser into the text "null".
    contentView.setText("是否切换至" + changeUser + "进行登录？");
    positiveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            // 确定
            if (confirmListener != null) {
              confirmListener.onConfirm();
            }
          }
        });
    // Cancel only dismisses and notifies no one.
    negativeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
    dialog.show();
  }

  private static boolean hasStoragePermission(Activity context) {
    // Runtime permission checks start at API 23 (M); below that, true is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    String[] perms = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    // Both read and write must be granted, and the first one missing returns false.
    for (String permission : perms) {
      int granted = ContextCompat.checkSelfPermission(context, permission);
      if (granted != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static void showSubUserWarningDialog(BaseFragment baseDialog,
                                              String title,
                                              String message,
                                              String inputHint,
                                              String cancelText,
                                              String confirmText,
                                              DialogFactory.CancelListener cancelListener,
                                              DialogFactory.InputListener inputListener) {
    FragmentGhostDialog ghostDialog =
        showSubUserInputDialog(baseDialog, title, message, inputHint, cancelText, confirmText, cancelListener, inputListener);
    if (ghostDialog != null) {
      // Taps on the root no longer dismiss, and the warning view is shown only if the layout has
      // one.
      ghostDialog.setAutoDismiss(false);
      View view = ghostDialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_dialog_sub_user_warning"));
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    }
  }

  // 显示帮助小号dialog
  public static void showHelpDialog(BaseFragment baseFragment) {
    // A null cancelText hides the negative button and the divider, leaving a single confirm
    // button. The content comes from a string resource resolved through the application context.
    FragmentGhostDialog dialog= showCommonTitleDialog(
        baseFragment,
        "小号说明",
        AppState.appContext.getResources().getString(ResourceUtils.getStringId(AppState.appContext, "teltario_sub_help")),
        null,
        "确定",
        null,
        null);
    if (dialog != null) {
      TextView contentView = dialog.findView(ResourceUtils.getIdId(AppState.appContext, "teltario_dialog_common_content"));
      // Padding of 16 dp left and right and 17 dp top and bottom, converted to pixels for
      // setPadding.
      int h = DensityUtils.dpToPx(AppState.appContext, 16);
      int v = DensityUtils.dpToPx(AppState.appContext, 17);
      contentView.setPadding(h, v, h, v);
    }
  }

  public static void showZhiyueServiceDialog(
      BaseFragment baseDialog,
      List<CustomerContact> customerContacts,
      String imgUrl
  ) {
    final FragmentGhostDialog dialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_zhiyue_service");
    if (dialog == null) {
      return;
    }
    // Resolved even when a URL is given, so the save path can fall back to the same bundled image.
    final int qrcodeId = ResourceUtils.getDrawableId(baseDialog.getActivity(), "teltario_default_zhiyue_service_qrcode");
    final View closeButton = dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_zhiyue_service_close_btn"));
    final TextView saveButton = dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_zhiyue_service_save_btn"));
    ImageView qrcodeView = dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_zhiyue_service_qrcode"));
    final View serviceHintView = dialog.findView(ResourceUtils.getIdId(baseDialog.getActivity(), "teltario_zhiyue_service_hint"));
    // A non-empty URL wins over the bundled drawable, and the same choice is made again when
    // saving.
    if (!TextUtils.isEmpty(imgUrl)) {
      ImageLoader.loadImage(qrcodeView, imgUrl);
    } else {
      ImageLoader.loadImage(qrcodeView, qrcodeId);
    }
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        }
    );
    saveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Without both storage permissions nothing is saved, and the user is sent to the app
            // settings instead.
            if (!hasStoragePermission(baseDialog.getActivity())) {
              // 添加提示
              ThreadUtils.getInstance().showToast(v.getContext(), "保存失败，请进行授权读取相册权限");
              LinkRouter.openAppSettings(v.getContext());
            } else {
              // The button keeps its state in its own label. The first successful save switches
              // the label to the text checked here, so the next tap calls LinkRouter.openWeChat
              // and dismisses instead of saving again. A failed save leaves the label unchanged.
              if ("前往微信扫码添加".equals(saveButton.getText().toString())) {
                LinkRouter.openWeChat(baseDialog.getActivity());
                dialog.dismiss();
              } else {
                ImageLoader.ImageSaveListener imageSaveListener = new ImageLoader.ImageSaveListener() {
                  @Override
                  public void onSaved() {
                    ThreadUtils.getInstance().showToast(baseDialog.getActivity(), "保存成功");
                    saveButton.setText("前往微信扫码添加");
                  }
                };

                if (!TextUtils.isEmpty(imgUrl)) {
                  ImageLoader.saveImageFromUrl(baseDialog.getActivity(), imgUrl, imageSaveListener);
                } else {
                  ImageLoader.saveImageFromResource(baseDialog.getActivity(), qrcodeId, imageSaveListener);
                }
              }
            }
          }
        }
    );

    serviceHintView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Uses the link of the first contact whose href type is "qq". When there is no such
            // contact or the list is null, a toast is shown instead. The dialog is dismissed in
            // both cases.
            String qq = "";
            if (customerContacts != null) {
              // 跳转ＱＱ
              for (CustomerContact customerContact : customerContacts) {
                if ("qq".equals(customerContact.getHrefType())) {
                  qq = customerContact.getHrefLink();
                  break;
                }
              }
            }
            if (!TextUtils.isEmpty(qq)) {
              LinkRouter.openQQChat(baseDialog.getActivity(), qq);
            } else {
              ThreadUtils.getInstance().showToast(baseDialog.getActivity(), "人工客服暂未配置，请稍后尝试");
            }
            dialog.dismiss();
          }
        }
    );
    dialog.show();
  }

  public static void showCustomerServiceDialog(
      BaseFragment baseDialog,
      List<CustomerContact> customerContacts
  ) {
    final FragmentGhostDialog dialog =
        createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_customer_service");
    if (dialog == null) {
      return;
    }
    final Activity activity = baseDialog.getActivity();
    final LinearLayout contentContainer = dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_customer_service_content_container"));
    final View confirmButton = dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_customer_service_confirm"));

    // customerContacts must be non-null, since it is iterated directly. An empty list leaves only
    // the confirm button, and each contact adds one row in list order.
    for (final CustomerContact customerContact : customerContacts) {
      View view = LayoutInflater.from(activity)
          .inflate(ResourceUtils.getLayoutId(activity, "teltario_dialog_customer_service_item"), null);
      TextView nameView = view.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_customer_service_item_name"));
      TextView button = view.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_customer_service_item_button"));
      nameView.setText(customerContact.getName());
      button.setText(customerContact.getContent());
      button.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Row buttons route through LinkRouter.routeDefault and leave the dialog open.
              LinkRouter.routeDefault(activity, customerContact);
            }
          }
      );
      contentContainer.addView(view);
    }

    confirmButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        }
    );
    dialog.show();
  }

  /**
   * input is the field's text exactly as typed, possibly empty; dismissing is left to the
   * implementation.
   */
  public interface InputConfirmCallback {
    void onConfirm(FragmentGhostDialog dialogRef, String input);
  }

  // 打开ＱＱ弹框
  public static void showApplyRebateQqDialog(BaseFragment baseDialog, final InputConfirmCallback inputConfirmCallback) {
    final FragmentGhostDialog dialog = createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_apply_rebate_qq");
    if (dialog == null) {
      return;
    }
    final Activity activity = baseDialog.getActivity();
    final EditText contentView = dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_apply_rebate_qq_input"));
    final View positiveButton = dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_apply_rebate_qq_positive"));
    final View negativeButton = dialog.findView(ResourceUtils.getIdId(activity, "teltario_dialog_apply_rebate_qq_negative"));
    negativeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        }
    );
    positiveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The positive button never dismisses, and inputConfirmCallback must be non-null. The
            // callback receives the dialog and the raw text, so it can validate the input and
            // dismiss on its own.
            inputConfirmCallback.onConfirm(dialog, contentView.getText().toString());
          }
        }
    );
    dialog.show();
  }

  public static void showLibaoCopyDialog(BaseFragment baseDialog, Libao libao) {
    final FragmentGhostDialog dialog = createGhostDialog(baseDialog, "teltario_fragment_ghost_dialog_libao_copy");
    // Each of the three texts is formatted from a string resource with one field of libao. Ids and
    // resources here resolve through the application context rather than the activity.
    if (dialog != null) {
      ((TextView) dialog.findView(ResourceUtils.getIdId(AppState.appContext, "teltario_dialog_libao_copy_name"))).setText(AppState.appContext.getString(ResourceUtils.getStringId(AppState.appContext, "teltario_libao_copy_dialog_name"), libao.getName()));
      ((TextView) dialog.findView(ResourceUtils.getIdId(AppState.appContext, "teltario_dialog_libao_copy_code"))).setText(AppState.appContext.getString(ResourceUtils.getStringId(AppState.appContext, "teltario_libao_copy_dialog_code"), libao.getCode()));
      ((TextView) dialog.findView(ResourceUtils.getIdId(AppState.appContext, "teltario_dialog_libao_copy_exchange"))).setText(AppState.appContext.getString(ResourceUtils.getStringId(AppState.appContext, "teltario_libao_copy_dialog_exchange"), libao.getExchangeContent()));
      View button = dialog.findView(ResourceUtils.getIdId(AppState.appContext, "teltario_dialog_libao_copy_positive"));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }
}
