/*
 * Builds the rows of the paged message list. Each data position gets a MessageViewHolder, inflated
 * from a layout looked up by name and bound to the message at that position. The footer row only
 * gets extra bottom padding, and clicking it asks the presenter for the next page. Row and button
 * clicks go to the listener passed to the constructor.
 */
package com.teltario.sdk.view.message2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.FooterViewHolder;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.message.MessageItemListener;

public class MessageAdapter extends BaseListAdapter<Message> {
    /**
     * Receives LOAD_MORE when the footer is clicked; set once in the constructor.
     */
    private final MessagePresenter presenter;
    /**
     * Handed to every holder this adapter creates; in MessageFragment it is the same object as
     * presenter.
     */
    private final MessageItemListener<Message> listener;

    public MessageAdapter(Context context, MessagePresenter presenter, MessageItemListener<Message> listener) {
        super(context);
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The layout id is looked up by resource name each time a holder is created, not taken
        // from a compiled constant.
        int resId = ResourceUtils.getLayoutId(context, "teltario_message_item");
        return new MessageViewHolder(
                inflater.inflate(resId, parent, false), listener);
    }

    @Override
    protected void onFooterClick() {
        super.onFooterClick();

        // Runs after the base footer handling, so the base class reacts to the click before the
        // next page is requested.
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof FooterViewHolder) {
            // Adds 14 dp of bottom padding converted to pixels, for example 28 px at density 2.0;
            // left, top and right are reset to 0.
            holder.itemView.setPadding(0, 0, 0, DensityUtils.dp2px(context, 14.0F));
        }
    }
}
