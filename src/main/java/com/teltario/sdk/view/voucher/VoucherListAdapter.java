/*
 * Binds voucher rows and the list footer for a paged RecyclerView. Each row is a VoucherViewHolder
 * that reports taps through the shared presenter, and a footer tap asks that same presenter to
 * load the next page. Once the base adapter's state is DONE, the footer's status text becomes a
 * sentence whose app-name part links to the app's voucher page.
 */
package com.teltario.sdk.view.voucher;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.FooterViewHolder;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Voucher;

public class VoucherListAdapter extends BaseListAdapter<Voucher> {
    private final VoucherListPresenter presenter;

    public VoucherListAdapter(Context context, VoucherListPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by resource name at runtime through ResourceUtils, not through a
        // generated id constant.
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_voucher_item"), parent, false);
        return new VoucherViewHolder(view, presenter);
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();
        // Dispatching LOAD_MORE after the base handling is what requests the next page from the
        // presenter.
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs before the type checks, so whatever is set below is applied on top
        // of it.
        super.onBindViewHolder(holder, position);
        if (holder instanceof VoucherViewHolder) {
            ((VoucherViewHolder) holder).bind(items.get(position));
            // Rows get 11dp left and right padding and no bottom padding. Only the first row
            // (position 0) gets 10dp at the top; every other row gets 4dp.
            holder.itemView.setPadding(DensityUtils.dpToPx(context, 11.0F), DensityUtils.dpToPx(context, position == 0 ? 10.0F : 4.0F), DensityUtils.dpToPx(context, 11.0F), 0);
        } else if (holder instanceof FooterViewHolder
                && state == BaseListAdapter.LoadState.DONE) {
            // The span offsets count from the end of the sentence. Length-8 to length-3 covers the
            // five characters of the app name and leaves out the space and two characters after
            // it, so any change to the sentence's tail must move these offsets.
            SpannableStringBuilder spannable = new SpannableStringBuilder("以上仅显示当前游戏可用代金券，更多代金券请前往 星河乐园站 查看");
            // The app name near the end of the footer opens the app's voucher page
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DeepLinkNavigator.openMyVoucher(widget.getContext());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#219BFD"));
                    // This keeps the link colour but removes the underline that the base
                    // ClickableSpan drawing turns on.
                    ds.setUnderlineText(false);
                }
            }, spannable.length() - 8, spannable.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.statusText.setText(spannable);
            // Without a LinkMovementMethod the TextView does not route touches to the
            // ClickableSpan, so the link would not respond.
            footer.statusText.setMovementMethod(new LinkMovementMethod());
        }
    }
}
