/*
 * Fills one order row from an OrdersRecord: creation time, amounts, server, sub-account number,
 * order id and pay status, plus optional discount and payment lines. The constructor looks up
 * every view once by resource name. bind then sets the text and shows or hides each optional
 * container, hiding any whose amount is zero. openButton and closeContainer are package-visible so
 * the adapter can drive the expand state, while the copy button is wired here on each bind.
 */
package com.teltario.sdk.view.consumerecord;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.FloatFormatter;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.OrdersRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdersRecordViewHolder extends RecyclerView.ViewHolder {
    /**
     * Every view is resolved once per holder, and bind reuses them each time the holder is
     * recycled for another record.
     */
    private final TextView timeView;
    private final TextView amountView;
    private final TextView realAmountView;
    private final TextView subUserView;
    private final TextView payStatusView;
    private final TextView orderIdView;
    private final TextView voucherDiscountView;
    private final TextView coinDiscountView;
    private final TextView payTypeView;
    private final TextView payCountView;
    private final View voucherDiscountContainer;
    private final View coinDiscountContainer;
    private final View payContainer;
    /**
     * Package-private so OrdersRecordAdapter can set its icon and click listener.
     */
    final ImageView openButton;
    /**
     * Holds the expandable details. Its visibility is set by the adapter, not by bind.
     */
    final View closeContainer;
    private final View orderCopyView;
    private final TextView serverView;
    private final View scoreDiscountContainer;
    private final TextView scoreDiscountCountView;
    private final View discountContainer;
    private final TextView discountCountView;

    public OrdersRecordViewHolder(View itemView) {
        super(itemView);
        amountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_amount"));
        timeView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_time"));
        subUserView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_sub_user"));
        payStatusView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_pay_status"));
        orderIdView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_order_id"));
        voucherDiscountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_voucher_discount"));
        coinDiscountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_coin_discount"));
        payTypeView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_pay_type"));
        payCountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_pay_count"));
        voucherDiscountContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_voucher_discount_container"));
        coinDiscountContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_coin_discount_container"));
        payContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_pay_container"));
        openButton = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_open_btn"));
        closeContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_close_container"));
        orderCopyView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_order_copy"));
        realAmountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_real_amount"));
        scoreDiscountContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_score_discount_container"));
        scoreDiscountCountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_score_discount_count"));
        discountContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_discount_container"));
        discountCountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_discount_count"));
        serverView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_order_record_server"));
    }

    public void bind(final OrdersRecord ordersRecord) {
        // The pattern gives minute precision in the device's default locale and time zone. The
        // 1000L literal keeps the multiplication in long arithmetic, so a value of 90 becomes
        // 90000 milliseconds for the Date constructor.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Create time is in seconds
        timeView.setText(sdf.format(new Date(ordersRecord.getCreateTime() * 1000L)));
        amountView.setText("¥" + FloatFormatter.format2(ordersRecord.getAmount()));
        // The paid amount appears here and, when it is nonzero, again in the payment line below.
        realAmountView.setText("¥" + FloatFormatter.format2(ordersRecord.getRealPay()));

        serverView.setText(ordersRecord.getServerName());
        subUserView.setText("小号" + ordersRecord.getSubUserNumber());
        orderIdView.setText(ordersRecord.getOrderId());
        // Only the exact status "success" counts as paid. Any other value, including null, shows
        // the unpaid string, because equals is called on the literal.
        if ("success".equals(ordersRecord.getStatus())) {
            payStatusView.setText("支付成功");
        } else {
            // getStringId returns a resource id, so this uses the setText(int) overload, which
            // loads that string resource.
            payStatusView.setText(ResourceUtils.getStringId(itemView.getContext(), "teltario_order_record_unpaid"));
        }

        float discount = ordersRecord.getOrderDiscount();
        // Each optional line follows the same rule: a nonzero amount shows its container with the
        // value, and zero hides it. The else branches matter because holders are recycled, and a
        // line left visible by a previous record would otherwise stay on screen.
        if (discount != 0) {
            discountCountView.setText("¥" + FloatFormatter.format2(discount));
            discountContainer.setVisibility(View.VISIBLE);
        } else {
            discountContainer.setVisibility(View.GONE);
        }

        if (ordersRecord.getDiscountMoney() != 0) {
            voucherDiscountView.setText("¥" + FloatFormatter.format2(ordersRecord.getDiscountMoney()));
            voucherDiscountContainer.setVisibility(View.VISIBLE);
        } else {
            voucherDiscountContainer.setVisibility(View.GONE);
        }

        if (ordersRecord.getDiscountCoin() != 0) {
            coinDiscountContainer.setVisibility(View.VISIBLE);
            coinDiscountView.setText("¥" + FloatFormatter.format2(ordersRecord.getDiscountCoin()));
        } else {
            coinDiscountContainer.setVisibility(View.GONE);
        }

        if (ordersRecord.getDiscountScore() != 0) {
            scoreDiscountContainer.setVisibility(View.VISIBLE);
            scoreDiscountCountView.setText("¥" + FloatFormatter.format2(ordersRecord.getDiscountScore()));
        } else {
            scoreDiscountContainer.setVisibility(View.GONE);
        }

        // The payment line depends on realPay. For example, an order fully covered by discounts
        // has realPay 0 and shows neither a payment method nor an amount.
        if (ordersRecord.getRealPay() != 0) {
            payContainer.setVisibility(View.VISIBLE);
            payTypeView.setText(ordersRecord.getPayName());
            payCountView.setText("¥" + FloatFormatter.format2(ordersRecord.getRealPay()));
        } else {
            payContainer.setVisibility(View.GONE);
        }

        // The listener captures the record of this bind call. A rebind replaces it, so copying
        // always uses the order id currently displayed.
        orderCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears only when the copy helper reports success. A failed copy gives
                // no feedback.
                if (TextHelper.copyToClipboard(view.getContext(), ordersRecord.getOrderId())) {
                    ThreadUtils.getInstance().showToast(view.getContext(), "复制成功");
                }
            }
        });
    }
}
