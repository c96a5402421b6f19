/*
 * Formats a float with exactly two decimals, for example 3.14159f gives 3.14 and 2f gives 2.00. On
 * any exception it falls back to String.valueOf.
 */
package com.teltario.sdk.helper;

import java.text.DecimalFormat;

public class FloatFormatter {
    public static String format2(float value) {
        try {
            return new DecimalFormat("0.00").format(value);
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(value);
        }
    }
}
