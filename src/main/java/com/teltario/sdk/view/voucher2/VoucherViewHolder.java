/*
 * Binds one voucher card: discount and minimum-spend text, an expiry or validity line, a
 * remaining-claims hint, a requirement hint, and an action button whose label, colors and click
 * behavior follow the status. Clicking an unclaimed or claimed card asks the presenter to claim,
 * and every other status only shows a toast. Holders are recycled, so bind sets every view's text,
 * color, visibility and listener on each call, and nothing carries over from the previous voucher.
 * The one-argument constructor resolves views by resource name at runtime.
 */
package com.teltario.sdk.view.voucher2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.helper.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherViewHolder extends RecyclerView.ViewHolder {
    private final TextView discountText;
    private final TextView usageText;
    private final TextView nameText;
    private final TextView descText;
    private final TextView actionButton;
    private final TextView unableHintText;
    private final TextView lingHintText;
    /**
     * Not final because the two-argument constructor sets it after delegating. The one-argument
     * constructor leaves it null.
     */
    private VoucherPresenter presenter;

    public VoucherViewHolder(View itemView, VoucherPresenter presenter) {
        this(itemView);
        this.presenter = presenter;
    }

    public void bind(final Voucher voucher) {
        final Context context = itemView.getContext();

        final String discountNumber = TextHelper.formatNumber(voucher.getDiscountMoney());
        discountText.setText(discountNumber);

        String usageNumber = TextHelper.formatNumber(voucher.getUsageMoney());
        // A usageMoney of 0 selects the no-threshold wording. Otherwise the formatted amount is
        // placed inside the threshold wording.
        String usage = voucher.getUsageMoney() == 0 ? "任意金额可用" : "满" + usageNumber + "元可用";
        usageText.setText(usage);

        nameText.setText(voucher.getName());

        // Null status and type become empty strings because a switch on a null String throws
        // NullPointerException. An empty status lands in the default branch below.
        final String status = voucher.getStatus() != null ? voucher.getStatus() : "";
        String type = voucher.getType() != null ? voucher.getType() : "";

        // SimpleDateFormat uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Times are in seconds, and an invalidTime of 0 or less falls back to endTime. For
        // example, invalidTime 0 with endTime 1000 gives 1000000 ms.
        long expireTime = voucher.getInvalidTime() <= 0 ? voucher.getEndTime() : voucher.getInvalidTime();
        long expireTimeMillis = expireTime * 1000;

        // Claimed vouchers always show a date. The highlight color applies only when markTime is
        // set, which the presenter does for the most recently claimed voucher alone.
        if ("claimed".equals(status) || "timeout-claimed".equals(status)) {
            String descText = "有效期至 " + sdf.format(new Date(expireTimeMillis));
            this.descText.setText(descText);
            int colorId = voucher.isMarkTime() ? ResourceUtils.getColorId(context, "teltario_color_ff4455") : ResourceUtils.getColorId(context, "teltario_color_919499");
            this.descText.setTextColor(context.getResources().getColor(colorId));
        } else {
            // Vouchers with effectiveType day show the count from getEffectiveDay instead of a
            // date, and all others show the formatted expiry. Either way the color is reset to
            // gray, since a recycled view may still carry the highlight.
            if ("day".equals(voucher.getEffectiveType())) {
                String descText = "领取后" + voucher.getEffectiveDay() + "天有效";
                this.descText.setText(descText);
            } else {
                String descText = "有效期至 " + sdf.format(new Date(expireTimeMillis));
                this.descText.setText(descText);
            }
            this.descText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"teltario_color_919499")));
        }

        // A voucherCount of 0 shows a fixed hint. More than one claim left shows the count; for
        // example, voucherCount 5 with userCount 2 shows 3. One or fewer left hides the hint.
        if (voucher.getVoucherCount() == 0) {
            lingHintText.setText("无限领取");
            lingHintText.setVisibility(View.VISIBLE);
        } else if (voucher.getVoucherCount() - voucher.getUserCount() > 1) {
            lingHintText.setText("可领" + (voucher.getVoucherCount() - voucher.getUserCount()) + "次");
            lingHintText.setVisibility(View.VISIBLE);
        } else {
            lingHintText.setVisibility(View.GONE);
        }

        // The requirement hint appears only for unable vouchers of the pay types, which show the
        // recharge amount, or total_login, which shows login days. Every other case hides it.
        if ("unable".equals(status)) {
            switch (type) {
                case "game_pay":
                case "real_pay": {
                    String unableText = "累计充值" + TextHelper.formatNumber(voucher.getRechargeMoney()) + "元可领";
                    unableHintText.setText(unableText);
                    unableHintText.setVisibility(View.VISIBLE);
                    break;
                }
                case "total_login": {
                    String unableText = "累计登录" + voucher.getTotalLoginDay() + "天可领";
                    unableHintText.setText(unableText);
                    unableHintText.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    unableHintText.setVisibility(View.GONE);
                    break;
            }
        } else {
            unableHintText.setVisibility(View.GONE);
        }

        // Each branch sets the label, text color, background and a fresh listener, because a
        // recycled button keeps whatever the previous bind left.
        switch (status) {
            case "unable":
                actionButton.setText("未达标");
                actionButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"teltario_color_219BFD")));
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_unable"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is read again at click time. The toast shows current against
                        // target progress for the pay and login types, or a fixed message for
                        // limited_login, first_login and any other type.
                        String type = voucher.getType() != null ? voucher.getType() : "";
                        switch (type) {
                            case "game_pay":
                            case "real_pay": {
                                String toastText = "未满足累计充值金额(当前" + TextHelper.formatNumber(voucher.getCurrentAmount()) + "元/目前" + TextHelper.formatNumber(voucher.getTotalAmount()) + "元)";
                                ThreadUtils.getInstance().showToast(context, toastText);
                                break;
                            }
                            case "total_login": {
                                String toastText = "未满足累计登录天数(当前" + TextHelper.formatNumber(voucher.getCurrentAmount()) + "天/目标" + TextHelper.formatNumber(voucher.getTotalAmount()) + "天)";
                                ThreadUtils.getInstance().showToast(context, toastText);
                                break;
                            }
                            case "limited_login":
                                ThreadUtils.getInstance().showToast(context, "未在限定时间内登录游戏");
                                break;
                            case "first_login":
                                ThreadUtils.getInstance().showToast(context, "仅限新用户领取");
                                break;
                            default:
                                ThreadUtils.getInstance().showToast(context, "未满足领取条件");
                                break;
                        }
                    }
                });
                break;
            case "unclaimed":
                actionButton.setText("领取");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_normal"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The claim result arrives asynchronously through the presenter, which
                        // redraws the list on success.
                        presenter.claimVoucher(voucher.getId());
                    }
                });
                break;
            case "claimed":
                actionButton.setText("已领取");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_gray"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A claimed voucher can be claimed again here, and the server response
                        // decides the outcome that the presenter reports.
                        presenter.claimVoucher(voucher.getId());
                    }
                });
                break;
            case "expired":
                actionButton.setText("已结束");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_gray"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadUtils.getInstance().showToast(context,"已过领取时间");
                    }
                });
                break;
            case "timeout-unclaimed":
            case "timeout-claimed":
                actionButton.setText("已过期");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_gray"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // status is the final local captured at bind time, so the toast matches
                        // the label that was shown.
                        if ("timeout-claimed".equals(status)) {
                            ThreadUtils.getInstance().showToast(context,"代金券已过期");
                        } else {
                            ThreadUtils.getInstance().showToast(context,"已过领取时间");
                        }
                    }
                });
                break;
            case "over":
                actionButton.setText("已领光");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_voucher_button_gray"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadUtils.getInstance().showToast(context,"代金券库存不足，可联系客服咨询");
                    }
                });
                break;
            // Unrecognised statuses, including a null read as empty, get the gray-stroke style.
            // The toast uses the raw getStatus value, so a null status appears as the word null.
            default:
                actionButton.setText("未知");
                actionButton.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(context,"teltario_color_919499")));
                actionButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"teltario_libao_button_gray_stroke"));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadUtils.getInstance().showToast(context,"未知状态:" + voucher.getStatus());
                    }
                });
                break;
        }
    }

    public VoucherViewHolder(View itemView) {
        super(itemView);
        // Views are resolved once here and reused across every bind of this holder.
        discountText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_discount_money"));
        usageText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_usage_money"));
        nameText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_name"));
        descText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_desc"));
        actionButton = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_item_button"));
        unableHintText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_item_unable_hint"));
        lingHintText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_welfare_voucher_item_ling_hint"));
    }
}
