/*
 * Hosts the voucher list screen and acts as the presenter's view. It builds the adapter on that
 * same presenter, sets the title and a menu item that opens the usage instructions as a web page,
 * and fills the empty-state hint with a link to the app's voucher page. Row taps come back through
 * onVoucherSelected, which opens the voucher's detail screen through MainDialogManager.
 */
package com.teltario.sdk.view.voucher;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.voucher.detail.VoucherDetailFragment;
import com.teltario.sdk.view.web.WebFragment;

public class VoucherListFragment extends BaseListFragment<VoucherListPresenter.Listener, Voucher, VoucherListPresenter> implements VoucherListPresenter.Listener {

    @Override
    protected BaseListAdapter<Voucher> createAdapter(Context context) {
        // The adapter receives the presenter so that footer taps and row taps reach the same
        // instance that loads pages.
        return new VoucherListAdapter(context, presenter);
    }

    @Override
    protected VoucherListPresenter createPresenter() {
        // The fragment itself is passed as the presenter's view, so it receives both the paging
        // results and the row selections.
        return new VoucherListPresenter(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("我的代金券");
        setMenuText("使用说明");
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instructions page is a WebFragment added to the same dialog stack as the
                // list.
                WebFragment fragment = WebFragment.newInstance("https://sdk-static.vendor.example/sdk/entrance/voucher-instruction", "使用说明");
                MainDialogManager.getInstance().addFragment(v.getContext(), getFragmentManager(), fragment);
            }
        });
        // The span runs from length-9 to length-2, which covers the app name together with the
        // space on each side of it (seven characters).
        SpannableStringBuilder spannable = new SpannableStringBuilder("暂无当前游戏可用代金券\n更多代金券可前往 星河乐园站 查看");
        // The app name near the end of the hint opens the app's voucher page
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DeepLinkNavigator.openMyVoucher(widget.getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, spannable.length() - 9, spannable.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Centring matters because the hint is split into two lines at the newline.
        emptyHint.setGravity(Gravity.CENTER);
        emptyHint.setText(spannable);
        emptyHint.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void onVoucherSelected(final Voucher item) {
        // rootView supplies the context for the dialog manager, so a tap is ignored while rootView
        // is null.
        if (rootView != null) {
            MainDialogManager.getInstance().addFragment(rootView.getContext(), getFragmentManager(), VoucherDetailFragment.newInstance(item));
        }
    }
}
