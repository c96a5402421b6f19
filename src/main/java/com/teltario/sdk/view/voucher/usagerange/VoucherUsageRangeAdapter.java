/*
 * Adapter for the voucher usage-range list. It builds UsageRangeViewHolder rows from a layout
 * looked up by name, binds each game's name, and turns a footer tap into a load-more request on
 * the shared presenter.
 */
package com.teltario.sdk.view.voucher.usagerange;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.VoucherPlayedGame;

public class VoucherUsageRangeAdapter extends BaseListAdapter<VoucherPlayedGame> {
    private final UsageRangePresenter presenter;

    public VoucherUsageRangeAdapter(final Context context, UsageRangePresenter presenter) {
        super(context);
        this.presenter = presenter;

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_voucher_usage_range_item");
        return new UsageRangeViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();
        // Asks the presenter for the next page after the base footer handling has run.
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only item rows are bound here; other holder types are left to the base class. position
        // indexes items directly.
        if (holder instanceof UsageRangeViewHolder) {
            ((UsageRangeViewHolder) holder).bindName(items.get(position).getName());
        }
    }
}
