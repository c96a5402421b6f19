/*
 * Shows the details of one rebate application and lets the user retry a failed load, open the full
 * rebate activity, or jump to the customer tab. newInstance puts the rebate id in the fragment
 * arguments, and createPresenter hands it to RebateDetailPresenter. The presenter drives the
 * screen through showLoading, showError and showRecord. Each of these toggles the same three views
 * (loading, error, content) so that exactly one is visible. showRecord passes the record to
 * render, which fills every field, picks the status styling and lays out the related server
 * orders.
 */
package com.teltario.sdk.view.rebate.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DateFormatter;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.rebate.order.RebateOrderFragment;

public class RebateDetailFragment extends BaseFragment<RebateDetailPresenter> implements RebateDetailPresenter.RebateDetailView {

    /**
     * Argument key that newInstance writes the rebate id under and createPresenter reads it back
     * from.
     */
    private static final String REBATE_ID_KEY = "REBATE_ID_KEY";

    // header区域
    private TextView statusView;
    private TextView feedbackTitleView;
    private TextView feedbackView;
    /**
     * The feedback title, text and this container are only made visible for the "barged" and
     * "issued" statuses, and only when the feedback is non-empty; render hides the container in
     * every other case.
     */
    private View feedbackContainer;
    /**
     * Only the default status branch hides this icon; the known statuses only set its drawable.
     */
    private ImageView statusIcon;

    // detail区域
    private View container;
    private TextView titleView;
    private TextView amountView;
    private TextView subUserView;
    private TextView timeView;
    private TextView remarkView;
    private TextView payTimeView;
    private TextView roleIdView;

    // order区域
    private LinearLayout orderContainer;

    // 其他
    private View loadingView;
    private View errorView;

    /**
     * The only path here that sets the arguments. A fragment built with the plain constructor has
     * null arguments, so createPresenter would throw when it reads the id.
     */
    public static RebateDetailFragment newInstance(String rebateId) {
        RebateDetailFragment rebateDetailFragment = new RebateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REBATE_ID_KEY, rebateId);
        rebateDetailFragment.setArguments(bundle);
        return rebateDetailFragment;
    }

    @Override
    protected RebateDetailPresenter createPresenter() {
        // The presenter gets the id once, at creation, and keeps it for every reload.
        return new RebateDetailPresenter(this, getArguments().getString(REBATE_ID_KEY));
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        setTitle("返利申请详情");

        // View ids are resolved by resource name at runtime through ResourceUtils, so each string
        // must match an id in the inflated layout.
        loadingView = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_loading"));
        errorView = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_piece_error"));
        container = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_container"));

        titleView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_title"));
        timeView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_time"));
        statusView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_status"));
        subUserView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_sub_user"));
        payTimeView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_pay_time"));
        roleIdView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_role_id"));
        remarkView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_remake"));
        amountView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_amount"));
        statusIcon = (ImageView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_status_iv"));
        feedbackView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_feedback"));
        feedbackTitleView = (TextView) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_feedback_title"));
        feedbackContainer = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_feedback_container"));
        orderContainer = (LinearLayout) v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_detail_order_container"));

        // Tapping the error view runs the same request again; the presenter switches back to the
        // loading view first.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadDetail();
            }
        });

        // Switches the navigation dialog to the tab tagged "customer_menu_tag", and does nothing
        // when no navigation fragment is available.
        v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_rebate_record_customer_float_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment fragment = MainDialogManager.getInstance().getNavigationFragment();
                if (fragment != null) {
                    fragment.selectByTag("customer_menu_tag", true);
                }
            }
        });
    }

    /**
     * Fills the content from a loaded record; it calls getRebateConfig() without a null check, so
     * the record must carry a config.
     */
    private void render(final RebateRecord record) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        // The header menu entry is only set when the rebate config status is "on". Its click opens
        // the activity detail for this config's id.
        if ("on".equals(record.getRebateConfig().getStatus())) {
            setMenuText("查看完整活动");
            setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written fully qualified because that fragment shares this class's simple
                    // name but lives in the rebate.activity.detail package.
                    MainDialogManager.getInstance().addFragment(
                            rootView.getContext(),
                            LinkRouter.getDialogFragmentManager(getActivity()),
                            com.teltario.sdk.view.rebate.activity.detail.RebateDetailFragment.newInstance(
                                    record.getRebateConfig().getId()
                            )
                    );
                }
            });
        }
        // The record time is in seconds and DateFormatter takes milliseconds, so it is multiplied
        // by 1000 as a long to avoid int overflow.
        timeView.setText(DateFormatter.formatDateTime(record.getTime() * 1000L));
        titleView.setText(record.getRebateConfig().getName());
        subUserView.setText(record.getRebateUserInfo());
        roleIdView.setText(record.getRoleId());
        // The pay count is shown with the unit 元 appended, e.g. 30 becomes "30元".
        amountView.setText(record.getPayCount() + "元");
        remarkView.setText(record.getRemark());
        payTimeView.setText(record.getPayTimeString());

        String feedback = record.getFeedback();
        // A null status is mapped to "" because switching on a null String throws
        // NullPointerException; "" then falls through to the default branch.
        switch (record.getStatus() == null ? "" : record.getStatus()) {
            case "unprocessed": { // 排队中
                statusView.setText("排队中");
                statusView.setTextColor(Color.parseColor("#FF9900"));
                statusIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_rebate_status_unprocessed"));
                feedbackContainer.setVisibility(View.GONE);
                break;
            }
            case "submitted": { // 已提交
                statusView.setText("已提交");
                statusView.setTextColor(Color.parseColor("#05BC02"));
                statusIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_rebate_status_submitted"));
                feedbackContainer.setVisibility(View.GONE);
                break;
            }
            case "barged": { // 已驳回
                statusView.setText("已驳回");
                statusView.setTextColor(Color.parseColor("#C70101"));
                statusIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_rebate_status_barged"));
                // The feedback block is shown for a barged record only if there is feedback text,
                // under the title 客服反馈; setTextWithCopyTags renders the text.
                if (!TextUtils.isEmpty(feedback)) {
                    TextHelper.setTextWithCopyTags(feedbackView, feedback);
                    feedbackTitleView.setText("客服反馈");
                    feedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    feedbackContainer.setVisibility(View.GONE);
                }
                break;
            }
            case "issued": {
                statusView.setText("已发放");
                statusView.setTextColor(Color.parseColor("#219BFD"));
                statusIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_rebate_status_issued"));
                if (!TextUtils.isEmpty(feedback)) {
                    TextHelper.setTextWithCopyTags(feedbackView, feedback);
                    // Same rule as the barged case, but the block is titled 奖励发放.
                    feedbackTitleView.setText("奖励发放");
                    feedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    feedbackContainer.setVisibility(View.GONE);
                }
                break;
            }
            // Any unknown status is shown as its raw string in the rejected colour, with no icon
            // and no feedback.
            default: {
                statusView.setText(record.getStatus());
                statusView.setTextColor(Color.parseColor("#C70101"));
                statusIcon.setVisibility(View.GONE);
                feedbackContainer.setVisibility(View.GONE);
            }
        }
        // The time text copies the colour just chosen for the status, so both always match.
        timeView.setTextColor(statusView.getTextColors());
        // The related server orders are drawn into orderContainer in expanded form, using the
        // config type.
        RebateOrderFragment.renderExpanded(record.getRebateServerOrderList(), orderContainer, record.getRebateConfig().getType());
    }

    @Override
    public void showLoading() {
        // One of three visibility states; showError and render set the other two, so only one of
        // loading, error and content is shown at a time.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void showRecord(RebateRecord record) {
        render(record);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent; the base fragment attaches the returned view.
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_rebate_record_detail"), null, false);
    }
}
