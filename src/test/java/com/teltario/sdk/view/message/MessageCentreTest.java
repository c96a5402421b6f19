/*
 * Tests the unread red points in the message centre. For the seeded player, the messages tab lists
 * two items, the notifications tab lists three, and both tabs and the home panel start with a dot.
 * Marking all notifications read clears only their tab's dot. Reading one message keeps its tab
 * and the home dot, since one message stays unread. Marking all messages read clears every dot,
 * including the home dot. dots reads each tab's red point, and unread reads each row's hint.
 */
package com.teltario.sdk.view.message;

import static com.teltario.sdk.view.MainDialogPages.rows;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.MainDialogPages;
import com.teltario.sdk.view.dialog.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Test
    public void readingOneOrAllItemsClearsTheirOwnRedPoints() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        HomeFragment home = MainDialogPages.openMainDialog(activity, "message_player");
        String token = SessionManager.getInstance().getAccessToken();
        View homeDot = view(home, "teltario_home_message_center_hint");
        MessageFragment centre = MainDialogPages.openMenu("teltario_home_message_center_container", MessageFragment.class);
        RecyclerView messages = view(centre.getFragments().get(0), "teltario_paging_recyclerview");
        RecyclerView notifications = view(centre.getFragments().get(1), "teltario_paging_recyclerview");
        // Both lists fill asynchronously, so the test waits for their row counts before reading
        // any text.
        SdkTestSupport.waitFor(() -> texts(messages, "teltario_message_name").size() == 2
                && texts(notifications, "teltario_message_name").size() == 3);
        assertEquals(List.of("客服消息", "系统消息"), texts(messages, "teltario_message_name"));
        assertEquals(List.of("礼包上新", "返利活动", "维护公告"), texts(notifications, "teltario_message_name"));
        assertEquals(List.of("领取礼包", "立即申请", "查看详情"), texts(notifications, "teltario_message_button"));
        // The dots list follows tab order: messages first, then notifications.
        SdkTestSupport.waitFor(() -> dots(centre).equals(List.of(true, true)) && homeDot.getVisibility() == View.VISIBLE);

        // all notifications, from the menu on their tab
        ViewGroup tabs = view(centre, "teltario_tab_container");
        // The toolbar menu acts on the selected tab, so the notifications tab is clicked first.
        tabs.getChildAt(1).performClick();
        view(centre, "teltario_toolbar_menu").performClick();
        SdkTestSupport.waitFor(() -> unread(notifications).equals(List.of(false, false, false)));
        assertEquals(List.of(true, false), dots(centre));

        // one message: the dots are fetched again, each from its own count
        rows(messages).get(0).performClick();
        SdkTestSupport.waitFor(() -> unread(messages).equals(List.of(false, true)));
        // A fixed idle, rather than waitFor, gives the refetched dots time to land before the test
        // asserts that they stayed as they were; a waitFor condition would already hold.
        SdkTestSupport.idle(1000);
        assertEquals(List.of(true, false), dots(centre));
        assertEquals(View.VISIBLE, homeDot.getVisibility());

        // all messages: the home panel's dot goes too
        tabs.getChildAt(0).performClick();
        view(centre, "teltario_toolbar_menu").performClick();
        SdkTestSupport.waitFor(() -> unread(messages).equals(List.of(false, false)) && homeDot.getVisibility() == View.GONE);
        assertEquals(List.of(false, false), dots(centre));
        // each mark carries the player's token, so none of them had the session renewed
        assertEquals(token, SessionManager.getInstance().getAccessToken());
    }

    /**
     * Holds one entry per tab child, true when that tab's red point is visible.
     */
    private static List<Boolean> dots(MessageFragment centre) {
        ViewGroup tabs = view(centre, "teltario_tab_container");
        List<Boolean> dots = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            dots.add(view(tabs.getChildAt(i), "teltario_tab_red_point").getVisibility() == View.VISIBLE);
        }
        return dots;
    }

    /**
     * Rows without an unread hint view are skipped, so the result can be shorter than the number
     * of rows.
     */
    private static List<Boolean> unread(RecyclerView list) {
        List<Boolean> unread = new ArrayList<>();
        for (View row : rows(list)) {
            View hint = view(row, "teltario_message_unread_hint");
            if (hint != null) {
                unread.add(hint.getVisibility() == View.VISIBLE);
            }
        }
        return unread;
    }
}
