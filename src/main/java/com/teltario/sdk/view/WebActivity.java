package com.teltario.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示一个网页链接的页面：用户协议、隐私政策、找回账号，以及 sdk 内部的 url 链接。
 * The page is a single WebView filling the activity, loading the "url" extra. It must be declared
 * in the manifest.
 */
public class WebActivity extends Activity {
    // These three addresses follow the sdk/entrance pages that the SDK's other web pages use.
    private static final String USER_PROTOCOL_URL = "https://sdk-static.example/sdk/entrance/user-protocol";
    private static final String PRIVACY_URL = "https://sdk-static.example/sdk/entrance/privacy";
    private static final String FIND_ACCOUNT_URL = "https://sdk-static.example/sdk/entrance/find-account";

    private static final String URL_KEY = "url";

    private WebView webView;

    public static void startUserProtocolActivity(Context context) {
        startActivityByUrl(context, USER_PROTOCOL_URL);
    }

    public static void startPrivacyActivity(Context context) {
        startActivityByUrl(context, PRIVACY_URL);
    }

    public static void startFindAccountActivity(Context context) {
        startActivityByUrl(context, FIND_ACCOUNT_URL);
    }

    public static void startActivityByUrl(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
