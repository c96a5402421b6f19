/*
 * Receives a dialog's cancel and confirm button taps.
 */
package com.teltario.sdk.action.dialog;

public interface DialogActionListener {

    void onCancel();

    void onConfirm();

}
