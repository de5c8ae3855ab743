/*
 * Runs the game shell end to end under Robolectric. Launcher.install prepares the application,
 * then MainActivity is built, and WzolJni's static calls play the game's side. Calls the shell
 * makes into the game are printed to standard output and read back through game(). StandInServer
 * answers the SDK, analytics, ticket and server-list requests. Background work advances only
 * through Launcher.run, which until repeats until a condition holds. Because WzolJni and SJSDK
 * keep static and singleton state, reset clears that state before every test.
 */
package nine.sky.wzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.mirorix.ktanalytics.util.KTConstantsUtil;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.verify.UToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Launcher;
import standin.channel.ChannelPayPlugin;
import standin.channel.ChannelUserPlugin;
import standin.server.StandInServer;

/** The shell's jobs, started as the program starts: the launcher activity on a signed package. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * The real stream is kept here so that restore can put it back after each test.
     */
    static final PrintStream STDOUT = System.out;
    /**
     * This buffer captures the game-call lines the shell prints, and game() reads it back as
     * UTF-8.
     */
    ByteArrayOutputStream out;
    Application app;
    com.belvora.cn.MainActivity activity;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void reset() throws Exception {
        StandInServer.reset();
        // WzolJni holds its init flag and its activity statically, so both are cleared; otherwise
        // a test would find the previous test's SDK already initialised.
        WzolJni.isSdkInit = false;
        WzolJni.act = null;
        // SJSDK is a singleton, so its listener and activity-callback lists would otherwise still
        // hold the previous test's activity. The channel flag and net IPs would also carry over
        // and hide whether this test sets them.
        for (String name : new String[] {"listeners", "activityCallbacks"}) {
            Field f = SJSDK.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(SJSDK.getInstance())).clear();
        }
        Field flag = SJSDK.class.getDeclaredField("channel_flag");
        flag.setAccessible(true);
        flag.set(SJSDK.getInstance(), null);
        SJSDK.getInstance().setNetIP("");
        KTConstantsUtil.NET_IP = "";
        out = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer at once, so game() sees it without
        // waiting.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        System.setOut(STDOUT);
    }

    String game() {
        try {
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void until(BooleanSupplier condition) {
        // This allows at most 500 rounds of Launcher.run(20). The condition is checked before each
        // round, so a condition that is already true costs nothing, and the final assert fails
        // with timed out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Launcher.run(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    void start() {
        Launcher.install(app);
        // Launcher.install runs before the activity is built, so the application is prepared when
        // MainActivity starts.
        activity = Robolectric.buildActivity(com.belvora.cn.MainActivity.class).setup().get();
    }

    void startInited() {
        start();
        // The SDK counts as ready once its init has been reported back through WzolJni.isSdkInit.
        until(() -> WzolJni.isSdkInit);
    }

    void login() {
        WzolJni.loginAcount();
        // isLoginSDK turns 1 once the SDK login has completed and reached the shell.
        until(() -> WzolJni.isLoginSDK() == 1);
    }

    static AlertDialog dialog() {
        // This returns the latest dialog of any kind, cast to AlertDialog. A ProgressDialog passes
        // the cast as well because it extends AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        // Button handlers post to the main looper, so the looper is idled before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpTellsTheGameCopiesTheServerListAndInitialisesTheSdk() throws Exception {
        // The platform type is -1 before start and becomes 2 once the SDK has initialised.
        assertEquals(-1, WzolJni.getPlatformType());
        start();
        assertTrue(WzolJni.getAct() == activity);
        assertTrue(game().contains("game: sendHadSDK(1)"));
        File list = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "serverlist.xml");
        // At start, the bundled serverlist.xml is copied byte for byte into the Cocos2dx writable
        // path.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/serverlist.xml").toPath()), "UTF-8"),
                new String(Files.readAllBytes(list.toPath()), "UTF-8"));
        until(() -> WzolJni.isSdkInit);
        assertEquals(2, WzolJni.getPlatformType());
        assertEquals(0, WzolJni.isLoginSDK());
        // The game init's channel flag and the SJ net IP arrive before the plugins start; KT's net IP after its init.
        assertEquals("sj_official_2", SJSDK.getInstance().getCurrChannel());
        assertEquals("127.0.0.1", SJSDK.getInstance().getNetIP());
        until(() -> "127.0.0.1".equals(KTConstantsUtil.NET_IP));
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndThePluginsWait() {
        // With a newer version on the server, the update message is shown and init is held back
        // even after further running.
        StandInServer.setAppVersion("2");
        start();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(com.mirorix.mhxl.R.string.sj_update_msg), shadowOf(dialog()).getMessage().toString());
        Launcher.run(300);
        assertFalse(WzolJni.isSdkInit);
    }

    @Test
    public void aLoginBeforeInitIsHeldThenReachesTheGame() {
        WzolJni.loginAcount();
        start();
        // A login asked for before start is not lost. Nothing reaches the game until init, and
        // then one getToken request and the game's login calls follow.
        assertFalse(game().contains("sendToLoginServer"));
        until(() -> WzolJni.isLoginSDK() == 1);
        assertTrue(game().contains("game: setSDKCode(128894)"));
        assertTrue(game().contains("game: sendToLoginServer("));
        assertTrue(game().contains("game: openServerList()"));
        assertEquals(1, StandInServer.requests("/user/getToken").size());
        // The push tag and alias are set after the login, and the only sign of that is in the
        // KTPushManager log.
        until(() -> pushed("Set tag and alias success"));
    }

    static boolean pushed(String message) {
        // This scans the KTPushManager log for an exact message, because the push result is
        // visible only there.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KTPushManager")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void roleReportsReachTheSdkAndOnlyLoginAndCreateReachAnalytics() {
        // Before init the call returns 0. After init it returns 1, and the role ID reaches both
        // the event and the channel trimmed, as 10001.
        assertEquals(0, WzolJni.loginGameInfo(1, "10001", "云中客", 12, 3, "龙腾", "S1", 0, "一区", 2));
        startInited();
        assertEquals(1, WzolJni.loginGameInfo(1, " 10001 ", "云中客", 12, 3, "龙腾", "S1", 0, "一区", 2));
        // Only login and create reach the analytics event endpoint. The count therefore stays at
        // one through the type 4 report and reaches two only after createRoleInfo.
        until(() -> StandInServer.requests("/kt/event").size() == 1);
        Map<String, String> event = StandInServer.requests("/kt/event").get(0);
        // The event fields are joined into one string so that a single assert checks type, area,
        // server, role and account together.
        assertEquals("login 2 3 10001 0", event.get("type") + " " + event.get("area_id") + " " + event.get("server_id")
                + " " + event.get("role_id") + " " + event.get("account_id"));
        assertEquals(com.belvora.cn.MainActivity.alsAppID, event.get("app_id"));
        SJUserExtraData data = ChannelUserPlugin.lastExtraData();
        assertEquals("1 10001 3 12", data.getDataType() + " " + data.getRoleID() + " " + data.getServerID() + " " + data.getRoleLevel());

        WzolJni.loginGameInfo(4, "10001", "云中客", 13, 3, "龙腾", "S1", 0, "一区", 2);
        // The type 4 report goes to the channel only, carrying role level 13 as the string 13.
        until(() -> ChannelUserPlugin.lastExtraData().getDataType() == 4);
        assertEquals("13", ChannelUserPlugin.lastExtraData().getRoleLevel());
        WzolJni.createRoleInfo(10002L, "新角色", 1, 3, "龙腾", "S1", 1, "1200");
        until(() -> StandInServer.requests("/kt/event").size() == 2);
        assertEquals("create", StandInServer.requests("/kt/event").get(1).get("type"));
        assertEquals("10002", ChannelUserPlugin.lastExtraData().getRoleID());
        // Role info without its times.
        WzolJni.call(17, "roleId=10002\troleName=新角色\troleLevel=1");
    }

    @Test
    public void payReachesTheBillingServiceWhichAnswersUnpaid() throws Exception {
        startInited();
        // Product 3 at 6.99 is expected at the channel as product com.yxnd03 with price 6.
        WzolJni.pay(3, 6.99f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(com.mirorix.mhxl.R.string.sj_payWaitingNotice),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The test waits until the channel holds the params and the waiting progress dialog is no
        // longer showing on top.
        until(() -> ChannelPayPlugin.lastParams() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        SJPayParams params = ChannelPayPlugin.lastParams();
        assertEquals("com.yxnd03 6", params.getProductId() + " " + params.getPrice());
        // The extension is Base64 text, and decoding it gives fields joined by underscores,
        // including the channel flag.
        assertEquals("1_1_10001_sj_official_2__1", new String(java.util.Base64.getDecoder().decode(params.getExtension()), "UTF-8"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        boolean unpaid = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SJSDK")) {
            // The unpaid answer is visible only in the SJSDK log, as an onPayResult line with code
            // 11.
            unpaid |= item.msg.startsWith("onPayResult code:11");
        }
        assertTrue(unpaid);
    }

    @Test
    public void aValidTicketLogsTheGameIn() throws Exception {
        startInited();
        login();
        // The token from the completed login supplies both the ticket and the values expected in
        // the game's callback.
        UToken token = SJSDK.getInstance().getUToken();
        Field ticket = com.belvora.cn.MainActivity.class.getDeclaredField("ticket_id");
        ticket.setAccessible(true);
        // The ticket and the handler are private, so the test sets the ticket to the SDK token by
        // reflection and posts the first-login check itself.
        ticket.set(activity, token.getToken());
        Field handler = com.belvora.cn.MainActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Message check = ((Handler) handler.get(activity)).obtainMessage();
        check.obj = 1; // GAME_LOGIN_FIRST
        check.sendToTarget();
        // The game receives loginCallback with the user ID and the token after exactly one ticket
        // check.
        until(() -> game().contains("game: loginCallback(1, " + token.getUserID() + ", " + token.getToken() + ")"));
        assertEquals(1, StandInServer.requests("/game/Checkticket.php").size());
    }

    @Test
    public void aRefusedAuthLeavesThePlayerLoggedOut() {
        startInited();
        // Only the server's key changes, so the getToken request is refused and the player stays
        // logged out even after more running.
        StandInServer.setAppKey("another-key");
        WzolJni.loginAcount();
        until(() -> StandInServer.requests("/user/getToken").size() == 1);
        Launcher.run(300);
        assertEquals(0, WzolJni.isLoginSDK());
        assertFalse(game().contains("sendToLoginServer"));
    }

    @Test
    public void cancellingTheLoginAsksAgainAndCancelFinishes() {
        startInited();
        // An empty channel user makes the channel login fail and brings up the retry dialog.
        // Setting a user before clicking positive lets the retry succeed.
        SJSDK.getInstance().getSDKParams().put("standin_channel_user", "");
        WzolJni.loginAcount();
        until(() -> dialog() != null && dialog().isShowing());
        SJSDK.getInstance().getSDKParams().put("standin_channel_user", "player001");
        click(AlertDialog.BUTTON_POSITIVE);
        until(() -> WzolJni.isLoginSDK() == 1);

        SJSDK.getInstance().getSDKParams().put("standin_channel_user", "");
        WzolJni.loginAcount();
        until(() -> dialog() != null && dialog().isShowing());
        // Negative on the retry dialog finishes the activity instead of retrying.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyAsksBeforeExiting() {
        startInited();
        WzolJni.doSdkBackKeyEvent();
        until(() -> dialog() != null && dialog().isShowing());
        // Negative dismisses the exit question and keeps the activity running. Positive then
        // finishes it and broadcasts kill_father_activity.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        WzolJni.doSdkBackKeyEvent();
        until(() -> dialog().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("kill_father_activity", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void logoutAndSwitchSendTheGameBack() {
        startInited();
        login();
        // Logout sends the game to server selection and switch sends it to account login, and both
        // clear the login flag.
        WzolJni.logoutGameSDK();
        until(() -> game().contains("game: gotoSelectServer()"));
        assertEquals(0, WzolJni.isLoginSDK());
        login();
        WzolJni.switchAccount();
        until(() -> game().contains("game: switchAccountLogin()"));
        assertEquals(0, WzolJni.isLoginSDK());
        // A channel that signs the new account in itself reports it with the switch; the game goes
        // back to server selection and the account is authenticated.
        login();
        SJSDK.getInstance().onSwitchAccount(8, "{\"uid\":\"player002\",\"token\":\"t2\"}");
        // A second gotoSelectServer has arrived once indexOf and lastIndexOf differ. The four
        // getToken requests cover the three logins plus the account reported with the switch.
        until(() -> game().indexOf("game: gotoSelectServer()") != game().lastIndexOf("game: gotoSelectServer()"));
        until(() -> StandInServer.requests("/user/getToken").size() == 4);
    }

    @Test
    public void callWithReturnAnswersFromTheSettings() {
        startInited();
        // Codes 100, 103 and 101 give the channel flag, a version string and the configured
        // package URL, and an unknown code gives the empty string.
        assertEquals("sj_official_2", WzolJni.callWithReturn(100, ""));
        assertEquals("1.0.0", WzolJni.callWithReturn(103, ""));
        assertEquals(activity.getJsonData("kt_package_url"), WzolJni.callWithReturn(101, ""));
        assertTrue(WzolJni.callWithReturn(101, "").startsWith("http://127.0.0.1:"));
        assertEquals("", WzolJni.callWithReturn(999, ""));
    }

    @Test
    public void theServerListIsFetchedAndAFailingAddressIsReported() throws Exception {
        startInited();
        File list = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "serverlist.xml");
        WzolJni.downloadServerList();
        until(() -> WzolJni.serverListStatus() == 1);
        assertTrue(list.length() > 0);

        // config is private, so it is reached by reflection to repoint serverListPath.
        Field config = MainActivity.class.getDeclaredField("config");
        config.setAccessible(true);
        // A server that takes the connection and never answers, until it closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            ((org.json.JSONObject) config.get(activity)).put("serverListPath",
                    "http://127.0.0.1:" + silent.getLocalPort() + "/serverlist.xml");
            WzolJni.downloadServerList();
            // The download runs in the background, so its status stays 0 while the request is
            // pending. The status turns 2 once it fails, and by then the list file no longer
            // exists.
            assertEquals(0, WzolJni.serverListStatus());
        }
        until(() -> WzolJni.serverListStatus() == 2);
        assertFalse(list.exists());
    }

    @Test
    public void theCgPlaysFullScreenAndItsEndReachesTheGame() {
        startInited();
        WzolJni.CGVideoBegin();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // CGVideoBegin starts MyVideoActivity for a result, and the CG is not counted as ended
        // until that result arrives.
        assertEquals(MyVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, WzolJni.isCGEnd());

        MyVideoActivity video = Robolectric.buildActivity(MyVideoActivity.class, started.intent).setup().get();
        MyVideoView view = (MyVideoView) shadowOf(video).getContentView();
        assertEquals("/sdcard/main.mp4", shadowOf(view).getVideoPath());
        // Even when measured with unspecified specs, the view takes the full display width.
        view.measure(0, 0);
        assertEquals(video.getResources().getDisplayMetrics().widthPixels, view.getMeasuredWidth());

        video.onCompletion(null);
        assertTrue(video.isFinishing());
        // Any result code, even a cancelled one, marks the CG as ended and calls back into the
        // game.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, WzolJni.isCGEnd());
        assertTrue(game().contains("game: cgEndCallback()"));
    }

    @Test
    public void restartSettingsAndMemoryServeTheGame() {
        startInited();
        WzolJni.gotoWIFISetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        WzolJni.gotoROMSpaceingSetting();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        WzolJni.restartGameApp();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belvora.cn.MainActivity.class.getName(), restart.getComponent().getClassName());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB is set as available, and the shell is expected to report it in megabytes as 512.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512, WzolJni.getSystemAvaialbeMemorySizeValue());
        assertTrue(WzolJni.getUseMemorySizeValue() >= 0);
    }

    @Test
    public void aLocalNotificationIsPostedAtItsTimeAndCleared() throws Exception {
        startInited();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is a time 1.5 seconds ahead in the format the shell parses. Nothing is posted until
        // Launcher.run has advanced past that time.
        String soon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 1500));
        WzolJni.pushNotificationMessage("活动提醒", "世界首领即将出现", 1, soon, "");
        assertEquals(0, shadowOf(nm).size());
        until(() -> shadowOf(nm).size() == 1);
        assertEquals("世界首领即将出现", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertEquals(app.getString(com.mirorix.mhxl.R.string.app_name), shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        WzolJni.pushNotificationMessage("活动提醒", "帮派战开始", 2, soon, "");
        // Clearing removes the posted notification and also the pending second one, so none appear
        // even after further running.
        WzolJni.clearAllNotificationMessage();
        assertEquals(0, shadowOf(nm).size());
        Launcher.run(2000);
        assertEquals(0, shadowOf(nm).size());
        ShadowLog.clear();
        WzolJni.setPushTag("vip3");
        until(() -> pushed("Set tag and alias success"));
        try {
            // A date text that cannot be parsed makes pushNotificationMessage throw ParseException
            // to the caller.
            WzolJni.pushNotificationMessage("活动提醒", "世界首领即将出现", 1, "明天晚上", "");
            assertTrue("a bad date must throw", false);
        } catch (ParseException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
