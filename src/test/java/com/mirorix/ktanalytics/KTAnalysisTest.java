/*
 * Checks that KTAnalysis drops events logged before init and sends a signed one after it. Before
 * each test the private static instance is nulled by reflection, so getInstance builds a new
 * object, and StandInServer is reset so its request list starts empty.
 */
package com.mirorix.ktanalytics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mirorix.ktanalytics.util.KTMd5Tools;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KTAnalysisTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void freshInstance() throws Exception {
        StandInServer.reset();
        Field f = KTAnalysis.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void eventBeforeInitIsNotSentOneAfterInitIsSigned() throws Exception {
        KTAnalysis kt = KTAnalysis.getInstance();
        kt.onEvent("create", "9", "9", "r9", "99");
        // Five rounds of idling and sleeping (about half a second) give a wrongly queued send time
        // to reach the server before the test asserts that none did.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(StandInServer.requests("/kt/event").isEmpty());

        kt.init(RuntimeEnvironment.getApplication(), "app7", "1");
        kt.onEvent("login", "2", "3", "10001", "55");
        List<Map<String, String>> got = StandInServer.requests("/kt/event");
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(100);
            got = StandInServer.requests("/kt/event");
        }
        assertEquals(1, got.size());
        // The sign is the MD5 of app id, event name and the time the request itself carried
        // ("app7" + "login" + time), so the test needs no clock of its own.
        assertEquals(KTMd5Tools.toMD5UTF8("app7" + "login" + got.get(0).get("time")), got.get(0).get("sign"));
    }
}
