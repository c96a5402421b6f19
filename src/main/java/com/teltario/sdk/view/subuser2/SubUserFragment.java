/*
 * Screen for managing sub-users: listing them, creating one, renaming one through its note, and
 * switching to one. The presenter drives three display states, each shown exclusively by
 * showLoading, showError and showSubUsers. Tapping the error view retries the load. The add button
 * checks the presenter's cached list against a cap of 20 before opening the create dialog, whose
 * text goes to presenter.createSubUser. Row actions are handled by SubUserViewHolder through the
 * adapter built in initViews.
 */
package com.teltario.sdk.view.subuser2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.widget.FixLinearLayoutManager;

/**
 * 该界面为对小号的快速管理视图
 * 包含：
 * 1、查看所有小号
 * 2、创建小号
 * 3、点击需要登录的小号
 * 4、可以设置小号的备注
 */
public class SubUserFragment extends BaseFragment<SubUserPresenter> implements SubUserPresenter.SubUserView, View.OnClickListener {

    /**
     * One of three sibling states, together with loadingView and errorView; the state methods
     * below keep exactly one of them visible.
     */
    private View pageContainer;
    private RecyclerView subUserList;
    private TextView gameNameText;
    private View addButton;
    private View loadingView;
    private View errorView;

    private SubUserAdapter adapter;

    @Override
    protected SubUserPresenter createPresenter() {
        return new SubUserPresenter(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int layoutId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_sub_user_manager");
        // Inflating with a null parent means the layout_* attributes on the layout's root are not
        // applied against any parent.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        setTitle("小号管理");
        // 标题栏的帮助图标
        ImageView helpIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_toolbar_title_hint"));
        // The help icon is optional in the layout. The other views looked up below are used
        // without null checks, so their ids must exist or initViews throws.
        if (helpIcon != null) {
            helpIcon.setVisibility(View.VISIBLE);
            helpIcon.setImageResource(ResourceUtils.getDrawableId(rootView.getContext(), "teltario_server_hint"));
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GhostDialogs.showHelpDialog(SubUserFragment.this);
                }
            });
        }

        pageContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_page_container"));
        subUserList = (RecyclerView) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_sub_user_list"));
        gameNameText = (TextView) rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_game_name_hint"));
        addButton = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_sub_user_add"));
        loadingView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_loading"));
        errorView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_error"));

        gameNameText.setText("当前游戏：" + AppUtils.getAppName(rootView.getContext()));

        // Both views share this fragment's onClick, which tells them apart by identity.
        errorView.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // The adapter passes the presenter and this fragment down to each row, so rows can open
        // dialogs here and call modifySubUser.
        adapter = new SubUserAdapter(rootView.getContext(), presenter, this);
        // The scroll in showSubUsers only happens if this manager is a LinearLayoutManager,
        // because it checks with instanceof.
        subUserList.setLayoutManager(new FixLinearLayoutManager(rootView.getContext()));
        subUserList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == errorView) {
            // Retry reloads from the network; loadSubUsers switches the screen back to the loading
            // state first.
            presenter.loadSubUsers();
        } else if (view == addButton) {
            SubUser mSubUser = presenter.getSubUser();
            // The cap is checked against the presenter's cached list. With 20 entries a toast is
            // shown, and with 19 the dialog opens. If nothing has loaded yet (null), the dialog
            // opens unchecked.
            if (mSubUser != null && mSubUser.getSubUsers().size() >= 20) {
                ThreadUtils.getInstance().showToast(view.getContext(), "小号上限20个，请先回收小号");
            } else {
                showCreateDialog();
            }
        }
    }

    /**
     * Shown while a load is in flight; the list and error views are hidden.
     */
    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // Shown after a failed load; tapping errorView calls loadSubUsers again.
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示小号列表
     *
     * @param subUser      小号列表
     * @param changeToLast 是否滑动到最新的小号
     */
    @Override
    public void showSubUsers(SubUser subUser, boolean changeToLast) {
        // Stores the same SubUser object in the session, so the session, the adapter and the
        // presenter's cache all share one list.
        SessionManager.getInstance().setSubUser(subUser);
        adapter.setSubUser(subUser);
        if (changeToLast) {
            RecyclerView.LayoutManager layoutManager = subUserList.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        }

        // The list is revealed only after the adapter has the new data.
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showCreateDialog() {
        // Opens with an empty initial text for a new sub-user. Confirmed input goes to
        // createSubUser unchanged; the eight-character limit appears only in the hint text and is
        // not checked here.
        GhostDialogs.showSubUserInputDialogWrapper(this, "创建小号", "", "小号备注（最多8个字）", "取消", "确定",
                null, new DialogFactory.InputListener() {
                    @Override
                    public void onInput(String input) {
                        presenter.createSubUser(input);
                    }
                });
    }
}
