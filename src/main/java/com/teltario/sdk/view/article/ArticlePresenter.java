/*
 * Paging presenter for the article list: fetchPage builds the request for one page, sending the
 * session access token and the current game id with the given page and page size. Deciding when to
 * call it is left to the paging base class.
 */
package com.teltario.sdk.view.article;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Article;

import java.util.List;

import retrofit2.Call;

public class ArticlePresenter extends BasePagingPresenter<ArticlePresenter.ArticleView, Article> {

    public ArticlePresenter(ArticleView view) {
        super(view);
    }

    @Override
    protected Call<List<Article>> fetchPage(int page, int pageSize) {
        return ApiClient.getApiService().getArticles(
                SessionManager.getInstance().getAccessToken(),
                AppState.gameId,
                page,
                pageSize);
    }

    /**
     * Adds article taps to the paging view contract; ArticleViewHolder calls it through the
     * presenter.
     */
    public interface ArticleView extends BasePagingPresenter.PagingView<Article> {
        void onArticleClick(Article article);
    }
}
