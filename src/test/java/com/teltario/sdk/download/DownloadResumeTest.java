/*
 * Checks that a download resumes from a partial file. The first 1000 served bytes are written
 * beforehand, and the finished file must still equal the whole served file, with nothing doubled
 * or lost.
 */
package com.teltario.sdk.download;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

    @Test
    public void downloadGoesOnFromWhatAnEarlierTryLeft() throws Exception {
        BoxHint hint = new BoxHint();
        byte[] whole = BoxHint.served();
        // an earlier try got the first 1000 bytes before it broke off
        Files.write(hint.apk.toPath(), Arrays.copyOf(whole, 1000));
        hint.startDownload();
        // The install intent is waited for as the sign that the download has finished.
        DownloadDialogTest.waitForInstall(hint);

        assertArrayEquals(whole, Files.readAllBytes(hint.apk.toPath()));
    }
}
