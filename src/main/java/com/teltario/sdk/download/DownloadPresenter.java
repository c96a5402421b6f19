/*
 * Backs the download dialog: it runs at most one live DownloadThread at a time, builds the apk
 * path for a version, formats speed and remaining time for the label, and deletes stale apks.
 * detachView cancels the running thread, so dismissing the view stops the download.
 */
package com.teltario.sdk.download;

import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.ZBoxDownload;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView2;
import com.teltario.sdk.helper.Reporter;

import java.io.File;

public class DownloadPresenter extends BasePresenter<DownloadPresenter.DownloadView> {
    private DownloadThread downloadThread;

    public DownloadPresenter(DownloadView view) {
        super(view);
    }

    /**
     * A second call while the thread is alive only shows a toast; a thread that has ended is
     * replaced by a new one.
     */
    public void startDownload(ZBoxDownload download,DownloadListener listener) {
        if (null != downloadThread && downloadThread.isAlive()) {
            ThreadUtils.getInstance().showToast(context, "已经开始下载啦!");
            return;
        }
        downloadThread = new DownloadThread(download.getUrl(), getApkPath(download.getVersion()), listener);
        downloadThread.start();
    }

    /**
     * The file sits in the app's files directory, named by a fixed prefix, an underscore, the
     * version and .apk, so each version gets its own file.
     */
    public String getApkPath(String version) {
        return AppState.application.getFilesDir() + File.separator + "com.beieryouxi.zqyxh_" + version + ".apk";
    }

    public interface DownloadView extends BaseView2 {
    }

    @Override
    public void detachView() {
        super.detachView();

        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }

    /**
     * Input is KB per second; from 1000 up it divides by 1024 and keeps the first four characters,
     * e.g. 1100 gives 1.0742188 and then 1.07MB/s, while 999 gives 999KB/s.
     */
    public String formatSpeed(long speedValue) {
        if (speedValue >= 1000) {
            String speed = String.valueOf(speedValue / 1024F);
            int length = speed.length();
            return (length > 4 ? speed.substring(0, 4) : speed) + "MB/s";
        }
        return speedValue + "KB/s";
    }

    /**
     * Seconds left are the remaining size over speed, split into hours, minutes and seconds with
     * leading zero units dropped; e.g. 8000 left at 100 per second gives 80 s, shown as 1 minute
     * 20 seconds. A speed of 0 returns a fixed zero time instead of dividing.
     */
    public String formatRemainingTime(long total, long current, long speed) {
        long remainingSize = total - current;
        if (speed != 0) {
            long remainingSecond = remainingSize / speed;
            int hour = (int) (remainingSecond / 3600);
            int minute = (int) ((remainingSecond - hour * 3600L) / 60);
            int second = (int) ((remainingSecond - hour * 3600L - minute * 60));
            return hour != 0 ? (hour + "时" + minute + "分" + second + "秒") : (minute != 0 ? (minute + "分" + second + "秒") : (second + "秒"));
        } else {
            return "0分0秒";
        }
    }

    /**
     * Missing files are skipped, and exceptions are reported rather than thrown.
     */
    public void deleteApk(String version) {
        try {
            File file = new File(getApkPath(version));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }
}
