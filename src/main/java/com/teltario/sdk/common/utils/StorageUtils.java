/*
 * Stores one string, Base64-encoded, under a fixed file name. There is a copy in the app's private
 * files/cache directory and copies in three folders at the root of external storage. saveToCache
 * and loadFromCache use the private copy. saveToExternal writes all three external copies, and
 * loadFromExternal returns the first one it can read. Text that is not valid Base64 makes readFile
 * throw IllegalArgumentException; loadFromCache then returns null, while loadFromExternal deletes
 * every external copy.
 */
package com.teltario.sdk.common.utils;

import android.os.Environment;
import android.util.Base64;

import com.teltario.sdk.config.AppState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {
    /**
     * The order of these names sets the lookup order in loadFromExternal; saveToExternal writes to
     * every entry.
     */
    private final static String[] cacheDirNames = {"beiergamesdk", "system", "data"};

    public static void saveToCache(final String data) {
        writeFile(data, getCacheFile());
    }

    public static void saveToExternal(final String data) {
        try {
            // An IOException for one path is logged inside writeFile and the loop continues. Other
            // exceptions end the loop here.
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (String cacheDirName : cacheDirNames) {
                writeFile(data, new File(sdcardPath + File.separator + cacheDirName + File.separator + "2343796894"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getCacheFile() {
        return new File(AppState.appContext.getFilesDir() +
                File.separator + "cache" + File.separator + "2343796894");
    }

    /**
     * 从内部存储读取
     */
    public static String loadFromCache() {
        try {
            // A missing file or a read error already gives null; only bad Base64 reaches this
            // catch.
            return readFile(getCacheFile());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String readFile(File f) {
        if (f == null) {
            return null;
        }
        // A missing file returns null, the same as a read error, so callers cannot tell the two
        // apart.
        if (f.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(f);
                ByteArrayOutputStream fileOutStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    fileOutStream.write(buffer, 0, count);
                }
                byte[] data = fileOutStream.toByteArray();
                // Decodes with the platform default charset, matching data.getBytes() in
                // writeFile.
                return new String(Base64.decode(data, Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalArgumentException e) {
                // Bad Base64 is logged and rethrown so callers can decide what to do with a
                // corrupt copy.
                e.printStackTrace();
                throw e;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String loadFromExternal() {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileData;
        try {
            for (String cacheDirName : cacheDirNames) {
                String filePath = sdcardPath + File.separator + cacheDirName + File.separator + "2343796894";
                // Returns the first non-null result. A corrupt file throws out of the loop before
                // later folders are tried.
                fileData = readFile(new File(filePath));
                if (fileData != null) {
                    return fileData;
                }
            }
        } catch (IllegalArgumentException e) {
            // Any corrupt copy removes all three external files, including ones that would have
            // decoded.
            for (String cacheDirName : cacheDirNames) {
                String filePath = sdcardPath + File.separator + cacheDirName + File.separator + "2343796894";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return null;
    }

    private static void writeFile(String data, File f) {
        if (data == null) {
            return;
        }
        FileOutputStream fos = null;
        // Base64.DEFAULT inserts line breaks, which Base64.DEFAULT decoding in readFile accepts.
        byte[] dataByte = Base64.encode(data.getBytes(), Base64.DEFAULT);
        try {
            //创建数据文件
            File dir = new File(f.getParent());
            // A plain file sitting where the folder should be is deleted so that mkdirs can create
            // the directory.
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // FileOutputStream truncates the file, so a longer older copy leaves no trailing
            // bytes.
            f.createNewFile();
            fos = new FileOutputStream(f);
            fos.write(dataByte);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
