/*
 * Exposes the SDK's static public API. Each call rejects a null activity with
 * NullPointerException; all except init and receiver registration also require SdkInitializer to
 * exist. The actual work is posted through ThreadUtils and runs later, after which the method logs
 * its action name. Receiver registration is forwarded straight to TeltarioEventManager.
 */
package com.teltario.sdk;

import android.app.Activity;

import com.teltario.sdk.common.utils.DoubleClickUtils;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.dialog.ExitDialog;
import com.teltario.sdk.event.SDKEventReceiver;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.params.SDKParams;

import org.json.JSONObject;

/**
 * SDK对外接口类
 */
public class TeltarioGameSDK {

    /**
     * The private constructor prevents instantiation, since every member is static.
     */
    private TeltarioGameSDK() {}

    private static void checkActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
    }

    /**
     * SDK初始化，部分初始化工作在子线程中进行
     */
    public static void init(final Activity activity) throws NullPointerException {
        checkActivity(activity);
        // Repeated init calls are allowed; after the first, they only update the current activity.
        SdkInitializer.init(activity);

        LogUtils2.logDebug("action=>init");
    }

    /**
     * 登录；未初始化时会抛出IllegalStateException异常
     */
    public static void login(final Activity activity) throws NullPointerException, IllegalStateException {
        checkActivity(activity);

        // The instance exists as soon as its constructor returns, so login is accepted while
        // background initialization may still be running.
        if (SdkInitializer.getInstance() == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        // post returns immediately; errors thrown by the login flow surface on the posting thread,
        // not to this caller.
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SdkLoginManager.getInstance().login(activity);
            }
        });

        LogUtils2.logDebug("action=>login");
    }

    /**
     * 退出账号；未初始化时会抛出IllegalStateException异常
     */
    public static void logout(final Activity activity) {
        checkActivity(activity);

        if (SdkInitializer.getInstance() == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SdkLoginManager.getInstance().logout(activity);
            }
        });

        LogUtils2.logDebug("action=>logout");
    }

    /**
     * 退出；未初始化时会抛出IllegalStateException异常
     */
    public static void exit(final Activity activity) throws NullPointerException, IllegalStateException {
        checkActivity(activity);

        if (SdkInitializer.getInstance() == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ExitDialog.requestExitDialog(activity);
            }
        });

        LogUtils2.logDebug("action=>exit");
    }

    /**
     * 支付
     * 1、快速重复点击时直接忽略
     * 2、未初始化时会抛出IllegalStateException异常
     * 3、账户未登录时只提示，不发起支付
     */
    public static void pay(final Activity activity, final SDKParams params) {
        // The double-click check comes first, so a rapid second call returns silently even with
        // null arguments.
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }

        checkActivity(activity);
        if (params == null) {
            throw new NullPointerException("params is null");
        }

        if (SdkInitializer.getInstance() == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The login state is checked when the posted task runs, not when pay was called.
                if (SessionManager.getInstance().isLoggedIn()) {
                    // params.getParams() is wrapped in a JSONObject before being handed to the
                    // float's pay entry.
                    TeltarioFloat.pay(activity, new JSONObject(params.getParams()));
                } else {
                    ThreadUtils.getInstance().showToast(activity, "账户未登录");
                }
            }
        });

        LogUtils2.logDebug("action=>pay");
    }

    /**
     * 注册SDK的回调监听器 SDKEventReceiver
     */
    public static void registerSDKEventReceiver(SDKEventReceiver eventReceiver) {
        // Null receivers are rejected here, before reaching the event manager.
        if (eventReceiver == null) {
            throw new NullPointerException("eventReceiver is null");
        }
        TeltarioEventManager.getInstance().registerSDKEventReceiver(eventReceiver);

        LogUtils2.logDebug("action=>registerSDKEventReceiver");
    }

    /**
     * 取消注册SDK的回调监听器 SDKEventReceiver
     */
    public static void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {
        if (eventReceiver == null) {
            throw new NullPointerException("eventReceiver is null");
        }
        TeltarioEventManager.getInstance().unregisterSDKEventReceiver(eventReceiver);

        LogUtils2.logDebug("action=>unregisterSDKEventReceiver");
    }

}
