/*
 * Voucher list adapter that builds one card holder per voucher from a layout looked up by name and
 * pads each card by its position. It keeps a footer whose click asks the presenter for the next
 * page. The presenter is handed to every holder so that card buttons can start a claim.
 */
package com.teltario.sdk.view.voucher2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Voucher;

public class VoucherListAdapter extends BaseListAdapter<Voucher> {
    private final VoucherPresenter presenter;

    public VoucherListAdapter(Context context, VoucherPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int voucherLayoutId = ResourceUtils.getLayoutId(context, "teltario_welfare_voucher_item");
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the view to its
        // parent.
        View voucherView = inflater.inflate(voucherLayoutId, parent, false);
        return new VoucherViewHolder(voucherView, presenter);
    }

    @Override
    protected boolean showFooter() {
        return true;
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof VoucherViewHolder) {
            Voucher voucher = items.get(position);
            ((VoucherViewHolder) viewHolder).bind(voucher);
            // Padding is set on every bind because holders are recycled: 11dp on each side, with a
            // top of 0 at position 0 and 4dp elsewhere. A holder moved from row 0 to row 3 gets
            // its 4dp gap back.
            viewHolder.itemView.setPadding(
                    DensityUtils.dpToPx(context, 11),
                    DensityUtils.dpToPx(context, position == 0 ? 0 : 4),
                    DensityUtils.dpToPx(context, 11),
                    0);
        }
    }
}
