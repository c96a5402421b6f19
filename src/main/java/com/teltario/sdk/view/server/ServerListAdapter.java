/*
 * Feeds Server items into a paged RecyclerView list and lets its footer trigger the next page. The
 * upcoming flag is passed to every ServerViewHolder it creates, so one adapter shows either
 * upcoming or past openings. Tapping the footer sends LOAD_MORE to the paging presenter.
 */
package com.teltario.sdk.view.server;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Server;

public class ServerListAdapter extends BaseListAdapter<Server> {

    private final boolean upcoming;
    private final BasePagingPresenter loader;

    public ServerListAdapter(Context context, BasePagingPresenter loader, boolean upcoming) {
        super(context);
        this.loader = loader;
        this.upcoming = upcoming;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_server_item");
        View v = inflater.inflate(layoutId, parent, false);
        // All holders created here share the adapter's upcoming flag, which picks "after" or "ago"
        // wording in bind.
        return new ServerViewHolder(v, upcoming);
    }

    @Override
    protected void onFooterClick() {
        loader.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; only ServerViewHolder rows are then filled with their item,
        // and other holder types get the base binding alone.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ServerViewHolder) {
            ((ServerViewHolder) holder).bind(items.get(position));
        }
    }
}
