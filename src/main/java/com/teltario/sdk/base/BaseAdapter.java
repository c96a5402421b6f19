/*
 * Base RecyclerView adapter that keeps the creating Context, plus a LayoutInflater built from it,
 * for subclasses to inflate item views.
 */
package com.teltario.sdk.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

public abstract class  BaseAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected LayoutInflater inflater;
    protected Context context;

    protected BaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
