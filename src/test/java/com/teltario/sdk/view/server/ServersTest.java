/*
 * Opens the main dialog as a player with server data, goes to the servers menu and checks its two
 * tabs. The upcoming tab lists servers soonest first, and the history tab lists only those opened
 * in the last seven days, newest first. Tapping the first tab's hint icon shows a common dialog
 * with the disclaimer text.
 */
package com.teltario.sdk.view.server;

import static com.teltario.sdk.view.MainDialogPages.ghostDialog;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.MainDialogPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    @Test
    public void theServersMenuListsUpcomingAndLastWeeksServersWithTheTabHint() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "server_player");
        ServersFragment servers = MainDialogPages.openMenu("teltario_home_servers_container", ServersFragment.class);
        // The titles must come in this order, upcoming then history, which is also the order of
        // getFragments() used below.
        assertEquals(List.of("即将开服", "历史开服"), MainDialogPages.tabTitles(servers));

        // upcoming ones soonest first; past ones of the last 7 days newest first (2服 opened 15 days ago)
        RecyclerView future = view(servers.getFragments().get(0), "teltario_paging_recyclerview");
        RecyclerView past = view(servers.getFragments().get(1), "teltario_paging_recyclerview");
        // Both lists load on their own, so the wait needs both counts before any content is
        // compared.
        SdkTestSupport.waitFor(() -> texts(future, "teltario_server_item_name").size() == 2
                && texts(past, "teltario_server_item_name").size() == 1);
        assertEquals(List.of("4服 破晓之光", "5服 永恒之塔"), texts(future, "teltario_server_item_name"));
        // Only one past server is shown, because the other one opened outside the seven-day
        // window.
        assertEquals(List.of("3服 银河之心"), texts(past, "teltario_server_item_name"));

        ViewGroup tabs = view(servers, "teltario_tab_container");
        // The hint icon sits inside the first tab's view; tapping it opens the dialog read next.
        view(tabs.getChildAt(0), "teltario_tab_hint").performClick();
        TextView message = view(ghostDialog(), "teltario_dialog_common_content");
        assertEquals("开服信息仅供参考，实际开服以游戏内为准。", message.getText().toString());
    }
}
