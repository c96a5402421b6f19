/*
 * Shows one article in a web view, reached through newInstance2, which appends the article id to a
 * fixed URL path. The header starts with a default title string. It switches to the inherited
 * title once the page is scrolled more than half the web view's height, and switches back when
 * scrolled up. The scroll listener is added in initViews and removed in onDestroyView.
 */
package com.teltario.sdk.view.article;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.web.WebFragment;

public class ArticleFragment extends WebFragment {

    ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Example: with a 1200px tall web view the threshold is 600, so scrollY 601 shows the
            // article title and 600 shows the default.
            if (webView.getScrollY() > webView.getHeight() / 2) {
                updateTitle(title);
            } else {
                updateTitle(getString(ResourceUtils.getStringId(rootView.getContext(), "teltario_article_default_title")));
            }
        }
    };


    private void updateTitle(String content) {
        super.setTitle(content);
    }

    /**
     * Kept empty so calls to this setTitle leave the header alone; updateTitle goes straight to
     * super.setTitle and is the only path here that changes it.
     */
    @Override
    protected void setTitle(String content) {
        // 这里什么都不做
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    public static ArticleFragment newInstance2(String id, String title) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://sdk-static.example/sdk/entrance/article/" + id);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        updateTitle(getString(ResourceUtils.getStringId(view.getContext(), "teltario_article_default_title")));
        webView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }
}
