/*
 * Shows one voucher's detail screen from a Voucher passed in the arguments bundle. initViews
 * reuses VoucherViewHolder on this layout to fill the card. It then writes the usage-range line
 * (plain text or a link to VoucherUsageRangeFragment), the validity period and the minimum-spend
 * sentence. Last, it asks VoucherDetailPresenter for the games tied to the voucher, which answers
 * through showPlayedGames by showing the list or hiding its container.
 */
package com.teltario.sdk.view.voucher.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.voucher.VoucherViewHolder;
import com.teltario.sdk.view.voucher.usagerange.VoucherUsageRangeFragment;
import com.teltario.sdk.widget.ShadowDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherDetailFragment extends BaseFragment<VoucherDetailPresenter> implements VoucherDetailPresenter.PlayedGamesView {
    private Voucher voucher;
    private View usageContainer;
    private View playedGameContainer;
    private TextView gameRangeView;
    private TextView timeRangeView;
    private TextView usageMoneyView;
    private TextView playedGameView;

    /**
     * The voucher goes into the arguments under its class name, the same key initViews reads back,
     * so it is kept when the fragment is re-created.
     */
    public static VoucherDetailFragment newInstance(final Voucher item) {
        final VoucherDetailFragment fragment = new VoucherDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(Voucher.class.getName(), item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null or empty text hides the whole container. The presenter sends null on failure and an
     * empty string when no games come back.
     */
    @Override
    public void showPlayedGames(String games) {
        if (!TextUtils.isEmpty(games)) {
            playedGameView.setText(games);
            playedGameContainer.setVisibility(View.VISIBLE);
        } else {
            playedGameContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected VoucherDetailPresenter createPresenter() {
        return new VoucherDetailPresenter(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_voucher_detail"), null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("代金券详情");
        Bundle args = getArguments();
        if (args != null) {
            voucher = args.getParcelable(Voucher.class.getName());
        }
        // Without a voucher the screen keeps only its title, and the played-games request is never
        // sent, so showPlayedGames cannot reach the unset view fields.
        if (voucher == null) {
            return;
        }
        usageContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_usage_container"));
        playedGameContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_played_game_container"));
        playedGameView = (TextView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_played_game"));
        gameRangeView = (TextView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_game_range"));
        timeRangeView = (TextView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_time_range"));
        usageMoneyView = (TextView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_voucher_detail_usage_money"));
        ShadowDrawable.setDefaultShadowDrawable(usageContainer);
        ShadowDrawable.setDefaultShadowDrawable(playedGameContainer);
        // This holder is built without a presenter, so the card here does not react to taps.
        VoucherViewHolder itemHolder = new VoucherViewHolder(view);
        itemHolder.bind(voucher);

        String range = voucher.getRange();
        // When exactly one game can use the voucher, the range is shown as plain text.
        if (voucher.getCanUseCount() == 1) {
            gameRangeView.setText("使用范围：" + range);
        } else {
            SpannableStringBuilder spannable;
            int spanStart;
            int spanEnd;
            // Several games, or a voucher that cannot be used here, make the last six characters
            // of the 11-character line a link (offsets 5 to 11). Otherwise, with a count of 0 or
            // less and the voucher usable, the first five characters of the platform-wide sentence
            // become the link.
            if (voucher.getCanUseCount() > 1 || !voucher.isCanUse()) {
                spannable = new SpannableStringBuilder("使用范围：查看适用游戏");
                spanStart = spannable.length() - 6;
                spanEnd = spannable.length();
            } else {
                spannable = new SpannableStringBuilder("全平台通用（部分游戏除外）");
                spanStart = 0;
                spanEnd = 5;
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MainDialogManager.getInstance().addFragment(widget.getContext(), getFragmentManager(), VoucherUsageRangeFragment.newInstance(voucher));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#219BFD"));
                    ds.setUnderlineText(false);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            gameRangeView.setText(spannable);
            // The LinkMovementMethod is what lets the span receive taps.
            gameRangeView.setMovementMethod(new LinkMovementMethod());
        }

        // Both ends of the period use the same second-to-millisecond conversion and date format as
        // the card.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String sTime = sdf.format(new Date(voucher.getEffectiveTime() * 1000L));
        String eTime = sdf.format(new Date(voucher.getExpiryTime() * 1000L));
        timeRangeView.setText("有效期：" + sTime + " - " + eTime);

        String usageMoney = TextHelper.formatNumber(voucher.getUsageMoney());
        SpannableStringBuilder spannable = new SpannableStringBuilder("订单金额达到" + usageMoney + "元可用，不可拆分。");
        // The coloured range starts after the six-character prefix and ends eight characters
        // before the end, so it covers the amount plus the currency character. For example, the
        // amount "100" gives an 18-character string and colours indexes 6 to 10.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#219BFD")), 6, spannable.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        usageMoneyView.setText(spannable);

        // This request is made last, after every view field is set, because its reply is delivered
        // to showPlayedGames.
        presenter.loadPlayedGames(voucher.getId());
    }
}
