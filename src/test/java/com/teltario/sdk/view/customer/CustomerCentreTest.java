/*
 * Opens the customer centre from the home menu and checks its FAQ tabs, the member menu that stays
 * hidden, and the contacts dialog. The button in each contact row is clicked in turn and the next
 * started activity is popped right after. That keeps names and intents lined up by index. The
 * three contacts give a view intent for a QQ chat, a dial intent and a view intent for a web page.
 */
package com.teltario.sdk.view.customer;

import static com.teltario.sdk.view.MainDialogPages.ghostDialog;
import static com.teltario.sdk.view.MainDialogPages.texts;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.helper.Links;
import com.teltario.sdk.view.MainDialogPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerCentreTest {

    @Test
    public void theCustomerMenuShowsFaqTabsAndContactsThatOpenQqThePhoneAndALink() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        MainDialogPages.openMainDialog(activity, "customer_player");
        CustomerFragment customer = MainDialogPages.openMenu("teltario_home_customer_container", CustomerFragment.class);
        View contactsMenu = view(customer, "teltario_customer_contacts_menu");
        // Tabs and the contacts menu fill in separately, so both conditions are awaited together.
        SdkTestSupport.waitFor(() -> MainDialogPages.tabTitles(customer).size() == 4 && contactsMenu.getVisibility() == View.VISIBLE);
        assertEquals(List.of("返利", "账号", "充值", "游戏"), MainDialogPages.tabTitles(customer));
        // Fragment 0 is the first tab, whose FAQ list holds a single question.
        RecyclerView rebateFaq = view(customer.getFragments().get(0), "teltario_customer_recyclerview");
        assertEquals(List.of("返利什么时候发放？"), texts(rebateFaq, "teltario_customer_item_title"));
        // only members of level 8 or more get the QR code
        assertEquals(View.GONE, view(customer, "teltario_customer_zhiyue_contacts_menu").getVisibility());

        // The QQ package is installed before the contacts open; the QQ row's expected intent below
        // is the mqqwpa chat link.
        Links.install(activity, "com.tencent.mobileqq");
        contactsMenu.performClick();
        ViewGroup contacts = view(ghostDialog(), "teltario_dialog_customer_service_content_container");
        List<String> names = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            names.add(((TextView) view(contacts.getChildAt(i), "teltario_dialog_customer_service_item_name")).getText().toString());
            view(contacts.getChildAt(i), "teltario_dialog_customer_service_item_button").performClick();
            // Each pass pops the intent its own click started, so a row that started nothing would
            // fail at once.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Action and data string are joined into one entry, so a single list compare checks
            // both.
            uris.add(intent.getAction() + " " + intent.getDataString());
        }
        assertEquals(List.of("客服QQ", "客服电话", "在线客服"), names);
        // The expected order follows the dialog's child order: QQ, phone, then online chat.
        assertEquals(List.of(Intent.ACTION_VIEW + " mqqwpa://im/chat?chat_type=wpa&uin=100200300&version=1&src_type=web",
                Intent.ACTION_DIAL + " tel:4000000000",
                Intent.ACTION_VIEW + " https://service.backend.example/chat"), uris);
    }
}
