/*
 * Stores a gid string in three places and reads it back from each: the app's SharedPreferences
 * through Util, a shared area through GidProviderHelper, and three files under external storage.
 * SP and shared-area calls run on the caller's thread. File saves and the clear task go to one
 * single-thread executor, so they run one at a time in the order queued. File loads need
 * read-storage permission and file saves need write-storage permission; without it a load returns
 * "" and a save does nothing. The one instance comes from getInstance.
 */
package com.gh.gid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.gh.gid.provider.GidProviderHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GID管理
 */
class GidManager {
    private static final String SP_GID = "gid";//保存gid的key
    private static final String GID_FILE_NAME = "gid.dat";//保存gid的文件名
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String DIRECT_FOLDER_NAME = "5b8e4b6de1aad351e97ff3f4/";
    private static final String WECHAT_PATH = BASE_PATH + "/tencent/MicroMsg/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;//微信保存gid的路径
    private static final String SYSTEM_DATA_PATH = BASE_PATH + "/system/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;//保存gid的路径
    private static final String QQ_MAP_PATH = BASE_PATH + "/Qmap/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;//QQMAP保存gid的路径
    /**
     * The order of this array is the load priority: loadGidFromLocalStorage returns the first
     * non-empty file in it. Saves write every path, and GidClearTask deletes every path.
     */
    final static String[] GID_FILE_ARRAY = new String[]{WECHAT_PATH, QQ_MAP_PATH, SYSTEM_DATA_PATH};

    /**
     * A single worker runs queued tasks one at a time in submission order. For example, a file
     * save queued after clearSavedGid's task runs only after that task has finished.
     */
    private final ExecutorService mExecutors = Executors.newSingleThreadExecutor();

    static GidManager getInstance() {
        return GidManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation builds it only once.
     */
    private static class GidManagerHolder {
        private final static GidManager INSTANCE = new GidManager();
    }

    private String readFile(File file) throws IOException {
        // Only the first line is returned; anything after it is ignored. The reader is closed in
        // finally, and an IOException from readLine still reaches the caller.
        StrictLineReader reader = new StrictLineReader(new FileInputStream(file), Util.UTF_8);
        String value;
        try {
            value = reader.readLine();
        } finally {
            reader.close();
        }
        return value;
    }

    /**
     * 往存储里面写入Gid
     *
     * @param gid 需要写入的gid
     */
    private void saveGidToLocalStorage(Context context, String gid) throws IOException {

        //检查是否有存储权限
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

            // Each path is deleted, its parent directories are made, and the file is recreated and
            // written. An IOException on one path stops the loop, so later paths keep their old
            // content. The enclosing IO task then swallows that exception. The boolean results of
            // delete and mkdirs are ignored.
            for (String filePath : GID_FILE_ARRAY) {
                File file = new File(filePath);

                //清除残留文件
                if (file.exists()) {
                    file.delete();
                }

                //检查目录是否存在，不存在则创建
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                //创建文件
                file.createNewFile();

                //写入gid
                Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Util.UTF_8));
                try {
                    // The trailing line break ends the line for readFile. An empty gid gives a
                    // file holding only "\n".
                    writer.write(gid + "\n");
                } finally {
                    writer.close();
                }
            }
        }
    }

    /**
     * 从存储设备中获取Gid
     *
     * @return 存储设备中保存的gid
     */
    String loadGidFromLocalStorage(Context context) {
        // Any exception, including one from readFile, ends the whole search and returns "", even
        // if a later path holds a gid.
        try {
            String gid = "";

            //检查是否有读取存储权限
            if (context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                for (String filePath : GID_FILE_ARRAY) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        gid = readFile(file);

                        // An empty first line, which is what a cleared file holds, is skipped so
                        // the next path is tried.
                        if (!TextUtils.isEmpty(gid)) {
                            return gid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns at once; GidClearTask runs later on mExecutors.
     */
    void clearSavedGid(final Context context) {
        mExecutors.execute(new GidClearTask(this, context));
    }

    /**
     * 从 SP 获取 GID
     */
    String loadGidFromSP(Context context) {
        // Util.getString gives "" when the key has never been set, so callers test for empty
        // rather than null.
        return Util.getString(context, SP_GID);
    }

    /**
     * 从共享区读取GID
     */
    String loadShareGid(Context context) {
        String zqShareGid = GidProviderHelper.getInstance().loadShareGid(context);
        LogUtils.log("loadShareGid , zqShareGid=>" + zqShareGid);
        return zqShareGid;
    }

    /**
     * 保存GID到手机存储设备
     *
     * @param context 上下文
     * @param gid     需要保存的gid
     */
    void saveGidToLocalStorageInIoThread(final Context context, final String gid) {
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    saveGidToLocalStorage(context, gid);
                } catch (IOException e) {
                    if (GidHelper.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 保存GID到SP
     *
     * @param context 上下文
     * @param gid     需要保存的gid
     */
    void saveGidToSP(Context context, String gid) {
        // The value goes through SharedPreferences.apply, so readers in this process see it at
        // once while the disk write happens later.
        Util.setString(context, SP_GID, gid);
    }

    /**
     * 保存GID到共享区
     *
     * @param context 上下文
     * @param gid     需要保存的gid
     */
    void saveGidToShare(Context context, String gid) {
        GidProviderHelper.getInstance().saveGidToShare(context, gid);
    }
}
