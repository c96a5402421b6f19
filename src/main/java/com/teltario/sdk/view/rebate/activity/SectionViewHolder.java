/*
 * Shows a section header row whose text is the title getSectionTitle gives for the section tag.
 */
package com.teltario.sdk.view.rebate.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    private final RebateActivityPresenter presenter;
    private final TextView actionName;

    public SectionViewHolder(View itemView, RebateActivityPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        actionName = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_rebate_activity_action_name"));
    }

    /**
     * The stored presenter is not used when binding; only the title text is set.
     */
    public void bindSection(String section) {
        actionName.setText(RebateActivityPresenter.getSectionTitle(section));
    }
}
