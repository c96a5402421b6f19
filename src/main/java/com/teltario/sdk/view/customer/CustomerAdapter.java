/*
 * Shows a fixed list of Customer entries, one CustomerViewHolder per item, each inflated from
 * teltario_customer_item. It keeps the list reference it is given, so the item count is that
 * list's size and each position indexes into it directly.
 */
package com.teltario.sdk.view.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Customer;

import java.util.List;

public class CustomerAdapter extends BaseAdapter<CustomerViewHolder> {

    private final List<Customer> customers;

    public CustomerAdapter(Context context, List<Customer> customers) {
        super(context);
        this.customers = customers;
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_customer_item");
        View view = inflater.inflate(layoutId, parent, false);
        return new CustomerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        holder.bind(customers.get(position));
    }
}
