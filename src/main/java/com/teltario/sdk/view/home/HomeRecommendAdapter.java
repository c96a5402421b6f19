/*
 * Feeds the recommend cards of the navigation panel from one list that holds either real
 * recommends or null placeholders. The presenter supplies the last loaded list, tells which card
 * is selected, and receives taps through its view. Loading calls showPlaceholders, a result calls
 * showRecommends, and a failure falls back through showFailure. Each root view is tagged once when
 * it is created, and binding reads that tag back to build the selection key.
 */
package com.teltario.sdk.view.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.view.dialog.HomePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommend cards of the navigation panel. Placeholders are empty cards (null items) shown while
 * loading; a tap on one reaches onRecommendItemClicked with no recommend, which reloads. Every
 * item root carries the recommend tag string, which HomeFragment.highlightSelected looks for.
 */
public class HomeRecommendAdapter extends BaseAdapter<HomeRecommendAdapter.RecommendViewHolder> {
    /**
     * Number of empty cards shown while the recommends load.
     */
    private static final int PLACEHOLDER_COUNT = 4;

    private final HomePresenter presenter;
    /**
     * May hold nulls for placeholders, so every read in binding checks for null first.
     */
    private final List<HomeRecommend> items = new ArrayList<>();

    public HomeRecommendAdapter(Context context, HomePresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    public void showPlaceholders() {
        items.clear();
        for (int i = 0; i < PLACEHOLDER_COUNT; i++) {
            items.add(null);
        }
        notifyDataSetChanged();
    }

    /**
     * The entries are copied into this adapter's own list, so later changes to the passed list are
     * not shown until it is called again.
     */
    public void showRecommends(List<HomeRecommend> recommends) {
        items.clear();
        items.addAll(recommends);
        notifyDataSetChanged();
    }

    /**
     * Keeps the last list that loaded; with none, the placeholders stay so a tap can retry.
     */
    public void showFailure() {
        // A null list from the presenter means no load has succeeded yet.
        if (presenter.getRecommends() != null) {
            showRecommends(presenter.getRecommends());
        } else {
            showPlaceholders();
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_home_recommend_item");
        View view = inflater.inflate(layoutId, parent, false);
        // The same tag string goes on every card; onBindViewHolder joins it with the card's title
        // to form the selection key.
        view.setTag(context.getString(ResourceUtils.getStringId(context, "teltario_home_select_recommend_tag")));
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        final HomeRecommend recommend = items.get(position);
        View itemView = holder.itemView;
        String recommendTag = (String) itemView.getTag();

        // setBackgroundResource can replace the view's padding with the drawable's own padding, so
        // the current values are saved here and restored after the swap.
        int paddingLeft = itemView.getPaddingLeft();
        int paddingTop = itemView.getPaddingTop();
        int paddingRight = itemView.getPaddingRight();
        int paddingBottom = itemView.getPaddingBottom();
        // With tag T and title "Gifts", the card is drawn as selected only when the presenter
        // reports "TGifts"; a placeholder always gets the plain shadow background.
        if (recommend != null && presenter.isSelectedTag(recommendTag + recommend.getTitle())) {
            itemView.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_main_recommend_selected"));
        } else {
            itemView.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_home_recommend_shadow_background"));
        }
        itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (recommend != null) {
            ImageLoader.loadImage(holder.icon, recommend.getIcon());
            holder.title.setText(recommend.getTitle());
            holder.subTitle.setText(recommend.getSubTitle());
            holder.redPoint.setVisibility(recommend.isRedPoint() ? View.VISIBLE : View.GONE);
        } else {
            holder.icon.setImageDrawable(null);
            holder.title.setText(null);
            holder.subTitle.setText(null);
            holder.redPoint.setVisibility(View.GONE);
        }

        // The listener is set on every bind so that it captures this row's recommend, which is
        // null for a placeholder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives after the view has detached from the presenter is dropped.
                if (presenter.isViewAttached()) {
                    // getAdapterPosition gives the row's current place, which can differ from the
                    // bound position after the list has changed.
                    presenter.getView().onRecommendItemClicked(v, recommend, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four card views by resource name once for each holder.
     */
    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subTitle;
        final View redPoint;

        RecommendViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            icon = itemView.findViewById(ResourceUtils.getIdId(context, "teltario_home_recommend_icon"));
            title = itemView.findViewById(ResourceUtils.getIdId(context, "teltario_home_recommend_title"));
            subTitle = itemView.findViewById(ResourceUtils.getIdId(context, "teltario_home_recommend_sub_title"));
            redPoint = itemView.findViewById(ResourceUtils.getIdId(context, "teltario_home_recommend_red_point"));
        }
    }
}
