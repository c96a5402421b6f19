/*
 * Runs a two-step password change: first a phone number and SMS code, then a new password and its
 * confirmation, and finally a success panel. initViews binds the views and shows the code step,
 * and a single onClick routes the four buttons to PhoneAndPasswordPresenter. Its callbacks
 * onCodeSent, onVerifyResult and onSubmitResult move the screen forward. The presenter's
 * serviceToken is set by the send and verify responses and is read by the phone and code check, so
 * the steps must run in that order. A CountDownTimer made in onCreate locks the send button for
 * sixty seconds after each successful send, and onDestroyView cancels it.
 */
package com.teltario.sdk.view.modifypassword.phoneandpassword;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class PhoneAndPasswordFragment extends BaseFragment<PhoneAndPasswordPresenter> implements PhoneAndPasswordPresenter
                .PhoneAndPasswordView, View.OnClickListener {

    /**
     * Holds both steps; it is hidden only on success.
     */
    private View contentContainer;

    private TextView accountHintView;

    /**
     * Phone and code step; showCodeStep and showPasswordStep swap it with passwordContainer.
     */
    private View codeContainer;

    private CheckedTextView codePostButton;

    private EditText phoneInput;

    private EditText codeInput;

    /**
     * Send-code button; the countdown drives its text, enabled state and colour.
     */
    private TextView codeButton;

    /**
     * Shown in place of codeButton while an SMS request is in flight.
     */
    private View codeLoading;

    private View passwordContainer;

    private EditText passwordInput;

    private EditText passwordConfirmInput;

    private CheckedTextView passwordPostButton;

    private View successContainer;

    private View successButton;

    /**
     * Created in onCreate and started only by a successful onCodeSent.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sixty seconds in milliseconds; with the 1000 ms tick, the label counts down once per second.
     */
    private final int countdownMillis = 60 * 1000;// 总的时间

    @Override
    protected PhoneAndPasswordPresenter createPresenter() {
        return new PhoneAndPasswordPresenter(this);
    }

    @Override
    public void onVerifyResult(boolean success) {
        if (success) {
            showPasswordStep();
        }
    }

    @Override
    public void onSubmitResult(boolean success) {
        if (success) {
            showSuccessState();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_modify_password_phone_and_password"), null, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        contentContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_content_container"));
        accountHintView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_account_hint"));
        codeContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_code_container"));
        codePostButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_code_post_button"));
        phoneInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_phone_input"));
        codeInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_code_input"));
        codeButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_code_button"));
        codeLoading = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_code_loading"));
        passwordContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_password_container"));
        passwordInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_password_input"));
        passwordConfirmInput = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_password_confirm_input"));
        passwordPostButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_post_button"));
        successContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_success_container"));
        successButton = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_success_button"));

        Bundle bundle = getArguments();
        if (bundle != null) {
            String userName = bundle.getString("USER_NAME_KEY");
            if (!TextUtils.isEmpty(userName)) {
                accountHintView.setText("当前账号：" + userName);
            }

            boolean showPasswordHint = bundle.getBoolean("SHOW_PASSWORD_HINT", false);
            if (showPasswordHint) {
                view.findViewById(
                        ResourceUtils.getIdId(view.getContext(), "teltario_phone_and_password_input_password_hint"))
                        .setVisibility(View.VISIBLE);
            }
        }

        // Only a parent implementing OnFocusChangeListener receives the focus changes of the four
        // inputs.
        Fragment fragment = getParentFragment();
        if (fragment instanceof View.OnFocusChangeListener) {
            codeInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
            phoneInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
            passwordInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
            passwordConfirmInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
        }

        codeInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The presenter's serviceToken is read on each keystroke, so the check sees the
                // token from the latest send or verify response, or null before any.
                FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, codePostButton);
            }
        });
        phoneInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, codePostButton);
            }
        });

        // The password watchers mirror the code watchers: an edit in either field re-checks both.
        passwordInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, passwordPostButton);
            }
        });
        passwordConfirmInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, passwordPostButton);
            }
        });

        codeButton.setOnClickListener(this);
        codePostButton.setOnClickListener(this);
        passwordPostButton.setOnClickListener(this);
        successButton.setOnClickListener(this);

        // showCodeStep sets the starting layout; the two checks then run once, because the
        // watchers react only to later edits.
        showCodeStep();
        FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, codePostButton);
        FormValidator.validatePasswordPair(passwordInput, passwordConfirmInput, passwordPostButton);
    }

    private void showSuccessState() {
        contentContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    private void showCodeStep() {
        contentContainer.setVisibility(View.VISIBLE);
        codeContainer.setVisibility(View.VISIBLE);
        passwordContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);

        // Resets the button to its first-send label; a finished countdown later gives it a resend
        // label.
        codeButton.setText("发送验证码");
        codeButton.setEnabled(true);
    }

    private void showPasswordStep() {
        contentContainer.setVisibility(View.VISIBLE);
        codeContainer.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);

        // Focus moves to the first password field so the user can start typing at once.
        passwordInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view == codeButton) {
            // A true result from validatePhoneInput stops the send before the button is swapped
            // for the spinner.
            if (FormValidator.validatePhoneInput(phoneInput)) {
                return;
            }
            String phone = phoneInput.getText().toString();
            // The spinner replaces the button until onCodeSent, which restores it whether or not
            // the send worked, so send cannot be tapped again in the meantime.
            codeLoading.setVisibility(View.VISIBLE);
            codeButton.setVisibility(View.GONE);
            presenter.requestSmsCode(phone);
        } else if (view == passwordPostButton) {
            if (FormValidator.showViewError(passwordPostButton)) {
                return;
            }
            String password = passwordInput.getText().toString();
            String passwordAgain = passwordConfirmInput.getText().toString();
            presenter.submitNewPassword(password, passwordAgain);
        } else if (view == codePostButton) {
            if (FormValidator.showViewError(codePostButton)) {
                return;
            }
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            // verifyCode also sends the presenter's serviceToken, so this step relies on an
            // earlier successful requestSmsCode.
            presenter.verifyCode(phone, code);
        } else if (view == successButton) {
            ModifyPasswordFragment.enterPasswordPage(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance, not each time the views are rebuilt; the callbacks
        // touch codeButton only when it has been bound.
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (codeButton != null) {
                    // Shows whole seconds left, rounded down: 59,400 ms left gives 59.4f and shows
                    // 59. The button stays disabled and grey for the whole run.
                    codeButton.setText("剩余" + (int)Math.floor(millisUntilFinished/1000f) + "s");
                    codeButton.setEnabled(false);
                    codeButton.setTextColor(codeButton.getResources().getColor(
                            ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_919499")));
                }
            }

            @Override
            public void onFinish() {
                // When the time runs out, the button is enabled again with a resend label and its
                // active colour.
                if (codeButton != null) {
                    codeButton.setText("重新发送");
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(codeButton.getResources().getColor(
                            ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_219BFD")));
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the views go away, so no tick or finish call reaches the old button; a
        // later start in onCodeSent runs it again from the full sixty seconds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public void onCodeSent(boolean success) {
        // A failed send leaves the button enabled with no countdown, so the user can retry at
        // once.
        if (success && countDownTimer != null) {
            countDownTimer.start();
        }
        codeLoading.setVisibility(View.GONE);
        codeButton.setVisibility(View.VISIBLE);
        codeInput.requestFocus();
    }
}
