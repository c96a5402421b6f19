package com.teltario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.teltario.backend.BackendServer;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.widget.webview.DWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Runs the example host under Robolectric against the backend stand-in: it prints the SDK's
 * events and saves a PNG of the screen after init and after each button (target/example/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    private static final File OUT = new File("target/example");

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(18080);
        try {
            // a device's clock is real; Robolectric's starts near 1970
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            settle(3000);
            screenshot(game, "1-init");
            String[] buttons = {"2-login", "3-logout", "4-pay", "5-exit"};
            ViewGroup panel = (ViewGroup) game.findViewById(android.R.id.content);
            ViewGroup list = (ViewGroup) panel.getChildAt(0);
            for (int i = 0; i < buttons.length; i++) {
                try {
                    list.getChildAt(i).performClick();
                    settle(2000);
                    if (i == 0) {
                        logIn(game);
                    }
                    playPayPage(game, buttons[i]);
                } catch (RuntimeException e) {
                    // a flow that isn't in yet stops where it is: the screen shows how far it got
                    System.out.println(buttons[i] + " stopped: " + e);
                }
                screenshot(game, buttons[i]);
                // toasts and started activities aren't windows here: say them
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                }
                Intent started = shadowOf(game).getNextStartedActivity();
                if (started != null) {
                    System.out.println("started: " + started.getComponent().getClassName() + " " + started.getExtras());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The page that the login button opened: a player registered on the backend stand-in types the
     * account and password, declines the real-name hint (the guest trial) and picks a sub-user.
     */
    private static void logIn(GameActivity game) throws Exception {
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<ProxyActivity> page = Robolectric.buildActivity(ProxyActivity.class, started).setup();
        settle(1000);
        screenshot(game, "2a-login-page");
        String player = new JSONObject().put("username", "player1").put("password", "secret123").toString();
        ApiClient.getApiService().registerManual(RequestBody.create(MediaType.parse("application/json"), player)).execute();
        ((ViewGroup) find(game, "teltario_login_tab_container")).getChildAt(1).performClick();
        ((EditText) find(game, "teltario_login_password_username_input")).setText("player1");
        ((EditText) find(game, "teltario_login_password_password_input")).setText("secret123");
        settle(500);
        screenshot(game, "2b-password-page");
        find(game, "teltario_login_password_login_button").performClick();
        boolean picked = false;
        for (int wait = 0; wait < 40 && !SessionManager.getInstance().isLoggedIn(); wait++) {
            settle(500);
            View guestTrial = find(game, "teltario_dialog_real_name_hint_negative");
            if (guestTrial != null) {
                screenshot(game, "2c-real-name-hint");
                guestTrial.performClick();
            }
            View subUser = find(game, "teltario_sub_user_choice_item_name");
            if (subUser != null && !picked) {
                screenshot(game, "2d-sub-users");
                picked = ((View) subUser.getParent()).performClick();
            }
        }
        settle(1500);
        page.pause().stop().destroy();
    }

    /**
     * The shown view of this id name in the newest window that has one, or null.
     */
    private static View find(GameActivity game, String idName) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        for (int i = roots.length - 1; i >= 0; i--) {
            View view = windows.getRootView(roots[i]).findViewById(ResourceUtils.getIdId(game, idName));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * JavaScript doesn't run here: when the pay page is open, this plays its script through the
     * page's bridge, as the page does for a player who leaves without paying.
     */
    private static void playPayPage(GameActivity game, String name) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View web = dialog.isShowing() ? dialog.findViewById(ResourceUtils.getIdId(game, "teltario_pay_dialog_web")) : null;
            if (web instanceof DWebView) {
                screenshot(game, name + "-page");
                DWebView page = (DWebView) web;
                String order = (String) page.callHandler("getPayOrder", null);
                System.out.println("page: order " + order);
                page.callHandler("pay", result -> System.out.println("page: pay " + result),
                        new JSONObject().put("pay_type", "alipay").put("pay_info", new JSONObject(order).optString("order")).toString());
                settle(1000);
                page.callHandler("closePage", null);
                settle(1000);
            }
        }
    }

    /**
     * Lets the SDK's background work and the backend's answers arrive, running the main looper.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Draws every window (the game, the ball, dialogs) at its place on the screen.
     */
    private static void screenshot(GameActivity game, String name) throws Exception {
        View decor = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String root : windows.getViewRootNames()) {
            View view = windows.getRootView(root);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                continue;
            }
            int[] place = new int[2];
            view.getLocationOnScreen(place);
            canvas.save();
            canvas.translate(place[0], place[1]);
            view.draw(canvas);
            canvas.restore();
        }
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
