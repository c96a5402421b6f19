/*
 * Renders order records in a RecyclerView. Each row's fields are delegated to
 * OrdersRecordViewHolder, while the adapter keeps each position's expand state itself. Clicking a
 * row's open button flips that position's entry in checkedStates and rebinds the row, which then
 * shows or hides the details container and swaps the icon. A footer click asks the shared
 * presenter for the next page.
 */
package com.teltario.sdk.view.consumerecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.OrdersRecord;

import java.util.HashMap;

public class OrdersRecordAdapter extends BaseListAdapter<OrdersRecord> {
    /**
     * Maps adapter position to an expanded flag. A missing entry counts as collapsed.
     */
    private final HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private final ConsumeRecordPresenter presenter;

    public OrdersRecordAdapter(Context context, ConsumeRecordPresenter presenter) {
        super(context);

        this.presenter = presenter;
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();

        // The base footer handling runs first. LOAD_MORE then goes to the presenter, which fetches
        // the next page.
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at runtime rather than through a generated constant.
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_orders_record_item");
        return new OrdersRecordViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base class binds its own rows, such as the footer. Only OrdersRecordViewHolder rows
        // get the item handling below.
        super.onBindViewHolder(holder, position);
        if (holder instanceof OrdersRecordViewHolder) {
            OrdersRecordViewHolder viewHolder = (OrdersRecordViewHolder) holder;

            viewHolder.bind(items.get(position));

            // Both null and false render collapsed. For example, a row never tapped has no entry,
            // so its details stay GONE and it shows the close icon.
            Boolean checked = checkedStates.get(position);
            if (checked != null && checked) {
                viewHolder.closeContainer.setVisibility(View.VISIBLE);
                viewHolder.openButton.setImageResource(ResourceUtils.getDrawableId(context, "teltario_order_record_open_ic"));
            } else {
                viewHolder.closeContainer.setVisibility(View.GONE);
                viewHolder.openButton.setImageResource(ResourceUtils.getDrawableId(context, "teltario_order_record_close_ic"));
            }

            // Toggles the expanded details of this item
            viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean opened = checkedStates.get(position);
                    // The first click finds no entry and stores true. Each later click inverts the
                    // stored value.
                    if (opened != null) {
                        checkedStates.put(position, !opened);
                    } else {
                        checkedStates.put(position, true);
                    }
                    // Rebinding only this position redraws the row from checkedStates without
                    // touching the others.
                    notifyItemChanged(position);
                }
            });
        }
    }
}
