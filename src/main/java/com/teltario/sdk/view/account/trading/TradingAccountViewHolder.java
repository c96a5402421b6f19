/*
 * Binds one trading account to a list row: listing time, optional first image, title,
 * struck-through real pay amount and price. The views are looked up once in the constructor and
 * refilled by bind each time the row is recycled. A tap goes through the presenter to its view's
 * onAccountClick.
 */
package com.teltario.sdk.view.account.trading;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.widget.ShadowDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TradingAccountViewHolder extends RecyclerView.ViewHolder {
    private final TradingAccountPresenter listener;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView payAmountView;
    private final TextView priceView;
    private final TextView timeView;

    public TradingAccountViewHolder(View itemView, TradingAccountPresenter listener) {
        super(itemView);
        this.listener = listener;
        imageView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_image"));
        titleView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_title"));
        payAmountView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_pay_amount"));
        priceView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_price"));
        timeView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_time"));
        // The shadow is set once here rather than in bind, since the container stays the same
        // across recycling.
        ShadowDrawable.setDefaultShadowDrawable(itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_trading_account_item_content_container")));
    }

    public void bind(final TradingAccount tradingAccount) {
        // The prefix 上架时间： (listing time) needs no quoting, because SimpleDateFormat treats only
        // ASCII letters as pattern letters; the time is formatted in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("上架时间：yyyy-MM-dd HH:mm");
        // getTime() is in seconds, so it is scaled to milliseconds; multiplying by 1000L keeps the
        // product long, so a value such as 1700000000 seconds does not overflow int.
        timeView.setText(formatter.format(new Date(tradingAccount.getTime() * 1000L)));
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's image.
        if (!tradingAccount.getImages().isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(imageView, tradingAccount.getImages().get(0), 6);
        } else {
            imageView.setVisibility(View.GONE);
        }
        titleView.setText(tradingAccount.getTitle());
        String payAmount = "¥" + TextHelper.formatPrice(tradingAccount.getRealPayAmount());
        payAmountView.setText(payAmount);
        // OR-ing the flag keeps the paint's other flags, and setting it again on a rebind changes
        // nothing.
        payAmountView.getPaint().setFlags(payAmountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Whole prices drop the decimal: 12.0 equals its ceiling and shows as "12", while 12.5
        // does not and shows as "12.5".
        String price = tradingAccount.getPrice() == Math.ceil(tradingAccount.getPrice())
                ? "" + (int) tradingAccount.getPrice()
                : "" + tradingAccount.getPrice();
        priceView.setText(price);
        // Replaced on each bind so the tap reports the item now shown, not one from before
        // recycling.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.getView().onAccountClick(tradingAccount);
            }
        });
    }
}
