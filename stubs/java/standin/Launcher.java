/*
 * Stand-in for the Android device and its user: starts the stand-in server, then starts the app as
 * Android would (the manifest's Application class and launcher activity) under Robolectric, and
 * lets it run. The device's part: it grants the runtime permissions and gives the installed
 * package a signature. The steps named on the command line play the game's part, calling WzolJni
 * as the native game would:
 *   login, role, create, level, pay, serverlist, switch, logout, back, cg, notify, restart
 * and the user's: ok, cancel (tap the positive or negative button of the dialog on screen).
 * After each step it prints the dialog on screen and the activity started, if any.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;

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
import org.robolectric.shadows.ShadowLog;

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

    /** Signs the installed package and grants the permissions, as a device and its user do. */
    public static void install(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] { new Signature("3082016a30820113a0030201020204".getBytes()) };
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
    }

    /** Runs the main looper for the given time, so that background work can post its results and
     * delayed work comes due. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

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
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        run(3000);
        show(activity);
        File list = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml");
        System.out.println("launcher: serverlist.xml at " + list + " (" + list.length() + " bytes)");
        for (String step : System.getProperty("standin.steps", "").split(" ")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("launcher: game calls " + step);
            step(step);
            run(2000);
            show(activity);
        }
        System.out.println("launcher: login state " + WzolJni.isLoginSDK() + ", platform " + WzolJni.getPlatformType()
                + ", server list status " + WzolJni.serverListStatus() + ", CG ended " + WzolJni.isCGEnd()
                + ", activity finishing " + activity.isFinishing());
    }

    private static AlertDialog shown = null;

    private static void show(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("launcher: activity started " + started);
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            shown = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("launcher: dialog on screen: " + shadow.getTitle() + " | " + shadow.getMessage());
        }
    }

    private static void step(String step) throws Exception {
        switch (step) {
            case "ok": shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
            case "cancel": shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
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
            case "notify": WzolJni.pushNotificationMessage("活动提醒", "世界首领即将出现", 1, "2030-01-01 20:00:00", ""); break;
            case "restart": WzolJni.restartGameApp(); break;
            default: System.out.println("launcher: unknown step " + step);
        }
    }
}
