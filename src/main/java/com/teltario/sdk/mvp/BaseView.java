package com.teltario.sdk.mvp;

/**
 * View with the four page states. Each defaults to doing nothing, so a view overrides only the
 * states it shows.
 */
public interface BaseView extends BaseView2 {
    default void showLoading() {
    }

    default void showError() {
    }

    default void showEmpty() {
    }

    default void showContent() {
    }
}
