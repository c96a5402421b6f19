/*
 * Tests the saved-accounts dropdown on the password tab. Two accounts are logged in and out in
 * turn so that both are saved, with bravo2 the later one. The dropdown then lists bravo2 first.
 * Picking alpha1 fills its name with an empty password, and deleting bravo2 after confirming
 * leaves only alpha1 in AccountManager. rows and rowOf both reach the list as the grandparent of
 * the first row's text view and read each row's text by that view's id.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void dropdownFillsThePickedAccountAndDeletesAnotherAfterConfirming() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        SdkTestSupport.logIn(game, "alpha1");
        TeltarioGameSDK.logout(game);
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGOUT_SUCCESS"));
        settleAfterLogout();
        SdkTestSupport.logIn(game, "bravo2");
        TeltarioGameSDK.logout(game);
        // A plain contains check would already hold from the first logout, so this waits for a
        // logout event that comes after the last login event.
        SdkTestSupport.waitFor(() -> events.names.lastIndexOf("ON_LOGOUT_SUCCESS") > events.names.lastIndexOf("ON_LOGIN_SUCCESS"));
        settleAfterLogout();
        // bravo2's token kept would log it in by itself: without it the password tab opens
        AccountManager.clearAccountToken("bravo2");

        LoginSteps.openLogin(game);
        // The account saved last, bravo2, is the one prefilled.
        assertEquals("bravo2", LoginSteps.text(game, "teltario_login_password_username_input"));
        SdkTestSupport.click(game, "teltario_login_password_expand");
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_login_expand_item_content") != null);
        assertEquals(List.of("bravo2", "alpha1"), rows(game));

        // pick alpha1 (logIn kept no token of it, so the password stays to be typed)
        ((View) rowOf(game, "alpha1").getParent()).performClick();
        // A short idle lets the pick fill the inputs before they are read.
        SdkTestSupport.idle(50);
        assertEquals("alpha1", LoginSteps.text(game, "teltario_login_password_username_input"));
        assertEquals("", LoginSteps.text(game, "teltario_login_password_password_input"));

        SdkTestSupport.click(game, "teltario_login_password_expand");
        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_login_expand_item_content") != null);
        ((View) rowOf(game, "bravo2").getParent()).findViewById(ResourceUtils.getIdId(game, "teltario_login_expand_item_delete")).performClick();
        // The account is removed only after the confirm dialog's positive button is pressed.
        SdkTestSupport.click(game, "teltario_dialog_common_positive");
        List<String> saved = new ArrayList<>();
        for (AccountInfo info : AccountManager.loadAccounts()) {
            saved.add(info.getAccount());
        }
        assertEquals(List.of("alpha1"), saved);
    }

    private static List<String> rows(Activity game) {
        List<String> names = new ArrayList<>();
        View first = SdkTestSupport.findView(game, "teltario_login_expand_item_content");
        // Each row's text view sits one level below the row, and the rows are the list's children,
        // hence the two getParent calls. This needs at least one row on screen; otherwise first is
        // null and getParent throws.
        ViewGroup list = (ViewGroup) first.getParent().getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(first.getId())).getText().toString());
        }
        return names;
    }

    private static View rowOf(Activity game, String account) {
        View first = SdkTestSupport.findView(game, "teltario_login_expand_item_content");
        ViewGroup list = (ViewGroup) first.getParent().getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(first.getId());
            if (text.getText().toString().equals(account)) {
                return text;
            }
        }
        // An account that has no row fails the test instead of returning null.
        throw new AssertionError("no row " + account);
    }

    /**
     * The play-time stop report that a logout sends can meet the ended session, and its renewal
     * saves the account again: a second lets that land before the next step, and a later login
     * gets a later time.
     */
    private static void settleAfterLogout() {
        SdkTestSupport.idle(1000);
    }
}
