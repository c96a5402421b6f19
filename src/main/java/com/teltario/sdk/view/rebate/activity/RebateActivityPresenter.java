/*
 * Loads rebate activities in one request as a map from section tag to activities, then flattens it
 * into an ordered list of header and activity items. While mapping it also prepares each
 * activity's display text and tells an attached view which sections are present. getSectionTitle
 * turns a tag into the label shared by the tabs and the header rows.
 */
package com.teltario.sdk.view.rebate.activity;

import android.text.TextUtils;

import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.paging.BaseMappedPagingPresenter;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateActivityItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RebateActivityPresenter extends BaseMappedPagingPresenter<RebateActivityPresenter.RebateActivityView, Map<String, List<RebateActivity>>, RebateActivityItem> {

    protected RebateActivityPresenter(RebateActivityView view) {
        super(view);
    }

    @Override
    protected List<RebateActivityItem> mapItems(Map<String, List<RebateActivity>> rebateMap) {
        // This fixed list sets the display order of the sections; any map key not listed here is
        // dropped.
        List<String> sectionTags = new ArrayList<>();
        sectionTags.add("single_day_single_recharge");
        sectionTags.add("single_day_total_recharge");
        sectionTags.add("time_limit_total_recharge");
        sectionTags.add("long_time_total_recharge");
        sectionTags.add("other");

        List<String> sections = new ArrayList<>();
        List<RebateActivityItem> activityItems = new ArrayList<>();
        for (String sectionTag : sectionTags) {
            List<RebateActivity> rebateActivities = rebateMap.get(sectionTag);
            // A section that is absent or empty gets neither a header nor a tab.
            if (rebateActivities != null && !rebateActivities.isEmpty()) {
                sections.add(sectionTag);
                activityItems.add(new RebateActivityItem(sectionTag));
                for (RebateActivity activity : rebateActivities) {
                    String stripHtmlContent = TextHelper.stripHtml(activity.getRebateConfig().getContent());
                    // The stripped text is cut to 200 characters; for example, 350 characters
                    // become the first 200.
                    if (stripHtmlContent.length() > 200) {
                        stripHtmlContent = stripHtmlContent.substring(0, 200);
                    }
                    // Text that is empty after stripping is replaced with a fixed placeholder so
                    // the row never shows a blank body.
                    if (TextUtils.isEmpty(stripHtmlContent)) {
                        stripHtmlContent = "查看活动详情";
                    }
                    // Stored on the config, where ActivityViewHolder reads it back with
                    // getStripHtmlContent.
                    activity.getRebateConfig().setStripHtmlContent(stripHtmlContent);
                    activityItems.add(new RebateActivityItem(activity));
                }
            }
        }
        // The response can arrive after the view has detached, so the tabs are only pushed to a
        // view that is still attached.
        if (isViewAttached()) {
            getView().showSections(sections);
        }
        return activityItems;
    }

    @Override
    protected Call<Map<String, List<RebateActivity>>> fetchPage(int pageIndex, int pageSize) {
        // The request sends the session access token, the game id and the sub-user id.
        return ApiClient.getApiService().getRebateActivity(SessionManager.getInstance().getAccessToken(),
                AppState.gameId, SessionManager.getInstance().getSubUserInfo().getSubId());
    }

    /**
     * Tags with no known title are returned unchanged. The tag must be non-null, because a switch
     * on null throws.
     */
    public static String getSectionTitle(String sectionTag) {
        switch (sectionTag) {
            case "single_day_single_recharge":
                return "单日单笔";
            case "single_day_total_recharge":
                return "单日累充";
            case "time_limit_total_recharge":
                return "限时累充";
            case "long_time_total_recharge":
                return "长期累充";
            case "other":
                return "其他类型";
            default:
                return sectionTag;
        }
    }

    public interface RebateActivityView extends BasePagingPresenter.PagingView<RebateActivityItem> {

        void onActivityClick(RebateActivity rebateActivity);

        void showSections(List<String> sections);

        void onApplyClick(RebateActivity rebateActivity);
    }
}
