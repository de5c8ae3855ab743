/*
 * Tests ParamData.cleansing, which normalises a raw event JSON. It flattens a custom object over
 * the top-level fields, drops empty strings, fills a fixed set of fields with unknown, and derives
 * time fields from data_unix. A data_unix more than one day ahead is replaced by the current time,
 * and the original value is kept as data_abnormal_unix. A single ParamData built with default
 * builder settings serves every test.
 */
package com.quanelin.skuld.sdk.model.param;

import com.alibaba.fastjson.JSONObject;
import com.quanelin.skuld.sdk.model.ModelConstant;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ParamDataTest {

    /**
     * This is one day in seconds, because data_unix and the delay field are both in seconds.
     */
    private static final long DAY = 24 * 60 * 60;

    private final ParamData paramData = ParamData.builder().build();

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void customIsFlattenedEmptyStringsDroppedDefaultsFilled() throws Exception {
        JSONObject custom = new JSONObject();
        custom.put("app_id_s", "128894");
        custom.put("channel_s", "sj_official");
        JSONObject raw = new JSONObject();
        raw.put("app_id_s", "top");
        raw.put("app_version_name_s", "");
        raw.put("server_s", "");
        raw.put("data_unix", "1520000000");
        raw.put("custom", custom);

        // custom's app_id_s wins over the top-level one. The empty app_version_name_s is dropped,
        // while server_s, also empty, is filled with unknown because it belongs to the defaulted
        // set.
        JSONObject data = paramData.cleansing(raw);
        assertFalse(data.containsKey("custom"));
        assertEquals("128894", data.getString("app_id_s"));
        assertEquals("sj_official", data.getString("channel_s"));
        assertFalse(data.containsKey("app_version_name_s"));
        assertEquals("unknown", data.getString("server_s"));
        assertEquals("unknown", data.getString("category_s"));
        assertEquals("unknown", data.getString("platform_s"));
        assertEquals("unknown", data.getString("region_s"));
        // a past time is kept
        assertEquals(1520000000L, data.getLongValue("data_unix"));
        assertFalse(data.containsKey("data_abnormal_unix"));
        // The cleaning delay is at least the age of data_unix in seconds, less one second to allow
        // for the clock ticking over between readings.
        assertTrue(data.getLongValue("delay_cleaning_begin_sec_l") >= nowSec() - 1520000000L - 1);
        ZonedDateTime time = Instant.ofEpochSecond(1520000000L).atZone(ZoneId.systemDefault());
        // The derived date fields are formatted in the system default time zone, so the expected
        // values are computed in that zone too.
        assertEquals(time.format(DateTimeFormatter.ofPattern("yyyyMMdd")), data.getString("data_iso_yyyyMMdd_s"));
        assertEquals(time.getHour(), data.getLongValue("data_iso_h_l"));
        assertTrue(data.getString("data_iso_local_date").startsWith(time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
    }

    @Test
    public void farFutureTimeIsReplacedByNowAndKept() throws Exception {
        long before = nowSec();
        JSONObject raw = new JSONObject();
        // Two days ahead is past the one-day limit, so data_unix becomes the current time and the
        // delay drops to about zero.
        raw.put("data_unix", before + 2 * DAY);
        JSONObject data = paramData.cleansing(raw);
        long dataUnix = data.getLongValue("data_unix");
        assertTrue(dataUnix >= before && dataUnix <= nowSec());
        assertEquals(before + 2 * DAY, data.getLongValue("data_abnormal_unix"));
        assertTrue(data.getLongValue("delay_cleaning_begin_sec_l") <= 1);

        // exactly one day ahead (or less, as the clock moves on) is kept
        JSONObject oneDay = new JSONObject();
        oneDay.put("data_unix", nowSec() + DAY);
        assertFalse(paramData.cleansing(oneDay).containsKey("data_abnormal_unix"));
    }

    @Test
    public void missingDataUnixThrowsAndEmptyInputGivesTheEmptyConstant() throws Exception {
        JSONObject raw = new JSONObject();
        raw.put("app_id_s", "128894");
        // Any non-empty input must carry data_unix. An empty object returns the shared constant
        // itself, which is checked by identity.
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> paramData.cleansing(raw));
        assertEquals("data_unix must NotNullOrEmpty", missing.getMessage());

        assertSame(ModelConstant.EMPTY_JSON_OBJECT, paramData.cleansing(new JSONObject()));
    }
}
