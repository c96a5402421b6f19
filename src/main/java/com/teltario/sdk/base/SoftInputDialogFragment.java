/*
 * A KeyboardPopupWindow created in onViewCreated reports keyboard height changes, and this
 * fragment is its listener only between onResume and onPause. Each report with a live dialog
 * window records that window's focused view and shifts the container so that view sits above the
 * keyboard. Focus moving to a different view triggers a delayed height refresh.
 */
package com.teltario.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.sdk.common.utils.KeyboardListener;
import com.teltario.sdk.common.utils.KeyboardPopupWindow;
import com.teltario.sdk.common.utils.ViewShiftUtils;

/**
 * Dialog fragment that shifts its input container above the soft keyboard.
 */
public abstract class SoftInputDialogFragment extends BaseDialogFragment implements KeyboardListener, View.OnFocusChangeListener {

    private View inputContainer;
    private KeyboardPopupWindow softInputHelper;
    private View focusedView;


    /**
     * The returned value is used as the view id of the container to shift.
     */
    protected abstract int getLayoutId(Context context);


    @Override
    public void onDestroy() {
        super.onDestroy();
        softInputHelper.clearListenerAndDismiss();
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Losing focus needs no refresh. After 100 ms the height is re-measured only if the view
        // that just gained focus differs from the one recorded at the last height change.
        if (hasFocus == false) {
            return;
        }

        // refresh the keyboard height only when the focus moved to another view
        inputContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (focusedView != v) {
                    softInputHelper.updateKeyboardHeight();
                }
            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared while paused so height reports are ignored.
        softInputHelper.setListener(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        softInputHelper.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // ADJUST_NOTHING keeps the window from resizing or panning itself, leaving all movement to
        // shiftAboveKeyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputContainer = view.findViewById(getLayoutId(view.getContext()));
        softInputHelper = new KeyboardPopupWindow(getActivity());
        // Posted so showAtAnchor runs after the current message, once the view is attached.
        getView().post(new Runnable() {
            @Override
            public void run() {
                softInputHelper.showAtAnchor();
            }
        });
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        focusedView = window.getCurrentFocus();
        ViewShiftUtils.shiftAboveKeyboard(inputContainer, focusedView, keyboardHeight);
    }
}
