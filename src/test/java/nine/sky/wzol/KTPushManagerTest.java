package nine.sky.wzol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import me.pelvolor.wzol_lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class KTPushManagerTest {

    private Application app;
    private KTPushManager push;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        push = KTPushManager.getInstance();
        push.init(app, false);
    }

    private void pushIn(int seconds, String body) throws Exception {
        long at = (System.currentTimeMillis() / 1000 + seconds) * 1000;
        push.pushLocalNotification(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at)), body, 1, "open", "key");
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void localNotificationAppearsAtItsTimeAndClearRemovesIt() throws Exception {
        ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
        pushIn(60, "体力已回满");
        pass(30);
        assertEquals(0, shown.size());
        pass(40);
        assertEquals(1, shown.size());
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("体力已回满", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        pushIn(60, "still waiting");
        push.clearAllNotification();
        assertEquals(0, shown.size());
        pass(70);
        assertEquals(0, shown.size());
    }

    @Test
    public void setAliasAnswersZero() {
        push.setAlias("player_100001");
        shadowOf(Looper.getMainLooper()).idle();
        boolean success = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KTPushManager")) {
            success |= "Set tag and alias success".equals(item.msg);
        }
        assertTrue(success);
    }
}
