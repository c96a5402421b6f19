/*
 * Shows a single flat list that mixes section header items with activity items. Whether an item
 * carries a section decides its view type and holder. The fragment uses the two lookup helpers to
 * keep its section tabs and the list in step, mapping tags to positions and positions back to
 * tags.
 */
package com.teltario.sdk.view.rebate.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.data.RebateActivityItem;

public class RebateActivityAdapter extends BaseListAdapter<RebateActivityItem> {
    private final RebateActivityPresenter presenter;

    protected RebateActivityAdapter(Context context, RebateActivityPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 200 gets the section header layout; any other type that reaches this method is
        // inflated as an activity row.
        if (viewType == 200) {
            int id = ResourceUtils.getLayoutId(context,"teltario_rebate_activity_section_item");
            return new SectionViewHolder(inflater.inflate(id, parent, false), presenter);
        }
        int id = ResourceUtils.getLayoutId(context,"teltario_rebate_activity_item");
        return new ActivityViewHolder(inflater.inflate(id, parent, false), presenter);
    }

    // 100: footer, 200: section header, 201: activity item
    @Override
    public int getItemViewType(int position) {
        // When a footer is shown it takes the position one past the last item, so it is tested
        // before items.get, which would be out of range there.
        if (showFooter() && position == getItemCount() - 1) {
            return 100;
        }
        RebateActivityItem item = items.get(position);
        if (item.getSection() != null) {
            return 200;
        }
        return 201;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bindSection(items.get(position).getSection());
            return;
        }
        if (holder instanceof ActivityViewHolder) {
            ((ActivityViewHolder) holder).bind(items.get(position).getRebateActivity());
            return;
        }
    }

    /**
     * Returns the index of the first header whose tag equals section; section must be non-null. On
     * a miss it reports the event and falls back to 0, so the caller scrolls to the top.
     */
    protected int findSectionPosition(String section) {
        for (int i = 0; i < items.size(); i++) {
            if (section.equals(items.get(i).getSection())) {
                return i;
            }
        }
        Reporter.captureMessage("section not found");
        return 0;
    }

    /**
     * Walks from the start and remembers the last header seen up to and including pos. For items
     * [header a, x, y, header b, z], pos 2 gives "a" and pos 3 gives "b". Gives "" when there is
     * no item at all, and a pos below 0 yields the first item's section.
     */
    protected String getSectionAt(int pos) {
        String section = "";
        for (int i = 0; i < items.size(); i++) {
            String current = items.get(i).getSection();
            if (current != null) {
                section = current;
            }
            if (i >= pos) {
                break;
            }
        }
        return section;
    }
}
