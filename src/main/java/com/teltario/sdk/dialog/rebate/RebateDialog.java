/*
 * Login rebate dialog. showRebateDialog first checks RepeatGate for "REPEAT_ID", then fetches the
 * game's rebate configs. If the list is non-empty, it fetches home recommendations to learn
 * whether a "game_welfare" link exists, and only then adds this DialogFragment. The config list is
 * passed through the process-wide ObjectStore under a fixed key, while the welfare flag travels in
 * the fragment arguments. onViewCreated reads the list and onDestroy removes it. Each config
 * becomes a RebatePageFragment page in a ViewPager with one dot per page. A closed gate, an empty
 * list, a failed request or a finishing activity each call onFinished at once. Otherwise,
 * dismissal calls it unless the join button has already handed the callback to
 * OnboardingFlow.pendingCallback.
 */
package com.teltario.sdk.dialog.rebate;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.teltario.sdk.base.BaseDialogFragment;
import com.teltario.sdk.base.FragmentListAdapter;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.ObjectStore;
import com.teltario.sdk.helper.RepeatGate;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.action.launch.OnboardingCallback;
import com.teltario.sdk.action.launch.OnboardingFlow;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 游戏登录弹窗，返利、配置数据弹窗
 */
public class RebateDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * Row of page dots, filled in onViewCreated and recoloured by updateIndicator on every page
     * change.
     */
    private LinearLayout indicatorLayout;

    /**
     * Plain field set by setDismissListener before the fragment is added. It is not part of the
     * arguments, so onDismiss checks it for null.
     */
    private OnboardingCallback dismissListener;

    /**
     * @param activity 弹窗所需 Activity
     */
    private static void showWithRecommends(final Activity activity, final OnboardingCallback callback,
                                           final List<RebateConfig> data) {
        ApiClient.getApiService()
                .getHomeRecommends(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<List<HomeRecommend>>() {
                    @Override
                    public void onMainThreadSuccess(Call<List<HomeRecommend>> call, List<HomeRecommend> response) {
                        super.onMainThreadSuccess(call, response);
                        boolean hasWelfare = false;
                        // hasWelfare becomes true if any recommendation's link is "game_welfare";
                        // it decides where the join button routes.
                        for (HomeRecommend recommend : response) {
                            if ("game_welfare".equals(recommend.getHrefLink())) {
                                hasWelfare = true;
                                break;
                            }
                        }

                        // The response can arrive after the activity has started finishing. The
                        // fragment is then not added, and the flow moves on.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            callback.onFinished();
                            return;
                        }
                        FragmentManager fragmentManager = activity.getFragmentManager();
                        RebateDialog dialog = new RebateDialog();
                        // The list goes into the shared ObjectStore under a fixed key, so a later
                        // put replaces it and onDestroy's remove clears it for everyone.
                        ObjectStore.getInstance().put("REBATE_DIALOG_DATA_KEY", data);
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("HAS_WELFARE_IN_RECOMMEND_KEY", hasWelfare);
                        dialog.setArguments(arguments);
                        dialog.setDismissListener(callback);
                        // commitAllowingStateLoss lets the add go through even if the activity has
                        // already saved its state, instead of throwing.
                        fragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss();
                    }

                    @Override
                    public void onMainThreadFailure(Call<List<HomeRecommend>> call, Throwable tr) {
                        super.onMainThreadFailure(call, tr);
                        callback.onFinished();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        return View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_login_rebate"), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once removed, a fragment re-created later, for example after a configuration change,
        // finds no data in onViewCreated and dismisses itself.
        ObjectStore.getInstance().remove("REBATE_DIALOG_DATA_KEY");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A non-null pendingCallback means the join button passed the callback on to
        // OnboardingFlow, so it is not called here as well.
        if (OnboardingFlow.pendingCallback == null && dismissListener != null) {
            dismissListener.onFinished();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        Activity activity = null;
        if (dialog != null) {
            window = dialog.getWindow();
            activity = getActivity();
        }

        // Without both a window and an activity there is no size to set.
        if (window == null || activity == null) {
            return;
        }

        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;

        // Width is min(screen width − 10dp, 330dp) and height is min(screen height − 10dp, 424dp).
        // For example, a 960 px wide screen at 3 px per dp gives min(930, 990) = 930, so a narrow
        // screen keeps a margin.
        final int maxHeightPadding = heightPixels - DensityUtils.dp2px(activity, 10);
        final int maxWidthPadding = widthPixels - DensityUtils.dp2px(activity, 10);

        final int maxHeight = DensityUtils.dp2px(activity, 424);
        window.setLayout(Math.min(maxWidthPadding, DensityUtils.dp2px(activity, 330)),
                Math.min(maxHeightPadding, maxHeight));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Object data = ObjectStore.getInstance().get("REBATE_DIALOG_DATA_KEY");
        if (data == null) {
            // Not shown as a dialog, so onActivityCreated doesn't hand this view to the dialog
            // that the dismissal has already released.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return;
        }

        final Context context = view.getContext();
        View closeBtn = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_rebate_close"));
        ViewPager contentPager = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_rebate_viewpager"));
        contentPager.addOnPageChangeListener(this);
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<RebateConfig> rebateData = (ArrayList<RebateConfig>) data;
        for (RebateConfig configData : rebateData) {
            Fragment fragment = new RebatePageFragment();
            Bundle arguments = new Bundle();
            // Each page gets its config under the class-name key, which is the key
            // RebatePageFragment reads.
            arguments.putParcelable(RebateConfig.class.getName(), configData);
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        FragmentListAdapter mAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);

        contentPager.setAdapter(mAdapter);
        // The limit equals the page count, so every page and its WebView stay created while the
        // user swipes.
        contentPager.setOffscreenPageLimit(fragments.size());

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        indicatorLayout = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_rebate_indicator"));
        // Dots appear only when there is more than one page. INVISIBLE hides the row but keeps its
        // space in the layout.
        if (fragments.size() > 1) {
            for (int i = 0; i < fragments.size(); i++) {
                View indicator = new View(context);
                // Each dot is 9dp square with a 9dp gap. The black background is replaced by
                // updateIndicator's drawables right away.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 9), DensityUtils.dp2px(context, 9));
                params.rightMargin = DensityUtils.dp2px(context, 9);
                indicator.setLayoutParams(params);
                indicator.setBackgroundColor(Color.BLACK);
                indicatorLayout.addView(indicator);
            }
        } else {
            indicatorLayout.setVisibility(View.INVISIBLE);
        }
        // Highlights the starting page. With a single page the row has no children, so this does
        // nothing.
        updateIndicator(contentPager.getCurrentItem());


        View joinBtn = view.findViewById(ResourceUtils.getIdId(context, "teltario_dialog_rebate_join"));
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same key that showRebateDialog checks with RepeatGate.shouldShow.
                RepeatGate.markAlwaysShown("REPEAT_ID");

                // Must be set before dismissAllowingStateLoss, so that onDismiss sees it and skips
                // calling the callback itself.
                OnboardingFlow.pendingCallback = dismissListener;

                Link link = new Link();
                boolean hasWelfare = getArguments().getBoolean("HAS_WELFARE_IN_RECOMMEND_KEY", false);
                // With a welfare entry the user goes to the rebate part of game_welfare. Otherwise
                // they go to the customer centre, with a toast telling them to ask customer
                // service about rebates.
                if (hasWelfare) {
                    link.setHrefScheme("sdk");
                    link.setHrefType("game_welfare");
                    link.setHrefLink("rebate");
                } else {
                    link.setHrefScheme("sdk");
                    link.setHrefType("user");
                    link.setHrefLink("customer_center");
                    ThreadUtils.getInstance().showToast(context, "请联系客服咨询返利活动");
                }
                // The route is opened before the dialog closes, so the activity is still available
                // through getActivity().
                LinkRouter.routeDefault(RebateDialog.this.getActivity(), link);
                dismissAllowingStateLoss();
            }
        });
    }

    public void setDismissListener(OnboardingCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The page at selectPosition gets the selected drawable and every other dot gets the
     * unselected one; null children are skipped.
     */
    private void updateIndicator(final int selectPosition) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View child = indicatorLayout.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (i == selectPosition) {
                child.setBackgroundResource(ResourceUtils.getDrawableId(indicatorLayout.getContext(), "teltario_login_rebate_indicator_selected"));
            } else {
                child.setBackgroundResource(ResourceUtils.getDrawableId(indicatorLayout.getContext(), "teltario_login_rebate_indicator_unselect"));
            }
        }
    }

    public static void showRebateDialog(final Activity activity, final OnboardingCallback callback) {
        // If the gate is closed, no request is made and the step ends at once.
        if (RepeatGate.shouldShow("REPEAT_ID", "always")) {
            ApiClient.getApiService()
                    .getRebateData(SessionManager.getInstance().getAccessToken(), AppState.gameId)
                    .enqueue(new ApiCallback<List<RebateConfig>>() {
                        @Override
                        public void onMainThreadSuccess(Call<List<RebateConfig>> call, List<RebateConfig> response) {
                            super.onMainThreadSuccess(call, response);
                            // An empty rebate list ends the step without asking for
                            // recommendations.
                            if (!response.isEmpty()) {
                                RebateDialog.showWithRecommends(activity, callback, response);
                            } else {
                                callback.onFinished();
                            }
                        }

                        @Override
                        public void onMainThreadFailure(Call<List<RebateConfig>> call, Throwable tr) {
                            super.onMainThreadFailure(call, tr);
                            callback.onFinished();
                        }
                    });
        } else {
            callback.onFinished();
        }
    }
}
