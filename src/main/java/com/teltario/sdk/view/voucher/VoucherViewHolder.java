/*
 * Fills one voucher card: a time line chosen by comparing now with the voucher's start and end
 * times, the discount and minimum-spend amounts, the name, an optional restricted-user line, and a
 * hint whose visibility depends on the voucher and user counts. The one-argument constructor finds
 * the views by resource name. The two-argument form also keeps the list presenter, which is used
 * only to forward card taps to its view. The detail screen reuses this holder without a presenter,
 * so taps there do nothing.
 */
package com.teltario.sdk.view.voucher;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.Voucher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherViewHolder extends RecyclerView.ViewHolder {
    /**
     * This field is null when the holder is built through the one-argument constructor, and bind
     * checks it before forwarding a tap.
     */
    private VoucherListPresenter listener;
    private final TextView discountView;
    private final TextView usageView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView subUserView;
    public final TextView lingHintView;

    public VoucherViewHolder(View itemView, VoucherListPresenter listener) {
        this(itemView);
        this.listener = listener;
    }

    public void bind(final Voucher item) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Times are stored in seconds, hence the multiplication by 1000L into milliseconds. The
        // long literal keeps the product from overflowing int.
        if (System.currentTimeMillis() < item.getEffectiveTime() * 1000L) {
            timeView.setText("生效时间 " + sdf.format(new Date(item.getEffectiveTime() * 1000L)));
            timeView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(), "teltario_color_919499")));
        } else if (item.getExpiryTime() * 1000L - System.currentTimeMillis() <= 1000 * 60 * 60 * 24) {
            timeView.setText("即将过期 " + sdf.format(new Date(item.getExpiryTime() * 1000L)));
            timeView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(), "teltario_color_219BFD")));
        } else {
            timeView.setText("有效期至 " + sdf.format(new Date(item.getExpiryTime() * 1000L)));
            timeView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(), "teltario_color_919499")));
        }
        String discountMoney = TextHelper.formatNumber(item.getDiscountMoney());
        discountView.setText(discountMoney);
        String usageMoney = TextHelper.formatNumber(item.getUsageMoney());
        // A minimum spend of 0 means there is no threshold, so the any-amount text replaces the
        // formatted figure.
        String translationUsageMoney = item.getUsageMoney() == 0 ? "任意金额可用" : "满" + usageMoney + "元可用";
        usageView.setText(translationUsageMoney);
        nameView.setText(item.getName());
        String subUserName = item.getSubUserName();
        if (!TextUtils.isEmpty(subUserName)) {
            subUserView.setText("仅限“" + subUserName + "”使用");
            subUserView.setVisibility(View.VISIBLE);
        } else {
            subUserView.setVisibility(View.GONE);
        }
        // The hint shows when voucherCount is 0 or still above userCount. For example, counts 5
        // and 3 show it, while counts 3 and 3 hide it.
        if (item.getVoucherCount() == 0 || item.getVoucherCount() - item.getUserCount() > 0) {
            lingHintView.setVisibility(View.VISIBLE);
        } else {
            lingHintView.setVisibility(View.GONE);
        }
        // The listener is set again on every bind because recycled rows change items, and it
        // captures this bind's item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getView().onVoucherSelected(item);
                }
            }
        });
    }

    /**
     * Any layout passed here must contain views with these ids. If one is missing, its field is
     * null and bind fails when it writes to it.
     */
    public VoucherViewHolder(View itemView) {
        super(itemView);
        discountView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_discount_money"));
        usageView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_usage_money"));
        nameView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_name"));
        timeView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_time"));
        subUserView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_sub_suer"));
        lingHintView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_item_ling_hint"));
    }
}
