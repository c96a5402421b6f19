/*
 * Adapts the paged list of trading accounts to rows, inflating each row into a
 * TradingAccountViewHolder that shares the presenter for click callbacks. Footer taps ask the
 * presenter to load the next page, and each bound row gets padding that depends on its position.
 */
package com.teltario.sdk.view.account.trading;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;

public class TradingAccountAdapter extends BaseListAdapter<TradingAccount> {
    private final TradingAccountPresenter listener;

    public TradingAccountAdapter(Context context, TradingAccountPresenter listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TradingAccountViewHolder(
                inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_trading_account_item"), parent, false),
                listener);
    }

    @Override
    protected void onFooterClick() {
        // Load more goes through the presenter, which owns the paging state.
        listener.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The instanceof check leaves the base class's other holders, such as the footer, to
        // super.
        if (holder instanceof TradingAccountViewHolder) {
            ((TradingAccountViewHolder) holder).bind(items.get(position));
            // 14dp on the sides, no bottom padding, and a top of 5dp for the first row and 11dp
            // for the rest: position 0 gets 5, position 3 gets 11.
            holder.itemView.setPadding(DensityUtils.dipToPx(context, 14),
                    DensityUtils.dipToPx(context, position == 0 ? 5 : 11),
                    DensityUtils.dipToPx(context, 14),
                    0);
        }
    }
}
