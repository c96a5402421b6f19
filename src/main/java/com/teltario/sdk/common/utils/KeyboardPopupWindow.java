/*
 * Measures the soft keyboard height with a zero-width popup that spans the screen height and
 * resizes for the input method. Each layout pass of the popup content calls updateKeyboardHeight.
 * That method subtracts the bottom of the visible frame from the screen height and passes the
 * difference to the listener. Callers show the popup with showAtAnchor once the activity content
 * is attached, and end with clearListenerAndDismiss.
 */
package com.teltario.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardPopupWindow extends PopupWindow {
    private final Activity activity;
    private final View contentView;
    private final View anchorView;
    private int keyboardHeight;
    private int landscapeKeyboardHeight;
    private KeyboardListener listener;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;

        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity, "teltario_popupwindow"), null, false);
        setContentView(contentView);

        // With ADJUST_RESIZE the popup's visible frame shrinks when the keyboard opens, and that
        // shrinking is what updateKeyboardHeight measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);
        // Zero width with full height: only the vertical extent matters for the measurement.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView == null) {
                    return;
                }
                updateKeyboardHeight();
            }
        });
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public void updateKeyboardHeight() {
        final Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        final int orientation = getOrientation();
        // For example, a 1920 px screen whose visible frame ends at 1200 gives 720.
        final int height = screenSize.y - r.bottom;

        // Zero is reported without touching the stored heights. Nonzero values are stored per
        // orientation, in keyboardHeight for portrait or landscapeKeyboardHeight otherwise.
        if (height == 0) {
            notifyListener(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                keyboardHeight = height;
                notifyListener(height, orientation);
            } else {
                landscapeKeyboardHeight = height;
                notifyListener(height, orientation);
            }
        }
    }

    public void showAtAnchor() {
        // Skips when the popup is already showing or the anchor has no window token, because
        // showing needs an attached window.
        if (isShowing() || anchorView.getWindowToken() == null) {
            return;
        }

        // The background is set just before showing; transparent keeps the popup unseen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    public void clearListenerAndDismiss() {
        // The listener is cleared first, so layout passes during dismissal report nothing.
        listener = null;
        dismiss();
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int keyboardHeight, int orientation) {
        // Copying to a local keeps the null check and the call on the same reference, even if the
        // listener is cleared in between.
        KeyboardListener l = listener;
        if (l != null) {
            l.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }
}
