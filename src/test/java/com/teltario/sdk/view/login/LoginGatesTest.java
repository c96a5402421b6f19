/*
 * Checks two gates that come before the login page. The pre_download data says the server opens an
 * hour from now, and a common dialog titled 提示 appears. A double tap on its title lets the tester
 * through. Next comes an emergency login notice, and no activity may start while it shows. Going
 * back from the notice opens the login page with its tabs.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginGatesTest {

    @Test
    public void serverOpenGateLetsATesterThroughAndAnEmergencyNoticeComesBeforeTheLoginPage() throws Exception {
        Activity game = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        // The opening time is in seconds: now divided by 1000, plus 3600, so the server opens one
        // hour later.
        long opens = System.currentTimeMillis() / 1000 + 3600;
        SdkTestSupport.backend().setData("pre_download", "{\"result\": true, \"status\": \"on\", \"online_time\": " + opens + "}");
        // The notice has an empty button_content, and the test leaves it with the toolbar back
        // button.
        SdkTestSupport.backend().setData("login_notice", "{\"content\": \"停服维护至18:00\", \"button_content\": \"\", \"emergency\": true}");
        TeltarioGameSDK.login(game);

        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_common_title") != null);
        assertEquals("提示", LoginSteps.text(game, "teltario_dialog_common_title"));
        // A single tap is not enough here; the double tap is how the test gets past the gate.
        doubleTap(SdkTestSupport.findView(game, "teltario_dialog_common_title"));

        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_login_notice_content") != null);
        assertEquals("停服维护至18:00", LoginSteps.text(game, "teltario_dialog_login_notice_content"));
        // No activity has started yet, which shows the notice comes before the login page.
        assertNull(shadowOf(game).peekNextStartedActivity());
        SdkTestSupport.click(game, "teltario_toolbar_back");
        SdkTestSupport.openedPage(game);
        assertNotNull(SdkTestSupport.findView(game, "teltario_login_tab_container"));
    }

    /**
     * Sends two down/up pairs at point (10, 10): the first press lasts 50 ms, the second begins
     * 150 ms after the first and also lasts 50 ms. The final 50 ms idle lets the handlers run.
     */
    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        SdkTestSupport.idle(50);
    }
}
