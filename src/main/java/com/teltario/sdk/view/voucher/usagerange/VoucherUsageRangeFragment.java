/*
 * Lists the games a voucher can be used in; the voucher comes from the arguments, goes to
 * UsageRangePresenter, and results page through the base list fragment. Typing in the search box
 * posts message 1 with the current text to a handler, and onHandleMessage stores it as the keyword
 * and refreshes. The search box appears once a result of ten or more games arrives. A hint line
 * switches between a platform-wide note and a plain list heading.
 */
package com.teltario.sdk.view.voucher.usagerange;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.List;

public class VoucherUsageRangeFragment extends BaseListFragment<BasePagingPresenter.PagingView<VoucherPlayedGame>, VoucherPlayedGame, UsageRangePresenter> implements BasePagingPresenter.PagingView<VoucherPlayedGame> {

    private View listContainer;
    private View searchContainer;
    private EditText searchInput;
    private View searchDelete;
    private TextView hintView;
    /**
     * Search messages posted here are handled in onHandleMessage; the queue is cleared in
     * onDestroyView.
     */
    protected final Handler handler = new BaseFragment.targetHandler(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued search so that it cannot refresh the presenter after the views are
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected UsageRangePresenter createPresenter() {
        // Requires the voucher under its class name, as newInstance stores it.
        Voucher voucher = getArguments().getParcelable(Voucher.class.getName());
        return new UsageRangePresenter(this, voucher);
    }

    public static VoucherUsageRangeFragment newInstance(Voucher voucher) {
        VoucherUsageRangeFragment fragment = new VoucherUsageRangeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Voucher.class.getName(), voucher);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Each new search keyword reloads the list from the first page.
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                // Payloads that are not strings are ignored.
                if (msg.obj instanceof String) {
                    String searchKeyword = (String) msg.obj;
                    presenter.setSearchKeyword(searchKeyword);
                    presenter.dispatch(LoadAction.REFRESH);
                }
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_voucher_usage_range"), null, false);
    }

    @Override
    protected BaseListAdapter<VoucherPlayedGame> createAdapter(Context context) {
        return new VoucherUsageRangeAdapter(context, presenter);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("代金券适用范围");
        emptyHint.setText("找不到相关的游戏");

        listContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_voucher_usage_range_list_container"));
        searchContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_voucher_usage_range_search_container"));
        searchInput = (EditText) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_voucher_usage_range_search_input"));
        searchDelete = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_voucher_usage_range_search_delete"));
        hintView = (TextView) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_voucher_usage_range_hint"));

        ShadowDrawable.setDefaultShadowDrawable(listContainer);
        searchInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while there is text.
                searchDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Any search message not yet handled is replaced, so only the latest text is
                // applied when the queue reaches it.
                handler.removeMessages(1);
                Message message = new Message();
                message.what = 1;
                message.obj = s.toString();
                handler.sendMessage(message);
            }
        });

        searchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which hides the delete button and
                // refreshes with an empty keyword.
                searchInput.setText("");
            }
        });
    }

    @Override
    public void showData(List<VoucherPlayedGame> data) {
        // Once shown, the search box is never hidden here. A result of 10 items shows it, 9 leaves
        // it hidden, and later shorter results keep it visible.
        if (data.size() >= 10 && searchContainer.getVisibility() == View.GONE) {
            searchContainer.setVisibility(View.VISIBLE);
        }

        // The platform-wide note appears only when nothing is typed and the voucher's usable count
        // is 0. A typed keyword or a non-zero count shows the list heading instead.
        if (TextUtils.isEmpty(searchInput.getText().toString()) && presenter.voucher.getCanUseCount() == 0) {
            hintView.setText("全平台通用（部分游戏除外）");
        } else {
            hintView.setText("代金券适用于以下游戏");
        }
        // The base display runs after the search box and hint are set.
        super.showData(data);
    }
}
