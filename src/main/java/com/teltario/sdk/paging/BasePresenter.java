/*
 * Paging presenter base that adds a dispatch entry point for load actions to the MVP presenter.
 */
package com.teltario.sdk.paging;

import com.teltario.sdk.mvp.BaseView2;

public abstract class BasePresenter<V extends BaseView2, LD> extends com.teltario.sdk.mvp.BasePresenter<V> {
    

    public BasePresenter(V view) {
        super(view);
    }

    protected abstract void dispatch(LoadAction action);
}
