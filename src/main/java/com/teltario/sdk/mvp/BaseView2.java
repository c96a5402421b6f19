package com.teltario.sdk.mvp;

/**
 * Marker for every view a presenter can hold.
 */
public interface BaseView2 {
}
