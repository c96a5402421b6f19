/*
 * Shows the signed-in user for about a second, with a button to switch account, and reports
 * whether switching was chosen. The result may be decided before or after a caller registers a
 * listener. resultReady, switchedAccount and resultListener decide where the callback comes from:
 * the one-second timer, the switch button, or setOnResultListener directly.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.dialog.TransparentDialog;

public class SwitchAccountDialog extends TransparentDialog {

    public interface LoginResultListener {
        void onResult(boolean switchAccount);
    }

    private boolean resultReady = false;
    private boolean switchedAccount = false;
    private LoginResultListener resultListener;
    private final Activity activity;

    public SwitchAccountDialog(final Activity activity) {
        super(activity);

        this.activity = activity;
        SessionManager session = SessionManager.getInstance();
        String username = session.getUserName();
        // An account not found in AccountManager shows an empty name. A found mobile account with
        // a phone shows the masked phone; others keep the session name.
        AccountInfo account = AccountManager.findAccount(username);
        if (account != null) {
            String phone = account.getPhone();
            if (account.getMobile() && !TextUtils.isEmpty(phone)) {
                username = TextHelper.maskPhone(phone);
            }
        } else {
            username = "";
        }
        int layoutLoggingId = ResourceUtils.getLayoutId(activity, "teltario_dialog_logging");
        View contentView = View.inflate(activity, layoutLoggingId, null);
        TextView textUsername = contentView.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_logging_username"));
        View btnSwitchAccount = contentView.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_logging_switch_account"));
        textUsername.setText(username);
        btnSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is marked before dismissing. The timer then finds the dialog closed,
                // so it only sets resultReady and does not report again.
                switchedAccount = true;
                resultReady = true;
                UserSession.getInstance().setAutoLogin(false);
                LoginTabController.openPasswordLogin(activity);
                dismiss();
                if (resultListener != null) {
                    resultListener.onResult(switchedAccount);
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Offsets the dialog window by 100 pixels on the y axis before it is shown.
            window.getAttributes().y = 100;
        }
        setContentView(contentView);
        show();

        // after a second, hand the result to a waiting listener
        ThreadUtils.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a listener set at 300 ms with no tap is called here with false. A
                // listener set at 1500 ms finds resultReady and is called at once instead. The
                // dismiss is skipped when the activity is finishing.
                if (resultListener != null && isShowing()) {
                    if (!activity.isFinishing()) {
                        dismiss();
                    }
                    resultListener.onResult(switchedAccount);
                } else {
                    resultReady = true; // no listener yet; setOnResultListener delivers the result
                }
            }
        }, 1000);
    }

    public static SwitchAccountDialog create(Activity activity) {
        return new SwitchAccountDialog(activity);
    }

    /**
     * When the result is already decided, the dialog is dismissed and the callback runs
     * immediately; otherwise the callback is stored for the timer or the switch button.
     */
    public void setOnResultListener(LoginResultListener callback) {
        if (resultReady) {
            dismiss();
            callback.onResult(switchedAccount);
        } else {
            this.resultListener = callback;
        }
    }

    public static void showOrNotify(SwitchAccountDialog dialog, LoginResultListener callback) {
        // A null or already closed dialog gets an immediate callback, with its switchedAccount
        // when present and false for null.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnResultListener(callback);
        } else {
            callback.onResult(dialog != null ? dialog.switchedAccount : false);
        }
    }
}
