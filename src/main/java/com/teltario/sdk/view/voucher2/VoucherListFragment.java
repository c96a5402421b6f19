/*
 * Screen for the voucher list that creates the presenter and the adapter and shows a hint dialog
 * when the presenter reports the claim limit. After every list update it asks the presenter to
 * re-arm its expiry timers. Single-row redraws from those timers come back through
 * notifyItemChanged and go straight to the adapter.
 */
package com.teltario.sdk.view.voucher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;

import java.util.List;

public class VoucherListFragment extends BaseListFragment<VoucherPresenter.VoucherView, Voucher, VoucherPresenter>
        implements VoucherPresenter.VoucherView {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_message"), null, false);
    }

    @Override
    public void onVoucherLimitReached() {
        GhostDialogs.showVoucherHintDialog(this);
    }

    @Override
    protected VoucherPresenter createPresenter() {
        return new VoucherPresenter(this);
    }

    @Override
    protected BaseListAdapter<Voucher> createAdapter(Context context) {
        return new VoucherListAdapter(context, presenter);
    }

    @Override
    public void showData(List<Voucher> data) {
        super.showData(data);
        // This runs after the base class shows the list, so every new list, whether from paging or
        // a claim, re-arms the timers. The presenter clears pending timers first, so repeated
        // calls do not stack.
        presenter.scheduleExpiryMessages();
    }

    @Override
    public void notifyItemChanged(int i) {
        adapter.notifyItemChanged(i);
    }

}
