package com.teltario.sdk.view.message;

/**
 * Row actions of the shared message row: a tap on the row, and a tap on its button.
 */
public interface MessageItemListener<T> {
    void onPrimaryAction(T item);

    void onSecondaryAction(T item);
}
