/*
 * Decides whether a prompt identified by a prefix should show, using flags and timestamps stored
 * per prefix through PrefsHelper.
 */
package com.teltario.sdk.helper;

import android.text.format.DateUtils;

import com.teltario.sdk.common.utils.PrefsHelper;

public class RepeatGate {

    /**
     * A null type shows, and an unknown type is reported and shows too. once and once_a_day record
     * their use inside this call, while always only reads a timestamp that markAlwaysShown has to
     * write.
     */
    public static boolean shouldShow(String prefix, String repeatType) {
        if (repeatType == null) {
            return true;
        }
        switch (repeatType) {
            case "always": {
                return allowAlways(prefix);
            }
            case "once": {
                return allowOnce(prefix);
            }
            case "once_a_day": {
                return allowOncePerDay(prefix);
            }
            default: {
                Reporter.reportException(new IllegalStateException("repeatType=" + repeatType + "is illegal"));
                return true;
            }
        }
    }

    private static boolean allowAlways(String prefix) {
        final long baseTime = PrefsHelper.getLong2(prefix + "REPEAT_ALWAYS_KEY", 0L);
        // Shows unless markAlwaysShown ran earlier today. With no stored time, the default 0 is
        // not today, so it shows.
        return !DateUtils.isToday(baseTime);
    }

    private static boolean allowOnce(String prefix) {
        final boolean allow = PrefsHelper.getBoolean2(prefix + "REPEAT_ONCE_KEY", true);
        if (allow) {
            PrefsHelper.putBoolean2(prefix + "REPEAT_ONCE_KEY", false);
        }
        return allow;
    }

    private static boolean allowOncePerDay(String prefix) {
        final boolean isToday = DateUtils.isToday(PrefsHelper.getLong2(prefix + "REPEAT_ONCE_DAY_KEY", 0L));
        if (isToday) {
            return false;
        }
        // The time is stored before returning true, so a second call on the same day returns false
        // even if the prompt was never displayed.
        PrefsHelper.putLong2(prefix + "REPEAT_ONCE_DAY_KEY", System.currentTimeMillis());
        return true;
    }

    public static void markAlwaysShown(String prefix) {
        PrefsHelper.putLong2(prefix + "REPEAT_ALWAYS_KEY", System.currentTimeMillis());
    }
}
