/*
 * Runs the home navigation panel: a user header, menu containers and a recommendation list that
 * HomePresenter fills through the HomeView callbacks. Clicks on the containers open child
 * fragments through MainDialogManager. The current selection lives as a string tag in
 * MainDialogManager: highlightSelected writes it, and initViews and showRecommends read it back so
 * the highlight survives a view rebuild or a data reload. The public select methods pick an entry
 * by tag, title or href. If the item is not laid out yet, they scroll to it first and act once
 * scrolling goes idle. initViews must run before the other methods, because it creates the list,
 * adapter and layout manager they use.
 */
package com.teltario.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.ActivityResultListener;
import com.teltario.sdk.base.BaseFragment2;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.home.HomeRecommendAdapter;
import com.teltario.sdk.view.home.HomeStatusFragment;
import com.teltario.sdk.view.server.ServersFragment;
import com.teltario.sdk.view.message.MessageFragment;
import com.teltario.sdk.view.customer.CustomerFragment;
import com.teltario.sdk.view.wallet.WalletFragment;
import com.teltario.sdk.view.dialog.password.PersonalFragment;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.widget.HorizontalItemDecoration;
import com.teltario.sdk.widget.SpeedLinearLayoutManager;
import com.teltario.sdk.widget.VerticalItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment<HomePresenter> implements View.OnClickListener,
        HomePresenter.HomeView, ActivityResultListener {

    /**
     * Speed-adjustable manager shared by every scroll here; each caller sets its own
     * milliseconds-per-inch before scrolling, because the value persists between scrolls (400 for
     * the first-show nudge, 25 for targeted scrolls).
     */
    private SpeedLinearLayoutManager layoutManager;

    private ImageView userIcon;
    private TextView username;
    private TextView zhiyueLevel;
    private View zhiyueContainer;
    private View userContainer;
    private View realNameHint;
    private View serversContainer;
    private View messageCenterContainer;
    private View customerContainer;
    private View walletContainer;
    private View messageCenterHint;
    private View personalHint;
    private RecyclerView recommendList;
    /**
     * Null until initViews runs; reload checks it so a reload before the views exist does nothing.
     */
    private HomeRecommendAdapter adapter;

    public HomeFragment() {
    }

    /**
     * Nudges the recommendation list by 100dp (sideways in portrait, downward in landscape) one
     * second after data first arrives, then scrolls it back to item 0. The nudge only happens when
     * the list has more items than spanCount. In portrait spanCount is 2, so 3 items nudge and 2
     * do not. In landscape it is the smaller of the item count and the children currently laid
     * out.
     */
    private void autoScrollOnFirstShow() {
        int spanCount = 0;
        int dx;
        int dy;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
            dx = DensityUtils.dp2px(recommendList.getContext(), 100.0F);
            dy = 0;
        } else {
            spanCount = Math.min(adapter.getItemCount(), recommendList.getChildCount());
            dy = DensityUtils.dp2px(recommendList.getContext(), 100.0F);
            dx = 0;
        }
        // The preference defaults to true and is cleared before the delayed post, so the nudge
        // happens at most once until that preference is reset.
        if (PrefsHelper.getBoolean2("SP_KEY_SPLASH_ACTION", true) && adapter.getItemCount() > spanCount) {
            PrefsHelper.putBoolean2("SP_KEY_SPLASH_ACTION", false);
            ThreadUtils.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int maxSpeed = 400;
                    layoutManager.setMillisecondsPerInch(maxSpeed);
                    // Uses the reflective fixed-duration scroll so the nudge takes 1200 ms
                    // regardless of distance.
                    smoothScrollRecyclerView(dx, dy);
                    // 设置监听滑动事件，用于在平滑滑动到指定位置之后回到顶部
                    recommendList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // The listener removes itself before scrolling back, so the idle
                                // state at the end of the return scroll does not start another
                                // return.
                                recommendList.setOnScrollListener(null);
                                recommendList.smoothScrollToPosition(0);
                            }
                        }
                    });
                }
            }, 1000L);
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // The level is read only when a member object exists; otherwise the whole badge is hidden.
        // userInfo itself must be non-null.
        if (userInfo.getZhiyueMember() != null) {
            UserInfo.ZhiyueMember zhiyueMember = userInfo.getZhiyueMember();
            zhiyueLevel.setText("指悦会员V" + zhiyueMember.getLevel());
            zhiyueContainer.setVisibility(View.VISIBLE);
        } else {
            zhiyueContainer.setVisibility(View.GONE);
        }
        String idStatus = userInfo.getIdStatus();
        // The real-name hint stays visible for any other status, including null.
        if ("success".equals(idStatus) || "processing".equals(idStatus)) {
            realNameHint.setVisibility(View.GONE);
        } else {
            realNameHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPersonalHint(boolean show) {
        personalHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each container opens its own fragment tagged with where the navigation came from. Any
        // other view opens nothing but is still highlighted.
        Context context = v.getContext();
        BaseFragment2 fragment = null;
        Bundle args = new Bundle();
        if (v == serversContainer) {
            fragment = new ServersFragment();
            args.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == messageCenterContainer) {
            fragment = new MessageFragment();
            args.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == customerContainer) {
            fragment = new CustomerFragment();
            args.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == walletContainer) {
            fragment = new WalletFragment();
            args.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == userContainer) {
            fragment = new PersonalFragment();
            args.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.USERINFO.name());
        }
        if (fragment != null) {
            fragment.setArguments(args);
            MainDialogManager.getInstance().addFragment(context, getFragmentManager(), fragment, true);
        }
        // Highlighting runs after the fragment is added and also for clicks that open nothing,
        // which keeps the stored selection tag in step with the click.
        selectView(v);
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    /**
     * Shows the status fragment's loading state if it is on top, swaps the list to placeholders,
     * and refetches recommendations and user info. Red points are not refetched here.
     */
    public void reload() {
        if (presenter != null && adapter != null) {
            com.teltario.sdk.base.BaseFragment topFragment = MainDialogManager.getInstance().getTopFragment();
            if (topFragment instanceof HomeStatusFragment) {
                ((HomeStatusFragment) topFragment).showLoading();
            }
            adapter.showPlaceholders();
            // 加载指定的用户信息和推荐信息
            presenter.loadRecommends();
            presenter.loadUserInfo();
        }
    }

    private void selectView(View view) {
        highlightSelected(view, null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_main_navigation_layout");
        return inflater.inflate(layoutId, null, false);
    }

    /**
     * Finds the first loaded recommendation whose title is a substring of pageName, so a pageName
     * that contains "Wallet" matches a title "Wallet". An empty title matches any pageName.
     */
    public boolean selectRecommendByTitle(String pageName, boolean performClick) {
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }
        // Before recommendations arrive, the request is stored as recommend tag plus pageName and
        // false is returned. showRecommends later highlights the match through matchesRecommend.
        if (presenter == null || ((HomePresenter) presenter).getRecommends() == null) {
            Context context = rootView.getContext();
            String recommendTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_recommend_tag"));
            MainDialogManager.getInstance().setTag(recommendTag + pageName);
        } else {
            List<HomeRecommend> recommends = ((HomePresenter) presenter).getRecommends();
            int size = recommends.size();
            for (int position = 0; position < size; position++) {
                HomeRecommend recommend = recommends.get(position);
                if (recommend.getTitle() != null && pageName.contains(recommend.getTitle())) {
                    selectRecommendAt(recommend, position, performClick);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initViews(View root) {
        Context context = root.getContext();
        userIcon = (ImageView) root.findViewById(ResourceUtils.getIdId(context, "teltario_home_user_icon"));
        username = (TextView) root.findViewById(ResourceUtils.getIdId(context, "teltario_home_username"));
        zhiyueLevel = (TextView) root.findViewById(ResourceUtils.getIdId(context, "teltario_home_zhiyue_level"));
        zhiyueContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_zhiyue_container"));
        userContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_user_container"));
        realNameHint = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_real_name_hint"));
        serversContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_servers_container"));
        messageCenterContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_message_center_container"));
        customerContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_customer_container"));
        walletContainer = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_wallet_container"));
        messageCenterHint = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_message_center_hint"));
        personalHint = root.findViewById(ResourceUtils.getIdId(context, "teltario_home_personal_hint"));

        // These tag strings all contain "tag", which is how findViewsByTag finds them;
        // highlightSelected then sorts them by whether they contain the menu or user resource
        // strings.
        userContainer.setTag("user_tag");
        serversContainer.setTag("servers_menu_tag");
        messageCenterContainer.setTag("message_menu_tag");
        customerContainer.setTag("customer_menu_tag");
        walletContainer.setTag("wallet_menu_tag");

        RecyclerView.ItemDecoration itemDecoration = null;
        int layoutOrientation;
        int screenOrientation = getResources().getConfiguration().orientation;
        // Portrait lays recommendations out horizontally with horizontal spacing; landscape lays
        // them out vertically.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutOrientation = LinearLayoutManager.HORIZONTAL;
            itemDecoration = new HorizontalItemDecoration(context, 3,
                    15);
        } else {
            layoutOrientation = LinearLayoutManager.VERTICAL;
            itemDecoration = new VerticalItemDecoration(context, 6.0F, 5);
        }

        recommendList = (RecyclerView) root.findViewById(ResourceUtils.getIdId(context, "teltario_recommend_list"));
        layoutManager = new SpeedLinearLayoutManager(context, layoutOrientation, false);
        recommendList.setLayoutManager(layoutManager);
        adapter = new HomeRecommendAdapter(context, presenter);
        recommendList.setAdapter(adapter);
        recommendList.addItemDecoration(itemDecoration);

        serversContainer.setOnClickListener(this);
        messageCenterContainer.setOnClickListener(this);
        customerContainer.setOnClickListener(this);
        walletContainer.setOnClickListener(this);
        userContainer.setOnClickListener(this);

        Login login = SessionManager.getInstance().getLogin();
        // Restores the avatar and nickname from the stored login; this assumes a login always
        // carries a user.
        if (login != null) {
            Login.User user = login.getUser();
            ImageLoader.loadCircleImage(userIcon, user.getIcon(), ResourceUtils.getDrawableId(root.getContext(), "teltario_default_user_icon"));
            username.setText(user.getNickname());
        }
        String tag = MainDialogManager.getInstance().getTag();
        String homeSelectMenuTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_menu_tag"));
        String homeSelectUserTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_user_tag"));
        // Restores a menu or user highlight after the view is recreated. The stored tag is looked
        // up as an exact view tag, and a missing view leaves everything unhighlighted, because
        // highlightSelected ignores null.
        if (tag != null && (tag.contains(homeSelectMenuTag) || tag.contains(homeSelectUserTag))) {
            View target = root.findViewWithTag(tag);
            selectView(target);
        }
    }

    /**
     * Takes the presenter's result: null means the request failed, a list means success.
     */
    @Override
    public void showRecommends(List<HomeRecommend> recommends) {
        com.teltario.sdk.base.BaseFragment topFragment = MainDialogManager.getInstance().getTopFragment();
        if (recommends != null) {
            adapter.showRecommends(recommends);
            if (topFragment instanceof HomeStatusFragment) {
                // With the status fragment on top, the first item is opened automatically so that
                // fragment gets real content. An empty list shows its error state instead.
                if (!recommends.isEmpty()) {
                    onRecommendItemClicked(recommendList.getLayoutManager().findViewByPosition(0), recommends.get(0), 0);
                } else {
                    ((HomeStatusFragment) topFragment).showError();
                }
            } else {
                String tag = MainDialogManager.getInstance().getTag();
                Context context = rootView.getContext();
                String homeSelectRecommendTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_recommend_tag"));
                int size = recommends.size();
                for (int i = 0; i < size; i++) {
                    HomeRecommend linkHref = recommends.get(i);
                    // Otherwise each recommendation matching the stored tag is highlighted; rows
                    // not laid out yet give a null view and are skipped.
                    if (matchesRecommend(tag, homeSelectRecommendTag, linkHref.getTitle(), topFragment)) {
                        highlightSelected(recommendList.getLayoutManager().findViewByPosition(i), linkHref);
                    }
                }
            }
            autoScrollOnFirstShow();
        } else {
            // On failure the adapter shows its failure state and the status fragment leaves its
            // loading state.
            adapter.showFailure();
            if (topFragment instanceof HomeStatusFragment) {
                ((HomeStatusFragment) topFragment).showContent();
            }
        }
        // In both paths, the fragment on top of the dialog stack gets handleAnnotation once data
        // handling is done.
        List<com.teltario.sdk.base.BaseFragment> fragments = MainDialogManager.getInstance().getFragmentStack();
        if (!fragments.isEmpty()) {
            fragments.get(fragments.size() - 1).handleAnnotation();
        }
    }

    /**
     * Scrolls fast (25 ms per inch) to an off-screen item. When scrolling stops, it clicks or
     * highlights that item; if the row still isn't laid out, it reports a message instead.
     */
    private void smoothScrollToRecommend(final HomeRecommend linkHref, final int targetPosition, final boolean performClick) {
        layoutManager.setMillisecondsPerInch(25);
        recommendList.smoothScrollToPosition(targetPosition);
        recommendList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener removes itself before acting, so it fires for one idle
                    // transition only.
                    recommendList.setOnScrollListener(null);
                    View view = recommendList.getLayoutManager().findViewByPosition(targetPosition);
                    if (view != null) {
                        if (performClick) {
                            onRecommendItemClicked(view, linkHref, targetPosition);
                        } else {
                            highlightSelected(view, linkHref);
                        }
                    } else {
                        Reporter.captureMessage("smoothToTargetPositionAndClickItem item view not found");
                    }
                }
            }
        });
    }

    /**
     * Scrolls when the target is at or beyond either visible edge. With first 2 and last 5, target
     * 2 or 5 scrolls and target 3 does not, so a partly clipped edge item is brought fully into
     * view.
     */
    private void scrollToPositionIfHidden(int targetPosition) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (targetPosition <= firstVisibleItemPosition || lastVisibleItemPosition <= targetPosition) {
            layoutManager.setMillisecondsPerInch(25);
            layoutManager.smoothScrollToPosition(recommendList, null, targetPosition);
        }
    }

    /**
     * Walks every tagged view and gives the selected one its selected background, the user, menu
     * and recommendation groups each with their own drawable. All other tagged views get a
     * transparent or shadow background. A null selectedView changes nothing.
     */
    public void highlightSelected(View selectedView, HomeRecommend recommendClicked) {
        if (selectedView == null) {
            return;
        }
        Context context = selectedView.getContext();
        String homeSelectMenuTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_menu_tag"));
        String homeSelectRecommendTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_recommend_tag"));
        String homeSelectUserTag = getResources().getString(ResourceUtils.getStringId(context, "teltario_home_select_user_tag"));
        // Collects every descendant whose String tag contains "tag", covering the user and menu
        // containers and any recommendation rows tagged the same way.
        ArrayList<View> views = findViewsByTag((ViewGroup) rootView, "tag");
        for (View view : views) {
            // Padding is saved first and reapplied after the background change, because setting a
            // background resource can replace the view's padding with the drawable's.
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            String label = view.getTag() instanceof String ? (String) view.getTag() : "";
            if (label.contains(homeSelectUserTag)) {
                if (view == selectedView) {
                    view.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_home_user_selected"));
                    // The selected label becomes the shared selection tag that initViews uses to
                    // restore the highlight.
                    MainDialogManager.getInstance().setTag(label);
                } else {
                    view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
            } else if (label.contains(homeSelectMenuTag)) {
                paddingLeft = view.getPaddingLeft();
                paddingRight = view.getPaddingRight();
                paddingTop = view.getPaddingTop();
                paddingBottom = view.getPaddingBottom();
                if (view == selectedView) {
                    view.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_home_menu_selected"));
                    MainDialogManager.getInstance().setTag(label);
                } else {
                    view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else if (homeSelectRecommendTag.equals(view.getTag())) {
                if (view == selectedView) {
                    view.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_main_recommend_selected"));
                    // The stored tag records which recommendation by appending its title. Without
                    // a recommendation object, the previous tag is kept.
                    if (recommendClicked != null) {
                        MainDialogManager.getInstance().setTag(homeSelectRecommendTag + recommendClicked.getTitle());
                    }
                } else {
                    view.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_home_recommend_shadow_background"));
                }
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Looks up a view by exact tag. performClick routes through onClick and so may open a
     * fragment; otherwise the view is only highlighted. Returns false when no view carries the
     * tag.
     */
    public boolean selectByTag(String tag, boolean performClick) {
        View target = rootView.findViewWithTag(tag);
        if (target != null) {
            if (performClick) {
                onClick(target);
            } else {
                selectView(target);
            }
            return true;
        }
        return false;
    }

    /**
     * Searches depth-first, adding a group's matching descendants before the group itself; a match
     * is any String tag containing partTag.
     */
    private ArrayList<View> findViewsByTag(ViewGroup root, String partTag) {
        ArrayList<View> views = new ArrayList<>();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = root.getChildAt(i);
            if (childView instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) childView, partTag));
            }
            Object tag = childView.getTag();
            if (tag instanceof String && ((String) tag).contains(partTag)) {
                views.add(childView);
            }
        }
        return views;
    }

    /**
     * A null title never matches. Otherwise the recommendation matches when the stored tag has
     * both the recommend tag and the title. The one literal title also matches whenever the top
     * fragment is a WelfareFragment.
     */
    private boolean matchesRecommend(String tag, String recommendTag, String title, com.teltario.sdk.base.BaseFragment fragment) {
        return title != null && ((tag != null && tag.contains(recommendTag)
                && tag.contains(title)) || ("礼券中心".equals(title) && fragment instanceof WelfareFragment));
    }

    @Override
    public void onRecommendItemClicked(View view, HomeRecommend recommend, int position) {
        // A missing view or recommendation falls back to a full reload instead of routing.
        if (recommend == null || view == null) {
            reload();
        } else {
            highlightSelected(view, recommend);
            LinkRouter.route(view.getContext(), recommend, true, true);
            // Rebinds every row after highlightSelected has updated the stored tag.
            adapter.notifyDataSetChanged();
            scrollToPositionIfHidden(position);
        }
    }

    /**
     * Calls smoothScrollBy(dx, dy, 1200) on RecyclerView's private fling helper through
     * reflection, so the scroll has a fixed duration. Any failure is printed and no scroll
     * happens.
     */
    private void smoothScrollRecyclerView(int dx, int dy) {
        int duration = 1200;
        try {
            Field viewFlinger = RecyclerView.class.getDeclaredField("mViewFlinger");
            viewFlinger.setAccessible(true);
            Object viewFlingerObject = viewFlinger.get(recommendList);
            viewFlingerObject.getClass().getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class).invoke(viewFlingerObject, dx, dy, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTopMenuRedPoint(HomeTopMenuRedPoint redPoint) {
        // Either counter above zero shows the dot. redPoint must be non-null.
        if (redPoint.getMessage() > 0 || redPoint.getNotifications() > 0) {
            messageCenterHint.setVisibility(View.VISIBLE);
        } else {
            messageCenterHint.setVisibility(View.GONE);
        }
    }

    /**
     * Only resultCode selects the action; requestCode is ignored. Codes 111 to 114 each refetch
     * one kind of data, and other codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 111) {
            if (presenter != null) {
                presenter.loadRecommends();
            }
        } else if (resultCode == 112) {
            if (presenter != null) {
                presenter.loadTopMenuRedPoints();
            }
        } else if (resultCode == 113) {
            if (presenter != null) {
                presenter.loadUserInfo();
            }
        } else if (resultCode == 114) {
            if (presenter != null) {
                presenter.loadRebateRedPoint();
            }
        }
    }

    /**
     * Selects the first loaded recommendation whose hrefType or hrefLink equals href exactly.
     * Unlike the title lookup, it returns false without storing anything when recommendations are
     * not loaded yet.
     */
    public boolean selectByHref(String href, boolean performClick) {
        if (TextUtils.isEmpty(href)) {
            return false;
        }
        if (presenter != null && ((HomePresenter) presenter).getRecommends() != null) {
            List<HomeRecommend> recommends = ((HomePresenter) presenter).getRecommends();
            int len = recommends.size();
            for (int position = 0; position < len; position++) {
                HomeRecommend recommend = recommends.get(position);
                if (href.equals(recommend.getHrefType()) || href.equals(recommend.getHrefLink())) {
                    selectRecommendAt(recommend, position, performClick);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts on the item at once if its row is laid out. Otherwise it scrolls there first, and
     * smoothScrollToRecommend completes the click or highlight when scrolling goes idle.
     */
    private void selectRecommendAt(final HomeRecommend linkHref, final int targetPosition, final boolean performClick) {
        View view = recommendList.getLayoutManager().findViewByPosition(targetPosition);
        if (view != null) {
            if (performClick) {
                onRecommendItemClicked(view, linkHref, targetPosition);
            } else {
                highlightSelected(view, linkHref);
            }
        } else {
            smoothScrollToRecommend(linkHref, targetPosition, performClick);
        }
    }
}
