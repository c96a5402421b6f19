/*
 * Binds paged rebate records into row holders. Each item holder is built from the
 * teltario_rebate_record_item layout and receives the presenter. Each bound holder is filled from
 * the item at the same position. A footer click runs the base behaviour and then asks the
 * presenter to load the next page.
 */
package com.teltario.sdk.view.dialog.rebate.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.RebateRecord;

public class RebateRecordAdapter
    extends BaseListAdapter<RebateRecord>
{
    /**
     * Passed to every holder so row clicks can reach the view, and used here to dispatch load-more
     * actions.
     */
    private final RebateRecordPresenter listener;

    protected RebateRecordAdapter(Context context, RebateRecordPresenter listener)
    {
        super(context);
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        return new RebateRecordViewHolder(inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_rebate_record_item"), parent, false), listener);
    }

    @Override
    protected void onFooterClick()
    {
        super.onFooterClick();
        listener.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        // Only record holders are filled from items; any other holder type the base adapter
        // creates is left to super.
        if (holder instanceof RebateRecordViewHolder)
        {
            RebateRecordViewHolder protocolViewHolder = (RebateRecordViewHolder) holder;
            protocolViewHolder.bind(items.get(position));
        }
    }
}
