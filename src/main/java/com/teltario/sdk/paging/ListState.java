/*
 * Per-page load outcomes that a paging presenter reports to its view.
 */
package com.teltario.sdk.paging;

public enum ListState {
    ERROR,
    SUCCESS,
    LOADING,
    DONE,
    EMPTY
}
