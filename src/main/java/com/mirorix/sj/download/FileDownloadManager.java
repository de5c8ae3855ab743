/*
 * Wraps DownloadManager in one app-wide instance. startDownload enqueues a request and begins
 * polling, startContinueDownload resumes polling for an id enqueued earlier, and the getters read
 * single columns of the task's row. Every read goes through query, which returns either a cursor
 * already on the task's row or null, and each caller closes that cursor in a finally block.
 * Polling is a Runnable on a main-looper Handler that reposts itself, so listener calls happen on
 * the main thread.
 */
package com.mirorix.sj.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads files through Android's DownloadManager into the app's external files dir
 * (Download folder). The state of a task is read from DownloadManager every PROGRESS_INTERVAL ms
 * on the main thread and handed to a DownloadManagerListner, until the task has succeeded or
 * failed, or is gone.
 */
public class FileDownloadManager {

    private static final long PROGRESS_INTERVAL = 500L;

    /**
     * Created by the first getInstance call; the Context passed to any later call is ignored.
     */
    private static FileDownloadManager mInstance = null;

    private final Context mContext;
    private final DownloadManager mDownloadManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FileDownloadManager(Context context) {
        // Stores the application context, so the singleton does not hold on to an activity that
        // was passed in.
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FileDownloadManager(context);
        }
        return mInstance;
    }

    /**
     * Enqueues url, saved under the last segment of its path, and reports the task to listener.
     *
     * @return the DownloadManager id of the task
     */
    public long startDownload(String url, String title, String description, DownloadManagerListner listener) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        // Every download is labelled as an APK, whatever the url points to.
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is the url path's last segment, so a url ending in /files/app.apk saves as
        // app.apk in the Download folder.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        long downloadId = mDownloadManager.enqueue(request);
        // Polling begins right after enqueue, and the first listener call comes on a later
        // main-looper turn.
        startContinueDownload(downloadId, listener);
        return downloadId;
    }

    /**
     * Reports an already enqueued task to listener: now, then every PROGRESS_INTERVAL ms until it
     * has succeeded or failed. A task no longer known to DownloadManager ends the reports.
     */
    public void startContinueDownload(final long downloadId, final DownloadManagerListner listener) {
        // Posting rather than running inline means the first report is made on the main thread
        // even when this is called from another thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = query(downloadId);
                if (cursor == null) {
                    // For an unknown task this returns without notifying the listener and without
                    // rescheduling, which ends the polling.
                    return;
                }
                DownloadInfo info;
                try {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The reason column is read only for failed tasks; for paused or running ones
                    // errorCode is left at 0.
                    int errorCode = status == DownloadManager.STATUS_FAILED
                            ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) : 0;
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // total is -1 until DownloadManager learns the size, so the guard keeps
                    // percent at 0 then. Multiplying before dividing, in long arithmetic, gives
                    // for example 25 for 3 MB of 12 MB.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    info = new DownloadInfo(downloadId, status, errorCode, percent);
                } finally {
                    // The cursor is closed before the listener is called, even if a column read
                    // throws.
                    cursor.close();
                }
                listener.onListner(info);
                if (info.getStatus() != DownloadManager.STATUS_SUCCESSFUL
                        && info.getStatus() != DownloadManager.STATUS_FAILED) {
                    // Reposting this same Runnable repeats the poll; pending, running and paused
                    // statuses all keep it going.
                    mHandler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        });
    }

    /**
     * @return the DownloadManager.STATUS_* value of the task, or -1 if DownloadManager does not
     * know it
     */
    public int getDownloadStatus(long downloadId) {
        Cursor cursor = query(downloadId);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the file path the task saves to, or null if the task or its path is unknown
     */
    public String getDownloadPath(long downloadId) {
        Cursor cursor = query(downloadId);
        if (cursor == null) {
            return null;
        }
        try {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            return localUri == null ? null : Uri.parse(localUri).getPath();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return DownloadManager's content Uri of the downloaded file, or null unless the task has
     * succeeded
     */
    public Uri getDownloadUri(long downloadId) {
        return mDownloadManager.getUriForDownloadedFile(downloadId);
    }

    /**
     * @return the bytes downloaded so far, or -1 if the task is unknown
     */
    public int getDownloadCurSize(long downloadId) {
        return getSize(downloadId, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
    }

    /**
     * @return the size of the whole file (-1 while DownloadManager does not know it), or -1 if
     * the task is unknown
     */
    public int getDownloadAllSize(long downloadId) {
        return getSize(downloadId, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
    }

    public DownloadManager getmDownloadManager() {
        return mDownloadManager;
    }

    private int getSize(long downloadId, String column) {
        Cursor cursor = query(downloadId);
        if (cursor == null) {
            return -1;
        }
        try {
            return (int) cursor.getLong(cursor.getColumnIndex(column));
        } finally {
            cursor.close();
        }
    }

    /**
     * @return a cursor on the task's row, or null if DownloadManager does not know the task
     */
    private Cursor query(long downloadId) {
        // Filtering by a single id yields at most one row.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        // moveToFirst is false for an empty result. Closing the cursor here means callers only
        // ever close cursors they actually get back.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
}
