/*
 * Handles the reply to the unused-voucher-count request in the wallet load chain. A reply that
 * arrives after the view detached is dropped. Otherwise a successful status posts
 * VoucherCountSuccess through ThreadUtils, and a network failure or an error status posts
 * VoucherCountFailure.
 */
package com.teltario.sdk.view.wallet;

import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.data.Wallet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VoucherCountCallback implements Callback<Void> {

    final WalletPresenter presenter;
    final Wallet wallet;

    VoucherCountCallback(WalletPresenter presenter, Wallet wallet) {
        this.presenter = presenter;
        this.wallet = wallet;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable error) {
        // Attachment is checked here and again inside the posted task, because the view can detach
        // before that task runs.
        if (presenter.isViewAttached()) {
            ThreadUtils.getInstance().post(new VoucherCountFailure(this));
        }
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        if (presenter.isViewAttached()) {
            if (response.isSuccessful()) {
                ThreadUtils.getInstance().post(new VoucherCountSuccess(this, response));
            } else {
                ThreadUtils.getInstance().post(new VoucherCountFailure(this));
            }
        }
    }

}
