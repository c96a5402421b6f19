package com.teltario.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.teltario.backend.BackendServer;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.event.SDKEventReceiver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What the SDK's tests share: the backend stand-in, the game's meta-data, a game activity, and
 * waiting for the SDK's background work while the main looper runs. Each test class runs in its
 * own JVM (see pom.xml), so one backend and one init serve a class.
 */
public final class SdkTestSupport {
    private static BackendServer backend;

    /**
     * Records the SDK's events by name, as a game's receiver gets them.
     */
    public static class Events implements SDKEventReceiver {
        public final List<String> names = new CopyOnWriteArrayList<>();

        public void onInitSuccess() { names.add("ON_INIT_SUCCESS"); }
        public void onLoginSuccess(String token) { names.add("ON_LOGIN_SUCCESS"); }
        public void onLoginCancel() { names.add("ON_LOGIN_CANCEL"); }
        public void onLogoutSuccess() { names.add("ON_LOGOUT_SUCCESS"); }
        public void onLogoutFailure(String body) { names.add("ON_LOGOUT_FAILURE"); }
        public void onExitSuccess() { names.add("ON_EXIT_SUCCESS"); }
        public void onExitCanceled() { names.add("ON_EXIT_CANCELED"); }
        public void onCreateOrderSuccess(Object order) { names.add("ON_CREATE_ORDER_SUCCESS"); }
        public void onPaySuccess(Object order) { names.add("ON_PAY_SUCCESS"); }
        public void onPayUserExit(Object order) { names.add("ON_PAY_USER_EXIT"); }
    }

    private SdkTestSupport() {
    }

    public static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        return backend;
    }

    /**
     * The meta-data that a game's manifest gives, with the API pointed at the backend stand-in.
     */
    public static void gameMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("teltario_game_id", "1001");
        metaData.putString("teltario_client_key", "test-client-key");
        metaData.putString("teltario_api_url", backend().baseUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    public static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the SDK as a game does and waits for ON_INIT_SUCCESS.
     */
    public static Activity initSdk(Events events) {
        // a device's clock is real; Robolectric's starts near 1970, where DateUtils.isToday(0) holds
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        gameMetaData();
        Activity activity = gameActivity();
        TeltarioGameSDK.registerSDKEventReceiver(events);
        TeltarioGameSDK.init(activity);
        waitFor(() -> events.names.contains("ON_INIT_SUCCESS"));
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * Lets background work and the backend's answers arrive, while the main looper runs.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as a player does: the user is registered on the backend stand-in if new, then
     * TeltarioGameSDK.login opens the login page, where the password tab is filled and sent. No
     * saved token is kept, so no auto login gets in the way (see awaitLogin for the steps after
     * the button). The username must pass the page's own check: 6 to 18 characters. Returns once
     * the game got ON_LOGIN_SUCCESS and the login page has closed; the game activity is in front
     * again.
     */
    public static void logIn(Activity activity, String username) throws Exception {
        String body = new JSONObject().put("username", username).put("password", "secret123").toString();
        // a name taken already is refused, and its user stays as it is
        ApiClient.getApiService().registerManual(RequestBody.create(MediaType.parse("application/json"), body)).execute();
        for (AccountInfo saved : AccountManager.loadAccounts()) {
            AccountManager.clearAccountToken(saved.getAccount());
        }
        Events events = new Events();
        TeltarioGameSDK.registerSDKEventReceiver(events);
        TeltarioGameSDK.login(activity);
        ActivityController<Activity> page = openedPage(activity);
        ViewGroup tabs = (ViewGroup) findView(activity, "teltario_login_tab_container");
        tabs.getChildAt(1).performClick();
        ((EditText) findView(activity, "teltario_login_password_username_input")).setText(username);
        ((EditText) findView(activity, "teltario_login_password_password_input")).setText("secret123");
        findView(activity, "teltario_login_password_login_button").performClick();
        awaitLogin(activity, events);
        TeltarioGameSDK.unregisterSDKEventReceiver(events);
        closePage(page, activity);
    }

    /**
     * Waits for ON_LOGIN_SUCCESS after a login was sent: a real-name hint on the way is declined
     * (the guest trial), and the first sub-user is picked if the chooser stays.
     */
    public static void awaitLogin(Context context, Events events) {
        boolean[] picked = {false};
        waitFor(() -> {
            View guestTrial = findView(context, "teltario_dialog_real_name_hint_negative");
            if (guestTrial != null) {
                guestTrial.performClick();
            }
            View subUser = findView(context, "teltario_sub_user_choice_item_name");
            if (subUser != null && !picked[0]) {
                picked[0] = ((View) subUser.getParent()).performClick();
            }
            return events.names.contains("ON_LOGIN_SUCCESS");
        });
    }

    /**
     * The page (a ProxyActivity) that the game activity started last, created and resumed over it
     * as Android does; fails after 60 s without one.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> openedPage(Activity game) throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        ActivityController<Activity> page = Robolectric.buildActivity(type, intent).setup();
        idle(100);
        return page;
    }

    /**
     * Once the page has finished itself, it is destroyed and the game activity resumes.
     */
    public static void closePage(ActivityController<Activity> page, Activity game) {
        waitFor(() -> page.get().isFinishing());
        page.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        idle(200);
    }

    /**
     * The shown view of this id name in the newest window that has one (activities, dialogs and
     * pop-up windows alike), or null.
     */
    public static View findView(Context context, String idName) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<String> names = new ArrayList<>(Arrays.asList(windows.getViewRootNames()));
        Collections.reverse(names);
        for (String name : names) {
            View view = windows.getRootView(name).findViewById(ResourceUtils.getIdId(context, idName));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Waits for the view of this id name to show, then clicks it.
     */
    public static void click(Context context, String idName) {
        waitFor(() -> findView(context, idName) != null);
        findView(context, idName).performClick();
        idle(50);
    }

    /**
     * The ball's window: the root view that holds the ball's container.
     */
    public static View ball(Activity activity) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(ResourceUtils.getIdId(activity, "teltario_float_logo_container")) != null) {
                return root;
            }
        }
        throw new AssertionError("no ball on the screen");
    }

    /**
     * A finger down and up on the view without moving.
     */
    public static void tap(View view) {
        long now = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
