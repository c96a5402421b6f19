/*
 * Checks that tapping the download button in the game-box offer saves the served file byte for
 * byte. It must then start a package-install VIEW intent through the SDK's file provider and close
 * the dialog.
 */
package com.teltario.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @Test
    public void boxDownloadSavesTheFileThenOffersItsInstall() throws Exception {
        BoxHint hint = new BoxHint();
        hint.startDownload();
        Intent install = waitForInstall(hint);

        assertArrayEquals(BoxHint.served(), Files.readAllBytes(hint.apk.toPath()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + hint.activity.getPackageName() + ".TeltarioFileProvider/teltario_files/" + hint.apk.getName(),
                install.getDataString());
        assertFalse(hint.dialog.isShowing());
    }

    /**
     * Polls the started activities for a VIEW intent that carries a MIME type. Each poll takes one
     * intent off the queue, so earlier untyped ones, such as a browser link, are passed over. The
     * one-element array lets the lambda hand the matching intent back.
     */
    static Intent waitForInstall(BoxHint hint) {
        Intent[] started = new Intent[1];
        SdkTestSupport.waitFor(() -> (started[0] = shadowOf(hint.activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()) && started[0].getType() != null);
        return started[0];
    }
}
