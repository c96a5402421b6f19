/*
 * Shows the recharge orders that count toward one rebate configuration, with column headers that
 * differ between the single-day single-recharge type and all other types. newInstance stores the
 * config id and type as arguments, and createPresenter reads them. The presenter then loads orders
 * and calls back one of the four show methods, each of which leaves exactly one of the loading,
 * error, empty and page views visible. Order cards are drawn by public static render methods that
 * take any container and type. The confirm button ends the fragment through finishWithResult.
 */
package com.teltario.sdk.view.rebate.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.rebate.activity.RebateActivityPresenter;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.List;

/**
 * 充值订单，单次和累计类型使用不同的表头
 */
public class RebateOrderFragment
	extends BaseFragment<RebateOrderPresenter>
	implements RebateOrderPresenter.RebateOrderView
{
    private View pageContainer;
    private LinearLayout ordersContainer;
    private View emptyView;
    private View errorView;
    private View loadingView;
    private ImageView emptyIconView;
    private TextView emptyHintView;

    /**
     * Set from the arguments in createPresenter; it selects the header strings and the section
     * name in the title.
     */
    private String rebateType;

    @Override
    protected RebateOrderPresenter createPresenter()
    {
        // rebateType is read here because initViews (for the title) and renderOrders both use it.
        // Arguments must have been set through newInstance, or getArguments() returns null.
        rebateType = getArguments().getString("REBATE_TYPE_KEY");
        // The presenter receives only the config id, which it sends with each order request.
        return new RebateOrderPresenter(this, getArguments().getString("REBATE_ID_KEY"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater)
    {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_apply_rebate_order"), null, false);
    }

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);
        // The section name is derived from rebateType, which createPresenter has already read, as
        // its comment notes.
        setTitle("充值订单（" + RebateActivityPresenter.getSectionTitle(rebateType) + "）");
        emptyView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_empty"));
        emptyHintView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_empty_hint"));
        emptyIconView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_empty_iv"));
        loadingView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_loading"));
        errorView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_error"));
        pageContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_apply_rebate_order_page_container"));
        ordersContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_apply_rebate_order_content_container"));

        // The shared empty piece is given an order-specific icon and hint text.
        emptyIconView.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_server_empty"));
        emptyHintView.setText("无满足条件的充值订单");

        rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_apply_rebate_order_button"))
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button ends the fragment whatever state the list is in.
                    finishWithResult();
                }
            });
    }

    /**
     * The only place the argument keys are written; createPresenter reads both, and a null config
     * throws here on getId().
     */
    public static RebateOrderFragment newInstance(RebateConfig rebateConfig)
    {
        RebateOrderFragment rebateOrderFragment = new RebateOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("REBATE_ID_KEY", rebateConfig.getId());
        bundle.putString("REBATE_TYPE_KEY", rebateConfig.getType());
        rebateOrderFragment.setArguments(bundle);
        return rebateOrderFragment;
    }

    /**
     * Each state method sets all four views explicitly, so they can be called in any order and
     * exactly one view ends up visible.
     */
    @Override
    public void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showError()
    {
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty()
    {
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOrders(List<RebateServerOrder> orders)
    {
        // fillOrders uses preview mode, so every order is listed and the expand icon stays hidden.
        fillOrders(orders);
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void fillOrders(List<RebateServerOrder> models)
    {
        renderPreview(models, ordersContainer, rebateType);
    }

    /**
     * With isExpandMode false, the visible flag is false, so the icon is hidden and renderCount is
     * the full list size; the count of 1 has no effect.
     */
    public static void renderPreview(final List<RebateServerOrder> rebateServerOrders, final LinearLayout container, final String rebateType)
    {
        //预览和展开只是显示条数不同其他基本一样，全部走此逻辑
        renderOrders(rebateServerOrders, container, rebateType, 1, false);
    }

    /**
     * When there are more than 3 orders, only 3 are shown and each tap on the icon adds 5 more.
     * With 10 orders the taps show 3, then 8, then all 10, at which point the icon is hidden.
     */
    public static void renderExpanded(final List<RebateServerOrder> orders, final LinearLayout container, final String rebateType)
    {
        //预览和展开只是显示条数不同其他基本一样，全部走此逻辑
        renderOrders(orders, container, rebateType, 3, true);
    }

    /**
    * 渲染订单详情的通用逻辑，因为预览和展开只是显示条数不同，所以公用这部分逻辑
    * @param orders 返回的订单信息
    * @param container 内容容器
    * @param rebateType 返利类型
    * @param firstRenderCount 首次加载的数量
    * @param isExpandMode 是否为按钮点击展开按钮模式
    */
    private static void renderOrders(final List<RebateServerOrder> orders, final LinearLayout container, final String rebateType, final int firstRenderCount, final boolean isExpandMode)
    {
        // An empty list returns before removeAllViews, so whatever the container already holds
        // stays in place.
        if (orders.isEmpty()) return;
        final Context context = container.getContext();
        // Every call rebuilds the card from scratch, which is what lets the expand click simply
        // re-render with a larger count.
        container.removeAllViews();
        final View root = LayoutInflater.from(context).inflate( ResourceUtils.getLayoutId(context,  "teltario_rebate_order_item"), container, false);

        //设置描述
        TextView time = root.findViewById(ResourceUtils.getIdId(context,  "teltario_rebate_order_time"));
        final TextView amount = root.findViewById(ResourceUtils.getIdId(context,  "teltario_rebate_order_amount"));
        final ImageView expand = root.findViewById(ResourceUtils.getIdId(context,  "teltario_rebate_order_expand"));
        // The icon is shown only in expand mode while some orders are still hidden; the same flag
        // decides below whether the row count is capped.
        boolean visible = isExpandMode && orders.size() > firstRenderCount;
        expand.setVisibility(visible? View.VISIBLE : View.GONE);
        expand.setImageResource(ResourceUtils.getDrawableId(context, "teltario_rebate_order_open"));
        expand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-renders from the same captured list with 5 more rows; nothing is reloaded
                // from the server.
                renderOrders(orders, container, rebateType, firstRenderCount+5, isExpandMode);
            }
        });
        // Only this exact type gets the single-recharge headers; any other value, including null,
        // gets the cumulative ones.
        if ("single_day_single_recharge".equals(rebateType))
        {
            time.setText(context.getString(ResourceUtils.getStringId(context,  "teltario_apply_rebate_order_item_time_single")));
            amount.setText(context.getString(ResourceUtils.getStringId(context,  "teltario_apply_rebate_order_item_amount_single")));
        }
        else
        {
            time.setText(context.getString(ResourceUtils.getStringId(context,  "teltario_apply_rebate_order_item_time_total")));
            amount.setText(context.getString(ResourceUtils.getStringId(context,  "teltario_apply_rebate_order_item_amount_total")));
        }


        //设置内容
        LinearLayout content = root.findViewById(ResourceUtils.getIdId(context,  "teltario_rebate_order_content_container"));

        //设置阴影
        ShadowDrawable.setShadowDrawable(root, Color.WHITE,
        DensityUtils.dpToPx(context, 0), Color.parseColor("#26000000"), DensityUtils.dpToPx(context, 2), 0, 1.5f);

        // The count is capped to firstRenderCount only when the icon is visible; otherwise every
        // order is drawn.
        int renderCount = visible? Math.min(orders.size(), firstRenderCount) : orders.size();
        for (int i = 0, len = renderCount; i < len; i++)
        {
            RebateServerOrder rebateServerOrder = orders.get(i);
            //底部订单数据
            View itemRoot = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,  "teltario_apply_rebate_order_item"), content, false);

            TextView timeView = itemRoot.findViewById(ResourceUtils.getIdId(context,  "teltario_apply_rebate_order_time"));
            TextView amountView = itemRoot.findViewById(ResourceUtils.getIdId(context,  "teltario_apply_rebate_order_amount"));
            amountView.setText(TextHelper.formatDecimal(rebateServerOrder.getAmount()));
            timeView.setText(rebateServerOrder.getShowTime());
            int bgColor = Color.WHITE;
            // Odd indexes get grey, so rows alternate starting with white. The expand icon then
            // continues the pattern: after 3 rows (white, grey, white) it takes grey.
            if (i % 2 != 0)
            {
                bgColor = Color.parseColor("#f3f3f3");
            }
            itemRoot.setBackgroundColor(bgColor);
            content.addView(itemRoot);
        }
        //设置加号背景色，根据渲染奇数偶数翻转
        expand.setBackgroundColor(renderCount % 2 != 0? Color.parseColor("#f3f3f3") : Color.WHITE);
        // The card is attached after all its rows exist, filling the container that removeAllViews
        // cleared.
        container.addView(root);
    }
}
