/*
 * Exercises the sub-user list page. It starts with one sub-user, and the add dialog refuses empty
 * input with a toast before creating "alt". An immediate repeat create is refused as too fast and
 * adds no row. A row's status control renames the sub-user through the same dialog layout, and the
 * toolbar hint shows the help text from resources.
 */
package com.teltario.sdk.view.subuser2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.AccountPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubUserFragmentTest {

    @Test
    public void listsCreatesAndRenamesSubUsersAndExplainsThem() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, "subuser1");
        View page = AccountPages.open(activity, "sub_list", SubUserFragment.class).getView();
        // The page container shows only once the list has been fetched; counting rows earlier
        // would see none.
        SdkTestSupport.waitFor(() -> AccountPages.shown(page, "teltario_page_container"));
        assertEquals(1, AccountPages.rows(page, "teltario_sub_user_list").size());
        AccountPages.assertText("小号1", AccountPages.rows(page, "teltario_sub_user_list").get(0), "teltario_sub_user_name");

        AccountPages.click(page, "teltario_sub_user_add");
        View dialog = AccountPages.ghostDialog();
        // Confirming with the input still empty only toasts, and the dialog stays up, which is why
        // the same dialog reference is typed into next.
        AccountPages.click(dialog, "teltario_dialog_sub_user_positive");
        AccountPages.toast("不能为空");
        AccountPages.type(dialog, "teltario_dialog_sub_user_content", "alt");
        AccountPages.click(dialog, "teltario_dialog_sub_user_positive");
        // The new sub-user is appended after the existing one, at index 1.
        SdkTestSupport.waitFor(() -> AccountPages.rows(page, "teltario_sub_user_list").size() == 2);
        AccountPages.assertText("alt", AccountPages.rows(page, "teltario_sub_user_list").get(1), "teltario_sub_user_name");

        // the same create again at once is a repeated one
        AccountPages.click(page, "teltario_sub_user_add");
        AccountPages.type(AccountPages.ghostDialog(), "teltario_dialog_sub_user_content", "alt");
        AccountPages.click(AccountPages.ghostDialog(), "teltario_dialog_sub_user_positive");
        AccountPages.toast("操作太快了~");
        // The refused repeat leaves the count at 2, so no duplicate row was added.
        assertEquals(2, AccountPages.rows(page, "teltario_sub_user_list").size());

        // The status control on a row opens the rename dialog, which reuses the content and
        // positive button ids of the add dialog.
        AccountPages.click(AccountPages.rows(page, "teltario_sub_user_list").get(1), "teltario_sub_user_status");
        AccountPages.type(AccountPages.ghostDialog(), "teltario_dialog_sub_user_content", "farm");
        AccountPages.click(AccountPages.ghostDialog(), "teltario_dialog_sub_user_positive");
        SdkTestSupport.waitFor(() -> "farm".contentEquals(AccountPages.<TextView>view(
                AccountPages.rows(page, "teltario_sub_user_list").get(1), "teltario_sub_user_name").getText()));

        AccountPages.click(page, "teltario_toolbar_title_hint");
        // The expected help text is read from the string resource, not written as a literal, so
        // the check follows whatever the resource holds.
        AccountPages.assertText(activity.getString(ResourceUtils.getStringId(activity, "teltario_sub_help")),
                AccountPages.ghostDialog(), "teltario_dialog_common_content");
    }
}
