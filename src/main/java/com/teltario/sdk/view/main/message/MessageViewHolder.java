/*
 * Resolves the views of the shared message row by resource name and keeps the click listener for
 * subclasses. A subclass binds its own item type to these fields and forwards row and button taps
 * to the listener.
 */
package com.teltario.sdk.view.main.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.message.MessageItemListener;

/**
 * Finds the views of the shared row layout teltario_message_item. Subclasses bind their own item
 * type to them and pass clicks to the listener.
 */
public class MessageViewHolder<T> extends RecyclerView.ViewHolder {
    protected final TextView name;
    protected final TextView content;
    protected final TextView time;
    protected final TextView button;
    protected final ImageView icon;
    protected final View unreadHint;
    /**
     * Receives row and button taps for items of type T.
     */
    protected final MessageItemListener<T> listener;

    /**
     * Each id is looked up by name through ResourceUtils when the holder is created, so the layout
     * must contain every named view; findViewById gives null for any name it cannot find.
     */
    public MessageViewHolder(View itemView, MessageItemListener<T> listener) {
        super(itemView);
        this.listener = listener;
        Context context = itemView.getContext();
        name = (TextView) itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_name"));
        content = (TextView) itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_content"));
        time = (TextView) itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_time"));
        button = (TextView) itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_button"));
        icon = (ImageView) itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_icon"));
        unreadHint = itemView.findViewById(ResourceUtils.getIdId(context, "teltario_message_unread_hint"));
    }
}
