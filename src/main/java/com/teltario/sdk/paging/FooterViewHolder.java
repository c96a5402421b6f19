/*
 * Footer row holder that shows a spinner and status text for a list's load state and lets the row
 * retry after a failure. setState updates the visuals and installs a click listener that checks
 * the captured state. setRetryListener stores the callback that the click listener forwards to.
 */
package com.teltario.sdk.paging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private final View loadingView;
    public final TextView statusText;
    private View.OnClickListener retryListener;

    public FooterViewHolder(View view) {
        super(view);
        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_list_item_loading"));
        statusText = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_list_item_status"));
    }

    public void setState(final BaseListAdapter.LoadState state) {
        switch (state) {
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                statusText.setText("加载中...");
                break;
            case ERROR:
                loadingView.setVisibility(View.GONE);
                statusText.setText("加载失败,点击重试");
                break;
            case DONE:
                loadingView.setVisibility(View.GONE);
                statusText.setText("没有更多了");
                break;
        }
        // The listener is replaced on each setState and reads retryListener only when clicked, so
        // a click does nothing unless the bound state was ERROR and a retry listener is set by
        // then.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == BaseListAdapter.LoadState.ERROR && retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }
}
