package com.gh.gid;

import android.content.Context;

import java.io.File;

/**
 * Resets the gid everywhere it is kept, along with the device ID saved in preferences.
 */
class GidClearTask implements Runnable {
    final GidManager outer;
    final Context context;

    GidClearTask(GidManager outer, Context context) {
        this.outer = outer;
        this.context = context;
    }

    /**
     * Runs on GidManager's IO thread, so the empty save queued there runs after the deletion loop
     * below and recreates the files with only a line break. Loads read that as no gid.
     */
    @Override
    public void run() {
        //清除SP里的Gid
        outer.saveGidToSP(context, "");
        //清除共享区里的Gid
        outer.saveGidToShare(context, "");
        //清除本地存储上的Gid
        outer.saveGidToLocalStorageInIoThread(context, "");
        //清除SP保存的设备ID
        DeviceInfo.removeSpDeviceId(context);
        // 删除存储中的gid文件
        for (String filePath : GidManager.GID_FILE_ARRAY) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
