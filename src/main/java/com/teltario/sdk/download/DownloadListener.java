/*
 * Callbacks for one download's progress, success and failure, each carrying the target path.
 */
package com.teltario.sdk.download;

public interface DownloadListener {
    void onDownloadSuccess(String filePath);

    void onDownloadProgress(String filePath, long current, long total, long speed);

    void onDownloadFailed(String filePath, String errorMessage);
}
