/*
 * Shows the game-transfer tab page. It inflates its layout and makes its button open the
 * change-game center through DeepLinkNavigator, using the tapped view's context, and it holds no
 * state of its own.
 */
package com.teltario.sdk.view.account.migrate;

import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;

public class MigrateGameFragment extends BaseFragment {
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_migrate_game"), null, false);
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_migrate_game_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkNavigator.openChangeGameCenter(v.getContext());
            }
        });
    }
}
