/*
 * Supplies pages of rebate records to the paging base class by requesting each page from the API
 * with the current session's access token. RebateRecordView adds a row-click callback that row
 * holders reach through getView().
 */
package com.teltario.sdk.view.dialog.rebate.record;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateRecord;

import java.util.List;

import retrofit2.Call;

public class RebateRecordPresenter
    extends BasePagingPresenter<RebateRecordPresenter.RebateRecordView, RebateRecord>
{
    protected RebateRecordPresenter(RebateRecordView view)
    {
        super(view);
    }

    @Override
    protected Call<List<RebateRecord>> fetchPage(int pageNo, int pageSize)
    {
        // pageNo and pageSize are forwarded unchanged, and the returned Call is handed back to the
        // base class.
        return ApiClient.getApiService().getRebateRecord(SessionManager.getInstance().getAccessToken(), pageNo, pageSize);
    }

    public interface RebateRecordView extends PagingView<RebateRecord>
    {
        void onRecordClick(RebateRecord record);
    }
}
