/*
 * Supplies trading-account pages to the base paging presenter, fetching each for the current
 * AppState.gameId with the page number and page size it is given.
 */
package com.teltario.sdk.view.account.trading;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.paging.BasePagingPresenter;

import java.util.List;

import retrofit2.Call;

public class TradingAccountPresenter extends BasePagingPresenter<TradingAccountPresenter.TradingAccountView, TradingAccount> {

    public TradingAccountPresenter(TradingAccountView view) {
        super(view);
    }

    @Override
    protected Call<List<TradingAccount>> fetchPage(int page, int pageSize) {
        return ApiClient.getApiService().getTradingAccountList(AppState.gameId, page, pageSize);
    }

    /**
     * Adds onAccountClick, which view holders call through getView() when a row is tapped.
     */
    public interface TradingAccountView extends BasePagingPresenter.PagingView<TradingAccount> {
        void onAccountClick(TradingAccount tradingAccount);
    }
}
