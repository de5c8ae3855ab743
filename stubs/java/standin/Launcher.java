/*
 * Stand-in for the Android device and its user: starts the stand-in server, then starts the app as
 * Android would (the manifest's Application class and launcher activity) under Robolectric, and
 * lets it run. The device's part: it grants the runtime permissions and gives the installed
 * package a signature. The steps named on the command line play the game's part, calling WzolJni
 * as the native game would:
 *   login, role, create, level, pay, serverlist, switch, logout, back, cg, notify, restart
 *   clear, tag, wifi, share, copyso, memory, call:<code> (callWithReturn, printed)
 * the device's: download (the download service completes the enqueued downloads),
 * the user's: ok, cancel (tap the positive or negative button of the dialog on screen), video-back
 * (leave the CG screen), and
 * WeChat's, which starts the app's WeChat entry screen: wechat-open (the user taps the app's
 * message in WeChat), wechat-show:<ext info> (WeChat hands the app a message to show).
 * After each step it prints the dialog on screen and the activity started, if any.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.dormefen.liulongyutian.wxapi.WXEntryActivity;

import nine.sky.wzol.MyVideoActivity;
import nine.sky.wzol.WzolJni;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("standin.steps", String.join(" ", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Signs the installed package, grants the permissions, has the system download service and
     * reports this machine's free memory, as a device and its user do. */
    public static void install(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Every install gets this one fixed signature, whereas a real device takes the package's
        // signature from the certificate it was signed with.
        info.signatures = new Signature[] { new Signature("3082016a30820113a0030201020204".getBytes()) };
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        shadowOf(app.getPackageManager()).addPackage("com.android.providers.downloads");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Reports the host machine's free memory as the device's available memory, so the figure
        // depends on the machine running the launcher, not on any device.
        memory.availMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreeMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Runs the main looper for the given time, so that background work can post its results and
     * delayed work comes due. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper's Robolectric clock by 20 ms and also sleeps 20
            // ms of real time, so delayed posts come due inside this loop, such as a local
            // notification set one second ahead; on a device the looper runs on its own.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Activity main;
    private static AlertDialog shown = null;
    private static Intent video = null;

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: starting " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        main = Robolectric.buildActivity(launcher, intent).setup().get();
        run(3000);
        show(main);
        File list = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml");
        System.out.println("launcher: serverlist.xml at " + list + " (" + list.length() + " bytes)");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String step : System.getProperty("standin.steps", "").split(" ")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("launcher: step " + step);
            step(step);
            run(2000);
            show(main);
            for (Notification shownNotification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("launcher: notification shown: " + shadowOf(shownNotification).getContentTitle()
                        + " | " + shadowOf(shownNotification).getContentText());
            }
        }
        System.out.println("launcher: login state " + WzolJni.isLoginSDK() + ", platform " + WzolJni.getPlatformType()
                + ", server list status " + WzolJni.serverListStatus() + ", CG ended " + WzolJni.isCGEnd()
                + ", activity finishing " + main.isFinishing());
    }

    /** Prints the activity that was started, starting the CG screen as Android would, and the dialog on screen. */
    private static void show(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("launcher: activity started " + started);
            if (MyVideoActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                video = started;
                MyVideoActivity cg = Robolectric.buildActivity(MyVideoActivity.class, started).setup().get();
                VideoView view = (VideoView) shadowOf(cg).getContentView();
                System.out.println("launcher: CG playing " + shadowOf(view).getVideoPath() + " in " + view.getClass().getSimpleName());
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            shown = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("launcher: dialog on screen: " + shadow.getTitle() + " | " + shadow.getMessage());
        }
    }

    /** The device's download service: fetches each enqueued download into its destination. */
    private static void download() throws Exception {
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Downloads happen only when the download step runs, one after another on this thread, and
        // every request enqueued so far is fetched again each time; the system service works in
        // the background as soon as a request is enqueued.
        for (int id = 0; id < shadowOf(dm).getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            InputStream in = new URL(request.getUri().toString()).openStream();
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            in.close();
            request.setTotalSize(size);
            request.setBytesSoFar(size);
            // Only success is ever reported, with no running or failed state in between, unlike
            // the real service.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("launcher: downloaded " + request.getUri() + " to " + file + " (" + size + " bytes)");
        }
    }

    private static void step(String step) throws Exception {
        if (step.startsWith("call:")) {
            System.out.println("launcher: callWithReturn -> \"" + WzolJni.callWithReturn(Integer.parseInt(step.substring(5)), "") + "\"");
            return;
        }
        if (step.startsWith("wechat")) {
            // Any step starting with wechat that is not wechat-show: is sent as a get request, and
            // both kinds always carry the wx_ext_info extra, so the entry screen always gets an
            // app-extend message, never a text message or none.
            Intent wechat = new Intent().putExtra("wx_req", step.startsWith("wechat-show:") ? "show" : "get");
            wechat.putExtra("wx_ext_info", step.startsWith("wechat-show:") ? step.substring(12) : "");
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
            show(entry);
            System.out.println("launcher: toast " + ShadowToast.getTextOfLatestToast());
            return;
        }
        switch (step) {
            case "ok": shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
            case "cancel": shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
            case "video-back": shadowOf(main).receiveResult(video, Activity.RESULT_CANCELED, null); break;
            case "download": download(); break;
            case "login": WzolJni.loginAcount(); break;
            case "role": WzolJni.loginGameInfo(1, "10001", "云中客", 12, 1, "龙腾", "S1", 0, "一区", 1); break;
            case "create": WzolJni.createRoleInfo(10001L, "云中客", 1, 1, "龙腾", "S1", 1, "1200"); break;
            case "level": WzolJni.loginGameInfo(4, "10001", "云中客", 13, 1, "龙腾", "S1", 0, "一区", 1); break;
            case "pay": WzolJni.pay(3, 6.99f); break;
            case "serverlist": WzolJni.downloadServerList(); break;
            case "switch": WzolJni.switchAccount(); break;
            case "logout": WzolJni.logoutGameSDK(); break;
            case "back": WzolJni.doSdkBackKeyEvent(); break;
            case "cg": WzolJni.CGVideoBegin(); break;
            case "notify":
                String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000));
                WzolJni.pushNotificationMessage("活动提醒", "世界首领即将出现", 1, soon, "");
                break;
            case "clear": WzolJni.clearAllNotificationMessage(); break;
            case "tag": WzolJni.setPushTag("vip3"); break;
            case "restart": WzolJni.restartGameApp(); break;
            case "wifi": WzolJni.gotoWIFISetting(); break;
            case "share": WzolJni.sendToShare(1, "梦幻仙旅", "一起来修仙", Cocos2dxHelper.getCocos2dxWritablePath() + "/share.png"); break;
            case "copyso":
                WzolJni.copy_soFile(System.getProperty("java.library.path") + "/libgame.so");
                System.out.println("launcher: private files " + Arrays.toString(main.getFilesDir().list()));
                break;
            case "memory": System.out.println("launcher: memory used " + WzolJni.getUseMemorySizeValue() + " MB, available "
                    + WzolJni.getSystemAvaialbeMemorySizeValue() + " MB"); break;
            default: System.out.println("launcher: unknown step " + step);
        }
    }
}
