/*
 * Fetches a list one page at a time, keeps the raw results and gives the view a mapped list built
 * by the subclass's mapItems. dispatch resets to page 1 on INITIAL or REFRESH and then calls
 * requestPage, which enqueues fetchPage. The callback updates items, state and page, and it may
 * chain another request. The shared state field gates new requests, and the identity of the items
 * list tells which response is still current.
 */
package com.teltario.sdk.paging;


import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.utils.ThreadUtils;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;

public abstract class BaseMappedPagingPresenter<V extends BasePagingPresenter.PagingView<ILD>, LD, ILD> extends
        BasePresenter<V, ILD> {

    protected List<LD> items;
    private int page;
    private int pageSize = 20;
    /**
     * Null means no request yet or just reset; LOADING, DONE and EMPTY block further requests,
     * while SUCCESS and ERROR allow the next one.
     */
    private ListState state;

    protected BaseMappedPagingPresenter(V view) {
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
        if (state == ListState.LOADING || state == ListState.DONE || state == ListState.EMPTY) {
            return;
        }
        if (isViewAttached()) {
            state = ListState.LOADING;
            getView().showState(page, state);
        }
        // A reset in dispatch swaps items for a new list, so both callbacks compare against this
        // captured reference and drop responses that predate the reset.
        final List<LD> requestItems = items;
        fetchPage(page, pageSize).enqueue(new ApiCallback<LD>() {
            @Override
            public void onMainThreadFailure(Call<LD> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (requestItems != items) {
                    return;
                }
                if (isViewAttached()) {
                    state = ListState.ERROR;
                    getView().showState(page, state);
                }
            }

            @Override
            public void onMainThreadSuccess(Call<LD> call, LD data) {
                super.onMainThreadSuccess(call, data);
                if (requestItems != items) {
                    return;
                }
                try {
                    if (isViewAttached()) {
                        List<ILD> mappedItems;
                        // A list response counts as one page of rows: an empty page ends paging as
                        // EMPTY on page 1, or as DONE on later pages.
                        if (data instanceof List) {
                            Collection<LD> list = (Collection<LD>) data;
                            items.addAll(list);
                            if (list.size() == 0) {
                                if (page == 1) {
                                    state = ListState.EMPTY;
                                } else {
                                    state = ListState.DONE;
                                }
                            } else {
                                state = ListState.SUCCESS;
                            }
                            // 列表形式的结果会把累计的列表整体交给mapItems
                            mappedItems = mapItems((LD) items);
                        } else {
                            // Any other response is a single object, so paging stops after it:
                            // EMPTY when mapping yields nothing, DONE otherwise.
                            items.add(data);
                            mappedItems = mapItems(data);
                            if (mappedItems.isEmpty()) {
                                state = ListState.EMPTY;
                            } else {
                                state = ListState.DONE;
                            }
                        }
                        getView().showData(mappedItems);
                        getView().showState(page, state);
                        page++;
                        // Prefetch while the mapped list is shorter than a page; with pageSize 20
                        // and 8 mapped rows after page 1, page 2 is requested at once.
                        if (canPrefetch() && state == ListState.SUCCESS && mappedItems.size() < pageSize) {
                            requestPage();
                        }
                    }
                } catch (Exception e) {
                    // Failures in mapping or in view updates are logged, reported to Sentry and
                    // shown as a toast, then become ERROR so a later LOAD_MORE can try again.
                    e.printStackTrace();
                    Sentry.capture(e);
                    ThreadUtils.getInstance().showToast(context, e.getMessage());
                    state = ListState.ERROR;
                    getView().showState(page, state);
                }
            }
        });
    }

    protected abstract Call<LD> fetchPage(int page, int pageSize);

    protected abstract List<ILD> mapItems(LD data);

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
}
