/*
 * Immutable snapshot built by FileDownloadManager on each poll; the four values are fixed at
 * construction, so a newer state always arrives as a new instance.
 */
package com.mirorix.sj.download;

/**
 * One reading of a DownloadManager task: its id, its DownloadManager.STATUS_* value, the
 * DownloadManager.ERROR_* reason when it failed (0 otherwise) and the share downloaded, 0 to 100.
 */
public class DownloadInfo {

    private final long dmID;
    private final int status;
    private final int errorCode;
    /**
     * Computed as done*100/total with integer division, so 750 of 1000 bytes gives 75; it is 0
     * while the total is unknown.
     */
    private final int downloadPercent;

    public DownloadInfo(long dmID, int status, int errorCode, int downloadPercent) {
        this.dmID = dmID;
        this.status = status;
        this.errorCode = errorCode;
        this.downloadPercent = downloadPercent;
    }

    public long getDmID() {
        return dmID;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }
}
