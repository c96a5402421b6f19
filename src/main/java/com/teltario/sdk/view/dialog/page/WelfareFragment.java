/*
 * Shows a three-tab page of vouchers, gift packs and rebate activities. The first tab comes from
 * the PAGE_NAME argument or, when there is none, from per-tab counts that WelfarePresenter
 * fetches. Tab positions 0, 1 and 2 mean voucher, gift pack and rebate in every method here and in
 * the presenter's field mapping, so createFragments and createTitles must keep that order. Each
 * tab change goes through updateRebateButton, which asks the presenter to mark the tab read and
 * shows the extra menu action only on the rebate tab. The presenter reports back through
 * showCounts and showRedPoints.
 */
package com.teltario.sdk.view.dialog.page;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.WelfareRedPoint;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.libao.LibaoFragment;
import com.teltario.sdk.view.voucher2.VoucherListFragment;
import com.teltario.sdk.view.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.dialog.rebate.record.RebateRecordFragment;

import java.util.ArrayList;
import java.util.List;

@FragmentTag(link = "game_welfare")
public class WelfareFragment extends BaseTabFragment implements WelfarePresenter.WelfareView {

    /**
     * Menu action beside the tabs, shown only on the rebate tab, where a tap opens the rebate
     * record page.
     */
    private TextView menuTab;
    /**
     * Created in initViews, before the first updateRebateButton call there.
     */
    private WelfarePresenter presenter;

    private VoucherListFragment voucherFragment;
    private LibaoFragment libaoFragment;
    private RebateActivityFragment rebateFragment;

    /**
     * The read mark is sent even when no root view exists yet; only the menu update needs the
     * view. Selecting tab 2 shows the menu, and selecting tab 0 or 1 hides it.
     */
    private void updateRebateButton(int position) {
        presenter.markTabRead(position);

        if (rootView == null)
            return;
        if (position == 2) {
            menuTab.setVisibility(View.VISIBLE);
            menuTab.setText("返利记录");
            menuTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the record page through the shared dialog manager rather than inside
                    // this fragment's pager.
                    MainDialogManager.getInstance().addFragment(view.getContext(), getFragmentManager(), new RebateRecordFragment());
                }
            });
        } else {
            menuTab.setVisibility(View.GONE);
        }
    }

    /**
     * initViews recognises voucher, libao and rebate. Any other value, including null, lets server
     * counts choose the tab.
     */
    public static WelfareFragment newInstance(String pageName) {
        WelfareFragment fragment = new WelfareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME", pageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when the fragment was built without arguments, and initViews treats that like
     * an unknown page name.
     */
    private String getPageName() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getString("PAGE_NAME");
        }
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The layout id is looked up by name at runtime and inflated with no parent.
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_welfare");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateRebateButton(position);
    }

    @Override
    protected void hideToolbarContainer() {
        // The null check skips the call when no toolbar container exists.
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>();
        voucherFragment = new VoucherListFragment();
        libaoFragment = new LibaoFragment();
        rebateFragment = new RebateActivityFragment();
        list.add(voucherFragment);
        list.add(libaoFragment);
        list.add(rebateFragment);
        return list;
    }

    @Override
    protected List<String> createTitles() {
        ArrayList<String> list = new ArrayList<>();
        list.add("代金券");
        list.add("礼包");
        list.add("返利活动");
        return list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("礼券中心");
        int menuId = ResourceUtils.getIdId(view.getContext(), "teltario_tab_menu");
        menuTab = (TextView) view.findViewById(menuId);

        // The presenter must exist before onResume, loadCounts and updateRebateButton below use
        // it.
        presenter = new WelfarePresenter(this);
        presenter.attachContext(view.getContext());

        // Called directly so that the red points load as soon as the views exist.
        presenter.onResume();


        String pageName = getPageName();
        // An explicit page name wins. With none, loadCounts picks the tab later, asynchronously,
        // through showCounts.
        if ("voucher".equals(pageName)) {
            viewPager.setCurrentItem(0);
        } else if ("libao".equals(pageName)) {
            viewPager.setCurrentItem(1);
        } else if ("rebate".equals(pageName)) {
            viewPager.setCurrentItem(2);
        } else {
            presenter.loadCounts();
        }

        // Applies the read mark and menu state to the tab now showing; any later switch from
        // showCounts arrives after this.
        int currentItem = viewPager.getCurrentItem();
        updateRebateButton(currentItem);
    }

    @Override
    public void showCounts(int voucherCount, int libaoCount, int rebateCount) {
        // Moves only when the voucher count is 0. Counts (0, 3, 5) open gift packs and (0, 0, 2)
        // open rebates, while (1, 0, 0) or (0, 0, 0) leave the current tab.
        if (libaoCount > 0 && voucherCount == 0) {
            viewPager.setCurrentItem(1);
        } else if (rebateCount > 0 && voucherCount == 0 && libaoCount == 0) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void showRedPoints(WelfareRedPoint redPoint) {
        // Red dot views are found by tab title, so these strings must match createTitles.
        View voucherRedPoint = findTabRedPoint("代金券");
        View libaoRedPoint = findTabRedPoint("礼包");
        View rebateRedPoint = findTabRedPoint("返利活动");


        voucherRedPoint.setVisibility(redPoint.isVoucher() ? View.VISIBLE : View.GONE);
        libaoRedPoint.setVisibility(redPoint.isLibao() ? View.VISIBLE : View.GONE);
        rebateRedPoint.setVisibility(redPoint.isRebate() ? View.VISIBLE : View.GONE);
    }


    @Override
    protected View createTabView(int position, String title) {
        // Uses rootView's context, so tabs can only be built once the root view exists.
        Context context = rootView.getContext();
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_tab_item");
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        int titleId = ResourceUtils.getIdId(context, "teltario_tab_title");
        View titleView = view.findViewById(titleId);
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        // Only RelativeLayout params get 15dp margins on both sides of the title; other layouts
        // keep the inflated spacing.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeParams.leftMargin = DensityUtils.dp2px(context, 15.0F);
            relativeParams.rightMargin = DensityUtils.dp2px(context, 15.0F);
        }
        return view;
    }
}
