/*
 * Builds the phone-and-code login form. The send button asks PhoneCodePresenter for a code, and
 * the login button passes the phone, the code and the presenter's service token to LoginManager.
 * The view is the presenter's callback target, its own click handler and the LoginManager
 * listener. A successful code request starts a 60-second countdown that keeps the send button
 * disabled. updateSubmitButton keeps a validation message in the login button's tag for each login
 * click to check. The protocol checkbox must be ticked before logging in, and its text links to
 * the user agreement and privacy policy pages.
 */
package com.teltario.sdk.view.login.phone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.helper.LoginNotice;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.AccountDropdownHelper;
import com.teltario.sdk.view.authlogin.AuthLoginPage;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;
import com.teltario.sdk.widget.CheckableImageView;

import java.util.ArrayList;

public class PhoneLoginView extends FrameLayout implements PhoneCodePresenter.PhoneCodeView, View.OnClickListener, LoginManager.LoginListener {
    private View inputContainer;
    private EditText phoneInput;
    private ImageView expandButton;
    private View deleteButton;
    private EditText codeInput;
    private TextView sendCodeButton;
    private View loginButton;
    private View loginLoading;
    private TextView loginText;
    private TextView protocolText;
    private View codeLoading;
    private PhoneCodePresenter presenter;
    private TextView hint;
    private LoginNoticeInfo notice;
    private CheckableImageView protocolCheckbox;
    private View switchAuthLogin;
    /**
     * Created in initView before any code can be requested; onVerifyCodeResult starts it only on
     * success.
     */
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds. With the one-second tick, the label counts down from about
     * 60.
     */
    private final int countdownMillis = 60000;

    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onFinish() {
                if (sendCodeButton != null) {
                    // When the countdown ends, the button is usable again with a resend label and
                    // the blue color.
                    sendCodeButton.setText("重新发送");
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(sendCodeButton.getResources().getColor(ResourceUtils
                            .getColorId(sendCodeButton.getContext(), "teltario_color_219BFD")));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (sendCodeButton != null) {
                    // Whole seconds left, rounded down: 45,700 ms becomes 45.7 and shows 45s. Each
                    // tick also keeps the button disabled and gray.
                    sendCodeButton.setText("剩余" + (int) Math.floor(millisUntilFinished / 1000f) + "s");
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(sendCodeButton.getResources().getColor(ResourceUtils
                            .getColorId(sendCodeButton.getContext(), "teltario_color_919499")));
                }
            }
        };
    }

    private void initPresenter() {
        presenter = new PhoneCodePresenter(this);
        // Attached right after creation, before any code request can run.
        presenter.attachContext(getContext());
    }

    public PhoneLoginView(Context context) {
        super(context);
        initView();
    }

    /**
     * Only restores the idle login button; the next step is left to LoginManager.
     */
    @Override
    public void onVerifyRequired() {
        resetLoginButton();
    }

    private void resetLoginButton() {
        loginText.setText("立即登录");
        loginButton.setEnabled(true);
        loginLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            phoneInput.setText("");
        } else if (v == sendCodeButton) {
            requestVerifyCode();
        } else if (v == loginButton) {
            // Checks run in order: the rule message in the button's tag, then the protocol
            // checkbox, then the service token. Any failure stops the click before the loading
            // state.
            if (FormValidator.showViewError(loginButton)) {
                return;
            }
            if (!protocolCheckbox.isChecked()) {
                int strId = ResourceUtils.getStringId(v.getContext(), "teltario_protocol_uncheck_hint");
                ThreadUtils.getInstance().showToast(v.getContext(), v.getContext().getString(strId));
                return;
            }
            // An empty service token means no send-code reply has carried one, or the latest reply
            // lacked it, so the typed code has nothing to be paired with.
            if (TextUtils.isEmpty(presenter.serviceToken)){
                ThreadUtils.getInstance().showToast(v.getContext(), "验证码错误");
                return;
            }
            showLoggingIn();
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            LoginManager.getInstance().loginByPhoneCode((Activity) getContext(), LoginMode.PHONE, code, phone, presenter.serviceToken, this);
        } else if (v == hint) {
            DialogFactory.showLoginNotice(getContext(), notice);
        } else if (v == switchAuthLogin) {
            Context context = getContext();
            if (context instanceof ProxyActivity) {
                AuthLoginPage.open((Activity) context);
            }
        } else if (v == protocolCheckbox || v == protocolText) {
            // Tapping either the box or its text toggles the agreement.
            protocolCheckbox.setChecked(!protocolCheckbox.isChecked());
        }
    }

    private void requestVerifyCode() {
        // A true result stops here without sending anything.
        if(FormValidator.validatePhoneInput(phoneInput)){
            return;
        }
        String phone = phoneInput.getText().toString();
        // The send button is swapped for a spinner until onVerifyCodeResult swaps them back, so it
        // cannot be tapped again while a request is running.
        codeLoading.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        presenter.sendVerifyCode(phone);
    }

    @Override
    public void onVerifyCodeResult(boolean success) {
        // Only a reply with a service token starts the countdown. On failure the send button
        // reappears and can be tapped at once.
        if (success && countDownTimer != null) {
            countDownTimer.start();
        }
        codeLoading.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the first failing rule's message in the tag: empty phone, then a PHONE_PATTERN
     * mismatch, then an empty code. Example: a valid phone with no code leaves the missing-code
     * message and the unchecked background. When all three pass, the tag becomes null and the
     * checked background is used.
     */
    private void updateSubmitButton(EditText phone, EditText code, View loginButton) {
        String mobile = phone.getText().toString();
        String verifyCode = code.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            loginButton.setTag("请输入手机号");
            loginButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        if (!FormValidator.PHONE_PATTERN.matcher(mobile).matches()) {
            loginButton.setTag("手机号格式错误");
            loginButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            loginButton.setTag("请输入验证码");
            loginButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        loginButton.setTag(null);
        loginButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_check_background"));
    }

    protected void initView() {
        // The presenter and the timer are built before inflating, so both exist before any click
        // or callback can reach them.
        initPresenter();
        initCountDownTimer();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_login_phone_layout"), this);
        inputContainer = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_input_container"));
        phoneInput = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_input"));
        expandButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_expand"));
        deleteButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_delete"));
        codeInput = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_code_input"));
        sendCodeButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_code_button"));
        loginButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_login_button"));
        loginLoading = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_login_loading"));
        loginText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_login_tv"));
        protocolText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_protocol"));
        codeLoading = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_code_loading"));
        hint = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_hint"));
        switchAuthLogin = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_switch_auth_login"));
        protocolCheckbox = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_protocol_checkbox"));

        // The agreement box starts from the user-agreement flag in RealNameManager's setting.
        protocolCheckbox.setChecked(RealNameManager.getInstance().getSetting().isUserAgreement());
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus change, the clear button shows only while the field is focused and
                // holds text; the watcher below shows it for any non-empty text.
                deleteButton.setVisibility(hasFocus && !TextUtils.isEmpty(phoneInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });
        phoneInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                deleteButton.setVisibility(TextUtils.isEmpty(phoneInput.getText()) ? View.GONE : View.VISIBLE);
                updateSubmitButton(phoneInput, codeInput, loginButton);
            }
        });
        codeInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton(phoneInput, codeInput, loginButton);
            }
        });

        // Only mobile accounts are listed. The first one's phone fills the field, which runs the
        // watcher and validation. The list is final and captured by the dropdown listener, and
        // nothing in this view reloads it.
        final ArrayList<AccountInfo> accounts = AccountManager.getMobileAccounts();
        if (!accounts.isEmpty()) {
            AccountInfo selected = accounts.get(0);
            String inputText = selected.getPhone();
            phoneInput.setText(inputText);
        }

        switchAuthLogin.setVisibility(AppUtils.isVersionSupported(getContext()) ? View.VISIBLE : View.GONE);
        expandButton.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        notice = LoginNotice.getInstance().getNotice();
        if (notice != null) {
            hint.setText(notice.getContent());
            hint.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "teltario_color_219BFD")));
            hint.setOnClickListener(this);
        }
        setupProtocolText();
        deleteButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        switchAuthLogin.setOnClickListener(this);
        protocolCheckbox.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // null goes in place of a password field, which this form does not have.
                AccountDropdownHelper.showDropdown(v.getContext(), inputContainer, phoneInput, null, expandButton, deleteButton, accounts);
            }
        });
        // Sets the initial button state, which is needed when no account filled the phone field
        // and no watcher has fired.
        updateSubmitButton(phoneInput, codeInput, loginButton);
        presenter.onStart();
    }

    private void setupProtocolText() {
        String text = "我已阅读并同意《用户协议》、《隐私政策》";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Spans are measured from the end, so they stay on the link words if the leading phrase
        // changes. The text is 20 characters long. The first span runs from 20 − 13 = 7 to 20 − 7
        // = 13 and covers 《用户协议》. The second runs from 20 − 6 = 14 to 20 and covers 《隐私政策》,
        // leaving the 、 at 13 plain.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebActivity.startUserProtocolActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link drawing, then sets the color to blue and removes the
                // underline.
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, ssb.length() - "《用户协议》、《隐私政策》".length(), ssb.length() - "、《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebActivity.startPrivacyActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, ssb.length() - "《隐私政策》".length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(ssb);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        protocolText.setMovementMethod(new LinkMovementMethod());
    }

    private void showLoggingIn() {
        loginText.setText("登录中...");
        loginButton.setEnabled(false);
        loginLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubUsers(SubUser subUser) {
        // The button is reset first, then sub-user choice passes to SubUserChoiceDialog.
        resetLoginButton();
        SubUserChoiceDialog.show((Activity) getContext(), subUser);
    }

    @Override
    public void onError(boolean fromToken, ErrorEntity errorEntity) {
        // Unlike the password form, fromToken and the error code are ignored here; the only
        // reaction is re-enabling the login button.
        resetLoginButton();
    }
}
