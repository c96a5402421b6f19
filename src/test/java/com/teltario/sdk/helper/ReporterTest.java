/*
 * Captures events of the Sentry client that ErrorReporter sets up, keeping them in a list and
 * refusing to send them. It then starts the SDK with a store app whose APK path is null. The
 * checks are: the launch record carries an empty channel_ghzs, a NullPointerException with a
 * ChannelResolver frame was reported, and reading the access token without login data reports an
 * INFO message.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.d.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.ExceptionInterface;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    @Test
    public void aFailingChannelReaderAndAMissingLoginReachSentrysClient() throws Exception {
        // the client that init sets up first; its events are kept here instead of going out
        List<Event> events = new CopyOnWriteArrayList<>();
        // This must run before getStoredClient so the client exists when the callback is added.
        ErrorReporter.getInstance();
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            events.add(event);
            // Returning false stops the event from being sent while it stays captured.
            return false;
        });
        // the store app's APK path is unknown: each reader fails, is reported, and the channel is ""
        DeviceTestSupport.install("com.gh.gamecenter", null);
        SdkTestSupport.initSdk(new SdkTestSupport.Events());

        assertEquals("", DeviceTestSupport.received("launch-records").get(0).getAsJsonObject("meta").get("channel_ghzs").getAsString());
        // Takes the first exception of each exception event and looks for a stack frame whose
        // module is ChannelResolver's class name.
        assertTrue(events.stream().map(event -> (ExceptionInterface) event.getSentryInterfaces().get(ExceptionInterface.EXCEPTION_INTERFACE))
                .filter(exception -> exception != null && exception.getExceptions().getFirst().getExceptionClassName().equals("NullPointerException"))
                .flatMap(exception -> Arrays.stream(exception.getExceptions().getFirst().getStackTraceInterface().getStackTrace()))
                .anyMatch(frame -> frame.getModule().equals(ChannelResolver.class.getName())));

        assertEquals("", SessionManager.getInstance().getAccessToken());
        // The newest captured event is the one raised by the access-token read just above.
        Event message = events.get(events.size() - 1);
        assertEquals("登录数据为空,无法获取AccessToken", message.getMessage());
        assertEquals(Event.Level.INFO, message.getLevel());
    }
}
