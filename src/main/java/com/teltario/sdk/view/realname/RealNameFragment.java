/*
 * Shows the real-name verification form and its outcome screens, driven by RealNameInfoPresenter.
 * The presenter either shows the UserInfo passed through newInstance or fetches it, and
 * showUserInfo then fills and locks the form or leaves it editable, depending on the id status.
 * Typing in either field revalidates both through FormValidator. Submitting puts the button in a
 * busy state and calls verifyRealName, after which showVerifyResult or showIdCardLimit switches
 * containers and restores the button. The loading, error, input, success and failure views all
 * live in one layout and are toggled by visibility.
 */
package com.teltario.sdk.view.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.utils.NetworkUtils;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.dialog.FragmentGhostDialog;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.PersonalFragment;

public class RealNameFragment extends BaseFragment<RealNameInfoPresenter> implements RealNameInfoPresenter.RealNameView {
    private EditText nameInput;
    private EditText idInput;
    private CheckedTextView postButton;
    private View realNameInputContainer;
    private View successContainer;
    private View successButton;
    private View failureContainer;
    private View failureButton;
    private View loadingView;
    private View errorView;

    /**
     * The UserInfo is stored in the arguments under its class name, which createPresenter reads
     * back. Fragment arguments survive system recreation, so the data comes back with a recreated
     * fragment.
     */
    public static RealNameFragment newInstance(UserInfo userInfo) {
        RealNameFragment realNameFragment = new RealNameFragment();

        Bundle args = new Bundle();
        args.putParcelable(UserInfo.class.getName(), userInfo);
        realNameFragment.setArguments(args);
        return realNameFragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_realname"), null, false);
    }

    @Override
    protected RealNameInfoPresenter createPresenter() {
        // Without arguments the presenter gets a null UserInfo, and its onStart fetches the info
        // from the server instead.
        Bundle arguments = getArguments();
        UserInfo userInfo = null;
        if (arguments != null) {
            userInfo = arguments.getParcelable(UserInfo.class.getName());
        }
        return new RealNameInfoPresenter(this, userInfo);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        setTitle("实名认证");
        realNameInputContainer = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_input_container"));
        nameInput = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_name_input"));
        idInput = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_id_input"));
        postButton = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_post_button"));
        successContainer = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_success_container"));
        successButton = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_success_button"));
        failureContainer = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_failure_container"));
        failureButton = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_failure_button"));
        loadingView = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_loading"));
        errorView = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_piece_error"));

        TextView realNameTopTip = v.findViewById(ResourceUtils.getIdId(v.getContext(), "teltario_real_name_top_tip"));
        // The tip keeps its layout text unless the setting supplies non-empty content.
        String realNameTopContent = RealNameManager.getInstance().getSetting().getRealNameTopContent();
        if (!TextUtils.isEmpty(realNameTopContent)) {
            realNameTopTip.setText(realNameTopContent);
        }

        Fragment parentFragment = getParentFragment();
        // The parent fragment receives focus changes of both inputs only if it implements the
        // listener.
        if (parentFragment instanceof View.OnFocusChangeListener) {
            nameInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            idInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }

        // Both watchers run the same validation over both fields, so editing either one
        // re-evaluates the submit button.
        nameInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validateIdentity(nameInput, idInput, postButton);
            }
        });

        idInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validateIdentity(nameInput, idInput, postButton);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: missing info (toast), already verified (silent no-op),
                // still processing (toast), form errors, then network. The request is sent only
                // when every check passes.
                UserInfo userInfo = presenter.getUserInfo();
                if (userInfo == null) {
                    ThreadUtils.getInstance().showToast(v.getContext(), "userInfo is null");
                    return;
                }
                String idStatus = userInfo.getIdStatus();
                if ("success".equals(idStatus)) {
                    return;
                } else if ("processing".equals(idStatus)) {
                    ThreadUtils.getInstance().showToast(v.getContext(), "认证结果会在24小时之内刷新");
                    return;
                }
                // When showViewError returns true, the click ends here without a request.
                if (FormValidator.showViewError(postButton)) {
                    return;
                } else if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    ThreadUtils.getInstance().showToast(v.getContext(), "网络错误，请检查后重试");
                    return;
                }
                // Unchecking and disabling the button blocks repeated submits. It is re-enabled by
                // showVerifyResult(false) or by the dismiss of the ID-card-limit dialog. After a
                // success it stays disabled while the input container is hidden.
                postButton.setText("正在提交");
                postButton.setChecked(false);
                postButton.setEnabled(false);
                // The literal "user" is sent as the action field of the request body.
                presenter.verifyRealName(nameInput.getText().toString(), idInput.getText().toString(), "user");
            }
        });
        successButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        failureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying brings back the input form with the values it had.
                // showVerifyResult(false) has already restored the button.
                realNameInputContainer.setVisibility(View.VISIBLE);
                failureContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        // Loading and error only swap each other. The input container stays as it is until
        // showUserInfo makes it visible.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        realNameInputContainer.setVisibility(View.VISIBLE);
        // A null status is replaced with an empty string because switching on a null String throws
        // a NullPointerException. The empty string falls through to default.
        String idStatus = userInfo.getIdStatus();
        if (idStatus == null) {
            idStatus = "";
        }
        // The verified and processing states use the same background. errorView only serves as a
        // source of a Context for the lookup.
        int drawableId = ResourceUtils.getDrawableId(errorView.getContext(), "teltario_real_name_success_background");
        switch (idStatus) {
            // The verified and processing states both show the masked name and ID and disable
            // editing. Only the button text differs.
            case "success":
                nameInput.setText(TextHelper.maskName(userInfo.getRealName()));
                idInput.setText(TextHelper.maskIdCard(userInfo.getIdCard()));
                nameInput.setEnabled(false);
                idInput.setEnabled(false);
                postButton.setText("已认证");
                postButton.setBackgroundResource(drawableId);
                break;
            case "processing":
                nameInput.setText(TextHelper.maskName(userInfo.getRealName()));
                idInput.setText(TextHelper.maskIdCard(userInfo.getIdCard()));
                nameInput.setEnabled(false);
                idInput.setEnabled(false);
                postButton.setText("认证中");
                postButton.setBackgroundResource(drawableId);
                break;
            default:
                // For any other status the form stays editable, and validation sets the initial
                // button state from whatever the inputs hold.
                FormValidator.validateIdentity(nameInput, idInput, postButton);
                break;
        }
    }

    @Override
    public void showVerifyResult(boolean success) {
        // The input form is hidden for both outcomes. The failure branch also restores the submit
        // button, so the retry path through failureButton finds it usable.
        realNameInputContainer.setVisibility(View.GONE);
        if (success) {
            successContainer.setVisibility(View.VISIBLE);
            // On success the personal fragment is notified, and the home fragment receives an
            // event with code 113 and no payload.
            MainDialogManager.getInstance().sendEvent(PersonalFragment.class);
            MainDialogManager.getInstance().sendEvent(HomeFragment.class, 113, null);
        } else {
            postButton.setText("确认提交");
            postButton.setChecked(true);
            postButton.setEnabled(true);
            failureContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showIdCardLimit() {
        // Both strings are resolved by name through the root view's context before the dialog is
        // built.
        String content = getResources().getString(ResourceUtils.getStringId(rootView.getContext(), "teltario_id_card_limit_tip_content"));
        String title = getResources().getString(ResourceUtils.getStringId(rootView.getContext(), "teltario_id_card_limit_tip_title"));
        // Only the confirm text is given. Whenever the dialog is dismissed, the listener clears
        // both inputs and re-enables submit, and nothing else leaves the busy state on this path.
        FragmentGhostDialog ghostDialog = GhostDialogs.showCommonTitleDialog(RealNameFragment.this, title, content, null,"知道了", null, null);
        ghostDialog.setOnDismissListener(new FragmentGhostDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                nameInput.setText("");
                idInput.setText("");
                postButton.setText("确认提交");
                postButton.setChecked(true);
                postButton.setEnabled(true);
            }
        });
    }
}
