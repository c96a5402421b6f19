/*
 * Checks the notice that opens from the marquee. After a player logs in and the marquee's window
 * appears, two taps on it open a NoticeDialog whose title and content must match the backend's
 * notice, and its cancel icon closes it. The test holds neither the marquee nor the dialog, so it
 * finds them by scanning window roots and shown dialogs.
 */
package com.teltario.sdk.action.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Test
    public void doubleTapOnTheMarqueeOpensItsNoticeWhichClosesOnItsIcon() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "reader1");
        SdkTestSupport.waitFor(() -> marquee(activity) != null);
        View marquee = marquee(activity);
        // Two taps in a row make the double tap; each tap idles the main looper after its up
        // event.
        SdkTestSupport.tap(marquee);
        SdkTestSupport.tap(marquee);

        Dialog notice = null;
        // Keeps the last NoticeDialog in the shown list, whether or not it is still showing. If
        // none was shown, notice stays null and the calls below throw.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            notice = dialog instanceof NoticeDialog ? dialog : notice;
        }
        assertEquals("公告", text(notice, activity, "beier_notice_tv_title"));
        assertEquals("新服“银河之心”已开启，登录即送开服礼包！", text(notice, activity, "beier_notice_tv_content"));
        notice.findViewById(ResourceUtils.getIdId(activity, "beier_notice_iv_cancel")).performClick();
        assertFalse(notice.isShowing());
    }

    /** The marquee's window, while it runs. */
    private static View marquee(Activity activity) {
        // Scans every window root for the marquee text view and returns the root that holds it. It
        // returns null while no marquee runs, and the caller waits on that null.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(ResourceUtils.getIdId(activity, "beier_marquee_tv")) != null) {
                return root;
            }
        }
        return null;
    }

    /**
     * Resolves the id name against the activity and returns the text of that view in the dialog;
     * the view must be a TextView there.
     */
    private static String text(Dialog dialog, Activity activity, String id) {
        return ((TextView) dialog.findViewById(ResourceUtils.getIdId(activity, id))).getText().toString();
    }
}
