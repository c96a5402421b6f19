/*
 * Hosts a tab page titled 小号交易回收 (sub-account trading and recycling) with a trading tab, a
 * recycling tab and, only when the server enables it, a third game-transfer tab. initViews creates
 * the presenter, lets the base tab class set up, binds the loading and error views, then starts
 * the presenter. The presenter fetches the setting and calls back showLoading, showError or
 * setMigrateGameEnabled. The tab list is read from the presenter's flag each time it is built, so
 * the page starts with two tabs and is rebuilt once the setting arrives.
 */
package com.teltario.sdk.view.account;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.account.migrate.MigrateGameFragment;
import com.teltario.sdk.view.account.recycle.RecycleAccountFragment;
import com.teltario.sdk.view.account.trading.TradingAccountFragment;

import java.util.ArrayList;
import java.util.List;

@FragmentTag(link = "recycle_account")
public class TradingAndRecycleFragment extends BaseTabFragment implements TradingAndRecyclePresenter.TradingAndRecycleView {
    /**
     * Holds the migrate-game flag that createFragments and createTitles read; it is created at the
     * start of initViews.
     */
    private TradingAndRecyclePresenter presenter;
    private View loadingView;
    private View errorView;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_trading_and_recycle"), null, false);
    }

    @Override
    protected void initViews(View rootView) {
        // Created before super.initViews so that createFragments and createTitles, which
        // dereference presenter, find it whenever the base class calls them.
        presenter = new TradingAndRecyclePresenter(this);
        presenter.attachContext(rootView.getContext());
        super.initViews(rootView);
        setTitle("小号交易回收");
        loadingView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_loading"));
        errorView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_error"));
        // Tapping the error view retries the request, which shows the loading view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadMigrateSetting();
            }
        });

        // Started last, after loadingView and errorView are found, because loadMigrateSetting
        // calls showLoading at once.
        presenter.onStart();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideToolbarContainer() {
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    protected boolean isScrollable() {
        return false;
    }

    /**
     * Must keep the same order and count as createTitles, since each title matches the tab at
     * its index.
     */
    @Override
    protected List<Fragment> createFragments() {
        final List<Fragment> tabs = new ArrayList<>();
        tabs.add(new TradingAccountFragment());
        tabs.add(new RecycleAccountFragment());
        // With the flag false, its value until the setting arrives, this yields two tabs; with it
        // true, three.
        if (presenter.isMigrateGameEnabled()) {
            tabs.add(new MigrateGameFragment());
        }
        return tabs;
    }

    @Override
    protected List<String> createTitles() {
        final List<String> titles = new ArrayList<>();
        titles.add("小号交易");
        titles.add("小号回收");
        if (presenter.isMigrateGameEnabled()) {
            titles.add("小号转游");
        }
        return titles;
    }

    @Override
    public void setMigrateGameEnabled(boolean migrateGameEnabled) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        refreshTabs();
    }

    /**
     * Rebuilds the tab items and pages from createTitles and createFragments.
     */
    private void refreshTabs() {
        tabContainer.removeAllViews();
        // The old pages are removed, so that the pager adds the new list's pages instead of
        // reattaching the old ones under the same tags.
        viewPager.setAdapter(null);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        // Runs the removals now rather than later, so setupTabs starts with no old child pages
        // attached.
        getChildFragmentManager().executePendingTransactions();
        setupTabs();
    }
}
