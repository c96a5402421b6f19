/*
 * Shows a layout as an overlay inside a fragment's own screen rather than in a separate window.
 * The constructor inflates the layout against a tagged FrameLayout, which it finds by walking up
 * the fragment chain. show attaches that view, and dismiss removes it and then notifies the
 * listener. Each failed check in the constructor logs and returns early, which leaves the
 * container or the view null.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.Reporter;

public class FragmentGhostDialog {
  private final Activity activity;
  private View dialogView;
  private FrameLayout container;
  private boolean autoDismiss = true;
  private OnDismissListener dismissListener;

  public FragmentGhostDialog(BaseFragment baseDialog, int layoutId) {
    activity = baseDialog.getActivity();
    if (activity == null) {
      Reporter.logMessage("show FragmentGhostDialog failure: activity is null");
      return;
    }

    container = findContainer(baseDialog);
    if (container == null) {
      Reporter.logMessage("show FragmentGhostDialog failure: fragmentContainerView is null");
      return;
    }

    if (activity.isFinishing() || activity.isDestroyed()) {
      // activity已经销毁
      Reporter.logMessage("show FragmentGhostDialog failure: activity is finish");
      return;
    }

    // Inflated with the container for layout parameters but not attached; show adds it.
    dialogView = LayoutInflater.from(activity).inflate(layoutId, container, false);
    if (dialogView != null) {
      dialogView.setTag("FRAGMENT_GHOST_TAG");
      // A tap that reaches the root view dismisses the dialog only while autoDismiss is true;
      // setAutoDismiss can change this after construction.
      dialogView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (autoDismiss) {
            dismiss();
          }
        }
      });
    } else {
      Reporter.logMessage("show FragmentGhostDialog failure: dialogView is null");
    }
  }


  public void show() {
    // Any exception here is reported and a toast shown instead of propagating, including the
    // NullPointerException when construction stopped before container was set.
    try {
      container.addView(dialogView);
    } catch (Exception e) {
      Reporter.reportException(e);
      ThreadUtils.getInstance().showToast(AppState.appContext, "显示弹窗失败");
    }
  }

  private FrameLayout findContainer(BaseFragment baseDialog) {
    // Matches when the fragment root's direct parent is a FrameLayout whose tag equals the named
    // string resource. Otherwise the search repeats from the parent fragment, and it returns null
    // once that parent is not a BaseFragment.
    ViewParent parent = baseDialog.getRootView().getParent();
    if (parent instanceof FrameLayout) {
      FrameLayout fragmentContainerView = (FrameLayout) parent;
      Object tag = fragmentContainerView.getTag();
      String TAG = activity.getResources().getString(
          ResourceUtils.getStringId(activity,
          "teltario_main_content_container_tag"));
      if (tag instanceof String && tag.equals(TAG)) {
        return fragmentContainerView;
      }
    }

    // 向上递归
    Fragment fragment = baseDialog.getParentFragment();
    if (fragment instanceof BaseFragment) {
      return findContainer((BaseFragment) fragment);
    } else {
      return null;
    }
  }

  public <T extends View> T findView(int viewId) {
    return dialogView.findViewById(viewId);
  }

  /**
   * The listener runs after the view has been removed.
   */
  public void dismiss() {
    container.removeView(dialogView);
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  public void setOnDismissListener(OnDismissListener listener) {
    dismissListener = listener;
  }

  public void setAutoDismiss(boolean autoDismiss) {
    this.autoDismiss = autoDismiss;
  }

  public interface OnDismissListener {

    void onDismiss();
  }
}
