/*
 * Draws a sliding tab indicator over a row of tabs and keeps the tabs' checked state in step with
 * a ViewPager. setupWithTabLayout must be called before the pager sends events, because
 * generatePath and onPageSelected read mTabLayout directly. On each pager scroll, onPageScrolled
 * hands the page and fraction to generatePath. That method blends the bounds of the current and
 * next tab, trims the space beside the title, stores the result in l, t, r, b and invalidates.
 * onDraw then paints a drawable resource into those bounds.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.common.utils.ResourceUtils;

public class TabIndicatorView extends View implements ViewPager.OnPageChangeListener {

    /**
     * Indicator bounds in this view's coordinates. generatePath writes them and onDraw reads them;
     * all stay zero until the first page scroll.
     */
    int t;
    int l;
    int r;
    int b;
    private LinearLayout mTabLayout;
    /**
     * Set in onMeasure from the height spec size; generatePath uses it as the indicator height,
     * and it is zero before the first measure.
     */
    private int mIndicatorHeight;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns half the width difference between a tab and its title view. For example, a tab 200
     * wide with a title 120 wide gives (200 - 120) / 2 = 40. Returns 0 if the tab or title is
     * missing or either has no width yet, so the indicator then spans the whole tab.
     */
    private int getIndicatorExcludeSpace(int index) {
        View tabView = getTabViewByPosition(index);
        if (tabView == null) {
            return 0;
        }
        View titleView = tabView.findViewById(
                ResourceUtils.getIdId(
                        tabView.getContext(), "teltario_tab_title"));
        if (titleView == null) {
            return 0;
        }
        int tabViewWidth = tabView.getWidth();
        int titleViewWidth = titleView.getWidth();
        if (tabViewWidth > 0 && titleViewWidth > 0) {
            return (tabViewWidth - titleViewWidth) / 2;
        }
        return 0;
    }

    /**
     * Returns null for a position outside the tab layout's children.
     */
    private View getTabViewByPosition(int postion) {
        return mTabLayout.getChildAt(postion);
    }

    /**
     * positionOffset is the fraction of the way from page position toward the next page, as a
     * ViewPager reports it.
     */
    public void generatePath(int position, float positionOffset) {
        RectF indicatorRect = new RectF();
        View currentTab = getTabViewByPosition(position);
        if (currentTab == null) {
            return;
        }
        // Trimming uses the current tab's title even while sliding toward the next tab.
        int indicatorExcludeSpace = getIndicatorExcludeSpace(position);
        int indicatorLeft;
        int indicatorRight;
        int indicatorTop;
        float scale = positionOffset;

        // Blending only happens when a next tab exists; on the last tab any offset falls through
        // to the plain current-tab bounds.
        if (scale > 0 && position < mTabLayout.getChildCount() - 1) {
            // If there is an offset, start interpolating left and right
            // coordinates between current and next tab.

            View nextTab = getTabViewByPosition(position + 1);
            int nextIndicatorLeft = 0;
            int nextIndicatorRight = 0;
            if (nextTab != null) {
                // Linear blend of the two tabs' edges: current left 0, next left 200 and scale
                // 0.25 give 200 * 0.25 + 0 * 0.75 = 50.
                nextIndicatorLeft = (int) (nextTab.getLeft() * scale + currentTab.getLeft() * (1.0f - scale));
                nextIndicatorRight =
                        (int) (nextTab.getRight() * scale + currentTab.getRight() * (1.0f - scale));
            }
            indicatorLeft = nextIndicatorLeft + indicatorExcludeSpace;
            indicatorRight = nextIndicatorRight - indicatorExcludeSpace;
            indicatorTop = currentTab.getTop() + getPaddingTop();
            indicatorRect
                    .set(indicatorLeft, indicatorTop, indicatorRight,
                            currentTab.getBottom() - getPaddingBottom());

        } else {
            // Set the Indicator's left and right bounds based on the current
            // tab.
            indicatorLeft = currentTab.getLeft() + indicatorExcludeSpace;
            indicatorRight = currentTab.getRight() - indicatorExcludeSpace;
            indicatorTop = currentTab.getTop() + getPaddingTop();
            indicatorRect
                    .set(indicatorLeft, indicatorTop, indicatorRight,
                            currentTab.getBottom() - getPaddingBottom());
            // A zero-width or zero-height rectangle, as for a tab not yet laid out, keeps the
            // previous bounds instead of drawing a collapsed indicator.
            if (indicatorRect.isEmpty()) {
                return;
            }
        }
        r = indicatorRight;
        l = indicatorLeft;
        t = indicatorTop;
        // The bottom comes from this view's measured height, not from the tab's bottom.
        b = indicatorTop + mIndicatorHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is looked up by name and loaded again on every draw.
        int drawableId = ResourceUtils.getDrawableId(
                getContext(), "teltario_tab_indicator_background");
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(l, t, r, b);
        drawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mIndicatorHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Registers this view for scroll and selection events; the tab layout must already be set
        // before the pager delivers them.
        viewPager.addOnPageChangeListener(this);
    }

    public void setupWithTabLayout(LinearLayout tabLayout) {
        mTabLayout = tabLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        generatePath(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // A tab's title is checked only when the tab's index equals the selected page; titles that
        // are not CheckedTextView are left alone.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View view = mTabLayout.getChildAt(i);
            View titleView = view.findViewById(
                    ResourceUtils.getIdId(view.getContext(), "teltario_tab_title"));
            if (titleView instanceof CheckedTextView) {
                final boolean selection = position == i;
                ((CheckedTextView) titleView).setChecked(selection);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
