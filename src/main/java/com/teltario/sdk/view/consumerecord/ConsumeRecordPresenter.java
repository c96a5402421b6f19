/*
 * Supplies the paging base presenter with one page of order records per request, built from the
 * page index and size it is given and the current access token.
 */
package com.teltario.sdk.view.consumerecord;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.OrdersRecord;

import java.util.List;

import retrofit2.Call;

public class ConsumeRecordPresenter extends BasePagingPresenter<ConsumeRecordPresenter.ConsumeRecordView, OrdersRecord> {

    public ConsumeRecordPresenter(ConsumeRecordView view) {
        super(view);
    }

    @Override
    protected Call<List<OrdersRecord>> fetchPage(int pageIndex, int pageSize) {
        // The token is read on every page request, so a token refreshed between pages is used for
        // the next one.
        return ApiClient.getApiService().getOrdersRecord(SessionManager.getInstance().getAccessToken(), pageIndex, pageSize);
    }

    /**
     * Adds no methods of its own and only fixes PagingView's item type to OrdersRecord.
     */
    public interface ConsumeRecordView extends PagingView<OrdersRecord> {
    }
}
