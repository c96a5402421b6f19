/*
 * Starts the SDK once, as a game does. It then checks that the receiver got ON_INIT_SUCCESS and no
 * other event, and that the static mTeltarioFloat field holds a ball; the field is read by
 * reflection with its access forced open.
 */
package com.teltario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    @Test
    public void initEndsInInitSuccessAndCreatesTheBall() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        SdkTestSupport.initSdk(events);

        assertEquals(List.of("ON_INIT_SUCCESS"), events.names);
        Field ball = TeltarioFloat.class.getDeclaredField("mTeltarioFloat");
        ball.setAccessible(true);
        assertNotNull(ball.get(null));
    }
}
