/*
 * Holds the views of one article row and fills them from an Article in bind. The constructor looks
 * up each child view by resource name once and gives the content container the default shadow, so
 * bind only sets text, the image, padding and a click listener. Taps are passed to the presenter's
 * attached view.
 */
package com.teltario.sdk.view.article;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DateFormatter;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.data.Article;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.Map;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    private final ArticlePresenter presenter;
    private final Map<String, String> classifyNames;

    private final TextView titleView;
    private final TextView timeView;
    private final TextView classifyView;
    private final ImageView thumbnailView;
    private final TextView descView;
    private final View bottomContainer;

    public ArticleViewHolder(View itemView, ArticlePresenter presenter, Map<String, String> classifyNames) {
        super(itemView);
        this.presenter = presenter;
        this.classifyNames = classifyNames;
        titleView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_title"));
        timeView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_time"));
        classifyView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_classify"));
        thumbnailView = (ImageView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_image"));
        descView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_desc"));
        bottomContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_bottom_container"));
        View contentContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_article_content_container"));
        ShadowDrawable.setDefaultShadowDrawable(contentContainer);
    }

    public void bind(final Article article) {
        // getTime is multiplied by 1000 before formatting, treating it as seconds, so 90 becomes
        // 90000 ms.
        timeView.setText(DateFormatter.formatDateOrTime(article.getTime() * 1000L));
        String classify = article.getClassify();
        // The classify code is shown through the config map when that map has a non-empty name for
        // it. Otherwise the code no_classify shows as 其他, and any other code is shown as is.
        String classifyString = classifyNames.get(classify);
        if (!TextUtils.isEmpty(classifyString)) {
            classify = classifyString;
        } else if ("no_classify".equals(classify)) {
            classify = "其他";
        }
        classifyView.setText(classify);
        titleView.setText(article.getTitle());
        descView.setText(article.getDesc());
        String thumbnail = article.getThumbnail();
        // Both branches set visibility and padding so a recycled holder never keeps the previous
        // article's thumbnail state. With an image the bottom block gets 5dp top padding; without
        // one it gets 10dp.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.loadRoundedImage(thumbnailView, thumbnail, 3);
            thumbnailView.setVisibility(View.VISIBLE);
            bottomContainer.setPadding(0, DensityUtils.dp2px(itemView.getContext(), 5), 0, 0);
        } else {
            thumbnailView.setVisibility(View.GONE);
            bottomContainer.setPadding(0, DensityUtils.dp2px(itemView.getContext(), 10), 0, 0);
        }
        // Replaced on every bind so the listener holds the article now shown; the attached check
        // drops taps that come after the view is detached.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.isViewAttached()) {
                    presenter.getView().onArticleClick(article);
                }
            }
        });
    }
}
