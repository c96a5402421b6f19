/*
 * Checks that events posted through TeltarioEventManager reach a receiver registered on the SDK,
 * along with the event's parameter. Events stop reaching it once it is unregistered.
 */
package com.teltario.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltario.sdk.TeltarioGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeltarioEventManagerTest {

    /**
     * Records only init and login, each with its parameter. It declares no exit handler, which the
     * test uses to check that an event with no handler is skipped.
     */
    public static class Receiver implements SDKEventReceiver {
        final List<String> events = new ArrayList<>();

        public void onInitSuccess() {
            events.add("init");
        }

        public void onLoginSuccess(String token) {
            events.add("login " + token);
        }
    }

    /**
     * Idling the main looper after each post lets events delivered through it reach the receiver
     * before the next post or the assertion.
     */
    private static void post(SDKEventKey key, Object param) {
        TeltarioEventManager.getInstance().onSDKEvent(key, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredReceiverGetsEventsUntilItUnregisters() {
        Receiver receiver = new Receiver();
        TeltarioGameSDK.registerSDKEventReceiver(receiver);

        post(SDKEventKey.ON_INIT_SUCCESS, null);
        post(SDKEventKey.ON_LOGIN_SUCCESS, "token-1");
        // a receiver without a handler for the event doesn't get it, and nothing fails
        post(SDKEventKey.ON_EXIT_SUCCESS, null);

        TeltarioGameSDK.unregisterSDKEventReceiver(receiver);
        post(SDKEventKey.ON_INIT_SUCCESS, null);

        assertEquals(List.of("init", "login token-1"), receiver.events);
    }
}
