package com.teltario.sdk.view.wallet;

import retrofit2.Response;

class VoucherCountSuccess implements Runnable {

    final VoucherCountCallback callback;
    final Response<Void> response;

    VoucherCountSuccess(VoucherCountCallback callback, Response<Void> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // If the header is missing or not numeric, the parse fails and the error view is shown.
        String voucherCount = response.headers().get("X-Total-Count");
        try {
            callback.wallet.setVoucher(Integer.valueOf(voucherCount));
        } catch (Exception e) {
            e.printStackTrace();
            new VoucherCountFailure(callback).run();
            return;
        }

        // 代金券数量之后继续加载礼包数量
        callback.presenter.loadLibaoCount(callback.wallet);
    }

}
