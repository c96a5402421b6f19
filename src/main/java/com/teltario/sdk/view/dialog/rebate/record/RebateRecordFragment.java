/*
 * Lists the current game's rebate application records as a paged list, with the base list fragment
 * doing the paging. The fragment is the presenter's view and builds both the presenter and the
 * adapter. createAdapter passes the presenter field to the adapter, so the base class must create
 * the presenter first. Tapping a row opens RebateDetailFragment for that record's id.
 */
package com.teltario.sdk.view.dialog.rebate.record;

import android.content.Context;
import android.view.View;

import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.rebate.detail.RebateDetailFragment;
import com.teltario.sdk.widget.VerticalItemDecoration;

public class RebateRecordFragment
    extends BaseListFragment<RebateRecordPresenter.RebateRecordView, RebateRecord, RebateRecordPresenter>
    implements RebateRecordPresenter.RebateRecordView
{

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);
        setTitle("返利申请记录（当前游戏）");
        recyclerView.addItemDecoration(new VerticalItemDecoration(rootView.getContext(), 12, 13));
    }

    @Override
    protected RebateRecordPresenter createPresenter()
    {
        return new RebateRecordPresenter(this);
    }

    @Override
    protected BaseListAdapter<RebateRecord> createAdapter(Context context)
    {
        return new RebateRecordAdapter(context, presenter);
    }

    @Override
    public void onRecordClick(RebateRecord record)
    {
        // Reached from a row click in RebateRecordViewHolder through the presenter's view; the
        // detail screen is pushed through MainDialogManager and receives only the record id.
        MainDialogManager.getInstance().addFragment(rootView.getContext(), getFragmentManager(), RebateDetailFragment.newInstance(record.getId()));
    }
}
