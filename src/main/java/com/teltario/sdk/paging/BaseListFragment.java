/*
 * Fragment base that connects a paging presenter to a swipe-to-refresh RecyclerView with progress,
 * empty and error panels. initViews looks up the views by resource name and attaches the
 * subclass's adapter. It also turns pull-to-refresh, taps on the error panel and scrolling to the
 * last row into presenter dispatches. The presenter reports back through showData, which replaces
 * the adapter's rows, and through showState. For page 1, showState toggles the full-screen panels;
 * for later pages it moves progress into the adapter's footer.
 */
package com.teltario.sdk.paging;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseListFragment<V extends BasePagingPresenter.PagingView<LD>, LD, P extends BasePresenter<V, LD>> extends
        BaseFragment<P>
        implements BasePagingPresenter.PagingView<LD> {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected BaseListAdapter<LD> adapter;
    protected View errorView, emptyView, progressView;
    protected TextView emptyHint;
    protected ImageView emptyIcon;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_list"), null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter must exist before the RecyclerView is configured below; subclasses build it
        // in createAdapter.
        adapter = createAdapter(view.getContext());
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));
        emptyView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_empty"));
        emptyHint = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_empty_hint"));
        emptyIcon = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_empty_iv"));
        progressView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_paging_loading"));
        refreshLayout = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_paging_refresh_layout"));
        recyclerView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_paging_recyclerview"));
        refreshLayout.setColorSchemeColors(getResources().getColor(ResourceUtils.getColorId(view.getContext(), "teltario_color_219BFD")));
        // Pull-to-refresh is enabled only when canLoadMore is true, so that one override switches
        // off both refresh and the scroll trigger for LOAD_MORE.
        refreshLayout.setEnabled(canLoadMore());
        fixRefreshCircleSize();
        // Refresh and taps on the error panel both restart from page 1; the presenter's reset lets
        // this through even while a page is loading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.dispatch(LoadAction.REFRESH);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.dispatch(LoadAction.REFRESH);
            }
        });
        recyclerView.setLayoutManager(new FixLinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // setOnScrollListener replaces any earlier scroll listener rather than adding another one.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = BaseListFragment.this.recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Asks for more only when scrolling stops with the last adapter position
                    // visible; with 20 rows plus the footer that position is 20, the footer
                    // itself. The presenter ignores the request while loading or once the list is
                    // done or empty.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && canLoadMore()
                            && linearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        presenter.dispatch(LoadAction.LOAD_MORE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event is forwarded to onScrolled2 so subclasses can react without
                // replacing this listener.
                onScrolled2(recyclerView, dx, dy);
            }
        });
    }

    //通过反射把下拉刷新圆圈的宽高设为35dp
    private void fixRefreshCircleSize() {
        // getDeclaredField throws if SwipeRefreshLayout lacks these private fields, and set throws
        // on a type mismatch; both are swallowed, which leaves the default circle size.
        try {
            int scale = DensityUtils.dpToPx(refreshLayout.getContext(), 35.0F);
            Field mCircleHeightField = SwipeRefreshLayout.class.getDeclaredField("mCircleHeight");
            mCircleHeightField.setAccessible(true);
            mCircleHeightField.set(refreshLayout, scale);

            Field mCircleWidthField = SwipeRefreshLayout.class.getDeclaredField("mCircleWidth");
            mCircleWidthField.setAccessible(true);
            mCircleWidthField.set(refreshLayout, scale);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void showData(List<LD> list) {
        // The adapter keeps this list reference and calls notifyDataSetChanged; the list-based
        // presenter passes its own growing items list here.
        adapter.setItems(list);
    }


    protected boolean canLoadMore() {
        return true;
    }

    /**
     * page is the page the state refers to: page 1 drives the full-screen panels, and later pages
     * only change the footer.
     */
    @Override
    public void showState(int page, ListState state) {
        switch (state) {
            case LOADING:
                if (page > 1) {
                    //正在加载更多
                    adapter.setState(BaseListAdapter.LoadState.LOADING);
                } else {
                    if (refreshLayout.isRefreshing()) {
                        //若下拉刷新，则不显示加载布局
                        progressView.setVisibility(View.GONE);
                    } else {
                        //正在加载第一页
                        progressView.setVisibility(View.VISIBLE);
                    }
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                }
                break;
            case SUCCESS:
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case DONE:
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // DONE can arrive on page 1, for example from a single-object response in the
                // mapped presenter, so the footer is marked for any page.
                if (page >= 1) {
                    adapter.setState(BaseListAdapter.LoadState.DONE);
                }
                break;
            case ERROR:
                if (page > 1) {
                    adapter.setState(BaseListAdapter.LoadState.ERROR);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
        }

        // Any settled state stops the refresh spinner; LOADING leaves it running so the
        // isRefreshing check above can keep the progress view hidden during a pull.
        if (state != ListState.LOADING) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 创建adapter
     *
     * @param context context
     * @return adapter
     */
    protected abstract BaseListAdapter<LD> createAdapter(Context context);

    /**
     * Empty hook called on every scroll event.
     */
    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

    }
}
