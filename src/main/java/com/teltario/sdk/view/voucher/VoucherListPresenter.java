/*
 * Supplies the paging base with pages of the current player's unused vouchers for the current
 * game. It also defines the view contract that the list fragment implements.
 */
package com.teltario.sdk.view.voucher;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Voucher;

import java.util.List;

import retrofit2.Call;

public class VoucherListPresenter extends BasePagingPresenter<VoucherListPresenter.Listener, Voucher> {

    public VoucherListPresenter(Listener view) {
        super(view);
    }

    @Override
    protected Call<List<Voucher>> fetchPage(int page, int pageSize) {
        // The Call is only built and returned here, not executed. The access token and the game id
        // are read again for every page request.
        return ApiClient.getApiService().getUnusedVouchers(SessionManager.getInstance().getAccessToken(), AppState.gameId, page, pageSize);
    }

    public interface Listener extends BasePagingPresenter.PagingView<Voucher> {
        void onVoucherSelected(Voucher item);
    }

}
