/*
 * Supplies the page request for the libao list. BasePagingPresenter handles the paging and gets
 * one page as a Call from fetchPage, given a page index and page size.
 */
package com.teltario.sdk.view.wallet.libao;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.MyLibao;

import java.util.List;

import retrofit2.Call;

public class LibaoPresenter extends BasePagingPresenter<LibaoPresenter.LibaoView, MyLibao> {


        protected LibaoPresenter(LibaoView view) {
                super(view);
        }

        @Override
        protected Call<List<MyLibao>> fetchPage(int pageIndex, int pageSize) {
                return ApiClient.getApiService()
                        .getLibaos(SessionManager.getInstance().getAccessToken(), AppState.gameId, pageIndex, pageSize);
        }

        public interface LibaoView extends BasePagingPresenter.PagingView<MyLibao> {
        }
}
