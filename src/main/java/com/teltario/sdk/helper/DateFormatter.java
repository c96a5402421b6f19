/*
 * Formats millisecond timestamps in the device's default time zone and locale. Each call creates a
 * new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.teltario.sdk.helper;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static String formatDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(timestamp));
    }

    /**
     * A timestamp on the current day shows a fixed label plus hours and minutes; any other day
     * shows the full date and time.
     */
    public static String formatDateOrTime(long timestamp) {
        SimpleDateFormat formatter;
        if (DateUtils.isToday(timestamp)) {
            formatter = new SimpleDateFormat("今天 HH:mm");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return formatter.format(new Date(timestamp));
    }

}
