/*
 * Robolectric tests of ApkUpdateUtils' update flow against StandInServer: the version check, the
 * ordinary and forced offers, the DownloadManager download with its progress and failure dialogs,
 * the install intent and the update statistics. setUp clears both singletons and FileProvider's
 * root cache, registers the system download package, and inits ApkUpdateUtils from the properties
 * asset with a callback that queues each answer. check waits on that queue, and nextDialog
 * advances the main looper's clock until a new dialog shows. Each test sets the server's answers
 * through setAppVersion and setUpdateSwitch.
 */
package com.mirorix.sj.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import com.mirorix.mhxl.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUtilsTest {

    /**
     * check polls this with a 10 s timeout, so a callback that never comes fails as null instead
     * of hanging the test.
     */
    private final LinkedBlockingQueue<Boolean> answers = new LinkedBlockingQueue<Boolean>();
    private final Properties params = new Properties();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // Both classes keep a static mInstance; nulling it makes getInstance build a new one bound
        // to this test's activity.
        for (Class<?> c : new Class<?>[]{ApkUpdateUtils.class, FileDownloadManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider caches the roots it read in a static map, but each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has the system download provider, which ApkUpdateUtils checks is enabled.
        shadowOf(activity.getPackageManager()).addPackage("com.android.providers.downloads");
        InputStream in = activity.getAssets().open("sj_developer_config.properties");
        params.load(in);
        in.close();
        // As SJSDK starts it.
        ApkUpdateUtils.getInstance().init(activity, params.getProperty("SJ_APPID"), params.getProperty("SJ_Channel"), new UpdateCallback() {
            @Override
            public void onUpdateCallback(boolean need_update) {
                answers.add(need_update);
            }
        });
    }

    private boolean check(String url) throws Exception {
        ApkUpdateUtils.getInstance().checkUpdate(url);
        // A null answer after 10 s means the callback never fired; assertNotNull fails on it
        // before unboxing could throw.
        Boolean answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    private String updateUrl() {
        return params.getProperty("sj_sdk_update_url");
    }

    /** Runs the main looper (and its clock, for the download polling) until a dialog other than before is showing. */
    private AlertDialog nextDialog(AlertDialog before) throws Exception {
        // Runs up to 500 rounds of 100 ms of looper time plus 20 ms of real sleep. The dialog must
        // differ from before and be showing, so a repeated or dismissed one is skipped.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != before && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private AlertDialog offerUpdate() throws Exception {
        // The server offers version 2, which the check answers as needing an update.
        StandInServer.setAppVersion("2");
        assertTrue(check(updateUrl()));
        return nextDialog(null);
    }

    private void clickUpdate() throws Exception {
        offerUpdate().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the download request and progress dialog exist
        // when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first shadowOf gives ShadowDownloadManager, whose getRequest returns the real
        // Request; the second gives that Request's ShadowRequest.
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    @Test
    public void noUpdateWhenSwitchedOffOrUnanswered() throws Exception {
        StandInServer.setAppVersion("2");
        // Switch "1" turns updates off even though version 2 is offered. An unreachable port also
        // answers false, and neither case shows a dialog.
        StandInServer.setUpdateSwitch("1");
        assertFalse(check(updateUrl()));
        assertFalse(check("http://127.0.0.1:1/update/check"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void higherVersionIsOfferedAndForcedOfferCannotBeDeclined() throws Exception {
        AlertDialog offer = offerUpdate();
        assertEquals("2-2", SpUtils.getInstance(activity).getString("sj_vstr", null));
        assertEquals(text(R.string.sj_update_msg), shadowOf(offer).getMessage().toString());
        assertEquals(text(R.string.sj_update_alert_btn_update),
                offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(text(R.string.sj_cancle), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // An ordinary offer keeps its cancel button visible; switch "3" makes the next offer
        // forced, with the negative button gone.
        StandInServer.setUpdateSwitch("3");
        assertTrue(check(updateUrl()));
        AlertDialog forced = nextDialog(offer);
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Version codes compare as numbers: 10 is above 9.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 9;
        StandInServer.setAppVersion("10");
        assertTrue(check(updateUrl()));
        nextDialog(forced);
    }

    @Test
    public void updateDownloadsTheApkThenInstallsOnlyOurOwnPackage() throws Exception {
        clickUpdate();
        long id = SpUtils.getInstance(activity).getLong("sj_download_id", -1L);
        ShadowDownloadManager.ShadowRequest req = request(id);
        assertEquals(updateUrl().replace("/update/check", "/update/app.apk"), req.getUri().toString());
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // Status and sizes are set on the shadow request, and 500 ms of looper time lets the poll
        // read them: 512 of 2048 bytes gives progress 25.
        req.setStatus(DownloadManager.STATUS_RUNNING);
        req.setTotalSize(2048);
        req.setBytesSoFar(512);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(25, progress.getProgress());

        // A successful status makes the poll close the progress dialog and show the downloaded
        // dialog.
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        AlertDialog done = nextDialog(progress);
        assertFalse(progress.isShowing());
        assertEquals(text(R.string.sj_update_downloaded), shadowOf(done).getMessage().toString());

        String path = FileDownloadManager.getInstance(activity).getDownloadPath(id);
        Uri uri = FileDownloadManager.getInstance(activity).getDownloadUri(id);
        // The file does not exist yet, so startInstall starts nothing.
        ApkUpdateUtils.getInstance().startInstall(activity, path, uri);
        assertNull(shadowOf(activity).getNextStartedActivity());

        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Package and archive get the same signature but different package names, and nothing is
        // started, so the name must match as well.
        Signature sig = new Signature("0a0b0c");
        String pkg = activity.getPackageName();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{sig};
        PackageInfo apk = new PackageInfo();
        apk.packageName = "other.game";
        apk.signatures = new Signature[]{sig};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, apk);
        ApkUpdateUtils.getInstance().startInstall(activity, path, uri);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the name matching, the done dialog's positive button starts the install: a content
        // Uri under the .SjUpdateProvider authority, the APK MIME type and read permission
        // granted.
        apk.packageName = pkg;
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(pkg + ".SjUpdateProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadShowsItsReason() throws Exception {
        // Robolectric's DownloadManager reports no reason; stand in for one that reports no space.
        ShadowContextImpl context = Shadow.extract(activity.getApplication().getBaseContext());
        context.setSystemService(Context.DOWNLOAD_SERVICE, new DownloadManager(activity.getApplication()) {
            @Override
            public Cursor query(Query query) {
                return new CursorWrapper(super.query(query)) {
                    @Override
                    public int getInt(int column) {
                        // Only the reason column is changed, so status and ids still come from
                        // Robolectric's DownloadManager.
                        return column == getColumnIndex(COLUMN_REASON)
                                ? ERROR_INSUFFICIENT_SPACE : super.getInt(column);
                    }
                };
            }
        });
        clickUpdate();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        request(SpUtils.getInstance(activity).getLong("sj_download_id", -1L)).setStatus(DownloadManager.STATUS_FAILED);
        AlertDialog failed = nextDialog(progress);
        // The message is the reason's text followed by the close-app notice, and the enter button
        // is the positive action.
        assertEquals(text(R.string.sj_update_error_insufficient_space) + text(R.string.sj_update_notice_close_app),
                shadowOf(failed).getMessage().toString());
        assertEquals(text(R.string.sj_enter), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void storedRunningDownloadIsContinued() throws Exception {
        // A running download is already stored under sj_download_id before the click, so the
        // update continues it. Progress starts at 1024 of 2048, which is 50, and no second request
        // is enqueued.
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/update/app.apk")));
        ShadowDownloadManager.ShadowRequest req = request(id);
        req.setStatus(DownloadManager.STATUS_RUNNING);
        req.setTotalSize(2048);
        req.setBytesSoFar(1024);
        SpUtils.getInstance(activity).putLong("sj_download_id", id);
        clickUpdate();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(50, progress.getProgress());
        assertEquals(1, shadowOf(dm).getRequestCount());

        // Its size not known yet.
        progress.dismiss();
        // A total size of 0 shows progress 0, and the stored download is still reused.
        req.setTotalSize(0);
        clickUpdate();
        assertEquals(0, ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getProgress());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void storedDownloadIsInstalledOnlyIfNewerElseFetchedAgain() throws Exception {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A finished download whose archive has this package, the same signature and version code
        // 2 is installed straight away on click.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "old.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/old.apk"))
                .setDestinationUri(Uri.fromFile(file)));
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        SpUtils.getInstance(activity).putLong("sj_download_id", id);
        Signature[] sig = {new Signature("0a0b0c")};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = sig;
        PackageInfo apk = new PackageInfo();
        apk.packageName = activity.getPackageName();
        apk.signatures = sig;
        apk.versionCode = 2;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), apk);
        clickUpdate();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // At version code 1 the stored file is not newer and is not installed: its request is
        // removed, and one new download is enqueued in its place.
        apk.versionCode = 1;
        clickUpdate();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(dm).getRequest(id));
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void statisticsReportAVersionOnce() throws Exception {
        // Installed as version code 9; nothing stored yet.
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        installed.versionCode = 9;
        String url = params.getProperty("sj_sdk_update_log_url");
        // The first report sends the installed code 9 as app_version and "1" as last_version while
        // nothing is stored.
        ApkUpdateUtils.getInstance().updateStatistics(url);
        for (int i = 0; i < 200 && StandInServer.requests("/update/log").isEmpty(); i++) {
            Thread.sleep(50);
        }
        Map<String, String> sent = StandInServer.requests("/update/log").get(0);
        assertEquals("9", sent.get("app_version"));
        assertEquals("1", sent.get("last_version"));

        // A second report for the same version sends nothing; half a second gives a stray request
        // time to arrive.
        ApkUpdateUtils.getInstance().updateStatistics(url);
        Thread.sleep(500);
        assertEquals(1, StandInServer.requests("/update/log").size());

        // Upgraded to version code 10, which is above 9 as a number.
        installed.versionCode = 10;
        ApkUpdateUtils.getInstance().updateStatistics(url);
        for (int i = 0; i < 200 && StandInServer.requests("/update/log").size() < 2; i++) {
            Thread.sleep(50);
        }
        // After the upgrade to 10, the previously reported 9 is sent as last_version, so the
        // stored version advances with each report.
        assertEquals("9", StandInServer.requests("/update/log").get(1).get("last_version"));
    }
}
