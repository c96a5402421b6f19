/*
 * Shows servers opened in the last seven days, using the shared server layout with
 * PastServerPresenter and the adapter flag set to false. initViews runs the base setup, adds a
 * shadow to the content container and sets this tab's empty-state icon and hint.
 */
package com.teltario.sdk.view.server.past;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.view.server.ServerListAdapter;
import com.teltario.sdk.widget.ShadowDrawable;

public class PastServerFragment extends BaseListFragment<PastServerPresenter.PastServerView, Server,
        PastServerPresenter> implements PastServerPresenter.PastServerView {
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_server"), null, false);
    }

    @Override
    protected PastServerPresenter createPresenter() {
        return new PastServerPresenter(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        ShadowDrawable.setDefaultShadowDrawable(rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_server_content_container")));
        emptyIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_server_empty"));
        // The hint reads: no servers opened in the past seven days.
        emptyHint.setText("过去七天没有开服信息");
    }

    @Override
    protected BaseListAdapter<Server> createAdapter(Context context) {
        return new ServerListAdapter(context, presenter, false);
    }
}
