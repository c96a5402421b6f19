package com.teltario.sdk.mvp;

import android.os.Bundle;

import com.teltario.sdk.base.BaseFragment2;

/**
 * Fragment with a presenter. The presenter is made in onCreate, before any view exists, so
 * initViews and adapters can use it; it gets the Activity as its Context.
 */
public abstract class BaseFragment<P extends BasePresenter> extends BaseFragment2 {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachContext(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
