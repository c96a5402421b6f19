/*
 * Claims gift pack l1 to learn its code, then opens the wallet's gift list and taps the row's
 * button. The code ends up on the clipboard, and a common dialog shows the copy-success title.
 */
package com.teltario.sdk.view.wallet.libao;

import static com.teltario.sdk.view.dialog.page.WelfarePages.click;
import static com.teltario.sdk.view.dialog.page.WelfarePages.ghostDialog;
import static com.teltario.sdk.view.dialog.page.WelfarePages.page;
import static com.teltario.sdk.view.dialog.page.WelfarePages.row;
import static com.teltario.sdk.view.dialog.page.WelfarePages.text;
import static com.teltario.sdk.view.dialog.page.WelfarePages.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.teltario.sdk.view.dialog.page.WelfarePages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLibaoTest {

    @Test
    public void copyingAGiftCode() throws Exception {
        Activity activity = WelfarePages.player("giftcodes1");
        // claimLibao returns the code the backend issued, which is what the clipboard must hold
        // afterwards.
        String code = WelfarePages.claimLibao("l1");
        click(WelfarePages.wallet(activity).getView(), "teltario_wallet_libao_container");
        LibaoFragment mine = page(LibaoFragment.class);
        RecyclerView list = view(mine.getView(), "teltario_paging_recyclerview");

        click(row(list, "teltario_my_libao_item_name", "新手礼包"), "teltario_my_libao_item_button");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip holds the code as text.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The dialog is found by its title view, walked back to its root, and the title is read
        // from there.
        assertEquals("复制成功", text(WelfarePages.dialogRoot(ghostDialog(mine, "teltario_dialog_common_title")), "teltario_dialog_common_title"));
    }
}
