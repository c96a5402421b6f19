/*
 * Fetches pages of upcoming servers for the current game by passing a filter map to getServers
 * along with the page number and size.
 */
package com.teltario.sdk.view.server.future;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.paging.BasePagingPresenter;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class FutureServerPresenter extends BasePagingPresenter<FutureServerPresenter.FutureServerView, Server> {
    public FutureServerPresenter(FutureServerView view) {
        super(view);
    }

    @Override
    protected Call<List<Server>> fetchPage(int page, int pageSize) {
        HashMap<String, Object> filter = new HashMap<>();
        // The sort value is the reverse of the past tab's "time:-1". The start bound is the
        // current time in milliseconds, read again for every page request, so later pages use a
        // later bound than the first.
        filter.put("sort", "time:1");
        filter.put("time:start", System.currentTimeMillis());
        return ApiClient.getApiService().getServers(AppState.gameId, filter, page, pageSize);
    }

    public interface FutureServerView extends BasePagingPresenter.PagingView<Server> {
    }
}
