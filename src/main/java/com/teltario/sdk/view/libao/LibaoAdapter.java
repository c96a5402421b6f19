/*
 * Binds a list of Libao records to recycler rows. Each row is inflated from a layout looked up by
 * name at runtime and wrapped in a LibaoViewHolder that holds the adapter's presenter, so taps on
 * a row's button reach LibaoPresenter directly.
 */
package com.teltario.sdk.view.libao;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.paging.BaseListAdapter;

public class LibaoAdapter extends BaseListAdapter<Libao> {
    private final LibaoPresenter presenter;
    public LibaoAdapter(Context context, LibaoPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    /**
     * No footer row is requested, so the rows bound below are the items alone.
     */
    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_libao_item"), parent, false);
        return new LibaoViewHolder(view,presenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only item holders are filled here; any other holder type the base class produces is left
        // to super.onBindViewHolder.
        if (holder instanceof LibaoViewHolder) {
            Libao props = (Libao) items.get(position);
            ((LibaoViewHolder) holder).bind(props);
        }
    }
}
