/*
 * Single-method callback. onListner gets a fresh DownloadInfo on every poll, and the calls stop
 * without notice if the task vanishes, so the last one seen need not carry a final status.
 */
package com.mirorix.sj.download;

/**
 * Receives the state of a download from FileDownloadManager, on the main thread, until the
 * download has succeeded or failed.
 */
public interface DownloadManagerListner {

    void onListner(DownloadInfo dMInfo);
}
