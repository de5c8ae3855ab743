/*
 * Checks a server for a newer build of the host app and takes the user through downloading and
 * installing it. checkUpdate sends a signed request on a background thread, reports the outcome
 * through UpdateCallback and, when a newer version exists, posts SHOW_UPDATE_INFO to mHandler,
 * which shows the dialogs on its own thread. Accepting the prompt leads to download, which
 * resumes, reuses or replaces the download whose id is kept in SpUtils; the download listeners
 * post success or failure back to mHandler. init must run first, because every string, dialog and
 * package lookup goes through the stored Activity, and updateStatistics later reports the version
 * change using the vstr that checkUpdate saved.
 */
package com.mirorix.sj.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirorix.sj.download.provider.UpdateProvider;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.utils.EncryptUtils;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.utils.SJHttpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * apk升级工具   使用DownloadManager实现
 */
public class ApkUpdateUtils {

    /**
     * SpUtils key for the id of the last started download; download reads it with -1 meaning none
     * was recorded.
     */
    private static final String KEY_DOWNLOAD_ID = "sj_download_id";

    /**
     * SpUtils key for the versionCode seen by the last updateStatistics run, stored as a decimal
     * string; when absent it reads as "1".
     */
    private static final String KEY_OLD_APPVER = "sj_old_appver";

    /**
     * SpUtils key for the server's vstr, saved by checkUpdate when an update is offered and sent
     * later by updateStatistics.
     */
    private static final String KEY_VSTR = "sj_vstr";

    public static final String KEY_UPDATE_URL = "sj_sdk_update_url";
    public static final String KEY_UPDATE_LOG_URL = "sj_sdk_update_log_url";

    private final String TAG = ApkUpdateUtils.class.getSimpleName();
    /**
     * One shared instance; getInstance is synchronized, so concurrent first calls still create
     * only one.
     */
    private static ApkUpdateUtils mInstance = null;

    private ApkUpdateUtils() {

    }

    public static synchronized ApkUpdateUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ApkUpdateUtils();
        }
        return mInstance;
    }


    /**
     * Message codes for mHandler. checkUpdate sends the first, and the download listeners send the
     * other two.
     */
    private final int SHOW_UPDATE_INFO = 2;
    private final int SHOW_DOWNLOADED_INFO = 4;
    private final int SHOW_DOWNLOAD_FAILED_INFO = 8;

    /**
     * Set from the last checkUpdate response on the background thread, and read when the user
     * accepts the update prompt.
     */
    private String mApkUrl = null;

    private Activity mActivity = null;

    /* 下载进度条 */
    private ProgressDialog mProgressDialog = null;

    /**
     * Told true only when a newer version is offered; the other outcomes of checkUpdate, including
     * exceptions, report false.
     */
    private UpdateCallback mUpdateCallback;

    private String mAppid = null;
    private String mPchannel = null;
    private String appName = null;

    /**
     * Must run before checkUpdate or any dialog. mActivity is assigned first because getAppName
     * reads resources through it; the app name becomes the download title.
     */
    public void init(Activity activity, String appid, String pchannel, UpdateCallback callback) {
        this.mActivity = activity;
        this.appName = getAppName(mActivity);
        this.mAppid = appid;
        this.mPchannel = pchannel;
        setmUpdateCallback(callback);
    }

    private String getAppName(Context context) {
        return getStringFromXML(ResourceHelper.getStringId(context, "app_name"));
    }

    /**
     * 检测是否有新版本
     */
    public void checkUpdate(final String url) {
        // AsyncTask.execute runs the request on AsyncTask's serial background executor, so the
        // network call stays off the caller's thread and UpdateCallback is called on that
        // background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>(4);
                params.put("appid", mAppid);
                params.put("pchannel", mPchannel);
                // The timestamp is in seconds since the epoch. The sign is EncryptUtils.md5 of the
                // UTF-8 bytes of appid, pchannel and timestamp joined, so appid "a", pchannel "b"
                // and timestamp 100 sign "ab100". If hashing throws, sign stays null and is still
                // put in the map.
                long timestamp = System.currentTimeMillis() / 1000;
                params.put("timestamp", timestamp + "");
                String signStr = mAppid + mPchannel + timestamp;
                String sign = null;
                try {
                    sign = EncryptUtils.md5(signStr.getBytes("UTF-8"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                params.put("sign", sign);
                String result = SJHttpUtils.httpPost(url, params);
                Log.i(TAG, "checkUpdate HttpResult:" + result);
                // Any exception from here on, whether a parse error, a missing JSON field, a
                // non-numeric version or a failed package lookup, reports false through the catch
                // below.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int state = jsonObj.getInt("state");
                    // A state other than 1 means the response carries no usable update data.
                    if (1 != state) {
                        mUpdateCallback.onUpdateCallback(false);
                        return;
                    }
                    String data = jsonObj.getString("data");

                    JSONObject object = new JSONObject(data);
                    String appVersion = object.getString("app_version");
                    String updateSwitch = object.getString("update_switch");

                    mApkUrl = object.getString("app_update_url");
                    String vstr = object.getString("vstr");
                    // The versionCode is turned into text here and parsed back to a number for the
                    // comparison below.
                    String localAppVer = String.valueOf(mActivity.getPackageManager()
                            .getPackageInfo(mActivity.getPackageName(), 0).versionCode);
                    // 1-不升级, 3-强制升级
                    boolean isForceUpdate = false;
                    // Any value other than "1" or "3" falls through with isForceUpdate still
                    // false, so the prompt can be declined.
                    switch (updateSwitch) {
                        case "1":
                            mUpdateCallback.onUpdateCallback(false);
                            return;
                        case "3":
                            isForceUpdate = true;
                    }
                    // A prompt is shown only when the local version code is below app_version,
                    // compared as numbers. vstr is saved first so updateStatistics can send it
                    // after the upgrade.
                    if (Integer.parseInt(localAppVer) < Integer.parseInt(appVersion)) {
                        mUpdateCallback.onUpdateCallback(true);
                        SpUtils sp = SpUtils.getInstance(mActivity);
                        sp.putString(KEY_VSTR, vstr);
                        // The dialog can't be built on this background thread, so the force flag
                        // travels in the message bundle to mHandler.
                        Message updateMsg = new Message();
                        updateMsg.what = SHOW_UPDATE_INFO;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isForceUpdate", isForceUpdate);
                        updateMsg.setData(bundle);
                        mHandler.sendMessage(updateMsg);
                    } else {
                        mUpdateCallback.onUpdateCallback(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mUpdateCallback.onUpdateCallback(false);
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // obj is null for SHOW_UPDATE_INFO, and that null cast is harmless; the download
            // messages carry the DownloadInfo the listener received.
            final DownloadInfo dmInfo = (DownloadInfo) msg.obj;

            AlertDialog alertDialog = null;
            switch (msg.what) {
                case SHOW_UPDATE_INFO:
                    boolean isForceUpdate = msg.getData().getBoolean("isForceUpdate");
                    showUpdateInfo(isForceUpdate);
                    break;
                case SHOW_DOWNLOADED_INFO:
                    if (null == dmInfo) {
                        Log.i(TAG, "DownloadInfo is null!   SHOW_DOWNLOADED_INFO");
                        break;
                    }
                    alertDialog = createNormalAlertDialog(
                            getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")),
                            getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_downloaded")));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_alert_btn_install")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Path and Uri are looked up again from the download id when
                                    // the button is tapped; a null path shows the install-failed
                                    // toast instead.
                                    String apkFilePath = FileDownloadManager.getInstance(mActivity).getDownloadPath(dmInfo.getDmID());
                                    Uri uri = FileDownloadManager.getInstance(mActivity).getDownloadUri(dmInfo.getDmID());
                                    if (apkFilePath != null) {
                                        startInstall(mActivity, apkFilePath, uri);
                                    } else {
                                        Toast.makeText(mActivity, getStringFromXML(
                                                ResourceHelper.getStringId(mActivity, "sj_update_error_install_failed")),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                            });
                    alertDialog.show();

                    break;
                case SHOW_DOWNLOAD_FAILED_INFO:
                    if (null == dmInfo) {
                        Log.i(TAG, "DownloadInfo is null!   SHOW_DOWNLOAD_FAILED_INFO");
                        break;
                    }
                    // The failure reason is followed by the close-app notice, and confirming kills
                    // the process, so a failed download ends the app.
                    String reason = getFailedReason(dmInfo.getErrorCode());
                    alertDialog = createNormalAlertDialog(
                            getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")),
                            reason + getStringFromXML(
                                    ResourceHelper.getStringId(mActivity,
                                            "sj_update_notice_close_app")));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_enter")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeApp();
                                }

                            });
                    alertDialog.show();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Neither the back key nor an outside tap closes this dialog, so the user must pick a button.
     * A forced update offers only the update button; otherwise a cancel button is added, and it
     * also kills the process.
     */
    public void showUpdateInfo(boolean isForceUpdate) {
        final AlertDialog alertDialog = createNormalAlertDialog(getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")),
                getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_msg")));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_alert_btn_update")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkUpdateEnvirement();
                    }

                });
        // 不是强制升级
        if (!isForceUpdate) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_cancle")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                        }

                    });
        }
        alertDialog.show();
    }

    /**
     * When the download provider is disabled, the settings screen opens and no download starts;
     * otherwise the url from checkUpdate is downloaded under the app name.
     */
    private void checkUpdateEnvirement() {
        if (!canDownloadState()) {
            showDownloadSetting();
        } else {
            download(mActivity, mApkUrl, appName);
        }
    }

    /**
     * 下载模块状态判断
     *
     * @return false 为禁止状态   true 为非禁止状态
     */
    private boolean canDownloadState() {
        // Reads the enabled state of the system download provider package; any exception, such as
        // the package not being found, leaves the result false.
        boolean isEnable = false;
        try {
            int state = mActivity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return isEnable;
            } else {
                isEnable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        // Opens the app-details settings screen for the download provider so the user can enable
        // it again; nothing happens if no activity can handle the intent.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        if (intentAvailable(intent)) {
            mActivity.startActivity(intent);
        }
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = mActivity.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, so a non-empty
        // list means startActivity can resolve it.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void download(Context context, String apkUrl, String title) {
        long lastDownloadId = SpUtils.getInstance(context).getLong(KEY_DOWNLOAD_ID, -1L);
        if (lastDownloadId != -1L) {
            FileDownloadManager fdm = FileDownloadManager.getInstance(context);
            // A running task is reattached. A successful one is installed only if its file passes
            // compare; otherwise it is removed and downloaded again. Any status other than
            // running, successful or failed, such as pending or paused, removes the task and
            // starts over.
            int downloadState = fdm.getDownloadStatus(lastDownloadId);
            if (downloadState == DownloadManager.STATUS_RUNNING) {
                startContinue(context, lastDownloadId);
            } else if (downloadState == DownloadManager.STATUS_SUCCESSFUL) {
                // 下载成功，检查文件是否存在且完好
                String apkFilePath = fdm.getDownloadPath(lastDownloadId);
                Uri uri = fdm.getDownloadUri(lastDownloadId);
                if (apkFilePath != null) {
                    PackageInfo info = getApkInfo(context, apkFilePath);
                    if (compare(info, context)) {
                        startInstall(context, apkFilePath, uri);
                        return;
                    } else {
                        // apk file broken or apk version too low, delete download task
                        fdm.getmDownloadManager().remove(lastDownloadId);
                    }
                }
                // apk do not exist or broken ,  restart download
                start(context, apkUrl, title);
            } else if (downloadState == DownloadManager.STATUS_FAILED) {
                // The failed task is not removed; start overwrites the stored id with the new one.
                start(context, apkUrl, title);
            } else {
                Log.d(TAG, "apk is already downloading");
                fdm.getmDownloadManager().remove(lastDownloadId);
                start(context, apkUrl, title);
            }
        } else {
            start(context, apkUrl, title);
        }
    }

    /**
     * 比较已下载的软件版本号
     * true-可继续安装
     */
    private boolean compare(PackageInfo downPackageInfo, Context context) {
        // True only for a parseable archive of this same package with a strictly higher
        // versionCode: with local 5, archive 6 gives true and archive 5 gives false. A failed
        // lookup of the installed package also gives false.
        if (null != downPackageInfo) {
            String packageName = context.getPackageName();
            // 比较包名
            if (downPackageInfo.packageName.equals(packageName)) {
                // 比较版本号
                try {
                    PackageInfo localInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    if (downPackageInfo.versionCode > localInfo.versionCode) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    private void start(Context context, String apkUrl, String title) {
        // Each new download replaces mProgressDialog. A max of 100 matches the percent the
        // listener reports.
        mProgressDialog = createNormalProgressDialog(
                getStringFromXML(ResourceHelper.getStringId(context, "sj_update_title")),
                getStringFromXML(ResourceHelper.getStringId(context, "sj_update_download_progress")),
                100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        // The returned id is saved only after startDownload returns, so a later download call can
        // resume or reuse this task.
        long downloadId = FileDownloadManager.getInstance(context).startDownload(apkUrl, title, "install after downloaded", new DownloadManagerListner() {

            @Override
            public void onListner(DownloadInfo dMInfo) {
                int downloadStatus = dMInfo.getStatus();
                mProgressDialog.setProgress(dMInfo.getDownloadPercent());
                // Success triggers the install prompt and failure its reason; any other status
                // just moves the bar.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                        || downloadStatus == DownloadManager.STATUS_FAILED) {
                    mProgressDialog.dismiss();
                    // The DownloadInfo rides in obj so handleMessage can read its id or error
                    // code.
                    Message msg = new Message();
                    msg.what = downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                            ? SHOW_DOWNLOADED_INFO : SHOW_DOWNLOAD_FAILED_INFO;
                    msg.obj = dMInfo;
                    mHandler.sendMessage(msg);
                }
            }
        });
        SpUtils.getInstance(context).putLong(KEY_DOWNLOAD_ID, downloadId);
        Log.d(TAG, "apk start download " + downloadId);
    }

    /**
     * 继续下载
     */
    private void startContinue(Context context, long downloadId) {
        // The task's id was already saved by start, so nothing is stored here. The bar is seeded
        // from the current byte counts before listener updates arrive.
        FileDownloadManager fdm = FileDownloadManager.getInstance(context);
        int nowSize = fdm.getDownloadCurSize(downloadId);
        int allSize = fdm.getDownloadAllSize(downloadId);
        mProgressDialog = createNormalProgressDialog(
                getStringFromXML(ResourceHelper.getStringId(context, "sj_update_title")),
                getStringFromXML(ResourceHelper.getStringId(context, "sj_update_download_progress")),
                100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Integer percent; for example, 512 of 2048 bytes gives 25. An unknown size gives 0.
        mProgressDialog.setProgress(allSize > 0 ? (int) (nowSize * 100L / allSize) : 0);
        mProgressDialog.show();
        FileDownloadManager.getInstance(context).startContinueDownload(downloadId, new DownloadManagerListner() {

            @Override
            public void onListner(DownloadInfo dMInfo) {
                int downloadStatus = dMInfo.getStatus();
                mProgressDialog.setProgress(dMInfo.getDownloadPercent());
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                        || downloadStatus == DownloadManager.STATUS_FAILED) {
                    mProgressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                            ? SHOW_DOWNLOADED_INFO : SHOW_DOWNLOAD_FAILED_INFO;
                    msg.obj = dMInfo;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Several codes share a message. Cannot-resume, file error, too-many-redirects and unknown use
     * the generic text, while HTTP data errors and unhandled HTTP codes use the network text.
     * Codes not listed return null.
     */
    private String getFailedReason(int errorCode) {
        String reason = null;
        switch (errorCode) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_unkown"));
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_no_sdcard"));
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_file_already_exists"));
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_unkown"));
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_network"));
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_insufficient_space"));
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_unkown"));
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_network"));
                break;
            case DownloadManager.ERROR_UNKNOWN:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_unkown"));
                break;
            default:
                break;
        }
        return reason;
    }

    /**
     * Not cancelable, so the back key can't dismiss it; callers add the buttons.
     */
    public AlertDialog createNormalAlertDialog(String title, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setCancelable(false);
        return builder.create();
    }

    public ProgressDialog createNormalProgressDialog(String title, String description, int max) {
        Log.i(TAG, "createNormalProgressDialog  title:" + title + "  description:" + description + "   max:" + max);
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(description);
        progressDialog.setMax(max);
        progressDialog.setProgress(0);
        // 不能取消
        progressDialog.setCancelable(false);
        // 设置dialog外部不可点击
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * getPackageArchiveInfo parses the file without installing it and returns null when it can't;
     * compare treats null as not installable.
     */
    public PackageInfo getApkInfo(Context ctx, String apkfile) {
        PackageManager pm = ctx.getPackageManager();
        return pm.getPackageArchiveInfo(apkfile, PackageManager.GET_ACTIVITIES);
    }

    public void startInstall(Context context, String apkFilePath, Uri uri) {
        if (apkFilePath.startsWith("file://")) {
            apkFilePath = apkFilePath.replace("file://", "");
        }
        File apkFile = new File(apkFilePath);
        Log.d(TAG, "apkFile:" + apkFile.exists());
        // Installs only a file that exists and whose package name and signatures match the running
        // app; otherwise it returns with just a log line.
        if (!apkFile.exists() || !isAPKFileValid(context, apkFilePath)) {
            Log.d(TAG, "The APK file is not exists or is invalide!");
            return;
        }
        // Below Android 7.0 the download's own Uri is handed straight to the installer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            /*7.0及以上通过FileProvider提供apk的Uri*/
            Uri apkUri = UpdateProvider.getUriForFile(mActivity,
                    mActivity.getPackageName() + ".SjUpdateProvider", apkFile);
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent2);
        }

    }

    /**
     * Compares signatures of the archive and the installed app. A parse failure, a different
     * package name or any exception gives false.
     */
    private boolean isAPKFileValid(Context context, String filePath) {
        boolean isValid = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (pi != null && context.getPackageName().equals(pi.packageName)) {
                PackageInfo localInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                isValid = hasSameSignatures(pi.signatures, localInfo.signatures);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    private boolean hasSameSignatures(Signature[] archiveSignatures, Signature[] localSignatures) {
        // Missing or empty arrays on either side give false, so an unsigned archive never matches.
        if (archiveSignatures == null || localSignatures == null
                || archiveSignatures.length == 0 || localSignatures.length == 0) {
            return false;
        }
        // Compared as sets, so order and duplicates don't matter: {A, B} matches {B, A}, but {A}
        // doesn't match {A, B}.
        return new HashSet<Signature>(Arrays.asList(archiveSignatures))
                .equals(new HashSet<Signature>(Arrays.asList(localSignatures)));
    }

    /**
     * Depends on mActivity, so init must have run.
     */
    private String getStringFromXML(int id) {
        return mActivity.getResources().getString(id);
    }

    /**
     * Ends the app's process at once instead of finishing the Activity.
     */
    private void closeApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public UpdateCallback getmUpdateCallback() {
        return mUpdateCallback;
    }

    private void setmUpdateCallback(UpdateCallback mUpdateCallback) {
        this.mUpdateCallback = mUpdateCallback;
    }

    /**
     * Reports to url when this build's versionCode is above the one stored under KEY_OLD_APPVER,
     * where "1" stands for nothing stored. On a first run with versionCode 3, 3 is stored and 3 >
     * 1, so a report is sent with last_version "1". After an upgrade from 3 to 4, the report
     * carries app_version 4, last_version 3 and the vstr saved by checkUpdate.
     */
    public void updateStatistics(final String url) {
        final SpUtils sp = SpUtils.getInstance(mActivity);
        final String lastAppVer = sp.getString(KEY_OLD_APPVER, "1");
        try {
            final String localAppVersion = String.valueOf(mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0).versionCode);
            if (lastAppVer.equals("1")) {
                sp.putString(KEY_OLD_APPVER, localAppVersion);
            }
            // Both strings must be decimal integers; only NameNotFoundException is caught here.
            int result = Integer.compare(Integer.parseInt(localAppVersion), Integer.parseInt(lastAppVer));
            Log.i(TAG, "updateStatistics  localAppVersion:" + localAppVersion + "    lastAppVer:" + lastAppVer);
            if (result > 0) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        long timestamp = System.currentTimeMillis() / 1000;
                        String signStr = mAppid + mPchannel + timestamp;
                        String sign = null;
                        try {
                            sign = EncryptUtils.md5(signStr.getBytes("UTF-8"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        String vstr = sp.getString(KEY_VSTR, "");
                        Map<String, String> params = new HashMap<>();
                        params.put("appid", mAppid);
                        params.put("pchannel", mPchannel);
                        params.put("timestamp", timestamp + "");
                        params.put("sign", sign);
                        params.put("app_version", localAppVersion);
                        params.put("last_version", lastAppVer);
                        params.put("vstr", vstr);
                        String result = SJHttpUtils.httpPost(url, params);
                        Log.i(TAG, "updateStatistics:" + result);
                    }
                });
                // The new version is stored at once on this thread, before the background POST
                // finishes and whatever its result, so later calls don't report the same upgrade
                // again.
                sp.putString(KEY_OLD_APPVER, localAppVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
