package com.teltario.sdk.mvp;

import android.content.Context;

/**
 * Holds the view and the Context attached by the fragment. The view stays attached until
 * detachView; callbacks check isViewAttached before touching it.
 */
public abstract class BasePresenter<V> {
    protected Context context;
    private V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void detachView() {
        view = null;
    }

    public void onStart() {
        loadAllData();
    }

    public void loadAllData() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
