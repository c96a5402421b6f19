/*
 * Follows a member through the service QR code dialog, clicking the save button four times under
 * different conditions. Without the storage permission the save shows a toast and opens the app's
 * settings. With the permission but no stream for the new image, the inserted media row is deleted
 * and the label stays. Once a stream is registered for the second insert's URI, the save succeeds
 * and the label changes. A last click launches the WeChat launcher and closes the ghost dialog.
 */
package com.teltario.sdk.view.customer;

import static com.teltario.sdk.view.MainDialogPages.ghostDialog;
import static com.teltario.sdk.view.MainDialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.view.MainDialogPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomerMemberTest {

    @Test
    public void aMemberSavesTheServiceQrCodeThenGoesOnToWeChat() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        // the stand-in's member of level 8
        MainDialogPages.openMainDialog(activity, "vip_player");
        CustomerFragment customer = MainDialogPages.openMenu("teltario_home_customer_container", CustomerFragment.class);
        View memberMenu = view(customer, "teltario_customer_zhiyue_contacts_menu");
        // The member menu shows only once the member level has loaded, so the test waits for it.
        SdkTestSupport.waitFor(() -> memberMenu.getVisibility() == View.VISIBLE);

        memberMenu.performClick();
        TextView save = view(ghostDialog(), "teltario_zhiyue_service_save_btn");
        // without the storage permission the app's settings open instead
        save.performClick();
        // Idles so the permission check and its toast run before the asserts.
        SdkTestSupport.idle(20);
        assertEquals("保存失败，请进行授权读取相册权限", ShadowToast.getTextOfLatestToast());
        // The settings intent opens this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a media store that can't take the image drops its row, and the save isn't told as done
        save.performClick();
        SdkTestSupport.waitFor(() -> shadowOf(activity.getContentResolver()).getDeletedUris().size() == 1);
        // Extra idle time lets any later step finish, so the label check is not made too early.
        SdkTestSupport.idle(100);
        assertNotEquals("前往微信扫码添加", save.getText().toString());

        // The second insert is expected at media id 2, so the stream is registered for that URI
        // before the click.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"), new ByteArrayOutputStream());
        save.performClick();
        SdkTestSupport.waitFor(() -> "前往微信扫码添加".equals(save.getText().toString()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Two inserts in all: the failed one and this one.
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // After a successful save the same button leads on to WeChat.
        save.performClick();
        Intent weChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm/.ui.LauncherUI", weChat.getComponent().flattenToShortString());
        assertNull(ghostDialog());
    }
}
