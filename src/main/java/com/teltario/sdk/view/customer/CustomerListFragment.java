/*
 * Displays one group of customer entries as a list inside a shadowed container. newInstance stores
 * the list in the arguments under CUSTOMER_LIST_KEY, and initViews reads it back under the same
 * key and hands it to a CustomerAdapter.
 */
package com.teltario.sdk.view.customer;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.widget.FixLinearLayoutManager;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(
                ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_customer"), null, false);
    }

    @Override
    protected void initViews(View view) {
        List<Customer> customers;
        Bundle arguments = getArguments();
        if (arguments != null) {
            customers = arguments.getParcelableArrayList("CUSTOMER_LIST_KEY");
        } else {
            customers = null;
        }
        // With no arguments, or no list under the key, the problem is reported and the layout is
        // left without an adapter, so the page shows no entries.
        if (customers == null) {
            Reporter.reportException(new NullPointerException("customerList is null"));
            return;
        }

        View contentContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_customer_content_container"));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_customer_recyclerview"));
        ShadowDrawable.setDefaultShadowDrawable(contentContainer);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(new CustomerAdapter(view.getContext(), customers));
    }

    public static CustomerListFragment newInstance(ArrayList<Customer> customers) {
        CustomerListFragment fragment = new CustomerListFragment();
        Bundle args = new Bundle();
        // A Bundle takes only an ArrayList of Parcelable items here, which is why the caller casts
        // its group to ArrayList.
        args.putParcelableArrayList("CUSTOMER_LIST_KEY", customers);
        fragment.setArguments(args);
        return fragment;
    }

}
