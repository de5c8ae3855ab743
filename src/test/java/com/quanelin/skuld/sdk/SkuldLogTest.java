/*
 * Tests the JSON log lines SkuldLog builds through its run, monitoring and heartbeat factories.
 * Each factory takes app, module and function names plus a JSONConvert that turns the line's map
 * into text. Messages are built through AbstractMsg, and its map form checks each value against a
 * DataSuffix. It stores the value under the key with that suffix appended in lower case, so level
 * with _I becomes level_i.
 */
package com.quanelin.skuld.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanelin.skuld.sdk.data.DataSuffix;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SkuldLogTest {

    /**
     * Serialisation is delegated to fastjson so that each produced line can be parsed straight
     * back into a JSONObject for checking.
     */
    private static final JSONConvert FASTJSON = new JSONConvert() {
        @Override
        public String toJSONString(Map<String, Object> map) {
            return JSON.toJSONString(map);
        }
    };

    @Test
    public void runLogInfoNestsMapMessageUnderSuffixedKeys() {
        long before = System.currentTimeMillis();
        // The second put for level replaces the first, so msg ends with two keys and level_i holds
        // 6. The string "6" is accepted by the _I check just as the number 5 was.
        String line = SkuldLog.runLog("AppServer-01", "login", "enter", FASTJSON).info(SkuldLog.AbstractMsg.map()
                .put("level", DataSuffix._I, 5)
                .put("level", DataSuffix._I, "6")
                .put("name", DataSuffix._S, "hero"));
        JSONObject log = JSON.parseObject(line);
        assertEquals("AppServer-01", log.getString("app_s"));
        assertEquals("login", log.getString("module_s"));
        assertEquals("enter", log.getString("function_s"));
        assertEquals("run_log", log.getString("type_s"));
        assertEquals("info", log.getString("level_s"));
        // data_millis is stamped while the line is built, so it must fall between the clock
        // readings taken before and after.
        long millis = log.getLongValue("data_millis");
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        JSONObject msg = log.getJSONObject("msg");
        assertEquals(2, msg.size());
        assertEquals("6", msg.getString("level_i"));
        assertEquals("hero", msg.getString("name_s"));
    }

    @Test
    public void monitoringAndHeartbeatLines() {
        JSONObject warn = JSON.parseObject(SkuldLog.monitoringLog("a", "m", "f", FASTJSON)
                .warn(SkuldLog.AbstractMsg.string("disk full")));
        assertEquals("monitoring_log", warn.getString("type_s"));
        assertEquals("warn", warn.getString("level_s"));
        assertEquals("disk full", warn.getJSONObject("msg").getString("msg_s"));

        SkuldLog heartbeatLog = SkuldLog.heartbeatLog("a", "m", "f", FASTJSON);
        heartbeatLog.error(SkuldLog.AbstractMsg.string("before"));
        // heartbeat takes no message argument, and its level field is heartbeat rather than a
        // severity.
        JSONObject beat = JSON.parseObject(heartbeatLog.heartbeat());
        assertEquals("heartbeat_log", beat.getString("type_s"));
        assertEquals("heartbeat", beat.getString("level_s"));
        // an earlier line's message does not leak into the heartbeat
        assertFalse(beat.containsKey("msg"));
    }

    @Test
    public void nullArgumentsAndRejectedValuesThrow() {
        // A missing converter fails at construction with a named message. A null suffix throws
        // NullPointerException on put, before any validation.
        NullPointerException noConvert = assertThrows(NullPointerException.class,
                () -> SkuldLog.runLog("a", "m", "f", null));
        assertEquals("jsonConvert is null", noConvert.getMessage());
        SkuldLog.MsgMap msg = SkuldLog.AbstractMsg.map();
        assertThrows(NullPointerException.class, () -> msg.put("level", null, 5));
        // 3000000000 exceeds the int range, so the _I check fails and put throws
        // IllegalArgumentException naming both the suffix and the value.
        IllegalArgumentException rejected = assertThrows(IllegalArgumentException.class,
                () -> msg.put("level", DataSuffix._I, "3000000000"));
        assertEquals("keySuffix validator failure , keySuffix=[_I] ,value=[3000000000]", rejected.getMessage());
    }
}
