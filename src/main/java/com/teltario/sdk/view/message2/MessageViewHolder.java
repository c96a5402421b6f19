/*
 * Fills one message row from a Message and wires its clicks. A row click reports a primary action
 * and a button click reports a secondary action, both to the listener held by the base holder. The
 * button text and content come from the message itself.
 */
package com.teltario.sdk.view.message2;

import android.text.TextUtils;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DateFormatter;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.message.MessageItemListener;

public class MessageViewHolder extends com.teltario.sdk.view.main.message.MessageViewHolder<Message> {

    public MessageViewHolder(View itemView, MessageItemListener<Message> listener) {
        super(itemView, listener);
    }

    public void bind(final Message message) {
        this.name.setText(message.getName());
        ImageLoader.loadImageWithPlaceholder(icon, message.getIcon(),
                ResourceUtils.getDrawableId(icon.getContext(), "teltario_default_logo"));
        // The content goes through TextHelper.setCopyTagText instead of a plain setText.
        TextHelper.setCopyTagText(this.content, message.getContent());
        this.button.setText(message.getButtonContent());
        // The time is scaled by 1000 as a long, so 1700000000 becomes 1700000000000 without int
        // overflow.
        this.time.setText(DateFormatter.formatDateOrTime(message.getTime() * 1000L));

        // Only the exact status "not_read" shows the hint; "read", null or any other value hides
        // it.
        if ("not_read".equals(message.getStatus())) {
            this.unreadHint.setVisibility(View.VISIBLE);
        } else {
            this.unreadHint.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, so a recycled holder reports the message it now
        // shows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty button label blocks the secondary action, although the button still
                // receives the click.
                if (!TextUtils.isEmpty(button.getText())) {
                    listener.onSecondaryAction(message);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrimaryAction(message);
            }
        });
    }
}
