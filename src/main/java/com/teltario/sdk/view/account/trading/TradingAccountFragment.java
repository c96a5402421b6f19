/*
 * Shows the paged list of accounts for sale in this game, using the base list fragment with a
 * TradingAccountPresenter and a TradingAccountAdapter. The presenter is handed to the adapter, so
 * row taps come back here through onAccountClick and open the goods detail page. The empty-state
 * skip button and the list hint both open the account-trade screen.
 */
package com.teltario.sdk.view.account.trading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;

import java.util.List;

public class TradingAccountFragment extends BaseListFragment<TradingAccountPresenter.TradingAccountView,
        TradingAccount, TradingAccountPresenter> implements TradingAccountPresenter.TradingAccountView {
    /**
     * Hint above the list, shown once a non-empty page arrives.
     */
    private View hintView;

    /**
     * Opens the account-trade screen; both the empty-state skip button and the hint call it.
     */
    private void openRecycle(Context context) {
        DeepLinkNavigator.openAccountTrade(context);
    }

    @Override
    protected TradingAccountPresenter createPresenter() {
        return new TradingAccountPresenter(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_trading_account"), null, false);
    }


    @Override
    protected BaseListAdapter<TradingAccount> createAdapter(Context context) {
        // Passes the presenter created by createPresenter; the adapter and its view holders use it
        // to load more and to reach this view.
        return new TradingAccountAdapter(context, presenter);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_empty_skip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecycle(view.getContext());
            }
        });
        hintView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_trading_account_list_hint"));
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecycle(view.getContext());
            }
        });
    }

    @Override
    public void onAccountClick(TradingAccount tradingAccount) {
        // Opens the detail page keyed by the tapped account's id.
        DeepLinkNavigator.openGoodsDetail(rootView.getContext(), tradingAccount.getId());
    }

    @Override
    public void showData(List<TradingAccount> data) {
        super.showData(data);
        // A non-empty list shows the hint; an empty one leaves its visibility as it was.
        if (!data.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
        }
    }
}
