/*
 * Binds a list of Voucher objects into VoucherViewHolder rows inflated from the voucher item
 * layout. Each row hides the holder's lingHintView and gets horizontal padding of 11 dp, with
 * extra vertical padding on the first and last rows so the list has space at both ends.
 */
package com.teltario.sdk.dialog.voucher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.view.voucher.VoucherViewHolder;

import java.util.List;

public class VoucherAdapter extends BaseAdapter<VoucherViewHolder> {

    /**
     * The list is held as given, and the item count reads its size on each call.
     */
    private final List<Voucher> vouchers;

    public VoucherAdapter(Context context, List<Voucher> vouchers) {
        super(context);
        this.vouchers = vouchers;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_voucher_item"), parent, false);
        // The holder gets null as its second argument.
        return new VoucherViewHolder(contentView, null);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.bind(voucher);
        holder.lingHintView.setVisibility(View.GONE);
        // Example: with three vouchers, row 0 gets 10 dp top and 0 dp bottom, row 1 gets 4 dp and
        // 0 dp, and row 2 gets 4 dp and 10 dp; a single voucher gets 10 dp on both sides.
        holder.itemView.setPadding(
                DensityUtils.dpToPx(context, 11),
                DensityUtils.dpToPx(context, position == 0 ? 10 : 4),
                DensityUtils.dpToPx(context, 11),
                DensityUtils.dpToPx(context, position == getItemCount() - 1 ? 10 : 0)
        );
    }
}
