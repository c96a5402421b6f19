/*
 * Fills one notification row from a Notification and wires its clicks. A row click reports a
 * primary action and a button click reports a secondary action, both to the listener held by the
 * base holder. Unlike the message row, the button label is not taken from the data but chosen from
 * the notification type.
 */
package com.teltario.sdk.view.notification;

import android.text.TextUtils;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DateFormatter;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.view.message.MessageItemListener;
import com.teltario.sdk.view.main.message.MessageViewHolder;

public class NotificationViewHolder extends MessageViewHolder<Notification> {

    public NotificationViewHolder(View itemView, MessageItemListener<Notification> listener) {
        super(itemView, listener);
    }

    public void bind(final Notification notification) {
        this.name.setText(notification.getName());
        ImageLoader.loadImageWithPlaceholder(icon, notification.getIcon(),
                ResourceUtils.getDrawableId(icon.getContext(), "teltario_default_logo"));
        this.content.setText(notification.getContent());
        // The time is scaled by 1000 as a long, so 1700000000 becomes 1700000000000 without int
        // overflow.
        this.time.setText(DateFormatter.formatDateOrTime(notification.getTime() * 1000L));

        // Only the exact status "not_read" shows the hint; "read", null or any other value hides
        // it.
        if ("not_read".equals(notification.getStatus())) {
            this.unreadHint.setVisibility(View.VISIBLE);
        } else {
            this.unreadHint.setVisibility(View.GONE);
        }

        // Switching on a null String throws NullPointerException, so a null type is mapped to ""
        // first and falls to the default label.
        switch (notification.getType() == null ? "" : notification.getType()) {
            case "customer_service":
                button.setText("联系客服");
                break;
            case "event_libao":
                button.setText("领取礼包");
                break;
            case "rebate":
                button.setText("立即申请");
                break;
            // Any type not listed, including an empty one, gets the default label.
            default:
                button.setText("查看详情");
                break;
        }
        // Listeners are set again on every bind, so a recycled holder reports the notification it
        // now shows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every branch of the switch sets a non-empty label, so after bind this check
                // always lets the secondary action through.
                if (!TextUtils.isEmpty(button.getText())) {
                    listener.onSecondaryAction(notification);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrimaryAction(notification);
            }
        });
    }
}
