/*
 * One page of the login rebate dialog. It reads the RebateConfig that RebateDialog placed in its
 * arguments under the class-name key. It fills the title, pay time and rule text, and renders the
 * config's HTML content in a transparent, non-focusable WebView.
 */
package com.teltario.sdk.dialog.rebate;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.widget.webview.DWebView;

/**
 * 登录返利弹窗中的单个返利页面
 */
public class RebatePageFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return LayoutInflater.from(inflater.getContext())
                .inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_login_rebate_item"), null, false);
    }

    @Override
    protected void initViews(View mContentView) {
        final RebateConfig config = getArguments().getParcelable(RebateConfig.class.getName());
        // A missing config is reported through Reporter, and the page is left with its inflated
        // layout unfilled.
        if (config == null) {
            Reporter.captureMessage("LoginRebatePageFragment data is null");
            return;
        }

        TextView titleView = mContentView.findViewById(ResourceUtils.getIdId(mContentView.getContext(), "teltario_login_rebate_item_title"));
        TextView payTimeView = mContentView.findViewById(ResourceUtils.getIdId(mContentView.getContext(), "teltario_login_rebate_item_time"));
        TextView desView = mContentView.findViewById(ResourceUtils.getIdId(mContentView.getContext(), "teltario_login_rebate_item_rule"));
        WebView contentWebView = (DWebView) mContentView.findViewById(ResourceUtils.getIdId(mContentView.getContext(), "teltario_login_rebate_item_content"));
        TextView rule = mContentView.findViewById(ResourceUtils.getIdId(mContentView.getContext(), "teltario_login_rebate_item_rule_title"));

        // An empty description hides both the rule text and its heading, so no empty section is
        // left.
        if (!TextUtils.isEmpty(config.getDesc())) {
            desView.setText(config.getDesc());
        } else {
            desView.setVisibility(View.GONE);
            rule.setVisibility(View.GONE);
        }
        payTimeView.setText(config.getPayTime());

        titleView.setText(config.getName());
        // The content is an HTML string, not a URL, so it is loaded as data with a null base URL
        // and UTF-8 encoding.
        contentWebView.loadDataWithBaseURL(null, config.getContent(), "text/html", "utf-8", null);
        // A transparent background lets the dialog page show behind the HTML. Turning off focus
        // keeps the WebView from taking focus inside the pager.
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.getSettings().setUseWideViewPort(false);
        contentWebView.setFocusable(false);
    }
}
