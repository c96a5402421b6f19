package com.teltario.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.teltario.backend.BackendServer;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.event.SDKEventReceiver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
     * Runs the main looper until the condition holds; fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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
     * A session logged in as the login flow leaves it: a user registered on the backend, its login
     * saved, and SessionManager told of its sub-user by the login page, which it then finishes.
     * The game activity stays alive, as in the program.
     */
    public static void logIn(Activity activity, String username) throws Exception {
        String body = new JSONObject().put("username", username).put("password", "secret123").toString();
        Login login = ApiClient.getApiService().registerManual(RequestBody.create(MediaType.parse("application/json"), body)).execute().body();
        AccountManager.saveLogin(activity, login, AccountIdType.USERNAME);
        SubUser subUser = ApiClient.getApiService().getSubList(SessionManager.getInstance().getAccessToken()).execute().body();
        SubUserInfo first = subUser.getSubUsers().get(0);
        Activity loginPage = Robolectric.buildActivity(Activity.class).get();
        SessionManager.getInstance().onLoginSuccess(loginPage, subUser, first, first.getSubName());
        idle(200);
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
