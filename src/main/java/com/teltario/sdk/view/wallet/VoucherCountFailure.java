/*
 * Shows the wallet error view, first checking again that the presenter's view is still attached,
 * since the task runs some time after it was posted.
 */
package com.teltario.sdk.view.wallet;

class VoucherCountFailure implements Runnable {

    final VoucherCountCallback callback;

    VoucherCountFailure(VoucherCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.presenter.isViewAttached()) {
            callback.presenter.getView().showError();
        }
    }

}
