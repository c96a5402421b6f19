// Stand-in for the third-party channel-reader library bundled under com.teltario.sdk.library.channel.reader,
// whose source is not in this checkout. It reads the channel from the APK's zip comment; an APK without a
// comment, or one that cannot be opened, gives null.
package com.teltario.sdk.library.channel.reader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReader {

    public static String readChannel(Context context) {
        return readApkChannel(new File(context.getApplicationInfo().sourceDir));
    }

    public static String readApkChannel(File apkFile) {
        try (ZipFile zipFile = new ZipFile(apkFile)) {
            return zipFile.getComment();
        } catch (IOException e) {
            return null;
        }
    }
}
