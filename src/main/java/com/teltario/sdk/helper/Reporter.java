package com.teltario.sdk.helper;

import com.teltario.sdk.common.utils.LogUtils2;

import io.sentry.Sentry;

public class Reporter {

    public static void logMessage(String message) {
        logMessage(message, true);
    }

    /**
     * The text goes to the log, and with remote true also to Sentry as a message event.
     */
    public static void logMessage(String message, boolean remote) {
        LogUtils2.logDebug(message);
        if (remote) {
            Sentry.capture(message);
        }
    }

    public static void captureMessage(String message) {
        captureMessage(message, true);
    }

    /**
     * Wrapping the text in a RuntimeException gives Sentry a stack trace; with remote false
     * nothing is sent.
     */
    public static void captureMessage(String message, boolean remote) {
        if (remote) {
            Sentry.capture(new RuntimeException(message));
        }
    }

    public static void reportException(Throwable exception) {
        Sentry.capture(exception);
        exception.printStackTrace();
    }
}
