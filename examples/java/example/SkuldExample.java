/*
 * Shows two uses of the Skuld SDK: a run log line built by SkuldLog with fastjson as its JSON
 * converter, and the cleansing of a raw ParamData record. Each map entry is put with a DataSuffix
 * alongside its key. The raw record is printed before and after paramData.cleansing so the two can
 * be compared.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanelin.skuld.sdk.JSONConvert;
import com.quanelin.skuld.sdk.SkuldLog;
import com.quanelin.skuld.sdk.data.DataSuffix;
import com.quanelin.skuld.sdk.em.Platform;
import com.quanelin.skuld.sdk.model.param.ParamData;
import com.quanelin.skuld.sdk.tools.DateTimeTools;

import java.util.Map;

/**
 * Skuld example: builds a run log line with a map message and cleanses a ParamData record.
 * Run: mvn -q compile exec:exec -Dmain=example.SkuldExample
 */
public class SkuldExample {

    public static void main(String[] args) throws Exception {
        // The library writes no json itself: the caller hands in the converter.
        JSONConvert fastjson = new JSONConvert() {
            @Override
            public String toJSONString(Map<String, Object> map) {
                return JSON.toJSONString(map);
            }
        };

        SkuldLog runLog = SkuldLog.runLog("AppServer-01", "login", "enterGame", fastjson);
        String line = runLog.info(SkuldLog.AbstractMsg.map()
                .put("role", DataSuffix._S, "10001")
                .put("level", DataSuffix._I, 35)
                .put("pos", DataSuffix._GEO_POINT, "30.5,114.3"));
        System.out.println("run log: " + line);

        // ParamData is built with no fields set; its dataName labels both printed lines below.
        ParamData paramData = ParamData.builder().build();
        JSONObject raw = new JSONObject();
        raw.put("app_id_s", "128894");
        raw.put("platform_s", Platform.ANDROID);
        // server_s is deliberately present but empty, so cleansing sees an empty value rather than
        // a missing key.
        raw.put("server_s", "");
        // two days ahead: cleansing replaces it by now and keeps it in data_abnormal_unix
        raw.put("data_unix", DateTimeTools.nowUnixSec() + 2 * 24 * 60 * 60);
        JSONObject custom = new JSONObject();
        custom.put("channel_s", "sj_official");
        raw.put("custom", custom);
        System.out.println("raw " + paramData.dataName() + ": " + raw.toJSONString());
        // cleansing returns a new JSONObject that is printed next to the raw one, which shows
        // changes such as the data_unix replacement described above.
        System.out.println("cleansed " + paramData.dataName() + ": " + paramData.cleansing(raw).toJSONString());
    }
}
