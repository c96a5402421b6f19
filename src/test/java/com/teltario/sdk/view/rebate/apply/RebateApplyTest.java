/*
 * Drives the rebate application flow end to end under Robolectric. A logged-in player with one
 * paid order follows an in-SDK link to the welfare centre's rebate tab and opens the
 * single-recharge activity. The player then picks a server and role, enters a QQ number, confirms
 * the qualifying order and submits. The private pick helper finds the option list by scanning
 * every window root, because the list is not reached through the form's own view tree. The test
 * ends by reading the backend's rebate records directly, so the stored server and role are checked
 * apart from the UI.
 */
package com.teltario.sdk.view.rebate.apply;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.ghostDialog;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.page.WelfarePages;
import com.teltario.sdk.view.rebate.order.RebateOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebateApplyTest {

    /** Picks the option from the server/role window that the form opened. */
    private static void pick(Activity activity, String option) {
        // WindowManagerGlobal holds every attached root view, so pop-ups and dialogs can be
        // searched here even though they are not children of the activity's content.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // Roots without the selector container give null, which the loop guard skips; the
            // first root with a matching option wins.
            ViewGroup options = windows.getRootView(name).findViewById(ResourceUtils.getIdId(activity, "teltario_apply_rebate_selector_container"));
            for (int i = 0; options != null && i < options.getChildCount(); i++) {
                // contentEquals compares against the CharSequence itself, so a styled label still
                // matches its plain text.
                if (option.contentEquals(((TextView) options.getChildAt(i)).getText())) {
                    options.getChildAt(i).performClick();
                    // The 100 ms idle lets the click's callbacks run before the test reads the
                    // form again.
                    SdkTestSupport.idle(100);
                    return;
                }
            }
        }
        // Reached only when no window holds a child with exactly this text, so the failure names
        // the missing option.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void applyingWithAServerARoleAnOrderAndAQq() throws Exception {
        Activity activity = WelfarePages.player("rebate1");
        // This paid order of 50 on the chosen server and role is what the order screen later shows
        // as "50.00" and what lets the application count.
        WelfarePages.paidOrder(50, "3服 银河之心", "星际旅人");
        Link link = new Link();
        link.setHrefScheme("sdk");
        link.setHrefType("user");
        link.setHrefLink("submit_rebate");
        // A link with scheme sdk, type user and link submit_rebate goes through the same router as
        // any link and opens the welfare centre.
        LinkRouter.routeDefault(activity, link);

        WelfareFragment welfare = page(WelfareFragment.class);
        // The rebate list is the child fragment at index 2, and its view exists only after that
        // fragment is created, so the test waits before searching it.
        SdkTestSupport.waitFor(() -> welfare.getFragments().get(2).getView() != null);
        RecyclerView list = view(welfare.getFragments().get(2).getView(), "teltario_paging_recyclerview");
        click(row(list, "teltario_rebate_activity_name", "单笔充值返利"), "teltario_rebate_activity_action");

        RebateApplyFragment apply = page(RebateApplyFragment.class);
        View form = apply.getView();
        // The form container turns visible only after its data loads; reading fields earlier would
        // find them empty.
        SdkTestSupport.waitFor(() -> view(form, "teltario_apply_rebate_page_container").getVisibility() == View.VISIBLE);
        assertEquals("单笔充值返利", text(form, "teltario_apply_rebate_name"));
        click(form, "teltario_apply_rebate_server_selector");
        pick(activity, "3服 银河之心");
        click(form, "teltario_apply_rebate_role_selector");
        pick(activity, "星际旅人");
        assertEquals("星际旅人", text(form, "teltario_apply_rebate_role"));

        click(form, "teltario_apply_rebate_qq_selector");
        // The QQ entry is a dialog, so it is looked up through the fragment rather than inside the
        // form.
        View qqInput = ghostDialog(apply, "teltario_dialog_apply_rebate_qq_input");
        ((EditText) qqInput).setText("12345678");
        click(WelfarePages.dialogRoot(qqInput), "teltario_dialog_apply_rebate_qq_positive");
        SdkTestSupport.waitFor(() -> "12345678".equals(text(form, "teltario_apply_rebate_qq_input")));
        // Confirming dismisses the dialog, so a second lookup finds nothing.
        assertNull(ghostDialog(apply, "teltario_dialog_apply_rebate_qq_input"));

        // the orders that count: the one paid
        click(form, "teltario_apply_rebate_time_check");
        RebateOrderFragment orders = page(RebateOrderFragment.class);
        SdkTestSupport.waitFor(() -> view(orders.getView(), "teltario_apply_rebate_order_page_container").getVisibility() == View.VISIBLE);
        ViewGroup rows = view(orders.getView(), "teltario_rebate_order_content_container");
        assertEquals("50.00", text(rows.getChildAt(0), "teltario_apply_rebate_order_amount"));
        click(orders.getView(), "teltario_apply_rebate_order_button");
        // Confirming the order returns to the form, and page() checks that the apply page is on
        // top again.
        page(RebateApplyFragment.class);

        click(form, "teltario_apply_rebate_button");
        // Submitting first asks for confirmation in a common dialog; only its positive button
        // sends the application.
        click(WelfarePages.dialogRoot(ghostDialog(apply, "teltario_dialog_common_content")), "teltario_dialog_common_positive");
        page(WelfareFragment.class);
        // Back on the list, the row's action button switches to the applied label once the list
        // reloads, which is why the test waits.
        SdkTestSupport.waitFor(() -> "已申请".equals(text(row(list, "teltario_rebate_activity_name", "单笔充值返利"), "teltario_rebate_activity_action")));
        // Reads the first page of 20 records with the current session's token; exactly one record
        // proves that a single submit made a single application.
        List<RebateRecord> records = ApiClient.getApiService().getRebateRecord(SessionManager.getInstance().getAccessToken(), 1, 20).execute().body();
        assertEquals(1, records.size());
        assertEquals("3服 银河之心", records.get(0).getServerName());
        assertEquals("星际旅人", records.get(0).getRoleName());
    }
}
