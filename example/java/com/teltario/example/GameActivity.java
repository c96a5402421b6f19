/*
 * Sample host activity that connects a game to the SDK. onCreate registers an event printer and
 * starts the SDK, then builds a vertical column of four buttons, each of which forwards this
 * activity to one SDK call: login, logout, pay or exit. Results come back only through the
 * registered receiver, which prints them. onDestroy unregisters that same receiver instance.
 */
package com.teltario.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.event.SDKEventReceiver;
import com.teltario.sdk.params.SDKParams;
import com.teltario.sdk.params.SDKParamsKey;

/**
 * A game's part, and no more: init, an event receiver, and a button for each SDK call.
 */
public class GameActivity extends Activity {

    /**
     * Prints each SDK event.
     */
    public static class EventPrinter implements SDKEventReceiver {
        /**
         * The parameter is appended after a space only when it is non-null, so
         * print("ON_LOGIN_CANCEL", null) gives "event: ON_LOGIN_CANCEL" with no trailing "null".
         */
        private static void print(String event, Object param) {
            System.out.println("event: " + event + (param != null ? " " + param : ""));
        }

        public void onInitSuccess() { print("ON_INIT_SUCCESS", null); }
        public void onLoginSuccess(String token) { print("ON_LOGIN_SUCCESS", token); }
        public void onLoginCancel() { print("ON_LOGIN_CANCEL", null); }
        public void onLogoutSuccess() { print("ON_LOGOUT_SUCCESS", null); }
        public void onLogoutFailure(String body) { print("ON_LOGOUT_FAILURE", body); }
        public void onExitSuccess() { print("ON_EXIT_SUCCESS", null); }
        public void onExitCanceled() { print("ON_EXIT_CANCELED", null); }
        public void onCreateOrderSuccess(Object order) { print("ON_CREATE_ORDER_SUCCESS", order); }
        public void onPaySuccess(Object order) { print("ON_PAY_SUCCESS", order); }
        public void onPayUserExit(Object order) { print("ON_PAY_USER_EXIT", order); }
    }

    /**
     * Held in a field so that onDestroy unregisters the very instance that onCreate registered.
     */
    final EventPrinter receiver = new EventPrinter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before init means that events raised during or right after init already have
        // a receiver to reach.
        TeltarioGameSDK.registerSDKEventReceiver(receiver);
        TeltarioGameSDK.init(this);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Buttons sit in the order they are added, 0 to 3: login, logout, pay, exit. ExampleRun
        // clicks them by these indexes.
        addButton(buttons, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeltarioGameSDK.login(GameActivity.this);
            }
        });
        addButton(buttons, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeltarioGameSDK.logout(GameActivity.this);
            }
        });
        addButton(buttons, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKParams params = new SDKParams();
                // The current millisecond time makes the order id differ between presses, as in
                // "order-" followed by the epoch milliseconds. Two presses within the same
                // millisecond would share an id.
                params.put(SDKParamsKey.CP_ORDER, "order-" + System.currentTimeMillis());
                // The amount is passed as a decimal string, not as a number.
                params.put(SDKParamsKey.CP_AMOUNT, "6.00");
                TeltarioGameSDK.pay(GameActivity.this, params);
            }
        });
        addButton(buttons, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeltarioGameSDK.exit(GameActivity.this);
            }
        });
        // The column becomes the whole content view, so it is the first child of the content
        // frame.
        setContentView(buttons);
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while the activity is still whole.
        TeltarioGameSDK.unregisterSDKEventReceiver(receiver);
        super.onDestroy();
    }
}
