/*
 * Builds a tabbed page whose content view is the tab layout. After the inherited toolbar wiring,
 * setupTabs creates one tab view per title from createTitles and attaches the fragments from
 * createFragments to the ViewPager. It then links the indicator to both the tab row and the pager.
 * Tabs drive the pager by index, so title i selects fragment i, and subclasses must return both
 * lists in the same order. The class listens to its own pager, and its three page callbacks are
 * empty hooks.
 */
package com.teltario.sdk.base;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabFragment extends BaseFragment2 implements ViewPager.OnPageChangeListener {

    /**
     * Holds the starting page only: setupTabs fills it from the PAGE_INDEX argument, and the page
     * callbacks here do not update it.
     */
    protected int currentPageIndex = 0;
    protected LinearLayout tabContainer;
    protected TabIndicatorView tabIndicator;
    protected ViewPager viewPager;
    protected List<Fragment> fragments = new ArrayList<>();
    protected List<String> tabTitles = new ArrayList<>();

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_tablayout");
        // With a null root, the layout_ attributes on the layout's top view are not applied at
        // inflation time.
        return inflater.inflate(layoutId, null, false);
    }

    protected abstract List<String> createTitles();

    protected abstract List<Fragment> createFragments();

    /**
     * Hook for custom tab views; returning null makes addTabItems inflate the default tab item
     * layout. A custom view still needs a CheckedTextView with the tab title id to receive its
     * text and the first-tab check.
     */
    protected View createTabView(int tabIndex, String title) {
        return null;
    }

    /**
     * Returns the red point view of the first tab whose title text equals targetTitle. Gives null
     * when no tab matches or the tab has no such view; tabContainer must already be set by
     * setupTabs.
     */
    protected View findTabRedPoint(String targetTitle) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View childAt = tabContainer.getChildAt(i);
            TextView textView = childAt.findViewById(ResourceUtils.getIdId(childAt.getContext(), "teltario_tab_title"));
            if (textView != null && targetTitle.equals(textView.getText().toString())) {
                return childAt.findViewById(ResourceUtils.getIdId(childAt.getContext(), "teltario_tab_red_point"));
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    protected boolean shouldSetupTabs() {
        return true;
    }

    protected void setupTabs() {
        // With no root view yet, every tab field is left unset.
        if (rootView == null) return;

        tabContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_tab_container"));
        viewPager = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_viewpager"));
        tabIndicator = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_tab_indicator"));
        viewPager.addOnPageChangeListener(this);

        // 添加tab item
        addTabItems(rootView.getContext());

        // 添加fragment
        fragments = createFragments();
        // Fragments are created after the tab views, so the adapter and indicator see the final
        // lists; the child fragment manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
        // A limit equal to the page count keeps every page alive once it is created; for example,
        // three fragments give a limit of 3, so swiping never destroys one.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabIndicator.setupWithTabLayout(tabContainer);
        tabIndicator.setupWithViewPager(viewPager);

        // init page index
        if (getArguments() != null) {
            currentPageIndex = getArguments().getInt("PAGE_INDEX", 0);
        }
        // Applied after the tab views exist; the first-tab check posted in addTabItems runs later
        // and skips itself if this moved the pager off page 0.
        viewPager.setCurrentItem(currentPageIndex);
    }

    @Override
    protected void initToolbarViews(final View rootView) {
        super.initToolbarViews(rootView);
        if (shouldSetupTabs()) {
            setupTabs();
        }
    }

    @SuppressLint("InflateParams")
    private void addTabItems(Context context) {
        // Replaces the field with the subclass's list; each title becomes one tab, added to
        // tabContainer in order.
        tabTitles = createTitles();
        for (int index = 0; index < tabTitles.size(); index++) {
            // Captured per iteration so that each click listener selects its own page.
            final int finalIndex = index;
            String title = tabTitles.get(index);

            View tabItem = createTabView(index, title);

            if (tabItem == null) {
                int layoutId = ResourceUtils.getLayoutId(context, "teltario_tab_item");
                tabItem = LayoutInflater.from(context).inflate(layoutId, null, false);
            }

            final CheckedTextView tab = tabItem.findViewById(ResourceUtils.getIdId(context, "teltario_tab_title"));
            if (tab != null) {
                tab.setText(title);
                if (finalIndex == 0) {
                    // Posted rather than applied at once because the starting page is set only
                    // after all tabs are added; if PAGE_INDEX moved the pager, tab 0 is not
                    // checked.
                    tab.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager.getCurrentItem() == 0) {
                                tab.setChecked(true);
                            }
                        }
                    });
                }
            }
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Smooth-scrolls to this tab's page, so tab i maps to adapter position i.
                    viewPager.setCurrentItem(finalIndex, true);
                }
            });
            // Each tab takes its content width and the full height of the row.
            tabContainer.addView(tabItem, LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
