/*
 * Kinds of load request that are passed to a presenter's dispatch.
 */
package com.teltario.sdk.paging;

public enum LoadAction {
    /**
     * {@link BasePresenter#dispatch(LoadAction)}
     */
    INITIAL,
    LOAD_MORE,
    REFRESH
}
