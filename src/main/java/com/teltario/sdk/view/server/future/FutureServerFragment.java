/*
 * Shows upcoming servers with the base list fragment. Its presenter asks for servers from the
 * current time on, and its adapter is built with the flag set to true. initViews adds a shadow to
 * the content container and sets this tab's empty-state icon and hint.
 */
package com.teltario.sdk.view.server.future;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.view.server.ServerListAdapter;
import com.teltario.sdk.widget.ShadowDrawable;

/**
 * Upcoming-servers tab. It shares the teltario_fragment_server layout with PastServerFragment and
 * differs only in presenter, empty-state icon and text, and the adapter flag.
 */
public class FutureServerFragment extends BaseListFragment<FutureServerPresenter.FutureServerView,
        Server, FutureServerPresenter> implements FutureServerPresenter.FutureServerView {
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_server"), null, false);
    }

    @Override
    protected FutureServerPresenter createPresenter() {
        return new FutureServerPresenter(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Done after super.initViews so the base setup runs first.
        ShadowDrawable.setDefaultShadowDrawable(rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_server_content_container")));
        emptyIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_server_future_empty"));
        // The hint reads roughly: servers open dynamically, so watch the actual servers in the
        // game.
        emptyHint.setText("动态开服，请留意游戏内实际区服变化");
    }

    @Override
    protected BaseListAdapter<Server> createAdapter(Context context) {
        // The third argument is true here and false in PastServerFragment.
        return new ServerListAdapter(context, presenter, true);
    }
}
