/*
 * Downloads one URL into a file on its own thread, resuming from whatever the file already holds
 * by sending an HTTP Range request. run reports progress in KB through the DownloadListener after
 * each chunk. It ends with success, or with failure and the file deleted when the final size does
 * not match. cancel sets a volatile flag that the read loop checks after each chunk, ending the
 * run without any callback.
 */
package com.teltario.sdk.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private final String url;
    private final String filePath;
    private final DownloadListener listener;
    /**
     * Written by cancel from another thread, so volatile makes the loop see the change.
     */
    private volatile boolean isCanceled = false;
    /**
     * Size and time of the first speed sample; calculateSpeed sets them once.
     */
    private long lastCurLength = 0;
    private long lastTime = 0;

    public DownloadThread(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(filePath);
            long curLength;
            // Creates the parent directory and an empty file when missing, so file.length() below
            // is 0 for a fresh download.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile.exists() || parentFile.mkdirs()) {
                    //目录已存在
                    file.createNewFile();
                }
            }
            curLength = file.length();
            // The existing length is both the Range start and the offset added to the server's
            // length.
            HttpURLConnection connection = openConnection2(curLength);
            long contentLength = connection.getContentLength();
            // getContentLength gives -1 when the length is unknown or too large for an int, so the
            // header is read and parsed as a long.
            if (contentLength == -1) {
                String header = connection.getHeaderField("content-length");
                if (header != null) {
                    long headerLength = Long.parseLong(header);
                    if (headerLength != -1) {
                        contentLength = headerLength;
                    }
                }
            }
            // Full size of the file, e.g. 2048 bytes already on disk plus 8192 remaining gives
            // 10240, reported as 2 of 10 KB.
            long sum = contentLength + curLength;

            /** 计算初始下载的百分比 **/
            listener.onDownloadProgress(filePath, curLength / 1024, sum / 1024, calculateSpeed(curLength / 1024));
            // The output stream opened below appends when the file already has bytes, matching the
            // Range request.
            bis = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[2048];
            int bufLength = -1;
            //判断目标也是否已存在
            fos = new FileOutputStream(filePath, file.length() > 0);
            //写缓存
            bos = new BufferedOutputStream(fos);
            // file.length() counts only bytes that have left the BufferedOutputStream, so progress
            // moves in steps of the buffered data. The cancel flag is checked after each 2048-byte
            // read, and returning skips every callback while finally closes the streams.
            while ((bufLength = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, bufLength);
                curLength = file.length();
                listener.onDownloadProgress(filePath, curLength / 1024, sum / 1024, calculateSpeed(curLength / 1024));
                if (isCanceled) {
                    return;
                }
            }
            bos.flush();
            //设置返回
            if (contentLength == -1 || file.length() == sum) {
                listener.onDownloadSuccess(filePath);
            } else {
                file.delete();
                listener.onDownloadFailed(filePath, "file is corrupted");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a timeout or an unparsable content-length header, is
            // reported through onDownloadFailed with its message.
            listener.onDownloadFailed(filePath, e.getMessage());
        } finally {
            // 关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Average speed since the first sample: the first call stores time and size and returns 0, and
     * later calls divide the growth by elapsed seconds; e.g. 2500 KB reached 5 s after a first
     * sample of 0 gives 500.
     */
    private long calculateSpeed(long current) {
        long speed = 0;
        try {
            long curTime = System.currentTimeMillis();
            long diffTime = curTime - lastTime;
            if (lastTime != 0 && diffTime > 0) {
                speed = (long) ((current - lastCurLength) / (diffTime / 1000F));
            } else if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
                lastCurLength = current;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed;
    }

    /**
     * Five-second connect and read timeouts; a positive length adds a Range header such as
     * bytes=1048576- for a 1048576-byte file, asking only for the rest.
     */
    public HttpURLConnection openConnection2(long curLength) throws IOException {
        URL address = new URL(url);// 创建URL
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setReadTimeout(5000);//设置读取流的等待时间
        connection.setConnectTimeout(5000);//设置连接主机超时时间
        connection.setRequestMethod("GET");//设置本次http请求所使用的方法
        connection.setDoInput(true);//使用 URL 连接进行输入
        /***** 设置断点续传的核心在这里 *****/
        if (curLength > 0) {
            //设置从文件的某个字节处开始读取
            connection.setRequestProperty("RANGE", "bytes=" + curLength + "-");
        }
        connection.setInstanceFollowRedirects(true);
        connection.connect();// 连接
        return connection;
    }

    /**
     * Only sets the flag; the thread stops after its current read returns.
     */
    public void cancel() {
        this.isCanceled = true;
    }
}
