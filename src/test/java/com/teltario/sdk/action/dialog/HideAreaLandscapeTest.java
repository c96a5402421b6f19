/*
 * Checks that the hide area still works after the screen turns to landscape. A player logs in and
 * the ball shows; the qualifiers then switch to landscape and the application is told of the new
 * configuration. Dragging the ball to the bottom middle must still bring up the hide dialog.
 */
package com.teltario.sdk.action.dialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HideAreaLandscapeTest {

    @Test
    public void afterTurningToLandscapeTheHideAreaStillTakesTheBall() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "hider2");
        View ball = SdkTestSupport.ball(activity);
        RuntimeEnvironment.setQualifiers("+land");
        // The application receives the new configuration through onConfigurationChanged. The
        // looper is then idled so any work this posts runs before the drag.
        activity.getApplication().onConfigurationChanged(activity.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();

        // dropOnTheHideArea returns null when no HideDialog is showing, so this check is the whole
        // test.
        assertNotNull(HideDialogTest.dropOnTheHideArea(activity, ball));
    }
}
