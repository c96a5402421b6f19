/*
 * Loads a link in a WebView inside a dialog and waits for it to redirect to a non-web scheme. The
 * first such URL is handed to Android as an ACTION_VIEW intent, and the dialog closes. A scheme no
 * app handles, or 5 seconds with no hand-off, ends in a toast and a dismiss. In the no-handler
 * case a fixed text is also copied to the clipboard.
 */
package com.teltario.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.TextHelper;
import android.text.TextUtils;

public class ExternalLinkDialog extends TransparentDialog {

    public ExternalLinkDialog(final Context context, String url) {
        // Uses its own transparent style instead of the default TransparentDialog style.
        super(context, ResourceUtils.getStyleId(context, "teltario_main_dialog_transparent"));

        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_direct_to_external_app"), null);
        final WebView webView = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_direct_to_external_app_wv"));
        setContentView(view);
        // The dialog is shown before the page starts loading, so the isShowing check in the
        // timeout below sees it as open.
        show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // http and https links stay in the WebView because the default handling
                    // returns false. Any other scheme, for example a custom app scheme, is
                    // launched as an external activity.
                    if ("https".equalsIgnoreCase(scheme) || ("http".equalsIgnoreCase(scheme))) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // resolveActivity returns null when no installed app handles the URI. That
                        // path copies the fixed text and closes the dialog.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            dismiss();
                        } else {
                            onJumpFailed(false);
                        }
                    }
                    // Returning true stops the WebView from trying to load the non-web URL itself.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse or launch exception falls back to the WebView's default handling of the
                // URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // give up when the page has not redirected after 5 seconds
        ThreadUtils.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog already dismissed by a successful jump or an earlier failure makes this
                // delayed check do nothing, so failure is reported at most once by this path.
                if (isShowing()) {
                    webView.stopLoading();
                    onJumpFailed(true);
                }
            }
        }, 5000L);
    }

    /**
     * tryAgain = true is the timeout case and only shows a retry toast. false is the no-handler
     * case and also copies the fixed text. Both dismiss.
     */
    private void onJumpFailed(boolean tryAgain) {
        if (tryAgain) {
            ThreadUtils.getInstance().showToast(getContext(), "跳转失败，请稍后再试");
        } else {
            ThreadUtils.getInstance().showToast(getContext(), "跳转失败，已复制QQ123456789");
            TextHelper.copyToClipboard(getContext(), "123456789");
        }
        dismiss();
    }

    /**
     * opens the link in a dialog, or shows a toast when the link is empty
     */
    public static void openLink(Context context, String url) {
        // An empty or null url shows a toast and creates no dialog.
        if (TextUtils.isEmpty(url)) {
            ThreadUtils.getInstance().showToast(context, "App跳转链接不能为空");
        } else {
            new ExternalLinkDialog(context, url);
        }
    }
}
