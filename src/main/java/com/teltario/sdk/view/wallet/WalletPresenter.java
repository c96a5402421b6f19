/*
 * Loads the wallet as a strict chain of three requests. User info gives coin and score, then the
 * unused voucher count is fetched, then the libao count, each count read from the X-Total-Count
 * response header. One Wallet object is created after the first call and passed down the chain, so
 * the view receives it only when the last step succeeds. Any failure or unparseable count ends the
 * chain with showError, and nothing retries by itself; the fragment's error view calls loadWallet
 * again.
 */
package com.teltario.sdk.view.wallet;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.data.Wallet;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletPresenter extends BasePresenter<WalletPresenter.WalletView> {

    public WalletPresenter(WalletView view) {
        super(view);
    }

    /**
     * The load starts again each time onStart is called, so all three values are fetched anew.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadWallet();
    }

    public void loadWallet() {
        // The loading state is shown before the first request and replaces any earlier error or
        // wallet content.
        getView().showLoading();

        ApiClient.getApiService().getUserInfo(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<UserInfo>() {
                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo userInfo) {
                        super.onMainThreadSuccess(call, userInfo);
                        // Each load builds a fresh Wallet, so a retry never writes into the object
                        // held by an earlier, abandoned chain.
                        Wallet wallet = new Wallet();
                        wallet.setCoin(userInfo.getCoin());
                        wallet.setScore(userInfo.getScore());

                        loadVoucherCount(wallet);
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable error) {
                        super.onMainThreadFailure(call, error);
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                });
    }

    /**
     * Last step of the chain, called from VoucherCountSuccess once the voucher count is stored.
     * The response is handled in a Runnable posted through ThreadUtils. Attachment is checked
     * before posting, again inside the task, and again before each view call.
     */
    void loadLibaoCount(final Wallet wallet) {
        ApiClient.getApiService().getLibaoCount(SessionManager.getInstance().getAccessToken(), AppState.gameId)
                .enqueue(new Callback<Void>() {
                    @Override public void onFailure(Call<Void> call, Throwable t) {
                        if (isViewAttached()) {
                            ThreadUtils.getInstance().post(new Runnable() {
                                @Override public void run() {
                                    if (isViewAttached()) {
                                        getView().showError();
                                    }
                                }
                            });
                        }
                    }

                    @Override public void onResponse(Call<Void> call, final Response<Void> response) {
                        if (isViewAttached()) {
                            ThreadUtils.getInstance().post(new Runnable() {
                                @Override public void run() {
                                    // The header is read before the status check; for an error
                                    // response the check below throws, so the header value is
                                    // never used.
                                    String libaoCount = response.headers().get("X-Total-Count");
                                    // An error status, or a missing or non-numeric header, is logged
                                    // and shows the error view instead of the wallet.
                                    try {
                                        if (!response.isSuccessful()) {
                                            throw new IllegalStateException("HTTP " + response.code());
                                        }
                                        wallet.setLibao(Integer.valueOf(libaoCount));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (isViewAttached()) {
                                            getView().showError();
                                        }
                                        return;
                                    }
                                    if (isViewAttached()) {
                                        getView().showWallet(wallet);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Hands the partly filled wallet to VoucherCountCallback, which continues the chain by calling
     * loadLibaoCount on success.
     */
    private void loadVoucherCount(final Wallet wallet) {
        ApiClient.getApiService().getUnusedVoucherCount(SessionManager.getInstance().getAccessToken(), AppState.gameId)
                .enqueue(new VoucherCountCallback(this, wallet));
    }


    public interface WalletView extends BaseView{

        void showWallet(Wallet wallet);

    }

}
