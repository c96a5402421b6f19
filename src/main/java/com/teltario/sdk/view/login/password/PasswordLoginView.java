/*
 * Builds the account-and-password login form, fills it from the first saved account, and sends
 * either a password login or a refresh-token login through LoginManager. The view handles its own
 * clicks and also serves as the LoginManager listener. A login click puts the button into its
 * loading state, and each listener callback puts it back. A restored refresh token is kept in the
 * password field's tag behind masked placeholder text, and any later edit to either field discards
 * both. updateLoginButton stores a validation message in the login button's tag, and the click
 * checks it through FormValidator before any request is sent.
 */
package com.teltario.sdk.view.login.password;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.LoginManager;
import com.teltario.sdk.helper.LoginNotice;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.AccountDropdownHelper;
import com.teltario.sdk.view.authlogin.AuthLoginPage;
import com.teltario.sdk.view.password.FindPasswordPage;
import com.teltario.sdk.view.subuser.SubUserChoiceDialog;

import java.util.ArrayList;

public class PasswordLoginView extends FrameLayout implements View.OnClickListener, LoginManager.LoginListener {
    public PasswordLoginView(Context context) {
        super(context);
        initView();
    }

    private View usernameContainer;
    private EditText usernameInput;
    private ImageView expandButton;
    private View deleteButton;
    private EditText passwordInput;
    private TextView forgetPasswordText;
    private View loginButton;
    private View loginLoading;
    private TextView loginText;
    private TextView retrieveAccountText;
    /**
     * Read from LoginNotice once during initView. When it is null the hint text gets no click
     * listener, so the notice dialog is never opened from it.
     */
    private LoginNoticeInfo notice;
    private TextView hintText;
    /**
     * Saved accounts from AccountManager. The first one fills the form, the login click searches
     * it for the record that owns a stored token, and onError replaces it after certain token
     * failures.
     */
    private ArrayList<AccountInfo> accounts;
    private View switchAuthLogin;

    /**
     * Only restores the idle login button; the further step LoginManager takes is not driven from
     * this view.
     */
    @Override
    public void onVerifyRequired() {
        resetLoginButton();
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            usernameInput.setText("");
        } else if (v == forgetPasswordText) {
            Context context = getContext();
            if (context instanceof ProxyActivity) {
                FindPasswordPage.start((Activity) context);
            }
        } else if (v == retrieveAccountText) {
            WebActivity.startFindAccountActivity(getContext());
        } else if (v == loginButton) {
            // updateLoginButton leaves a message in the button's tag when a rule fails, or null
            // when all pass. When FormValidator.showViewError returns true, the click ends before
            // the button enters its loading state.
            if (FormValidator.showViewError(loginButton)) {
                return;
            }
            showLoggingIn();
            String username = usernameInput.getText().toString();
            // A non-empty String tag means the fields still show a restored account whose password
            // text is only the masked placeholder. So the tag, not the text, decides between
            // password login and token login.
            String token = "";
            Object tag = passwordInput.getTag();
            if (tag instanceof String) {
                token = (String) tag;
            }
            if (TextUtils.isEmpty(token)) {
                String password = passwordInput.getText().toString();
                LoginManager.getInstance().loginByPassword2((Activity) getContext(), LoginMode.PASSWORD, username, password, this);
            } else {
                // A saved record is keyed by its account name, which a mobile account's field
                // shows as the phone instead.
                for (AccountInfo info : accounts) {
                    if (token.equals(info.getToken())) {
                        username = info.getAccount();
                    }
                }
                LoginManager.getInstance().loginByRefreshToken((Activity) getContext(), LoginMode.PASSWORD, token, username, this);
            }
        } else if (v == hintText) {
            DialogFactory.showLoginNotice(getContext(), notice);
        } else if (v == switchAuthLogin) {
            Context context = getContext();
            if (context instanceof ProxyActivity) {
                AuthLoginPage.open((Activity) context);
            }
        }
    }

    /**
     * Undoes showLoggingIn. Every LoginListener callback in this view calls it, so a failed or
     * diverted login leaves the button clickable again.
     */
    private void resetLoginButton() {
        loginText.setText("立即登录");
        loginButton.setEnabled(true);
        loginLoading.setVisibility(View.GONE);
    }

    private void showLoggingIn() {
        loginText.setText("登录中...");
        loginButton.setEnabled(false);
        loginLoading.setVisibility(View.VISIBLE);
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_login_password_layout"), this);
        usernameContainer = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_username_input_container"));
        usernameInput = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_username_input"));
        expandButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_expand"));
        deleteButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_delete"));
        passwordInput = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_password_input"));
        forgetPasswordText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_forget_password"));
        loginButton = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_login_button"));
        loginLoading = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_login_loading"));
        loginText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_login_tv"));
        retrieveAccountText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_retrieve_account"));
        hintText = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_hint"));
        switchAuthLogin = findViewById(ResourceUtils.getIdId(getContext(), "teltario_login_password_switch_auth_login"));
        usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus change, the clear button shows only when the username field both has
                // focus and holds text.
                deleteButton.setVisibility(hasFocus && !TextUtils.isEmpty(usernameInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });
        usernameInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, the clear button shows for any non-empty text regardless of focus.
                // Passing true also drops a restored token, because the username no longer matches
                // it.
                deleteButton.setVisibility(TextUtils.isEmpty(usernameInput.getText()) ? View.GONE : View.VISIBLE);
                updateLoginButton(true);
            }
        });
        passwordInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton(true);
            }
        });

        accounts = AccountManager.loadAccounts();
        if (!accounts.isEmpty()) {
            // Only the first saved record is shown. A mobile account with a phone shows the phone,
            // and any other account shows its account name, which is why the token login maps back
            // to getAccount.
            AccountInfo selected = accounts.get(0);
            String inputText = "";
            String phone = selected.getPhone();
            if (!TextUtils.isEmpty(phone) && selected.getMobile()) {
                inputText = phone;
            } else {
                inputText = selected.getAccount();
            }
            usernameInput.setText(inputText);
            String refreshToken = selected.getToken();
            if (!TextUtils.isEmpty(refreshToken)) {
                // The text is set before the tag. setText fires the password watcher, which calls
                // updateLoginButton(true), and with the tag still null nothing is cleared. In the
                // reverse order the watcher would wipe the token just restored.
                passwordInput.setText("**********");
                passwordInput.setTag(refreshToken);
            }
        }
        switchAuthLogin.setVisibility(AppUtils.isVersionSupported(getContext()) ? View.VISIBLE : View.GONE);
        // The account dropdown is offered only when at least one account is saved.
        expandButton.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        notice = LoginNotice.getInstance().getNotice();
        if (notice != null) {
            hintText.setText(notice.getContent());
            hintText.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "teltario_color_219BFD")));
            hintText.setOnClickListener(this);
        }

        retrieveAccountText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        switchAuthLogin.setOnClickListener(this);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // accounts is read from the field on each click, so after onError reloads it the
                // dropdown shows the new list.
                AccountDropdownHelper.showDropdown(v.getContext(), usernameContainer, usernameInput, passwordInput, expandButton, deleteButton, accounts);
            }
        });
        // Passing false checks the pre-filled fields without discarding a restored token. It also
        // sets the initial button state when no account was saved and no watcher has fired yet.
        updateLoginButton(false);
    }

    /**
     * @param resetToken 是否清除token
     */
    private void updateLoginButton(boolean resetToken) {
        // The tag is cleared before the text. setText("") fires the watcher again, and because the
        // tag is already null that nested call skips this block instead of recursing.
        if (resetToken && passwordInput.getTag() != null) {
            passwordInput.setTag(null);
            passwordInput.setText("");
        }
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String tag = null;
        boolean check = true;
        // Rules run in order and only the first failure is kept. Example: username "abc12" (5
        // characters) stops at the length rule even if the password is empty. The ten-character
        // masked placeholder passes both password rules, so a restored account validates.
        if (TextUtils.isEmpty(username)) {
            check = false;
            tag = "请输入手机号或账号";
        } else if (username.length() < 6 || username.length() > 18) {
            check = false;
            tag = "账号长度在 6-18 位";
        } else if (TextUtils.isEmpty(password)) {
            check = false;
            tag = "密码不能为空";
        } else if (password.length() < 6) {
            check = false;
            tag = "密码至少 6 位";
        }
        // A null tag means every rule passed. The button is not disabled here; the background only
        // shows the state, and the tag is what the click checks.
        loginButton.setTag(tag);
        loginButton.setBackgroundResource(check ? ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_check_background") : ResourceUtils.getDrawableId(getContext(), "teltario_bind_phone_uncheck_background"));
    }


    @Override
    public void onSubUsers(SubUser subUser) {
        resetLoginButton();
        // The button is reset first, because this attempt ends here for the view and sub-user
        // choice moves to the dialog.
        SubUserChoiceDialog.show((Activity) getContext(), subUser);
    }


    @Override
    public void onError(boolean fromToken, ErrorEntity entity) {
        int code = entity.getCode();
        // Only these two codes, and only for logins by a saved token, drop the stored token and
        // password and reload the account list. Other errors just re-enable the button.
        if (fromToken && (code == 4010012 || code == 4010006)) {
            // 清除刷新token、清除密码
            passwordInput.setText("");
            passwordInput.setTag(null);
            passwordInput.requestFocus();
            accounts = AccountManager.loadAccounts();
        }
        resetLoginButton();
    }
}
