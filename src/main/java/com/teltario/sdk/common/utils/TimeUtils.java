/*
 * Date helpers plus a server clock estimate. init fetches the server time once and stores it
 * together with the device's seconds since boot. getTime adds the seconds elapsed since that fetch
 * to the stored server time. It falls back to device wall-clock seconds when nothing is stored or
 * the boot counter is below the stored value. init needs ApiClient to be initialised first, and
 * TokenRetryInterceptor compares token expiry against getTime.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.data.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;

public class TimeUtils {

    public static String convertTimeToYearAndMonth(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Always formats in GMT+8 whatever the device zone is, using a new formatter on every
        // call.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + "+8"));
        return sdf.format(date);
    }

    public static int getDaysBetweenOffset(long first, long second) {
        // Truncates both instants to local midnight before dividing by 86400000 ms, so 23:59 on
        // one day and 00:01 on the next count as 1 day. Math.abs makes the argument order
        // irrelevant.
        return Math.abs((int) ((getStartTimeOfDay(first) - getStartTimeOfDay(second)) / (3600 * 24 * 1000)));
    }

    /**
     * 当前的结束时间
     */
    public static long getEndTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        // Milliseconds are not reset, so the result is 23:59:59 plus the current millisecond part.
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    /**
     * 当前的开始时间
     */
    public static long getStartTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取服务器的当前时间单位秒
     */
    public static long getTime(Context context) {
        if (context == null) {
            // Without a context, the device clock is used, in seconds.
            return System.currentTimeMillis() / 1000;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("BeierSDK", Context.MODE_PRIVATE);
            final long serverTime = sharedPreferences.getLong("serverTime", 0);
            final long clientTime = sharedPreferences.getLong("clientTime", 0);
            final long elapsed = SystemClock.elapsedRealtime() / 1000;
            // elapsed below clientTime means the boot counter restarted after the sample was
            // stored, so the saved offset no longer applies.
            if (serverTime == 0 || clientTime == 0 || elapsed < clientTime) {
                return System.currentTimeMillis() / 1000;
            } else {
                // For example, a stored server time of 1000 s taken 50 s after boot, read 80 s
                // after boot, returns 1030.
                return serverTime + (elapsed - clientTime);
            }
        }
    }

    /**
     * 初始化使用
     */
    public static void init(final Context context) {
        ApiClient.getApiService().getTime().enqueue(new ApiCallback<Time>() {

            @Override
            public void onSuccess(Call<Time> call, Time response) {
                // Non-positive times are ignored and the earlier sample stays. Both values are
                // written in one apply.
                if (response.getCurrent() > 0) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("BeierSDK", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("serverTime", response.getCurrent());
                    editor.putLong("clientTime", SystemClock.elapsedRealtime() / 1000);
                    editor.apply();
                }
            }
        });
    }

    /**
     * Uses the device's local zone, unlike convertTimeToYearAndMonth. The parameter is a boxed
     * Long, so null throws when it is unboxed.
     */
    public static long getStartTimeOfDay(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
