/*
 * Lists rebate activities under a row of section tabs that stays in step with scrolling. After
 * mapping a response, the presenter calls showSections, which rebuilds the tabs. Tapping a tab
 * scrolls that section's header to the top. Scrolling checks the tab for the section at the first
 * visible item, or the last tab once the final item is visible. selectedSection holds the checked
 * tab's tag and is shared by these paths. Row and button clicks open detail or apply dialogs, and
 * a result code of 333 reloads the list.
 */
package com.teltario.sdk.view.rebate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.base.ActivityResultListener;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.paging.ListState;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateActivityItem;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.rebate.activity.RebateActivityPresenter.RebateActivityView;
import com.teltario.sdk.view.rebate.activity.detail.RebateDetailFragment;
import com.teltario.sdk.view.rebate.apply.RebateApplyFragment;

import java.util.List;

public class RebateActivityFragment extends BaseListFragment<RebateActivityView, RebateActivityItem, RebateActivityPresenter> implements RebateActivityView, ActivityResultListener {
    /**
     * Kept with its concrete type so the section lookups can be called; assigned in createAdapter.
     */
    private RebateActivityAdapter adapter2;
    private LinearLayout sectionContainer;
    /**
     * Compared in highlightSection so a scroll that stays inside the current section changes
     * nothing.
     */
    private String selectedSection;

    private void renderSections(List<String> sections) {
        // With zero or one section the tab row is hidden and this method returns before the
        // existing children are removed.
        if (sections.size() <= 1) {
            sectionContainer.setVisibility(View.GONE);
            return;
        }
        sectionContainer.setVisibility(View.VISIBLE);
        // Cleared first so that a refresh, which calls showSections again, does not append a
        // second set of tabs.
        sectionContainer.removeAllViews();
        final Context context = sectionContainer.getContext();

        for (int i = 0; i < sections.size(); i++) {
            final String section = sections.get(i);
            final CheckedTextView tab = new CheckedTextView(context);

            int hPadding = DensityUtils.dpToPx(context, 10.0F);
            tab.setPadding(hPadding, 0, hPadding, 0);
            String title = RebateActivityPresenter.getSectionTitle(section);
            tab.setText(title);
            tab.setTextSize(13);
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_rebate_section_selector"));
            // The section tag is stored on the view so that highlightSection can find the tab with
            // findViewWithTag and selectSectionTab can read the tag back.
            tab.setTag(section);

            // The first tab starts checked, matching a list that opens at its top.
            if (i == 0) {
                tab.setChecked(true);
                selectedSection = section;
            }


            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab is checked here, and selectSectionTab then unchecks every
                    // other tab and records this tab's section.
                    tab.setChecked(true);
                    scrollToSection(section);
                    selectSectionTab(tab);
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each tab is wrap-width and full-height, with a 10dp gap on its left.
            layoutParams.leftMargin = DensityUtils.dpToPx(context, 10.0F);
            sectionContainer.addView(tab, layoutParams);
        }
    }

    private void scrollToSection(String section) {
        int sectionPosition = adapter2.findSectionPosition(section);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(sectionPosition, 0);
        }
    }

    private void highlightSection(String section) {
        // Returns early when the section is already selected. An empty or unknown tag matches no
        // tab, so the view found is not a CheckedTextView and nothing changes.
        if (section != null && !section.equals(selectedSection)) {
            View view = sectionContainer.findViewWithTag(section);
            if (view instanceof CheckedTextView) {
                CheckedTextView tab = (CheckedTextView) view;
                tab.setChecked(true);
                selectSectionTab(tab);
            }
        }
    }

    @Override
    public void showSections(List<String> sections) {
        renderSections(sections);
    }

    @Override
    public void onApplyClick(RebateActivity activity) {
        // Opens the apply dialog, passing the whole rebate config.
        MainDialogManager.getInstance().addFragment(rootView.getContext(),
                LinkRouter.getDialogFragmentManager(getActivity()),
                RebateApplyFragment.newInstance(activity.getRebateConfig()));
    }

    @Override
    protected RebateActivityPresenter createPresenter() {
        return new RebateActivityPresenter(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int id = ResourceUtils.getLayoutId(inflater.getContext(),"teltario_fragment_rebate");
        return inflater.inflate(id, null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        sectionContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(),"teltario_fragment_rebate_section_container"));
    }


    @Override
    protected BaseListAdapter<RebateActivityItem> createAdapter(Context context) {
        adapter2 = new RebateActivityAdapter(context, presenter);
        return adapter2;
    }

    @Override
    public void showState(int state, ListState listState) {
        super.showState(state, listState);
    }

    @Override
    public void onActivityClick(RebateActivity activity) {
        // Opens the detail dialog keyed only by the config's id.
        MainDialogManager.getInstance().addFragment(rootView.getContext(),
                LinkRouter.getDialogFragmentManager(getActivity()),
                RebateDetailFragment.newInstance(activity.getRebateConfig().getId()));
    }

    @Override
    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled2(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int last = linearLayoutManager.findLastVisibleItemPosition();
            // While the last item is visible, the last tab is forced on, because a short final
            // section may never scroll its header up to the first visible position.
            if (last == linearLayoutManager.getItemCount() - 1) {
                if (sectionContainer.getChildCount() > 0) {
                    // The cast holds because renderSections adds only CheckedTextView children.
                    CheckedTextView childAt = (CheckedTextView) sectionContainer.getChildAt(sectionContainer.getChildCount() - 1);
                    childAt.setChecked(true);
                    selectSectionTab(childAt);
                }
            } else {
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                String section = adapter2.getSectionAt(first);
                highlightSection(section);
            }
        }
    }

    /**
     * Records the tab's tag as selectedSection and unchecks every other tab; callers check the tab
     * itself before or after this call.
     */
    private void selectSectionTab(CheckedTextView tab) {
        selectedSection = (String) tab.getTag();
        for (int i = 0; i < sectionContainer.getChildCount(); i++) {
            View childAt = sectionContainer.getChildAt(i);
            if (childAt instanceof CheckedTextView) {
                if (childAt != tab) {
                    ((CheckedTextView) childAt).setChecked(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 333 triggers a refresh; the request code is not checked.
        if (333 == resultCode) {
            presenter.dispatch(LoadAction.REFRESH);
        }
    }

}
