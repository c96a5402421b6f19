/*
 * Opens the main dialog's home page, clicks the recommend titled 游戏资讯, and checks the article list
 * page and then one article's web page. The row to click is found by the index of its title,
 * because the recommends come from the backend in its own order. After each click the next page is
 * awaited by its class before its views are read.
 */
package com.teltario.sdk.view.article;

import static com.teltario.sdk.view.MainDialogPages.rows;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.MainDialogPages;
import com.teltario.sdk.view.dialog.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Test
    public void theNewsRecommendListsArticlesAndOpensOne() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        HomeFragment home = MainDialogPages.openMainDialog(activity, "news_player");
        RecyclerView recommends = view(home, "teltario_recommend_list");
        // Waits for the recommend list to bind, because the row index is taken from the title list
        // and both must read the same bound rows.
        SdkTestSupport.waitFor(() -> texts(recommends, "teltario_home_recommend_title").contains("游戏资讯"));
        rows(recommends).get(texts(recommends, "teltario_home_recommend_title").indexOf("游戏资讯")).performClick();

        ArticlePageFragment news = MainDialogPages.waitForPage(ArticlePageFragment.class);
        RecyclerView articles = view(news, "teltario_paging_recyclerview");
        // Three titles mean the list's first page has loaded.
        SdkTestSupport.waitFor(() -> texts(articles, "teltario_article_title").size() == 3);
        assertEquals(List.of("新服“银河之心”开服公告", "周末双倍经验活动", "新手入门攻略"), texts(articles, "teltario_article_title"));
        // the classify names that init fetched
        assertEquals(List.of("新闻", "活动", "攻略"), texts(articles, "teltario_article_classify"));

        // Row 1 is the second article, so the loaded URL ends in a2.
        rows(articles).get(1).performClick();
        ArticleFragment article = MainDialogPages.waitForPage(ArticleFragment.class);
        WebView page = view(article, "teltario_web_view");
        // The web view loads the static article base followed by the article's id.
        assertEquals("https://sdk-static.example/sdk/entrance/article/a2", shadowOf(page).getLastLoadedUrl());
        // until the reader scrolls down, the page's default title
        TextView title = view(article, "teltario_toolbar_title");
        assertEquals("游戏动态", title.getText().toString());
    }
}
