/*
 * Shows the confirmation screen after a password change and sends the user back to password login.
 * The login button, the toolbar back button and, on a ProxyActivity host, the go-back listener all
 * lead to the same goBack call.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.login.LoginTabController;

/**
 * 修改成功页面
 */
public class PasswordModifySuccessPage implements OnGoBackListener {
    private final Activity activity;

    private PasswordModifySuccessPage(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }
        this.activity = activity;
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_password_modify_success"));
        TextView titleTextView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_title"));
        // Uses the same toolbar title as the earlier recovery screens.
        titleTextView.setText("忘记密码");
        View loginButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_modify_password_success_button"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        View backButton =  activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * The instance stays reachable through the click and go-back listeners it registers.
     */
    public static void start(Activity activity) {
        new PasswordModifySuccessPage(activity);
    }

    @Override
    public void goBack() {
        LoginTabController.openPasswordLogin(activity);
    }
}
