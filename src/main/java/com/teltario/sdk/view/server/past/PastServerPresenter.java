/*
 * Fetches pages of servers that opened within the past week for the current game, passing the time
 * window and sort order to getServers in a filter map.
 */
package com.teltario.sdk.view.server.past;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.paging.BasePagingPresenter;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PastServerPresenter extends BasePagingPresenter<PastServerPresenter.PastServerView, Server> {
    public PastServerPresenter(PastServerView view) {
        super(view);
    }

    @Override
    protected Call<List<Server>> fetchPage(int page, int pageSize) {
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("sort", "time:-1");
        // The end and start bounds come from two separate currentTimeMillis calls, which may
        // differ by a few milliseconds; the window is rebuilt on each page request.
        filter.put("time:end", System.currentTimeMillis());
        // servers opened within the last seven days
        filter.put("time:start", System.currentTimeMillis() - 604800000L);
        return ApiClient.getApiService().getServers(AppState.gameId, filter, page, pageSize);
    }

    public interface PastServerView extends BasePagingPresenter.PagingView<Server> {
    }
}
