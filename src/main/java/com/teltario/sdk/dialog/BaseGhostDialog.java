/*
 * Keeps dialog content above the soft keyboard by moving it instead of letting the window resize.
 * A keyboard helper is built only when the context is an Activity. It is anchored once content is
 * set, and it has this dialog as its listener from onStart to onStop. Reported heights reach
 * onKeyboardHeightChanged, which shifts the content view above the focused view.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.sdk.common.utils.KeyboardListener;
import com.teltario.sdk.common.utils.KeyboardPopupWindow;
import com.teltario.sdk.common.utils.ViewShiftUtils;

public abstract class BaseGhostDialog extends TransparentDialog
        implements KeyboardListener, View.OnFocusChangeListener {
  private View contentView;
  private KeyboardPopupWindow softInputHelper;
  protected View focusedView;

  public BaseGhostDialog(Context context) {
    super(context);
    if (context instanceof Activity) {
      softInputHelper = new KeyboardPopupWindow((Activity) context);
    }
  }

  protected abstract int getLayoutId(Context context);

  protected void resetSoftInput() {
    if (softInputHelper != null) {
      softInputHelper.clearListenerAndDismiss();
    }
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    if (hasFocus) {
      // Relies on setContentView having run, since contentView is assigned there. The 100 ms delay
      // lets the new focus settle, and the refresh is skipped when focus lands on the view last
      // shifted for.
      contentView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (focusedView != v && softInputHelper != null) {
            softInputHelper.updateKeyboardHeight();
          }
        }
      }, 100);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (softInputHelper != null) {
      Window window = getWindow();
      if (window != null) {
        // Stops the system from panning or resizing the window, so ViewShiftUtils alone moves the
        // content.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      }
      softInputHelper.setListener(this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (softInputHelper != null) {
      softInputHelper.setListener(null);
    }
  }

  @Override
  public void setContentView(View layoutResID) {
    super.setContentView(layoutResID);
    contentView = findViewById(getLayoutId(getContext()));

    // Posted so the helper is anchored on a later turn of the main loop, after the new content is
    // in place.
    contentView.post(new Runnable() {
      @Override
      public void run() {
        if (softInputHelper != null) {
          softInputHelper.showAtAnchor();
        }
      }
    });
  }

  @Override
  public void onKeyboardHeightChanged(int height, int orientation) {
    Window win = getWindow();
    if (win == null) {
      return;
    }
    View view = win.getCurrentFocus();
    if ((view == null)) {
      return;
    }

    // Remembered so onFocusChange can skip a refresh for this same view.
    focusedView = view;
    ViewShiftUtils.shiftAboveKeyboard(contentView, view, height);
  }
}
