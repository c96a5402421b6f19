/*
 * Takes the exit dialog through two showings. First comes the backend's banner: tapping its image
 * starts a browser intent while the dialog stays up, and cancelling is reported. Then comes the
 * bundled image, whose confirm ends the exit. The recorded SDK events are compared only from the
 * second one on.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitCancelledOnTheServersBannerThenConfirmedOnTheBundledImage() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity activity = SdkTestSupport.initSdk(events);

        // the backend's once-a-day banner links to the game box's site
        Dialog exit = exitDialog(activity);
        // The tap must start a VIEW intent for the banner's link yet leave the dialog open, as the
        // isShowing check below asserts.
        exit.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_exit_image")).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.gamebox.example/?channel=XL_203", opened.getDataString());
        assertTrue(exit.isShowing());
        exit.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_exit_cancel")).performClick();

        // the banner has had its day: the bundled image stands in
        exit = exitDialog(activity);
        exit.findViewById(ResourceUtils.getIdId(activity, "teltario_dialog_exit_confirm")).performClick();
        SdkTestSupport.idle(100);

        // subList(1, …) skips the first recorded event, so only the later ones, the cancel and
        // then the confirm, are compared in order.
        assertEquals(List.of("ON_EXIT_CANCELED", "ON_EXIT_SUCCESS"), events.names.subList(1, events.names.size()));
    }

    /**
     * Asks the SDK to exit, waits until an ExitDialog is showing and returns it. PayRun.shown
     * gives null until one shows.
     */
    private static Dialog exitDialog(Activity activity) {
        TeltarioGameSDK.exit(activity);
        SdkTestSupport.waitFor(() -> PayRun.shown(d -> d instanceof ExitDialog) != null);
        return PayRun.shown(d -> d instanceof ExitDialog);
    }
}
