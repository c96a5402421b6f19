/*
 * Builds the server-opening screen with two tabs: upcoming openings, backed by
 * FutureServerFragment, and past openings, backed by PastServerFragment. The base tab fragment
 * pairs createFragments and createTitles by position, then asks createTabView for each tab's
 * header. Only the upcoming tab gets a hint icon, which opens a notice that the schedule is for
 * reference only. The toolbar container is hidden when it exists.
 */
package com.teltario.sdk.view.server;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.view.server.future.FutureServerFragment;
import com.teltario.sdk.view.server.past.PastServerFragment;

import java.util.ArrayList;
import java.util.List;

@FragmentTag(tag = "servers_menu_tag")
public class ServersFragment extends BaseTabFragment {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("开服");
    }

    @Override
    protected void hideToolbarContainer() {
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        // The order must match createTitles: index 0 is the upcoming tab and index 1 the past tab.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FutureServerFragment());
        fragments.add(new PastServerFragment());
        return fragments;
    }

    @Override
    protected List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("即将开服");
        titles.add("历史开服");
        return titles;
    }

    @Override
    protected View createTabView(int position, String title) {
        int layoutId = ResourceUtils.getLayoutId(rootView.getContext(), "teltario_servers_tab_item");
        View view = LayoutInflater.from(rootView.getContext()).inflate(layoutId, null, false);
        TextView titleView = (TextView) view.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_tab_title"));
        titleView.setText(title);
        // The hint is chosen by comparing the title text, so changing the title in createTitles
        // without changing it here removes the hint.
        if ("即将开服".equals(title)) {
            View hintView = view.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_tab_hint"));
            hintView.setVisibility(View.VISIBLE);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialog with only a 确定 button and no callbacks; it just shows the notice.
                    GhostDialogs.showCommonDialogWithCallbacks(ServersFragment.this,
                            "开服信息仅供参考，实际开服以游戏内为准。", null,
                            "确定", null, null);
                }
            });
        }
        return view;
    }
}
