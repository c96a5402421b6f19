/*
 * Shows a username and password form that either registers an account the user types or signs in
 * with credentials issued by one-key registration. The switchRegisterText label doubles as the
 * mode flag. While it reads 手动输入, the fields are locked and filled by LoginPresenter through
 * fillCredentials, and the register button passes the presenter's Login to LoginManager; otherwise
 * the typed pair goes to registerByUsername. Text watchers run validateInput on each edit, leaving
 * an error message in the button tag for the click handler, and the LoginManager callbacks restore
 * the idle button state.
 */
package com.teltario.sdk.view.login2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ScreenshotUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;
import com.teltario.sdk.widget.CheckableImageView;

/**
 * Serves as its own presenter view, click listener and login listener, so all of these callbacks
 * arrive on this instance.
 */
public class LoginRegisterView extends FrameLayout implements LoginPresenter.LoginView, View.OnClickListener, LoginManager.LoginListener {
    private View switchPhoneView;
    private EditText usernameInput;
    private EditText passwordInput;
    private View registerButton;
    private View loadingView;
    private TextView loginText;
    private TextView switchRegisterText;
    private View usernameFailure;
    private View passwordFailure;
    private TextView protocolText;
    private CheckableImageView protocolCheckbox;
    private LoginPresenter presenter;

    public LoginRegisterView(Context context) {
        super(context);
        initView();
    }

    /**
     * Must run before the layout is built, because initView ends with presenter.onStart and clicks
     * read presenter.login.
     */
    private void initPresenter() {
        presenter = new LoginPresenter(this);
        presenter.attachContext(getContext());
    }

    /**
     * Idle state, restored after each login callback and after the one-key failure path:
     * re-enables the button and hides the spinner.
     */
    private void showRegisterState() {
        loginText.setText("注册并进入游戏");
        registerButton.setEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Captures the view with the login content container id from the hosting activity and writes
     * it to the gallery. It toasts only when saving reports success, and does nothing when the
     * context is not an Activity or the view is absent.
     */
    private void saveScreenshot() {
        Context context = getContext();
        if (context instanceof Activity) {
            View root = ((Activity) context).findViewById(ResourceUtils.getIdId(context, "teltario_login_content_container"));
            if (root != null) {
                if (ScreenshotUtils.saveViewToGallery(getContext().getContentResolver(), root)) {
                    ThreadUtils.getInstance().showToast(getContext(), "截图已保存到手机相册");
                }
            }
        }
    }

    /**
     * Typed characters are limited to those in the string resource. The input type it reports is
     * a text password.
     */
    private final KeyListener passwordKeyListener = new NumberKeyListener() {
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        @Override
        protected char[] getAcceptedChars() {
            // Looked up on every call rather than cached; NumberKeyListener drops any typed
            // character that is not in this array.
            return getResources().getString(ResourceUtils.getStringId(getContext(), "teltario_input_number_and_alphabet_digits")).toCharArray();
        }
    };

    /**
     * Restores masked entry. setKeyListener runs last so that the filtering listener replaces
     * whatever listener setInputType installed.
     */
    private void applyPasswordMode() {
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setKeyListener(passwordKeyListener);
    }

    private void setupProtocolText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder("我已阅读并同意《用户协议》、《隐私政策》");
        // Span offsets are counted from the end of the 20-character text. The first link covers
        // [20-13, 20-7) = [7, 13), the agreement title, and the second covers [20-6, 20) = [14,
        // 20), the privacy title, which leaves the separator at 13 unlinked. Editing the sentence
        // or either title requires changing the subtracted literals to match.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startUserProtocolActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links share this colour and drop the default underline.
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, spannable.length() - "《用户协议》、《隐私政策》".length(), spannable.length() - "、《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startPrivacyActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, spannable.length() - "《隐私政策》".length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannable);
        // Taps only reach the ClickableSpan handlers through LinkMovementMethod.
        protocolText.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * The button stays disabled while a request is in flight, so it takes no further clicks until
     * a callback calls showRegisterState.
     */
    private void showLoadingState() {
        loginText.setText("登录中...");
        registerButton.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is kept. For
     * username abc and any password, the tag becomes 账号至少6位 and the button gets the unchecked
     * background. A null tag with the checked background means both fields hold at least 6
     * characters.
     */
    private void validateInput() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            registerButton.setTag("账号不能为空");
            registerButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        if (username.length() < 6) {
            registerButton.setTag("账号至少6位");
            registerButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            registerButton.setTag("密码不能为空");
            registerButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        if (password.length() < 6) {
            registerButton.setTag("密码至少6位");
            registerButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
            return;
        }
        // clear
        registerButton.setTag(null);
        registerButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_check_background"));
    }

    @Override
    public void fillCredentials(String username, String password) {
        // Ignores results that arrive after the user has switched back to manual entry, so late
        // credentials never overwrite typed text.
        if ("手动输入" != switchRegisterText.getText()) {
            return;
        }
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            usernameFailure.setVisibility(GONE);
            passwordFailure.setVisibility(GONE);
            // These setText calls fire the text watchers, so validateInput runs again and clears
            // the button tag for issued credentials of 6 or more characters.
            usernameInput.setText(username);
            passwordInput.setText(password);
        } else {
            // show error message
            usernameFailure.setVisibility(VISIBLE);
            passwordFailure.setVisibility(VISIBLE);
        }
    }

    /**
     * Each LoginManager callback below ends the loading state that the register click started.
     */
    @Override
    public void onVerifyRequired() {
        showRegisterState();
    }

    @Override
    public void onSubUsers(SubUser subUser) {
        showRegisterState();
        // The screenshot is taken before the sub-user dialog opens. The cast requires the context
        // to be an Activity.
        saveScreenshot();
        SubUserChoiceDialog.show((Activity) getContext(), subUser);
    }

    @Override
    public void onError(boolean fromToken, ErrorEntity errorEntity) {
        showRegisterState();
    }

    /**
     * Order matters: the presenter exists before any listener can call it, and applyPasswordMode
     * runs only after the inputs have been found.
     */
    protected void initView() {
        initPresenter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_login_register_layout"), this);

        switchPhoneView = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_switch_phone"));
        usernameInput = (EditText) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_username_input"));
        passwordInput = (EditText) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_password_input"));
        registerButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_register_button"));
        loadingView = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_login_loading"));
        loginText = (TextView) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_login_tv"));
        switchRegisterText = (TextView) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_switch_register"));
        usernameFailure = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_username_failure"));
        passwordFailure = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_register_password_failure"));
        protocolText = (TextView) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_protocol"));
        protocolCheckbox = (CheckableImageView) findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_phone_protocol_checkbox"));
        // The initial agreement state comes from the real-name manager's settings.
        protocolCheckbox.setChecked(RealNameManager.getInstance().getSetting().isUserAgreement());

        usernameInput.addTextChangedListener(new NoOpTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A keystroke in either field re-validates both fields.
                validateInput();
            }
        });

        passwordInput.addTextChangedListener(new NoOpTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateInput();
            }
        });

        // Starts in manual mode. This label names the mode that a tap switches to.
        switchRegisterText.setText("一键注册");
        switchRegisterText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Taps on the protocol text toggle the checkbox in the same way as taps on the checkbox
        // itself.
        protocolText.setOnClickListener(this);
        protocolCheckbox.setOnClickListener(this);
        switchPhoneView.setOnClickListener(this);

        setupProtocolText();
        applyPasswordMode();
        presenter.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == switchRegisterText) {
            // The label 手动输入 means one-key mode is active. This branch returns to manual entry,
            // clearing the fields and restoring masking.
            if ("手动输入" == switchRegisterText.getText()) {
                switchRegisterText.setText("一键注册");
                usernameInput.setText("");
                passwordInput.setText("");
                usernameInput.setEnabled(true);
                passwordInput.setEnabled(true);
                applyPasswordMode();
            } else {
                switchRegisterText.setText("手动输入");
                // request one-key account credentials
                presenter.oneKeyLogin();
                // The fields are locked and unmasked so the issued password is readable. They stay
                // empty until fillCredentials runs.
                usernameInput.setEnabled(false);
                passwordInput.setEnabled(false);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setTransformationMethod(null);
            }
            // Failure markers from an earlier one-key attempt are hidden on every mode change.
            usernameFailure.setVisibility(GONE);
            passwordFailure.setVisibility(GONE);
        } else if (v == registerButton) {
            // validateInput leaves a message in the button tag while input is invalid.
            // FormValidator receives the button, and a true result stops the click here.
            if (FormValidator.showViewError(registerButton)) {
                return;
            }

            // 协议勾选
            if (!protocolCheckbox.isChecked()) {
                int resId = ResourceUtils.getStringId(v.getContext(), "teltario_protocol_uncheck_hint");
                ThreadUtils.getInstance().showToast(v.getContext(), v.getContext().getString(resId));
                return;
            }
            // Loading starts before the one-key check, so that failure path has to call
            // showRegisterState to undo it.
            showLoadingState();
            Login login = presenter.login;
            // One-key mode with no Login means the request failed or has not returned yet.
            if ("手动输入" == switchRegisterText.getText() && login == null) {
                ThreadUtils.getInstance().showToast(getContext(), "一键注册失败");
                showRegisterState();
                return;
            }
            String username = usernameInput.getText().toString();
            if ("手动输入" == switchRegisterText.getText()) {
                // One-key mode signs in with the presenter's stored Login rather than the
                // displayed fields. The username read above is used only by the manual branch.
                LoginManager.getInstance().handleLoginSuccess((Activity) getContext(), login, this);
            } else {
                String password = passwordInput.getText().toString();
                LoginManager.getInstance().registerByUsername((Activity) getContext(), username, password, this);
            }
        } else if (v == protocolCheckbox || v == protocolText) {
            protocolCheckbox.setChecked(!protocolCheckbox.isChecked());
        } else if (v == switchPhoneView) {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Switching tabs goes through the activity's ViewPager. Nothing happens if the
                // host is not an Activity or has no pager with that id.
                ViewPager viewPager = (ViewPager) activity.findViewById(ResourceUtils.getIdId(activity, "teltario_login_viewpager"));
                if (viewPager != null) {
                    viewPager.setCurrentItem(LoginTabController.tabIndexFor(LoginMode.PHONE));
                }
            }
        }
    }
}
