/*
 * Shows the account-recycling tab page. It inflates its layout and wires its button to open the
 * recover-account screen through DeepLinkNavigator, using the tapped view's context, and it holds
 * no state and makes no requests of its own.
 */
package com.teltario.sdk.view.account.recycle;

import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;

public class RecycleAccountFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_recycle_account"), null, false);
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_recycle_account_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkNavigator.openRecoverAccount(v.getContext());
            }
        });
    }
}
