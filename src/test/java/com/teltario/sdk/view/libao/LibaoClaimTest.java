/*
 * Claims a gift pack from the second page of the welfare screen and checks the result. The claim
 * shows the pack's code in a dialog and puts the bare code on the clipboard. The dialog's positive
 * button then dismisses it. The dialog is looked up through WelfarePages.ghostDialog, which
 * returns null while no dialog holds that view.
 */
package com.teltario.sdk.view.libao;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.ghostDialog;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.dialog.page.WelfareFragment;
import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibaoClaimTest {

    @Test
    public void claimingAGiftPackCopiesItsCodeAndShowsItInADialog() throws Exception {
        Activity activity = WelfarePages.player("welfare2");
        WelfarePages.tapHint(activity);
        WelfareFragment welfare = page(WelfareFragment.class);
        // pageOf(welfare, 1) selects the second page of the welfare pager, where the gift-pack
        // list sits.
        RecyclerView list = view(WelfarePages.pageOf(welfare, 1), "teltario_paging_recyclerview");

        // The row is found by its name text, and its claim button is pressed, not the row itself.
        click(row(list, "teltario_libao_item_name", "公众号礼包"), "teltario_libao_item_button");
        // The claim round-trips to the backend, so the dialog is awaited rather than expected at
        // once.
        SdkTestSupport.waitFor(() -> ghostDialog(welfare, "teltario_dialog_libao_copy_code") != null);
        View dialog = WelfarePages.dialogRoot(ghostDialog(welfare, "teltario_dialog_libao_copy_code"));
        assertEquals("礼包码：XINGHAI2024", text(dialog, "teltario_dialog_libao_copy_code"));
        assertEquals("礼包：公众号礼包", text(dialog, "teltario_dialog_libao_copy_name"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the code, while the dialog text adds a label before it.
        assertEquals("XINGHAI2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(dialog, "teltario_dialog_libao_copy_positive");
        // A null lookup after the positive button shows that the dialog was dismissed.
        assertNull(ghostDialog(welfare, "teltario_dialog_libao_copy_code"));
    }
}
