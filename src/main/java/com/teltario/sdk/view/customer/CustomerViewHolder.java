/*
 * Holds the title and content text views of one customer row, found by resource name once in the
 * constructor; bind copies a Customer's title and content into them each time the row is reused.
 */
package com.teltario.sdk.view.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Customer;

public class CustomerViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView contentView;

    public CustomerViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_customer_item_title"));
        contentView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_customer_item_content"));
    }

    public void bind(Customer customer) {
        titleView.setText(customer.getTitle());
        contentView.setText(customer.getContent());
    }
}
