/*
 * Logs in and waits until the marquee shows the backend's text. It then checks that the once_a_day
 * gate for "mq1" refuses a second showing, because the first showing already went through it.
 */
package com.teltario.sdk.helper;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeatGateTest {

    @Test
    public void onceADayMarqueeShowsAfterLoginThenItsGateStaysShut() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "player5");
        // the backend's marquee "mq1" is once_a_day: its first call opens the gate
        SdkTestSupport.waitFor(() -> marqueeText(activity) != null && marqueeText(activity).contains("银河之心"));

        // A second ask on the same day must answer false.
        assertFalse(RepeatGate.shouldShow("mq1", "once_a_day"));
    }

    /**
     * Searches every window root known to WindowManagerGlobal for the marquee's id and returns the
     * text of the first match. It returns null while no root holds that view, which the wait above
     * treats as not shown yet.
     */
    private static String marqueeText(Activity activity) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View text = windows.getRootView(name).findViewById(ResourceUtils.getIdId(activity, "beier_marquee_tv"));
            if (text != null) {
                return ((TextView) text).getText().toString();
            }
        }
        return null;
    }
}
