/*
 * Feeds paged Article items into a RecyclerView, building one ArticleViewHolder per row from the
 * teltario_article_item layout. Each holder shares the adapter's presenter, which routes clicks,
 * and a classify-name map read once from ConfigRepository when the adapter is built. Tapping the
 * list footer asks the presenter to load the next page.
 */
package com.teltario.sdk.view.article;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.ConfigRepository;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.Article;

import java.util.Map;

public class ArticleAdapter extends BaseListAdapter<Article> {

    private final ArticlePresenter presenter;
    private final Map<String, String> classifyNames;

    public ArticleAdapter(Context context, ArticlePresenter presenter) {
        super(context);
        this.presenter = presenter;
        classifyNames = ConfigRepository.getInstance().getArticleClassify2();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int resourceId = ResourceUtils.getLayoutId(context, "teltario_article_item");
        View view = inflater.inflate(resourceId, parent, false);
        return new ArticleViewHolder(view, presenter, classifyNames);
    }

    @Override
    protected void onFooterClick() {
        presenter.dispatch(LoadAction.LOAD_MORE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Rows that are not an ArticleViewHolder, such as the footer, are left to the base class.
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bind(items.get(position));
            // Rows get 14dp left and right padding and no bottom padding. The first row gets 14dp
            // on top and every later row gets 11dp, so at density 2 that is 28px above row 0 and
            // 22px above row 1.
            holder.itemView.setPadding(
                    DensityUtils.dp2px(context, 14),
                    position == 0 ? DensityUtils.dp2px(context, 14) : DensityUtils.dp2px(context, 11),
                    DensityUtils.dp2px(context, 14),
                    0
            );
        }
    }
}
