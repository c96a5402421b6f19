/*
 * Gives the SDK one shared main-thread Handler and one single-thread background executor through a
 * lazily created instance. post and postDelayed check their arguments and then queue work on the
 * main looper. The toast helpers use post, so they can be called from any thread. When the app's
 * top activity is ProxyActivity, the toast is shown centered on the screen.
 */
package com.teltario.sdk.common.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.sdk.base.ProxyActivity;

import io.sentry.Sentry;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private final Handler mainHandler;
    private final ExecutorService executor;

    public static ThreadUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ThreadUtils INSTANCE = new ThreadUtils();
    }

    private ThreadUtils() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Tasks sent to this executor run one at a time, in the order they were submitted, on a
        // single background thread.
        executor = Executors.newSingleThreadExecutor();
    }

    public void post(Runnable runnable) {
        if (runnable == null) {
            // A null runnable fails here with a clear message, instead of inside the Handler.
            throw new IllegalArgumentException("Runnable should not be null");
        }
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null || delayMillis < 0) {
            throw new IllegalArgumentException(
                    "Runnable should not be null and Delaymillis should not be negative"
            );
        }
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void showToastByName(final Context context, final String name) {
        try {
            CharSequence text = StringResUtils.getStringByName(context, name);
            showToast(context, text);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // When no string resource has that name, the name itself is shown as the toast text.
            showToast(context, name);
        }
    }

    public void showToast(Context context, final CharSequence content) {
        if (context == null) {
            // A null context is reported to Sentry with the text it would have shown, and no toast
            // appears.
            Sentry.capture(new NullPointerException("toast context is null, content=>" + content));
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                // The top-activity lookup runs on the main thread inside the posted runnable, just
                // before the toast is shown.
                if (ProxyActivity.class.getName().equals(getTopActivityName(context))) {
                    t.setGravity(Gravity.CENTER, t.getXOffset(), t.getYOffset());
                }
                t.show();
            }
        });
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static String getTopActivityName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }

        // Up to 100 running tasks are checked; the first one whose top activity belongs to this
        // app's package gives the name, and null means no match or no service.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list == null) {
            return null;
        }

        for (ActivityManager.RunningTaskInfo task : list) {
            ComponentName topActivity = task.topActivity;
            if (topActivity != null && topActivity.getPackageName().equals(context.getPackageName())) {
                return topActivity.getClassName();
            }
        }
        return null;
    }
}
