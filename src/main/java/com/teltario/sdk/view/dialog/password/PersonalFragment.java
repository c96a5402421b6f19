/*
 * Shows the signed-in user's account page inside the SDK dialog. It inflates the layout, binds
 * views by resource name, and lets a PersonalPresenter fetch the user info and the rebate
 * red-point flag. The presenter drives the page through showLoading, showUserInfo and showError,
 * and each of these leaves exactly one of the loading, content and error views visible. Taps on
 * rows go through onClick, which pushes a sub-page onto MainDialogManager or changes session
 * state, and it ignores every tap until the presenter holds a loaded UserInfo. Any activity result
 * reloads the user info.
 */
package com.teltario.sdk.view.dialog.password;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.base.ActivityResultListener;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.bindphone.BindPhoneFragment;
import com.teltario.sdk.view.consumerecord.ConsumeRecordFragment;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;
import com.teltario.sdk.view.realname.RealNameFragment;
import com.teltario.sdk.view.subuser2.SubUserFragment;
import com.teltario.sdk.view.dialog.rebate.record.RebateRecordFragment;

/**
 * Acts as the presenter's view, the single click listener for the page rows, and the receiver of
 * activity results.
 */
@FragmentTag(tag = "user_tag")
public class PersonalFragment extends BaseFragment<PersonalPresenter> implements PersonalPresenter.PersonalView, View.OnClickListener, ActivityResultListener {

    /**
     * Holds the rows of the page; it is visible only after showUserInfo and hidden in the loading
     * and error states.
     */
    private View pageContainer;
    private View bindPhoneItem;
    private View accountManagerItem;
    private View expensesRecordItem;
    private View realNameVerifyItem;
    private View modifyPasswordItem;
    /**
     * Shown only when the real-name status is neither "processing" nor "success", including when
     * the status is missing.
     */
    private View realNameVerifyHint;
    private View bindPhoneHint;
    private View loadingView;
    private View errorView;
    private TextView accountContentText;
    private TextView realNameResult;
    private TextView bindPhoneResult;
    private TextView modifyPasswordResult;
    private ImageView autoLoginView;
    private TextView versionHint;
    private TextView memberLevelView;
    /**
     * Copies the account name to the clipboard when tapped.
     */
    private View accountCopyView;
    private View subUserManagerView;
    private View rebateRecordView;
    /**
     * Red-point marker on the rebate row; onClick checks its visibility to decide whether to ask
     * the server to clear it.
     */
    private View rebateRecordHintView;

    /**
     * Reads the flag from the shared UserSession rather than from a local copy, so the icon stays
     * in step after initViews and after every toggle.
     */
    private void refreshAutoLoginIcon() {
        if (UserSession.getInstance().isAutoLogin()) {
            autoLoginView.setImageResource(ResourceUtils.getDrawableId(autoLoginView.getContext(), "teltario_auto_login_checked"));
        } else {
            autoLoginView.setImageResource(ResourceUtils.getDrawableId(autoLoginView.getContext(), "teltario_auto_login_uncheck"));
        }
    }

    /**
     * Fills each row from a loaded UserInfo and then switches to the content state.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        accountContentText.setText(userInfo.getUserName());

        // A null status is mapped before the switch because switching on a null String throws
        // NullPointerException.
        String idStatus = userInfo.getIdStatus() == null ? "" : userInfo.getIdStatus();
        switch (idStatus) {
            // Any status other than the two named cases lands here and keeps the verify hint
            // visible.
            default:
                realNameResult.setText("");
                realNameVerifyHint.setVisibility(View.VISIBLE);
                realNameResult.setTextColor(getResources().getColor(ResourceUtils.getColorId(realNameResult.getContext(), "")));
                break;
            case "processing":
                realNameResult.setText("");
                realNameVerifyHint.setVisibility(View.GONE);
                realNameResult.setTextColor(getResources().getColor(ResourceUtils.getColorId(realNameResult.getContext(), "")));
                break;
            case "success":
                realNameResult.setText("");
                realNameVerifyHint.setVisibility(View.GONE);
                realNameResult.setTextColor(getResources().getColor(ResourceUtils.getColorId(realNameResult.getContext(), "")));
                break;
        }

        // TextUtils.isEmpty treats both null and an empty mobile number as unbound, which shows
        // the bind hint.
        if (TextUtils.isEmpty(userInfo.getMobile())) {
            bindPhoneResult.setText("");
            bindPhoneResult.setTextColor(getResources().getColor(ResourceUtils.getColorId(realNameResult.getContext(), "")));
            bindPhoneHint.setVisibility(View.VISIBLE);
        } else {
            bindPhoneResult.setText("");
            bindPhoneResult.setTextColor(getResources().getColor(ResourceUtils.getColorId(realNameResult.getContext(), "")));
            bindPhoneHint.setVisibility(View.GONE);
        }

        if (userInfo.isSetPassword()) {
            modifyPasswordResult.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout, so the row does not shift when the
            // password state changes.
            modifyPasswordResult.setVisibility(View.INVISIBLE);
        }

        Context context = memberLevelView.getContext();
        // The member object may be null, and a level of zero or below is treated the same as no
        // membership.
        UserInfo.ZhiyueMember member = userInfo.getZhiyueMember();

        if (member != null && member.getLevel() > 0) {
            Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(context, ""));
            // setCompoundDrawables draws nothing unless the drawable's bounds are set first, so
            // the bounds are sized to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberLevelView.setCompoundDrawables(drawable, null, null, null);
            memberLevelView.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_personal_zhiyue_background"));
            // Appending to an empty string turns the int into text, so level 3 is shown as "3".
            memberLevelView.setText(member.getLevel() + "");
            memberLevelView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "")));
        } else {
            Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(context, ""));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberLevelView.setCompoundDrawables(drawable, null, null, null);
            memberLevelView.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_personal_zhiyue_uncheck_background"));
            memberLevelView.setText("");
            memberLevelView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "")));
        }

        // Switches to the content state only after every row has been filled.
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Every branch reads the presenter's userInfo, so taps are dropped while it is still null,
        // which is the case during the first load and after a failed load.
        PersonalPresenter presenter = this.presenter;
        UserInfo userInfo = presenter.userInfo;

        if (userInfo == null) {
            return;
        }

        if (view == bindPhoneItem) {
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), BindPhoneFragment.newInstance(userInfo));
        } else if (view == accountManagerItem) {
            // The account row opens the personal centre through DeepLinkNavigator with the user
            // name, not as a page inside the dialog.
            DeepLinkNavigator.openPersonalCenter(view.getContext(), userInfo.getUserName());
        } else if (view == expensesRecordItem) {
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), new ConsumeRecordFragment());
        } else if (view == realNameVerifyItem) {
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), RealNameFragment.newInstance(userInfo));
        } else if (view == modifyPasswordItem) {
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), ModifyPasswordFragment.newInstance(userInfo));
        } else if (view == autoLoginView) {
            // Flips the session-wide flag and then redraws the icon from that flag.
            UserSession.getInstance().setAutoLogin(!UserSession.getInstance().isAutoLogin());
            refreshAutoLoginIcon();
        } else if (view == memberLevelView) {
            HomeFragment homeFragment = MainDialogManager.getInstance().getNavigationFragment();
            // Tries to select a recommended tab in the navigation fragment, and falls back to the
            // browser when there is no navigation fragment or no tab matches.
            if (homeFragment == null || !homeFragment.selectRecommendByTitle("", true)) {
                DeepLinkNavigator.openBrowser(view.getContext());
            }
        } else if (view == accountCopyView) {
            String account = presenter.userInfo != null ? presenter.userInfo.getUserName() : "";
            // The toast appears only when the clipboard helper reports success.
            if (TextHelper.copyToClipboard(view.getContext(), account)) {
                ThreadUtils.getInstance().showToast(view.getContext(), "");
            }
        } else if (view == subUserManagerView) {
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), new SubUserFragment());
        } else if (view == rebateRecordView) {
            // The rebate page is pushed first, and the server is asked to clear the red point only
            // if it is currently shown, which avoids a call when it is already cleared.
            MainDialogManager.getInstance().addFragment(view.getContext(),
                    getFragmentManager(), new RebateRecordFragment());
            if (rebateRecordHintView.getVisibility() == View.VISIBLE) {
                presenter.dismissRebateRedPoint();
            }
        }
    }

    /**
     * Called by the presenter once the red-point flag has been fetched, and again after it has
     * been cleared.
     */
    @Override
    public void setRebateRedPointVisible(boolean visible) {
        rebateRecordHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The presenter keeps this fragment as its view and calls back into it from network callbacks.
     */
    @Override
    protected PersonalPresenter createPresenter() {
        return new PersonalPresenter(this);
    }

    /**
     * The layout is found by name at runtime and inflated without a parent, so BaseFragment
     * decides where it is attached.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_personal"),
                null, false);
    }

    /**
     * Sets the fields that every display method and onClick use, so those methods rely on this
     * having run.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        setTitle("");
        setMenuText("");
        // The title-bar menu opens the switch-account dialog, with this fragment passed as its
        // host.
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GhostDialogs.showSwitchAccountDialog(PersonalFragment.this);
            }
        });

        // View ids are looked up by name through ResourceUtils rather than through generated R
        // constants.
        pageContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_page_container"));
        bindPhoneItem = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_bind_phone_item"));
        accountManagerItem = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_account_manager_item"));
        expensesRecordItem = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_expenses_record_item"));
        realNameVerifyItem = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_real_name_verify_item"));
        modifyPasswordItem = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_modify_password_item"));
        realNameVerifyHint = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_real_name_verify_hint"));
        bindPhoneHint = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_bind_phone_hint"));

        accountContentText = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_account_content"));
        realNameResult = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_real_name_result"));
        bindPhoneResult = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_bind_phone_result"));
        modifyPasswordResult = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_modify_password_result"));
        autoLoginView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_auto_login"));
        versionHint = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_version_hint"));
        memberLevelView = view.findViewById(ResourceUtils.getIdId(view.getContext(), ""));
        accountCopyView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_account_copy"));
        subUserManagerView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_sub_user_manager"));
        rebateRecordView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_rebate_record"));
        rebateRecordHintView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_rebate_record_hint"));


        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), ""));
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));

        // The error view acts as a retry button: a tap reloads the user info, which shows the
        // loading state again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadUserInfo();
            }
        });

        versionHint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the channel values held in AppState; returning false leaves
                // the long-press event unconsumed.
                ThreadUtils.getInstance().showToast(v.getContext(),
                        "" + AppState.channel + "" + AppState.gameBoxChannel +
                                "" + AppState.ghzsChannel);

                return false;
            }
        });

        // One listener serves all these rows, and onClick tells them apart by comparing view
        // identity.
        bindPhoneItem.setOnClickListener(this);
        accountManagerItem.setOnClickListener(this);
        expensesRecordItem.setOnClickListener(this);
        realNameVerifyItem.setOnClickListener(this);
        modifyPasswordItem.setOnClickListener(this);
        autoLoginView.setOnClickListener(this);
        memberLevelView.setOnClickListener(this);
        accountCopyView.setOnClickListener(this);
        subUserManagerView.setOnClickListener(this);
        rebateRecordView.setOnClickListener(this);

        versionHint.setText("");

        // Sets the initial icon from the saved session flag before any user info arrives.
        refreshAutoLoginIcon();
    }

    /**
     * Error state: only the error view is visible, and tapping it retries the load.
     */
    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state, shown by loadUserInfo before each request.
     */
    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.loadUserInfo();
        }
    }
}
