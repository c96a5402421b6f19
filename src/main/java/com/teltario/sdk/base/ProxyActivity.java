/*
 * Activity that hosts a BaseProxy delegate named by an intent extra. onCreate instantiates the
 * class through the activity's ClassLoader and hands it this activity through setProxy. It then
 * drives the delegate's onPreCreate and onCreate around super.onCreate, and forwards later
 * lifecycle, key, click, permission and result callbacks by reflective calls, mostly after calling
 * super. An optional path extra loads a separate AssetManager whose Resources and Theme replace
 * the activity's own, and a go-back listener can take over the back key. Failures in forwarded
 * calls are printed and swallowed, except in onCreate.
 */
package com.teltario.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.helper.Reporter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyActivity<T extends BaseProxy> extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the fully qualified name of the BaseProxy subclass to instantiate.
     */
    public final static String CLASS_NAME = "CLASS_NAME";
    /**
     * Set by loadResources; while null, getResources, getAssets and getTheme fall back to the
     * activity's own.
     */
    private Resources mResources;
    private Resources.Theme mTheme;
    /**
     * The hosted delegate, unlike BaseProxy's field of the same name, which holds this activity;
     * null when the class could not be created.
     */
    private T mProxyActivity;
    /**
     * When set, consumes the back key before the delegate sees it.
     */
    private OnGoBackListener mListener;

    /**
     * Uses reflection on Activity's private mActivityInfo to set the requested orientation to
     * unspecified; returns false if any step throws.
     */
    private boolean fixOrientation(Activity activity) {
        boolean result = false;
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(activity);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the platform's internal Window styleable array, resolves it against this activity's
     * theme and passes it to the hidden static ActivityInfo.isTranslucentOrFloating; any failure
     * yields false.
     */
    private boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method mTypedArray = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            mTypedArray.setAccessible(true);
            isTranslucentOrFloating = (boolean) mTypedArray.invoke(null, ta);
            ta.recycle();
            mTypedArray.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the loaded path once loadResources has succeeded.
        return mResources == null ? super.getAssets() : mResources.getAssets();
    }

    /**
     * Never returns null. When the delegate is not a ProxyBridgeActivityGhost, the mismatch is
     * reported and a new ghost is returned. Its getActivity() is null because setProxy was never
     * called on it, so it is not tied to this activity.
     */
    public ProxyBridgeActivityGhost getProxyActivityGhost() {
         if (mProxyActivity instanceof ProxyBridgeActivityGhost) {
           return (ProxyBridgeActivityGhost) mProxyActivity;
         }
         String msg = "mProxyActivity must be ProxyBridgeActivityGhost =>" + mProxyActivity;
         Reporter.reportException(new IllegalStateException(msg));
         return new ProxyBridgeActivityGhost() ;
    }

    @Override
    public Resources getResources() {
        if (mResources == null) {
            Resources resources = super.getResources();
            float skillSize = resources.getConfiguration().fontScale;
            //防止系统字体大小变换
            if (skillSize != 1) {
                // Only a scale other than 1 triggers the reset. setToDefaults puts the
                // configuration back to defaults, including fontScale 1, so a user scale of 1.3
                // becomes 1. Once updated, later calls read 1 and skip the reset.
                Configuration config = new Configuration();
                config.setToDefaults();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
            return resources;

        } else {
            // Loaded resources are returned as built, without the font scale reset.
            return mResources;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme == null ? super.getTheme() : mTheme;
    }

    /**
     * Builds an AssetManager through the hidden addAssetPath method pointed at dexPath and wraps
     * it in Resources with this activity's display metrics and configuration. It then creates a
     * theme copied from the activity's own. If a reflective step throws, the fields keep their
     * previous values and the getters keep falling back.
     */
    public void loadResources(String dexPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, dexPath);
            mResources = new Resources(assetManager, super.getResources().getDisplayMetrics(), super.getResources().getConfiguration());
            mTheme = mResources.newTheme();
            mTheme.setTo(super.getTheme());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxyActivity != null) {
            try {
                // getMethod finds the public override on the delegate's class or BaseProxy's
                // default; the result reaches the delegate after the activity's own handling.
                Method mOnActivityResult = mProxyActivity.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                mOnActivityResult.setAccessible(true);
                mOnActivityResult.invoke(mProxyActivity, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mProxyActivity != null) {
            try {
                Method mOnClick = mProxyActivity.getClass().getMethod("onClick", View.class);
                mOnClick.setAccessible(true);
                mOnClick.invoke(mProxyActivity, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Example: on an API 26 device with targetSdkVersion 28, a translucent or floating theme
        // gets its requested orientation cleared; on API 27, or with targetSdkVersion 26, nothing
        // changes.
        int targetVersion = getApplicationInfo().targetSdkVersion;
        // On Oreo, clear the requested orientation of translucent or floating activities
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && targetVersion > Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating(this)) {
                boolean result = fixOrientation(this);
                LogUtils2.logDebug("onCreate fixOrientation when Oreo, result = " + result);
            }
        }
        // Without the class name extra the activity is asked to finish.
        String className = getIntent().getStringExtra(CLASS_NAME);
        if (TextUtils.isEmpty(className)) {
            finish();
        }
        // The optional dexPath extra is loaded before the delegate is created.
        String dexPath = getIntent().getStringExtra("dexPath");
        if (!TextUtils.isEmpty(dexPath)) {
            loadResources(dexPath);
        }
        try {
            // The delegate class needs an accessible no-argument constructor. If loading or
            // construction fails, mProxyActivity stays null and every later hook skips forwarding.
            Class<?> clazz = getClassLoader().loadClass(className);
            mProxyActivity = (T) clazz.newInstance();
            try {
                // setProxy must run before any delegate hook, since BaseProxy helpers such as
                // getIntent go through the host activity.
                Method mSetProxy = mProxyActivity.getClass().getMethod("setProxy", ProxyActivity.class);
                mSetProxy.setAccessible(true);
                mSetProxy.invoke(mProxyActivity, this);
                if (getIntent().getExtras() != null) {
                    mProxyActivity.getIntent().putExtras(getIntent().getExtras());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPreCreate runs before super.onCreate, so the delegate can still call setTheme on the
        // host at that point.
        if (mProxyActivity != null) {
            try {
                Method mOnPreCreate = mProxyActivity.getClass().getMethod("onPreCreate");
                mOnPreCreate.setAccessible(true);
                mOnPreCreate.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        if (mProxyActivity != null) {
            try {
                // Unlike the other hooks, a failing delegate onCreate is reported and finishes the
                // activity.
                Method mOnCreate = mProxyActivity.getClass().getMethod("onCreate", Bundle.class);
                mOnCreate.setAccessible(true);
                mOnCreate.invoke(mProxyActivity, savedInstanceState);
            } catch (Exception e) {
                Reporter.reportException(e);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The delegate's onDestroy runs after the activity's own.
        super.onDestroy();
        if (mProxyActivity != null) {
            try {
                Method mOnDestroy = mProxyActivity.getClass().getMethod("onDestroy");
                mOnDestroy.setAccessible(true);
                mOnDestroy.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a delegate present and a go-back listener set, the back key always goes to the
        // listener and returns true. Otherwise the delegate decides, and only a true result stops
        // the key there. A false result, a thrown exception or a missing delegate falls through to
        // super.onKeyDown. ProxyBridgeActivityGhost.setProxyBridge clears the listener so a bridge
        // can take the back key.
        if (mProxyActivity != null) {
            if (mListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                mListener.goBack();
                return true;
            } else {
                try {
                    Method mOnKeyDown = mProxyActivity.getClass().getMethod("onKeyDown", int.class, KeyEvent.class);
                    mOnKeyDown.setAccessible(true);
                    boolean result = (boolean) mOnKeyDown.invoke(mProxyActivity, keyCode, event);
                    if(result){
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mProxyActivity != null) {
            try {
                Method mOnNewIntent = mProxyActivity.getClass().getMethod("onNewIntent", Intent.class);
                mOnNewIntent.setAccessible(true);
                mOnNewIntent.invoke(mProxyActivity, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mProxyActivity != null) {
            try {
                Method mOnPause = mProxyActivity.getClass().getMethod("onPause");
                mOnPause.setAccessible(true);
                mOnPause.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mProxyActivity != null) {
            try {
                Method mOnRequestPermissionsResult = mProxyActivity.getClass().getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                mOnRequestPermissionsResult.setAccessible(true);
                mOnRequestPermissionsResult.invoke(mProxyActivity, requestCode, permissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mProxyActivity != null) {
            try {
                Method mOnRestart = mProxyActivity.getClass().getMethod("onRestart");
                mOnRestart.setAccessible(true);
                mOnRestart.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProxyActivity != null) {
            try {
                Method mOnResume = mProxyActivity.getClass().getMethod("onResume");
                mOnResume.setAccessible(true);
                mOnResume.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mProxyActivity != null) {
            try {
                Method mOnStart = mProxyActivity.getClass().getMethod("onStart");
                mOnStart.setAccessible(true);
                mOnStart.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProxyActivity != null) {
            try {
                Method mOnStop = mProxyActivity.getClass().getMethod("onStop");
                mOnStop.setAccessible(true);
                mOnStop.invoke(mProxyActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null hands the back key back to the delegate.
     */
    public void setOnGoBackListener(OnGoBackListener listener) {
        this.mListener = listener;
    }

}
