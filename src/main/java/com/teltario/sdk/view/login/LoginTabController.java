/*
 * Builds the login screen inside the given activity: a row of three tabs, a ViewPager of three
 * login views and an indicator tied to both. Tab titles, pager pages and tabIndexFor share one
 * order (0 phone code, 1 password, 2 quick register), so all three must change together. The
 * instance is not returned; it is registered as the bridge of a ProxyActivity, and its
 * handleBackPressed turns a back press into a login-cancel event.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.base.ProxyBridge;
import com.teltario.sdk.common.utils.AnalyticsTracker;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.login.password.PasswordLoginView;
import com.teltario.sdk.view.login.phone.PhoneLoginView;
import com.teltario.sdk.view.login2.LoginRegisterView;
import com.teltario.sdk.widget.TabIndicatorView;

import java.util.ArrayList;

public class LoginTabController extends ProxyBridge {

    private final Activity activity;
    private final TabIndicatorView tabIndicator;
    private final LinearLayout tabContainer;
    private final ViewPager viewPager;
    private final String tabTitles[] = new String[]{"验证码登录", "密码登录", "快速注册"};

    private LoginTabController(Activity activity, LoginMode loginMode) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        this.activity = activity;
        // The layout must be set before the findViewById calls below, which look up views from it.
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_login_container"));
        this.tabIndicator = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_tab_indicator"));
        this.tabContainer = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_tab_container"));
        this.viewPager = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_viewpager"));
        createTabs(loginMode);

        final ArrayList<View> pagerViews = new ArrayList<>();
        // create sub-views
        pagerViews.add(new PhoneLoginView(activity));
        pagerViews.add(new PasswordLoginView(activity));
        pagerViews.add(new LoginRegisterView(activity));
        viewPager.setAdapter(new LoginPagerAdapter(pagerViews));
        // The limit equals the page count, so no login view is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(pagerViews.size());
        // This is set before the page listener is added, so opening straight on the register tab
        // does not fire onRegisterStart.
        viewPager.setCurrentItem(tabIndexFor(loginMode));
        tabIndicator.setupWithTabLayout(tabContainer);
        tabIndicator.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected tab title is enlarged to 15 sp and the others are set to 14
                // sp; e.g. selecting position 1 gives 14, 15, 14.
                for (int index = 0; index < tabContainer.getChildCount(); index++) {
                    CheckedTextView tabTextView = tabContainer.getChildAt(index).findViewById(ResourceUtils.getIdId(LoginTabController.this.activity, "teltario_tab_title"));
                    tabTextView.setTextSize(position == index ? 15.0f : 14.0f);
                }
                // Index 2 is the register page, so each swipe or tap onto it records a
                // registration start.
                if (position == 2) {
                    AnalyticsTracker.getInstance().onRegisterStart();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Posts a login-cancel event and finishes the activity; returning true reports the back
        // press as handled.
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_CANCEL);
        activity.finish();
        return true;
    }

    public static void openPasswordLogin(Activity activity) {
        new LoginTabController(activity, LoginMode.PASSWORD);
    }

    /**
     * PASSWORD and any mode not listed both map to index 1; PHONE maps to 0 and REGISTER to 2.
     */
    public static int tabIndexFor(LoginMode loginMode) {
        switch (loginMode) {
            case PHONE:
                return 0;
            case PASSWORD:
            default:
                return 1;
            case REGISTER:
                return 2;
        }
    }

    public static void openWithType(Activity activity, LoginMode loginMode) {
        new LoginTabController(activity, loginMode);
    }

    private void createTabs(LoginMode loginMode) {
        for (int index = 0; index < tabTitles.length; index++) {
            String title = tabTitles[index];
            // Each tab inflates its own item layout; only the tab matching the starting mode
            // starts out checked and at the larger 15 sp size.
            int layoutTabId = ResourceUtils.getLayoutId(activity, "teltario_login_tab_item");
            View tabItemView = LayoutInflater.from(activity).inflate(layoutTabId, null, false);
            CheckedTextView tabTitleView = tabItemView.findViewById(ResourceUtils.getIdId(activity, "teltario_tab_title"));
            tabTitleView.setText(title);
            if (index == LoginTabController.tabIndexFor(loginMode)) {
                tabTitleView.setChecked(true);
                tabTitleView.setTextSize(15.0f);
            }
            final int finalIndex = index;
            tabItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finalIndex is copied on each iteration, so every click listener
                    // smooth-scrolls to its own tab.
                    viewPager.setCurrentItem(finalIndex, true);
                }
            });
            // Tabs are added in title order, so a child's index in tabContainer matches the page
            // position that onPageSelected compares against.
            tabContainer.addView(tabItemView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
