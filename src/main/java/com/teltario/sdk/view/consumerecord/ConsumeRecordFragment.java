/*
 * Shows the current session's order records as a paged list by handing the base list fragment a
 * ConsumeRecordPresenter that fetches pages and an OrdersRecordAdapter that renders them. The
 * adapter shares that presenter so it can request more pages. The toolbar also gets a hint icon.
 * Tapping it opens a dialog whose confirm button deep-links to the recharge history.
 */
package com.teltario.sdk.view.consumerecord;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.OrdersRecord;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.GhostDialogs;

public class ConsumeRecordFragment extends BaseListFragment<ConsumeRecordPresenter.ConsumeRecordView, OrdersRecord, ConsumeRecordPresenter> implements ConsumeRecordPresenter.ConsumeRecordView {
    @Override
    protected BaseListAdapter<OrdersRecord> createAdapter(Context context) {
        // The adapter receives the presenter so its footer click can dispatch LOAD_MORE to the
        // same presenter that fetches the pages.
        return new OrdersRecordAdapter(context, presenter);
    }

    @Override
    protected ConsumeRecordPresenter createPresenter() {
        // The fragment passes itself as the view because it implements ConsumeRecordView.
        return new ConsumeRecordPresenter(this);
    }

    @Override
    protected void initViews(View v) {
        // The base views are set up first, so the title and toolbar lookups below find them.
        super.initViews(v);
        setTitle("消费记录");
        final ImageView titleHint = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_toolbar_title_hint"));
        // The hint image is looked up by resource name at runtime, so a layout without that id
        // simply gets no icon and no dialog.
        if (titleHint != null) {
            titleHint.setVisibility(View.VISIBLE);
            titleHint.setImageResource(ResourceUtils.getDrawableId(v.getContext(), "teltario_server_hint"));
            titleHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a confirm listener is given, so the close button just dismisses the
                    // dialog. Confirm opens the recharge history using the hint view's context.
                    GhostDialogs.showCommonDialogWithCallbacks(ConsumeRecordFragment.this, "只展示当前游戏的消费记录，如需查看更多，请前往星乐助手内查询",
                            "关闭", "前往APP",null, new DialogFactory.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            DeepLinkNavigator.openRechargeHistory(titleHint.getContext());
                                        }
                                    });
                }
            });
        }
    }
}
