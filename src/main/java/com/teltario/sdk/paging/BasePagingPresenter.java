/*
 * Fetches pages from an endpoint that returns a list per page, appends each page to items and
 * passes the whole accumulated list to the view. dispatch resets on INITIAL or REFRESH and calls
 * requestPage, which sets LOADING and enqueues fetchPage. Its main-thread callbacks set the next
 * state, show data and state, advance page, and may chain another request. onStart triggers the
 * first load unless shouldLoadOnStart returns false.
 */
package com.teltario.sdk.paging;


import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.mvp.BaseView2;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BasePagingPresenter<V extends BasePagingPresenter.PagingView<LD>, LD> extends
        BasePresenter<V, LD> {

    protected List<LD> items;
    private int page;
    private int pageSize = 20;
    private ListState state;

    protected BasePagingPresenter(V view) {
        super(view);
        this.items = new ArrayList<>();
        this.page = 1;
        initPageSize();
    }

    protected void initPageSize() {
        this.pageSize = 20;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldLoadOnStart()) {
            dispatch(LoadAction.INITIAL);
        }
    }

    private void requestPage() {
        // Blocks duplicate and finished loads. state becomes LOADING only when a view is attached,
        // and a reset in dispatch sets it to null so a refresh passes even mid-load.
        if (state == ListState.LOADING || state == ListState.DONE || state == ListState.EMPTY) {
            return;
        }
        if (isViewAttached()) {
            state = ListState.LOADING;
            getView().showState(page, state);
        }
        // dispatch replaces items on reset, so this reference lets the callbacks drop responses
        // from before a refresh.
        final List<LD> requestItems = items;
        fetchPage(page, pageSize).enqueue(new ApiCallback<List<LD>>() {
            @Override
            public void onMainThreadSuccess(Call<List<LD>> call, List<LD> data) {
                super.onMainThreadSuccess(call, data);
                if (requestItems != items) {
                    return;
                }
                try {
                    // A null body is treated as an empty page.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    items.addAll(data);
                    if (isViewAttached()) {
                        if (data.size() == 0) {
                            if (page == 1) {
                                state = ListState.EMPTY;
                            } else {
                                state = ListState.DONE;
                            }
                        } else {
                            state = ListState.SUCCESS;
                        }
                        getView().showData(items);
                        getView().showState(page, state);
                        page++;
                        // Prefetch compares the accumulated count with pageSize: with pageSize 20
                        // and 8 rows from page 1, page 2 is requested right away. Once 20 or more
                        // rows are held, further pages wait for LOAD_MORE.
                        if (canPrefetch() && state == ListState.SUCCESS && items.size() < pageSize) {
                            requestPage();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Sentry.capture(exception);
                    ThreadUtils.getInstance().showToast(context, exception.getMessage());
                    state = ListState.ERROR;
                    getView().showState(page, state);
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<LD>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (requestItems != items) {
                    return;
                }
                if (isViewAttached()) {
                    state = ListState.ERROR;
                    getView().showState(page, state);
                }
            }
        });
    }

    protected abstract Call<List<LD>> fetchPage(int page, int pageSize);

    @Override
    public void dispatch(LoadAction action) {
        if (action == LoadAction.INITIAL || action == LoadAction.REFRESH) {
            items = new ArrayList<>();
            state = null;
            page = 1;
        }

        requestPage();
    }

    protected boolean canPrefetch() {
        return true;
    }

    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * View contract: showData receives the rows to display, and showState receives the page just
     * loaded together with its outcome.
     */
    public interface PagingView<LD> extends BaseView2 {
        void showData(List<LD> data);

        void showState(int page, ListState state);
    }
}
