/*
 * Paging presenter for the games a single voucher can be used in, optionally narrowed by a search
 * keyword. The base class chooses page and limit and calls fetchPage for each load.
 */
package com.teltario.sdk.view.voucher.usagerange;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;

import java.util.List;

import retrofit2.Call;

public class UsageRangePresenter extends BasePagingPresenter<BasePagingPresenter.PagingView<VoucherPlayedGame>, VoucherPlayedGame> {

    /**
     * Public so that the fragment can read the voucher's usable-game count when choosing its hint.
     */
    public final Voucher voucher;
    /**
     * Read at each fetchPage, so setSearchKeyword must run before the reload it should affect.
     */
    private String searchKeyword;

    public UsageRangePresenter(PagingView<VoucherPlayedGame> view, Voucher voucher) {
        super(view);
        this.voucher = voucher;
    }

    @Override
    protected Call<List<VoucherPlayedGame>> fetchPage(int page, int limit) {
        SessionManager sessionManager = SessionManager.getInstance();
        return ApiClient.getApiService().getVoucherUsageGame(sessionManager.getAccessToken(), voucher.getVoucherId(), searchKeyword, page, limit);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
