/*
 * Shows a loading piece or an error piece in place of MainDialog's content while the navigation
 * fetches its recommends. HomeFragment calls the three show methods, and a tap on the error piece
 * asks the navigation fragment to reload.
 */
package com.teltario.sdk.view.home;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment2;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;

/**
 * Default content page of MainDialog while the navigation loads its recommends. HomeFragment
 * drives it: loading while fetching, error when no recommend came back, content otherwise. A tap
 * on the error piece reloads the navigation.
 */
public class HomeStatusFragment extends BaseFragment2 {
    private View loadingView;
    private View errorView;

    /**
     * Inflated with no parent, so the layout's root parameters are not applied here.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_home_status");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_loading"));
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));
        // The navigation fragment may be absent; in that case the tap does nothing.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment navigationFragment = MainDialogManager.getInstance().getNavigationFragment();
                if (navigationFragment != null) {
                    navigationFragment.reload();
                }
            }
        });
        // Every new view starts in the loading state until HomeFragment reports a result.
        showLoading();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both pieces, leaving nothing of this page in sight.
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
}
