/*
 * Shows a form with a new password and its confirmation, and after a successful change swaps that
 * form for a success panel. initViews binds the views by resource name and fills the optional
 * account hint from the arguments. It also wires text watchers that re-run the password pair check
 * on each edit. The post button hands both texts to OnlyPhonePresenter.modifyPassword, and the
 * result comes back through onModifyResult, where only a true result changes the screen.
 */
package com.teltario.sdk.view.modifypassword.onlyphone;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;

public class OnlyPhoneFragment extends BaseFragment<OnlyPhonePresenter> implements OnlyPhonePresenter.OnlyPhoneView {

    /**
     * Parent of the form; showSuccessState hides it.
     */
    private View contentContainer;

    private TextView accountHintView;

    private EditText passwordInput;

    private EditText passwordConfirmInput;

    /**
     * Post button; FormValidator gets it both in the pair check and in the click handler, where it
     * decides whether the submit goes ahead.
     */
    private CheckedTextView postButton;

    private View successContainer;

    /**
     * Button on the success panel that leads on to the password page.
     */
    private View successButton;
    @Override
    protected OnlyPhonePresenter createPresenter() {
        return new OnlyPhonePresenter(this);
    }

    @Override
    public void onModifyResult(boolean success) {
        if (success) {
            showSuccessState();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The layout id is looked up by name at run time; with a null root and attachToRoot false,
        // the view is returned unattached for the base class to place.
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_modify_password_only_phone"), null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        contentContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_content_container"));
        accountHintView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_account_hint"));
        passwordInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_password_input"));
        passwordConfirmInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_password_confirm_input"));
        postButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_post_button"));
        successContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_success_container"));
        successButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_success_button"));

        // Arguments are optional: with none, the account hint keeps its layout text and the
        // password hint keeps its layout visibility.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userName = bundle.getString("USER_NAME_KEY");
            // An empty or missing user name leaves the hint untouched rather than showing a label
            // with nothing after it.
            if (!TextUtils.isEmpty(userName)) {
                accountHintView.setText("当前账号：" + userName);
            }

            boolean showPasswordHint = bundle.getBoolean("SHOW_PASSWORD_HINT", false);
            if (showPasswordHint) {
                view.findViewById(
                        ResourceUtils.getIdId(view.getContext(), "teltario_only_phone_input_password_hint"))
                        .setVisibility(View.VISIBLE);
            }
        }

        // Focus changes of both inputs go to the parent fragment only when it implements
        // OnFocusChangeListener; otherwise no focus listener is set.
        Fragment fragment = getParentFragment();
        if (fragment instanceof View.OnFocusChangeListener) {
            passwordInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
            passwordConfirmInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
        }

        // Both watchers call the same check with both fields, so an edit in either one judges the
        // pair as a whole.
        passwordInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, postButton);
            }
        });
        passwordConfirmInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, postButton);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from showViewError ends the click before any request is sent.
                if (FormValidator.showViewError(postButton)) {
                    return;
                }
                String password = passwordInput.getText().toString();
                String passwordAgain = passwordConfirmInput.getText().toString();
                presenter.modifyPassword(password, passwordAgain);
            }
        });

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordFragment.enterPasswordPage(OnlyPhoneFragment.this);
            }
        });

        // The watchers fire only on later edits, so the check runs once here to cover the starting
        // text.
        FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, postButton);
    }

    /**
     * Called only after a successful change; nothing in this class shows the form again.
     */
    private void showSuccessState() {
        contentContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }
}
