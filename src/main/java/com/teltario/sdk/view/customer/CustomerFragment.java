/*
 * Customer-service screen that shows customer entries in tabs, one per group built by
 * CustomerPresenter, plus optional contacts and VIP QR-code menus. initViews finds the state
 * views, then creates and starts the presenter. The presenter loads the data and switches the
 * screen between loading, content, error and empty states. Tabs are set up in showCustomers, after
 * the presenter has stored its groups, and createFragments and createTitles read the same ordered
 * map, so page order matches title order. The presenter is detached when the view is destroyed.
 */
package com.teltario.sdk.view.customer;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.dialog.GhostDialogs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@FragmentTag(tag = "customer_menu_tag")
public class CustomerFragment extends BaseTabFragment implements CustomerPresenter.CustomerView {

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private TextView emptyHintView;

    private View contactsMenu;
    private View zhiyueContactsMenu;
    private CustomerPresenter presenter;

    /**
     * Shows the contacts menu and opens the customer-service dialog with this list on tap; the
     * presenter reaches it only with a non-empty list.
     */
    private void bindContactsMenu(final List<CustomerContact> contacts) {
        contactsMenu.setVisibility(View.VISIBLE);
        contactsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GhostDialogs.showCustomerServiceDialog(CustomerFragment.this, contacts);
            }
        });
    }

    /**
     * Called by loadCustomers before its request goes out; it leaves only the loading view
     * showing.
     */
    @Override
    public void showContent() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only after the presenter has stored a non-empty group map, so the tabs built here
     * come from at least one group.
     */
    @Override
    public void showCustomers() {
        setupTabs();
        // 当前页面距离父窗口边距16dp， 两边距共32dp
        final Resources resources = rootView.getContext().getResources();
        int orientation = resources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Uses the portrait width: widthPixels in portrait and heightPixels otherwise. Example: at
        // 1080px and density 3, 16dp is 48px, so each tab gets (1080 - 96) / 4 = 246px, and
        // integer division drops any remainder.
        int deviceWidth = (orientation == Configuration.
                ORIENTATION_PORTRAIT ? displayMetrics.widthPixels : displayMetrics.heightPixels);
        int tabWidth = (deviceWidth - DensityUtils.dp2px(rootView.getContext(), 16) * 2) / 4;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View childAt = tabContainer.getChildAt(i);
            final ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
            // Children without layout params keep their own width.
            if (layoutParams != null) {
                layoutParams.width = tabWidth;
            }
        }
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldSetupTabs() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Detaching first means pending callbacks find no attached view and stop touching this
        // fragment's views.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Before any load this is an empty map, so no tabs are made. Order matches createTitles
        // because both read the same LinkedHashMap.
        LinkedHashMap<String, List<Customer>> customerGroups = presenter.getCustomerGroups();
        for (List<Customer> customers : customerGroups.values()) {
            // The cast holds because groupCustomers builds each group as an ArrayList, and
            // newInstance needs an ArrayList to put the list in a Bundle.
            fragments.add(CustomerListFragment.newInstance(((ArrayList<Customer>) customers)));
        }
        return fragments;
    }

    @Override
    protected List<String> createTitles() {
        LinkedHashMap<String, List<Customer>> customerGroups = presenter.getCustomerGroups();
        return new ArrayList<>(customerGroups.keySet());
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(
                ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_customer_container"),
                null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("客服中心");
        contentView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_customer_container_content"));
        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_loading"));
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));
        emptyView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_empty"));
        emptyHintView = (TextView) view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_empty_hint"));
        contactsMenu = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_customer_contacts_menu"));
        zhiyueContactsMenu = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_customer_zhiyue_contacts_menu"));
        // All view fields must be assigned before this. presenter.onStart calls loadCustomers,
        // which calls showContent at once and touches loadingView and the other state views.
        presenter = new CustomerPresenter(this);
        presenter.attachContext(view.getContext());
        presenter.onStart();
        emptyHintView.setText("系统维护中");
        // Tapping the error view retries only the customer list, not the VIP check or the
        // contacts.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadCustomers();
            }
        });
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContacts(List<CustomerContact> contacts) {
        bindContactsMenu(contacts);
    }

    @Override
    public void showQrCode(final String qrCode) {
        zhiyueContactsMenu.setVisibility(View.VISIBLE);
        zhiyueContactsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads the presenter's contacts at tap time; they stay null until
                // loadContacts succeeds.
                GhostDialogs.showZhiyueServiceDialog(CustomerFragment.this,
                        presenter.getContacts(), qrCode);
            }
        });
    }
}
