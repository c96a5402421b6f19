/*
 * Row holder for the usage-range list. It finds its name TextView by resource name once and shows
 * each game name between 《 and 》 marks.
 */
package com.teltario.sdk.view.voucher.usagerange;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;

public class UsageRangeViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;

    public UsageRangeViewHolder(View itemView) {
        super(itemView);
        int nameId = ResourceUtils.getIdId(itemView.getContext(), "teltario_voucher_usage_range_item_name");
        nameView = (TextView) itemView.findViewById(nameId);
    }

    public void bindName(String name) {
        // For example, "X" shows as 《X》, and a null name is appended as the text null.
        nameView.setText(new StringBuilder().append("《").append(name).append("》"));
    }
}
