/*
 * Shows the new-password form reached after a code is verified, holding the service token it was
 * started with. Edits to either password field re-run validatePasswordPair on the submit button,
 * and a tap that passes showViewError sends both entries with the token through
 * ModifyPasswordPresenter. A successful result replaces the screen with PasswordModifySuccessPage,
 * while back returns to password login.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.password.ModifyPasswordPresenter.ModifyPasswordView;

/**
 * 修改密码页面
 */
public class ModifyPasswordPage implements OnGoBackListener, ModifyPasswordView {
    private ModifyPasswordPresenter presenter;
    private final TextView hintView;
    private final EditText passwordInput;
    private final EditText confirmInput;
    private final CheckedTextView submitButton;
    private final ImageView backButton;
    private final TextView titleView;

    private final Activity activity;
    /**
     * The service token from onCodeVerified; it is sent unchanged as service_token along with the
     * new password.
     */
    private final String token;

    private ModifyPasswordPage(Activity activity, String token) {
        // As on the find page, only a ProxyActivity host is given this page as its go-back
        // listener.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }
        this.activity = activity;
        this.token = token;
        initPresenter();
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_password_modify"));
        hintView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_modify_password_hint"));
        passwordInput = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_modify_password_input"));
        confirmInput = activity.findViewById(ResourceUtils.getIdId(activity,"teltario_modify_password_confirm_input"));
        submitButton = activity.findViewById(ResourceUtils.getIdId(activity,"teltario_modify_password_post_button"));
        backButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_back"));
        titleView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_title"));

        titleView.setText("忘记密码");

        // Both watchers run the same check, so the submit button reflects the pair after any
        // change to either field.
        passwordInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, confirmInput, submitButton);
            }
        });
        confirmInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validatePasswordPair(passwordInput, confirmInput, submitButton);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        submitButton .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true result from showViewError stops the tap before any request is sent.
                if (FormValidator.showViewError(submitButton)) {
                    return;
                }
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmInput.getText().toString();
                // Both entries go to the server as typed, the second under password_again.
                presenter.modifyPassword(token, password, confirmPassword);
            }
        });
    }

    private void initPresenter() {
        presenter = new ModifyPasswordPresenter(this);
        presenter.attachContext(activity);
    }

    public static void start(Activity activity, String token) {
        new ModifyPasswordPage(activity, token);
    }

    @Override
    public void goBack() {
        LoginTabController.openPasswordLogin(activity);
    }

    @Override
    public void onModifyResult(boolean success) {
        // A false result leaves the form as it is; the error has already been shown by the
        // presenter through ErrorHandler.
        if (success) {
            PasswordModifySuccessPage.start(activity);
        }
    }
}
