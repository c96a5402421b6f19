/*
 * Static helpers: Base64 encoding, a UTF-8 charset, quiet closing, recursive deletion, reading a
 * Reader to the end, and string and boolean access to one private SharedPreferences file,
 * "zq_gid", cached in a static field.
 */
package com.gh.gid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

// 工具类
public final class Util {
    private Util() {
    }

    public static String base64EncodeToString(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // The input is trimmed before encoding, and NO_WRAP keeps line breaks out of the output.
        // For example, " ab " encodes as "ab" would. Null or empty input gives "".
        return Base64.encodeToString(data.trim().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Runtime exceptions are rethrown, and checked exceptions from close are dropped.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Removes everything under dir but not dir itself, recursing into subdirectories first. The
     * first failed delete throws, leaving the remaining entries in place.
     */
    static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    /**
     * The reader is closed in finally, whether or not reading succeeds.
     */
    static String readFully(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Set on first use from that caller's application context. After that, the context passed to
     * these helpers is not used.
     */
    private static SharedPreferences mSp;

    private static SharedPreferences getSp(Context context) {
        if (mSp == null) {
            mSp = context.getApplicationContext().getSharedPreferences(
                "zq_gid", Context.MODE_PRIVATE);
        }
        return mSp;
    }

    static String getString(Context context, String name) {
        SharedPreferences sp = getSp(context);
        return sp.getString(name, "");
    }

    static void setString(Context context, String name, String value) {
        SharedPreferences sp = getSp(context);
        // apply commits to memory at once and writes to disk asynchronously.
        sp.edit().putString(name, value).apply();
    }

    public static void setBoolean(Context context, String name, Boolean b) {
        SharedPreferences sp = getSp(context);
        sp.edit().putBoolean(name, b).apply();
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences sp = getSp(context);
        return sp.getBoolean(name, defaultValue);
    }
}
