/*
 * Paged list screen for game articles: it wires ArticlePresenter to an ArticleAdapter, sets the
 * title and the empty-state icon and text, and acts as the presenter's ArticleView. When a row is
 * tapped, this screen receives the article and opens an ArticleFragment for its id and title
 * through MainDialogManager.
 */
package com.teltario.sdk.view.article;

import android.content.Context;
import android.view.View;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Article;
import com.teltario.sdk.view.dialog.MainDialogManager;

@FragmentTag(link = "article_page")
public class ArticlePageFragment extends BaseListFragment<ArticlePresenter.ArticleView, Article, ArticlePresenter>
        implements ArticlePresenter.ArticleView {

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("游戏动态");
        emptyIcon.setImageResource(ResourceUtils.getDrawableId(view.getContext(), "teltario_server_empty"));
        emptyHint.setText("当前游戏未发布游戏动态~");
    }

    protected void hideEmptyView() {
        // emptyView can be null when this runs, so it is checked before use.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected ArticlePresenter createPresenter() {
        return new ArticlePresenter(this);
    }

    @Override
    protected BaseListAdapter<Article> createAdapter(Context context) {
        return new ArticleAdapter(context, presenter);
    }

    @Override
    public void onArticleClick(Article article) {
        // rootView supplies the Context here; without it no article screen is opened and the tap
        // is dropped.
        if (rootView != null) {
            MainDialogManager.getInstance().addFragment(rootView.getContext(), getFragmentManager(),
                    ArticleFragment.newInstance2(article.getId(), article.getTitle()));
        }
    }

}
