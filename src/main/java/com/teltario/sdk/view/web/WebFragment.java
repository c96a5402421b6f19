/*
 * Hosts a web page inside the SDK dialog. The url and optional title come from arguments, and a
 * JsBridge is exposed to the page's scripts, whose close and menu callbacks land here. Links with
 * http or https schemes load in the WebView, teltario links go to DeepLinkNavigator, and any other
 * scheme is handed to the system as a view intent. After each load, the page title fills the
 * toolbar if none was given. While this fragment is on top of MainDialogManager's stack, that
 * title is also matched against HomeFragment's recommend entries.
 */
package com.teltario.sdk.view.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.BaseFragment2;
import com.teltario.sdk.base.djs.DefaultDjsApi;
import com.teltario.sdk.base.djs.JsBridge;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.List;

public class WebFragment extends BaseFragment2 implements DefaultDjsApi.JsApiListener, JsBridge.JsBridgeCallback {

    /**
     * Starts as the argument title and is replaced by the loaded page's title only when empty.
     */
    protected String title;
    private String url;
    protected DWebView webView;

    /**
     * Hidden for good once progress first reaches 100.
     */
    private View loadingView;

    // When this page is on top, selects the recommend entry matching the page title.
    private void handleReceivedTitle(String title) {
        // Empty or null titles never reach the navigation lookup.
        if (TextUtils.isEmpty(title))
            return;

        List<BaseFragment> fragmentList = MainDialogManager.getInstance().getFragmentStack();
        if (fragmentList.isEmpty())
            return;

        // Compared by identity with the last entry on the stack.
        Object activeFragment = fragmentList.get(fragmentList.size() - 1);
        if (activeFragment != this)
            return;

        HomeFragment homeFragment = MainDialogManager.getInstance().getNavigationFragment();
        if (homeFragment == null)
            return;

        boolean selected = homeFragment.selectRecommendByTitle(title, false);
        if (selected) {
            // Runs only after HomeFragment reports that a matching entry was selected.
            moveToTop();
        }
    }


    public static WebFragment createCoinPage() {
        // Passes no title, so the first finished load supplies it.
        return newInstance("https://sdk-static.platform.example/sdk/entrance/coin", null);
    }

    @Override
    public void onClosePage() {
        // Called through the page's script bridge to close this page.
        finishWithResult();
    }

    @Override
    protected void hideToolbarContainer() {
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_web");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }

        // A missing url is only logged, and the setup below still runs.
        if (TextUtils.isEmpty(url)) {
            Reporter.logMessage("url is null");
        }

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        loadingView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_web_loading"));
        webView = (DWebView) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_web_view"));
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the JsBridge object added next; this fragment acts as both its
        // API listener and its callback.
        settings.setJavaScriptEnabled(true);
        JsBridge jsBridge = new JsBridge(rootView.getContext(), this, this);
        webView.addJavascriptObject(jsBridge, null);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // Fills only an empty title, so a title passed to newInstance is never
                // overwritten. The matching step still runs with the page's own title after every
                // load.
                if (TextUtils.isEmpty(WebFragment.this.title) && !TextUtils.isEmpty(title)) {
                    WebFragment.this.title = title;
                    setTitle(title);
                }
                handleReceivedTitle(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // http and https are compared without regard to case, while the teltario
                    // scheme must match exactly. For example, HTTPS links stay in the WebView,
                    // while tel:123 goes to an external app.
                    if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                        if ("teltario".equals(scheme)) {
                            DeepLinkNavigator.openLink(webView.getContext(), url);
                            return true;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // The link opens as a new task in whichever app handles it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hidden only at exactly 100; intermediate progress leaves it showing.
                if (newProgress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static WebFragment newInstance(String url, String title) {
        return newInstance(url, title, false);
    }

    /**
     * singleBackKey is stored under TOOLBAR_SINGLE_BACK_KEY, and nothing in this class reads it.
     * The two-argument form passes false.
     */
    public static WebFragment newInstance(String url, String title, boolean singleBackKey) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("TOOLBAR_SINGLE_BACK_KEY", singleBackKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMenuSelected(Object message) {
        // Non-null messages appear as a toast of their toString text; null is ignored.
        if (message != null) {
            ThreadUtils.getInstance().showToast(rootView.getContext(), message.toString());
        }
    }
}
