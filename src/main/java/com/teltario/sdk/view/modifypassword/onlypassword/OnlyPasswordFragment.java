/*
 * Original-password change form. Each edit to any of the three password fields re-runs
 * validateInputs, which leaves a checked state on the submit button and a tag holding the message
 * for the first rule broken. A click consults FormValidator.showViewError with that button and,
 * when that does not stop it, sends all three texts to the presenter. On success the form
 * container is hidden in favour of a success piece, whose button leaves through
 * ModifyPasswordFragment.enterPasswordPage. The user name and hint flag come from arguments set by
 * ModifyPasswordFragment.
 */
package com.teltario.sdk.view.modifypassword.onlypassword;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.page.ModifyPasswordFragment;

public class OnlyPasswordFragment extends BaseFragment<OnlyPasswordPresenter>
    implements OnlyPasswordPresenter.OnlyPasswordView
{
    private View contentContainer;
    private TextView accountHint;
    private EditText originalPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private CheckedTextView postButton;

    /**
     * Shown in place of contentContainer once the presenter reports success.
     */
    private View successContainer, successButton;

    @Override protected OnlyPasswordPresenter createPresenter()
    {
        return new OnlyPasswordPresenter(this);
    }

    @Override protected View createContentView(LayoutInflater inflater)
    {
        View rootView = inflater
            .inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_modify_password_only_password"), null,
                false);
        return rootView;
    }

    @Override protected void initViews(View rootView)
    {
        super.initViews(rootView);
        contentContainer =
            rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_content_container"));
        accountHint = (TextView) rootView
            .findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_account_hint"));
        originalPasswordInput = (EditText) rootView
            .findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_original_password_input"));
        newPasswordInput = (EditText) rootView
            .findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_password_input"));
        confirmPasswordInput = (EditText) rootView
            .findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_password_confirm_input"));
        postButton = (CheckedTextView) rootView
            .findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_post_button"));

        successContainer =
            rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_success_container"));
        successButton =
            rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_success_button"));

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            String userName = bundle.getString("USER_NAME_KEY");
            // Without a name, the account line keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(userName))
            {
                accountHint.setText("当前账号：" + userName);
            }

            //If show password hint
            boolean showHint = bundle.getBoolean("SHOW_PASSWORD_HINT", false);
            // The hint view stays in its layout state unless the parent passed the flag as true.
            if (showHint)
            {
                final View hintView = rootView.findViewById(
                    ResourceUtils.getIdId(rootView.getContext(), "teltario_only_password_page_input_password_hint"));
                hintView.setVisibility(View.VISIBLE);
            }
        }

        // When the parent fragment listens to focus changes, all three inputs report to it.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof View.OnFocusChangeListener)
        {
            newPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            confirmPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            originalPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }

        newPasswordInput.addTextChangedListener(new NoOpTextWatcher()
        {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                validateInputs();
            }
        });

        confirmPasswordInput.addTextChangedListener(new NoOpTextWatcher()
        {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                validateInputs();
            }
        });

        originalPasswordInput.addTextChangedListener(new NoOpTextWatcher()
        {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                validateInputs();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The button carries the tag left by validateInputs. A true result ends the click
                // here, so no request is sent.
                if (FormValidator.showViewError(postButton))
                {
                    return;
                }

                String originalPassword = originalPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String newPasswordAgain = confirmPasswordInput.getText().toString();
                presenter.changePassword(originalPassword, newPassword, newPasswordAgain);
            }
        });

        successButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                ModifyPasswordFragment.enterPasswordPage(OnlyPasswordFragment.this);
            }
        });

        // These are set after the parent's listeners above, and a view keeps a single focus-change
        // listener. The main dialog is therefore the listener these inputs end up with.
        newPasswordInput.setOnFocusChangeListener(MainDialogManager.getInstance().getMainDialog());
        originalPasswordInput.setOnFocusChangeListener(MainDialogManager.getInstance().getMainDialog());
        confirmPasswordInput.setOnFocusChangeListener(MainDialogManager.getInstance().getMainDialog());

        // Runs once on setup so the button state matches the fields before any edit.
        validateInputs();
    }

    /**
     * Checks in order and stops at the first rule broken: empty original, empty new or confirm,
     * either shorter than 6 characters, then mismatch. The two empty cases uncheck the button. The
     * length and mismatch cases keep it checked but leave a message tag, and only a full pass
     * clears the tag. Example: original "old1", new "12345", confirm "123456" gives the length
     * message. New "123456" with confirm "123457" gives the mismatch message, and both "123456"
     * gives a null tag.
     */
    private void validateInputs()
    {
        String originalPassword = originalPasswordInput.getText().toString();
        String password = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(originalPassword))
        {
            postButton.setTag("请输入原密码");
            postButton.setChecked(false);
        }
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
        {
            postButton.setTag("请输入新密码");
            postButton.setChecked(false);
        }
        else
        {
            if (password.length() < 6 || confirmPassword.length() < 6)
            {
                postButton.setTag("密码长度至少6位");
                postButton.setChecked(true);
            }
            else
            {
                if (!password.equals(confirmPassword))
                {
                    postButton.setTag("两次输入密码不一致");
                    postButton.setChecked(true);
                }
                else
                {
                    postButton.setTag(null);
                    postButton.setChecked(true);
                }
            }
        }
    }

    /**
     * False is ignored here, so the form stays in place while the presenter shows the failure
     * message.
     */
    @Override public void showResult(boolean succ)
    {
        if (succ)
        {
            showSuccessView();
        }
    }

    private void showSuccessView()
    {
        contentContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }
}
