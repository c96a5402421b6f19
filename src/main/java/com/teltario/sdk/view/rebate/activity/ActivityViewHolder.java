/*
 * Binds one rebate activity row by filling its name and stripped-content text and wiring clicks to
 * the presenter's view. The status string picks the action button's label, background drawable and
 * click target. Views and drawables are resolved by resource name at runtime through
 * ResourceUtils. The content text is the value the presenter stores on the activity's config while
 * mapping, so that mapping must run before binding.
 */
package com.teltario.sdk.view.rebate.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.widget.ShadowDrawable;

public class ActivityViewHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up once per holder, so bind only sets their contents and never searches the view tree
     * again.
     */
    private final TextView nameView, contentView, actionView;
    private final RebateActivityPresenter presenter;

    public ActivityViewHolder(View itemView, RebateActivityPresenter presenter) {
        super(itemView);
        nameView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_rebate_activity_name"));
        contentView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_rebate_activity_content"));
        actionView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_rebate_activity_action"));
        this.presenter = presenter;
        // The shadow is applied to the container once at construction rather than on every bind,
        // because the same view is reused across rows.
        ShadowDrawable.setDefaultShadowDrawable(itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_rebate_activity_container")));

    }

    /**
     * Called each time the holder is reused for a row, so every branch below sets its own text,
     * background and listener to overwrite whatever the previous row left behind.
     */
    public void bind(final RebateActivity activity) {
        contentView.setText(activity.getRebateConfig().getStripHtmlContent());
        nameView.setText(activity.getRebateConfig().getName());
        // A tap anywhere on the row opens the activity, whatever its status; only the action
        // button's behaviour varies.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getView().onActivityClick(activity);
            }
        });
        // A switch on a null String throws NullPointerException, so a missing status becomes the
        // empty string, which matches no case and lands in the default branch.
        String status = activity.getStatus() != null ? activity.getStatus() : "";
        switch (status) {
            case "not_start": {
                actionView.setText("未开始");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_gray_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            }
            // This is the only status whose button routes to onApplyClick; every other known
            // status sends the button tap to onActivityClick, the same as the row.
            case "can_apply": {
                actionView.setText("申请");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_gradient_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onApplyClick(activity);
                    }
                });
                break;
            }
            case "applied":
                actionView.setText("已申请");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_blue_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            case "not_reach": {
                actionView.setText("未达标");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_blue_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            }
            case "contact_customer":
                actionView.setText("联系客服");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_gradient_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            case "closed":
                actionView.setText("已结束");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_gray_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            case "auto_issue":
                actionView.setText("自动发放");
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_blue_style"));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getView().onActivityClick(activity);
                    }
                });
                break;
            // Unknown statuses show the raw status text with the gray style, and the button does nothing.
            default:
                actionView.setText(activity.getStatus());
                actionView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_rebate_record_btn_gray_style"));
                // Clearing the listener matters because a recycled view may still hold the handler
                // set for an earlier row's known status.
                actionView.setOnClickListener(null);
                break;
        }
    }
}
