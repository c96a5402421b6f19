/*
 * Shows a form for applying for one rebate. It fills in the rebate name, sub-user and QQ, lets the
 * user pick a server and then a role, shows an order date, and submits the application after the
 * user confirms. The presenter owns the server-to-role map, and this fragment reads it back on
 * every selector click. The presenter's callbacks switch the page between the loading, error and
 * form states. When no real options exist, the server and role fields show the placeholders "默认区服"
 * and "默认角色". A view tag marks a value that was actually picked from a popup, and submit uses it
 * to tell a chosen value from a placeholder.
 */
package com.teltario.sdk.view.rebate.apply;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.KeyboardUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.FragmentGhostDialog;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.rebate.activity.detail.RebateDetailFragment;
import com.teltario.sdk.view.rebate.order.RebateOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the click listener for every selector, the submit button and the error view, and
 * onClick tells them apart by reference.
 */
public class RebateApplyFragment extends BaseFragment<RebateApplyPresenter>
        implements RebateApplyPresenter.ApplyView, View.OnClickListener {

    private TextView nameView;
    private TextView subUserView;
    private TextView timeView;

    private EditText serverInput;
    private EditText roleInput;
    private EditText roleIdInput;
    private TextView qqInput;
    private TextView remarkInput;
    private View serverSelector;
    private View roleSelector;
    private View timeCheckView;
    private View qqSelector;
    private View submitButton;
    private View pageContainer;
    private View loadingView;
    private View errorView;

    /**
     * Called at the end of initViews, once every field has been looked up. A QQ is written only
     * when the session holds a non-empty one, so otherwise the field keeps whatever the layout
     * gives it.
     */
    private void bindUserInfo() {
        nameView.setText(presenter.getRebateConfig().getName());
        String qq = SessionManager.getInstance().getLogin().getUser().getQq();
        if (!TextUtils.isEmpty(qq)) {
            qqInput.setText(qq);
        }
        subUserView.setText(SessionManager.getInstance().getSubUserInfo().getSubName());
    }

    /**
     * The presenter calls this after modifyQq succeeds. It has already stored the new QQ on the
     * session user, so reading the session here picks up the new value.
     */
    @Override
    public void refreshQq() {
        String qq = SessionManager.getInstance().getLogin().getUser().getQq();
        if (!TextUtils.isEmpty(qq)) {
            qqInput.setText(qq);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == serverSelector) {
            // The map is fetched from the presenter on each click, so the popup always lists the
            // servers from the latest successful load.
            final Map<String, List<String>> serverRoles = presenter.getServerRoles();
            final List<String> serverList = new ArrayList<>(serverRoles.keySet());
            // With no servers at all, both placeholders are filled in without tags. Submit then
            // sends them as empty strings.
            if (serverList.isEmpty()) {
                serverInput.setText("默认区服");
                roleInput.setText("默认角色");
                return;
            }
            showSelectPopup(v, serverList, serverInput.getText().toString(), new SelectCallback() {
                @Override
                public void onSelected(String item) {
                    // Picking the server that is already shown does nothing, so the chosen role
                    // survives. A different server clears the role text and tag, because roles
                    // belong to one server.
                    if (!serverInput.getText().toString().equals(item)) {
                        serverInput.setText(item);
                        serverInput.setTag(item);
                        roleInput.setText("");
                        roleInput.setTag(null);
                        List<String> roles = serverRoles.get(item);
                        // If the new server has no usable roles, the role placeholder is shown
                        // untagged. For example, a server mapped to [""] gets "默认角色".
                        if (!hasValidOptions(roles)) {
                            roleInput.setText("默认角色");
                        }
                    }
                }
            });
        } else if (v == roleSelector) {
            final Map<String, List<String>> serverRoles = presenter.getServerRoles();
            String server = serverInput.getText().toString();
            // A role can only be listed once a server is known, because the roles are looked up by
            // the server field's text.
            if (TextUtils.isEmpty(server)) {
                ThreadUtils.getInstance().showToast(v.getContext(), "请选择游戏区服");
                return;
            }
            final List<String> roles = serverRoles.get(server);
            // Without usable roles the placeholder is written instead of opening a popup, so
            // clicking the role selector still leaves the field non-empty and submittable.
            if (hasValidOptions(roles)) {
                showSelectPopup(v, roles, roleInput.getText().toString(), new SelectCallback() {
                    @Override
                    public void onSelected(String item) {
                        roleInput.setText(item);
                        roleInput.setTag(item);
                    }
                });
            } else {
                roleInput.setText("默认角色");
            }
        } else if (v == timeCheckView) {
            // Opens the order fragment for the same rebate config through the shared dialog
            // manager.
            MainDialogManager.getInstance().addFragment(
                    v.getContext(),
                    getFragmentManager(),
                    RebateOrderFragment.newInstance(presenter.getRebateConfig())
            );
        } else if (v == submitButton) {
            String server = serverInput.getText().toString();
            String role = roleInput.getText().toString();
            String qq = qqInput.getText().toString();
            // All three fields must be non-empty. Placeholders count as filled, so the checks
            // against them below come after this test.
            if (TextUtils.isEmpty(server)
                    || TextUtils.isEmpty(role)
                    || TextUtils.isEmpty(qq)) {
                ThreadUtils.getInstance().showToast(v.getContext(), "需要提交完整的申请信息");
                return;
            }
            // 未经选择的默认值按空值提交
            if ("默认区服".equals(server) && serverInput.getTag() == null) {
                server = "";
            }
            if ("默认角色".equals(role) && roleInput.getTag() == null) {
                role = "";
            }
            // Final copies are needed so the confirm listener can capture the adjusted values.
            final String userServer = server;
            final String userRole = role;
            String content;
            String type = presenter.getRebateConfig().getType();
            // The two single-day types get a warning that no further application is possible that
            // day. Every other type gets a warning that it is never possible again.
            if ("single_day_single_recharge".equals(type)
                    || "single_day_total_recharge".equals(type)) {
                content = "申请后当日不可再次申请，是否确认提交?";
            } else {
                content = "申请后不可再次申请，是否确认提交?";
            }
            // Nothing is sent unless the user confirms. Role id and remark are read when confirm
            // is pressed, while server, role and QQ were fixed at the time of the click.
            GhostDialogs.showSwitchSubUserDialogColored(this,
                    "提示", content, "取消", "确认", null,
                    new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            presenter.submitApply(
                                    userServer,
                                    userRole,
                                    roleIdInput.getText().toString(),
                                    qq,
                                    remarkInput.getText().toString()
                            );
                        }
                    }
            );

        } else if (v == qqSelector) {
            // An empty input only shows a toast and leaves the dialog open. A non-empty one goes
            // to the presenter, which dismisses the dialog only if the update succeeds.
            GhostDialogs.showApplyRebateQqDialog(this, new GhostDialogs.InputConfirmCallback() {
                @Override
                public void onConfirm(FragmentGhostDialog dialog, String inputResult) {
                    if (!TextUtils.isEmpty(inputResult)) {
                        presenter.modifyQq(dialog, inputResult);
                    } else {
                        ThreadUtils.getInstance().showToast(getActivity(), "请输入内容");
                    }
                }
            });
        } else if (v == errorView) {
            // The error view doubles as a retry button. Reloading shows the loading state again
            // first.
            presenter.requestServerRoles();
        }
    }

    @Override
    protected RebateApplyPresenter createPresenter() {
        // The config is read under the same key that newInstance uses. If it is missing, the
        // fragment reports the problem and closes itself, and it still returns a presenter holding
        // null.
        RebateConfig rebateConfig = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            rebateConfig = bundle.getParcelable(RebateConfig.class.getName());
        }
        if (rebateConfig == null) {
            Reporter.captureMessage("rebateActivityEntity is null");
            finishWithResult();
        }
        return new RebateApplyPresenter(this, rebateConfig);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showOrderDate(String date) {
        timeView.setText(date);
    }

    /**
     * Sends event 333 to the rebate activity fragment and the rebate detail fragment, then closes
     * this form.
     */
    @Override
    public void onApplySuccess() {
        MainDialogManager.getInstance().sendEvent(
                RebateActivityFragment.class,
                333,
                null
        );
        MainDialogManager.getInstance().sendEvent(
                RebateDetailFragment.class,
                333,
                null
        );
        finishWithResult();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(
                ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_apply_rebate"), null, false
        );
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("申请返利");
        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_loading"));
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));
        pageContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_page_container"));
        timeCheckView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_time_check"));
        serverInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_server"));
        roleInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_role"));
        roleIdInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_role_id_input"));
        nameView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_name"));
        subUserView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_sub_user"));
        qqInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_qq_input"));
        remarkInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_remake"));
        timeView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_time"));
        serverSelector = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_server_selector"));
        roleSelector = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_role_selector"));
        qqSelector = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_qq_selector"));
        submitButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_button"));

        TextView nameTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_name_title"));
        TextView subUserTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_sub_user_title"));
        TextView serverTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_server_title"));
        TextView roleTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_role_title"));
        TextView qqTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_qq_title"));
        TextView timeTitle = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_apply_rebate_time_title"));
        // The title strings are parsed as HTML, so markup in those string resources is rendered
        // rather than shown as text.
        nameTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_name_title"))));
        subUserTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_sub_user_title"))));
        serverTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_server_title"))));
        roleTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_role_title"))));
        qqTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_qq_title"))));
        timeTitle.setText(Html.fromHtml(getString(ResourceUtils.getStringId(view.getContext(), "teltario_apply_rebate_time_title"))));
        serverSelector.setOnClickListener(this);
        roleSelector.setOnClickListener(this);
        qqSelector.setOnClickListener(this);
        errorView.setOnClickListener(this);
        timeCheckView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bindUserInfo();
    }

    /**
     * Examples: null, [] and [""] are rejected, while ["", "a"] and ["a"] are accepted. Only a
     * single-item list has its item checked for emptiness.
     */
    private boolean hasValidOptions(List<String> options) {
        // 需要同时满足：1.不为null 2.不为空列表 3.只有一项时该项不为空字符串
        return options != null
                && !options.isEmpty()
                && (options.size() != 1 || !TextUtils.isEmpty(options.get(0)));
    }

    /**
     * Builds a drop-down with one row per option under the anchor. It highlights the row equal to
     * value, and tapping a row hands that option to the callback.
     */
    private void showSelectPopup(View anchorView, final List<String> options,
                                 String value,
                                 final SelectCallback callback) {

        final Activity ctx = getActivity();
        // Hides the keyboard first, since the server and role fields are EditTexts and could still
        // hold focus.
        KeyboardUtils.hideKeyboard(ctx);
        int layoutId = ResourceUtils.getLayoutId(ctx, "teltario_window_apply_rebate_selector");
        View contentView = LayoutInflater.from(ctx).inflate(layoutId, null, false);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        window.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        window.setTouchable(true);
        window.setFocusable(true);
        // The x offset is the anchor's width minus 126dp. For example, a 300px-wide anchor at 2x
        // density gives 300 − 252 = 48px, which places the popup's left edge 126dp left of the
        // anchor's right edge.
        window.showAsDropDown(anchorView,
                -DensityUtils.dpToPx(getActivity(), 126.0F) + anchorView.getWidth(),
                0
        );
        LinearLayout container = contentView.findViewById(ResourceUtils.getIdId(ctx, "teltario_apply_rebate_selector_container"));
        for (final String item : options) {
            final TextView view = new TextView(ctx);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setText(item);
            view.setPadding(0, DensityUtils.dpToPx(ctx, 5.0F), 0, DensityUtils.dpToPx(ctx, 5.0F));
            // The row whose text equals the field's current value gets the highlight colour, and
            // all others get the plain colour.
            view.setTextColor(item.equals(value)
                    ? getResources().getColor(ResourceUtils.getColorId(ctx, "teltario_color_219BFD"))
                    : getResources().getColor(ResourceUtils.getColorId(ctx, "teltario_color_666666")));
            view.setTextSize(12.0F);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View textView) {
                    // The callback runs before the popup is dismissed, so the field is already
                    // updated when the popup closes.
                    callback.onSelected(item);
                    window.dismiss();
                }
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Hides the form and the spinner and leaves only the error view, whose click handler retries
     * the load.
     */
    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Only switches the page to the form and may write placeholders. The map itself is not stored
     * here, because onClick reads it from the presenter.
     */
    @Override
    public void showServerRoles(HashMap<String, List<String>> serverRole) {
        loadingView.setVisibility(View.GONE);
        pageContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        final List<String> serverList = new ArrayList<>(serverRole.keySet());
        // Checking the key list with hasValidOptions means a map whose only key is "" also gets
        // placeholders. The server selector click, by contrast, falls back only when there are no
        // keys at all.
        if (!hasValidOptions(serverList)) {
            serverInput.setText("默认区服");
            roleInput.setText("默认角色");
        }
    }

    /**
     * Receives the option text of the row the user tapped in showSelectPopup.
     */
    private interface SelectCallback {

        void onSelected(String selected);
    }

    /**
     * Passes the config as a Parcelable under its class name, which createPresenter reads back.
     */
    public static RebateApplyFragment newInstance(RebateConfig rebateConfig) {
        RebateApplyFragment fragment = new RebateApplyFragment();
        Bundle data = new Bundle();
        data.putParcelable(RebateConfig.class.getName(), rebateConfig);
        fragment.setArguments(data);
        return fragment;
    }
}
