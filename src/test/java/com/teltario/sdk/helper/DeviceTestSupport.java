package com.teltario.sdk.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the device tests share: APKs with a channel in their zip comment and signing block, apps
 * installed from them, and the calls that the backend stand-in kept.
 */
public final class DeviceTestSupport {
    public static final int HUME = 0x68756d65, KWAI = 0x6b776169;

    private DeviceTestSupport() {
    }

    /**
     * A zip with one entry, the comment (or none), and a signing block holding the id-value pairs
     * (or none) right before its central directory.
     */
    public static File apk(String comment, Map<Integer, String> block) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        ByteBuffer bytes = ByteBuffer.wrap(zip.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = bytes.capacity() - 22 - (comment == null ? 0 : comment.getBytes(StandardCharsets.UTF_8).length);
        int centralDir = bytes.getInt(eocd + 16);
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        if (block != null) {
            for (Map.Entry<Integer, String> pair : block.entrySet()) {
                byte[] value = pair.getValue().getBytes(StandardCharsets.UTF_8);
                pairs.writeBytes(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(value.length + 4).putInt(pair.getKey()).array());
                pairs.writeBytes(value);
            }
        }
        ByteBuffer signing = ByteBuffer.allocate(block == null ? 0 : pairs.size() + 32).order(ByteOrder.LITTLE_ENDIAN);
        if (block != null) {
            signing.putLong(pairs.size() + 24).put(pairs.toByteArray()).putLong(pairs.size() + 24)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        bytes.putInt(eocd + 16, centralDir + signing.capacity());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(bytes.array(), 0, centralDir);
        file.writeBytes(signing.array());
        file.write(bytes.array(), centralDir, bytes.capacity() - centralDir);
        File apk = File.createTempFile("channel", ".apk");
        Files.write(apk.toPath(), file.toByteArray());
        return apk;
    }

    /** Installs the app with its APK at the path (null: an app whose APK path is unknown). */
    public static void install(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ApplicationInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).applicationInfo;
        installed.sourceDir = installed.publicSourceDir = apk == null ? null : apk.getPath();
    }

    /** The game's own APK, whose zip comment is the game's channel. */
    public static void gameApk(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
    }

    /** Waits until the backend kept a call at the path, and gives the calls kept there. */
    public static List<JsonObject> received(String path) {
        SdkTestSupport.waitFor(() -> !SdkTestSupport.backend().received(path).isEmpty());
        return SdkTestSupport.backend().received(path);
    }

    /** Waits until the SDK uploaded the analytics event, and gives its call. */
    public static JsonObject uploaded(String event) {
        SdkTestSupport.waitFor(() -> upload(event) != null);
        return upload(event);
    }

    private static JsonObject upload(String event) {
        return SdkTestSupport.backend().received("logs/zhiqusdk/user_action").stream()
                .filter(call -> call.getAsJsonObject("body").get("event").getAsString().equals(event)).findFirst().orElse(null);
    }
}
