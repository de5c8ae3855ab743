package com.mirorix.ktanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void eventAfterInitArrivesWithItsFieldsNoneBefore() throws Exception {
        KTAnalysis kt = KTAnalysis.getInstance();
        kt.onEvent("create", "9", "9", "r9", "99");
        kt.init(RuntimeEnvironment.getApplication(), "app7", "1");
        kt.onEvent("login", "2", "3", "10001", "55");

        // Posts run one after another off the main thread, so an event sent before init would
        // arrive first.
        List<Map<String, String>> got = StandInServer.requests("/kt/event");
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(100);
            got = StandInServer.requests("/kt/event");
        }
        assertEquals(1, got.size());
        Map<String, String> e = got.get(0);
        assertEquals("login", e.get("type"));
        assertEquals("2", e.get("area_id"));
        assertEquals("3", e.get("server_id"));
        assertEquals("10001", e.get("role_id"));
        assertEquals("55", e.get("account_id"));
        assertEquals("app7", e.get("app_id"));
        assertEquals("1", e.get("channel"));
        assertEquals("1.0.0", e.get("app_version"));
        assertEquals("35", e.get("sdk_version"));
        assertEquals(KTMd5Tools.toMD5UTF8("app7" + "login" + e.get("time")), e.get("sign"));
        for (String key : new String[]{"net_type", "os_version", "model", "brand", "device_type",
                "operator", "ip", "language"}) {
            assertTrue(key, e.containsKey(key));
        }
    }
}
