/*
 * Adapter base for paged lists that adds one footer row after the data rows and shows a load state
 * in it. Subclasses supply data-row holders through createItemViewHolder, while onCreateViewHolder
 * sends view type 100 to an inflated footer layout instead. The state field is pushed into the
 * footer on every bind, and setState rebinds only the last row so the footer text changes without
 * redrawing the whole list.
 */
package com.teltario.sdk.paging;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<LD> extends BaseAdapter<RecyclerView.ViewHolder> {
    protected List<LD> items;
    protected LoadState state = LoadState.LOADING;

    public enum LoadState {
        LOADING,
        ERROR,
        DONE
    }

    protected BaseListAdapter(Context context) {
        super(context);
        this.items = new ArrayList<>();
    }

    public void setItems(List<LD> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer is counted only when there are rows, so an empty list shows no footer; with 5
        // items and showFooter true this returns 6.
        if (showFooter() && !items.isEmpty()) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 100 marks the footer and must match the check in onCreateViewHolder; the last
        // position is the footer whenever showFooter is true and the list is non-empty.
        if (showFooter() && position == getItemCount() - 1) {
            return 100;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only footer holders are bound here, so binding data rows falls to subclass overrides.
        if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.setState(state);
            footerHolder.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFooterClick();
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (100 == viewType) {
            int footerId = ResourceUtils.getLayoutId(context, "teltario_list_item_footer");
            View view = inflater.inflate(footerId, parent, false);
            return new FooterViewHolder(view);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected boolean showFooter() {
        return true;
    }

    /**
     * Runs when an ERROR footer is clicked; the default does nothing, so a retry happens only if a
     * subclass overrides this.
     */
    protected void onFooterClick() {
    }

    public void setState(LoadState state) {
        this.state = state;
        if (showFooter()) {
            // Rebinds just the last position, which is the footer when items are non-empty.
            notifyItemChanged(getItemCount() - 1);
        }
    }
}
