package com.quanelin.skuld.sdk;

import com.quanelin.skuld.sdk.data.DataSuffix;
import com.quanelin.skuld.sdk.tools.DateTimeTools;
import com.quanelin.skuld.sdk.tools.MapBuilders;
import com.quanelin.skuld.sdk.tools.Preconditions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * builds skuld log lines as json strings
 *
 */
public final class SkuldLog implements Serializable {

    private static final long serialVersionUID = 2153420082856386507L;

    private static final String HEARTBEAT_LOG = "heartbeat_log";
    private static final String MONITORING_LOG = "monitoring_log";
    private static final String RUN_LOG = "run_log";

    private Map<String, Object> map = new HashMap<>();
    private JSONConvert jsonConvert;

    /**
     * All five arguments must be non-null. The four strings become the app_s, module_s, function_s
     * and type_s fields of every line this instance builds.
     */
    private SkuldLog(String app, String module, String function, String type, JSONConvert jsonConvert) {
        Preconditions.checkNotNull(app, "app is null");
        Preconditions.checkNotNull(module, "module is null");
        Preconditions.checkNotNull(function, "function is null");
        Preconditions.checkNotNull(type, "type is null");
        Preconditions.checkNotNull(jsonConvert, "jsonConvert is null");
        map.put("app_s", app);
        map.put("module_s", module);
        map.put("function_s", function);
        map.put("type_s", type);
        this.jsonConvert = jsonConvert;
    }

    /**
     * create heartbeat log.
     *
     * @param app server flag , like "AppServer-01"
     * @param module program module
     * @param function execute function
     * @param jsonConvert the log to json-str transition tool
     * @return SkuldLog
     */
    public static SkuldLog heartbeatLog(String app, String module, String function, JSONConvert jsonConvert) {
        return new SkuldLog(app, module, function, HEARTBEAT_LOG, jsonConvert);
    }

    /**
     * create monitoring log.
     *
     * @param app server flag , like "AppServer-01"
     * @param module program module
     * @param function execute function
     * @param jsonConvert the log to json-str transition tool
     * @return SkuldLog
     */
    public static SkuldLog monitoringLog(String app, String module, String function, JSONConvert jsonConvert) {
        return new SkuldLog(app, module, function, MONITORING_LOG, jsonConvert);
    }

    /**
     * create runtime log.
     *
     * @param app server flag , like "AppServer-01"
     * @param module program module
     * @param function execute function
     * @param jsonConvert the log to json-str transition tool
     * @return SkuldLog
     */
    public static SkuldLog runLog(String app, String module, String function, JSONConvert jsonConvert) {
        return new SkuldLog(app, module, function, RUN_LOG, jsonConvert);
    }

    /**
     * Used only by heartbeat(), so heartbeat lines never carry a "msg" key.
     */
    private String toLog(String level) {
        return toLog(level, null);
    }

    /**
     * Each line is the fixed fields plus data_millis (current Unix time in milliseconds) and
     * level_s. A message's inner map is nested under the "msg" key.
     */
    private String toLog(String level, AbstractMsg msg) {
        MapBuilders mapBuilders = MapBuilders.builder(map)
                .put("data_millis", DateTimeTools.nowUnixMillis())
                .put("level_s", level);
        // A null msg leaves the "msg" key out entirely, rather than writing a null value.
        return jsonConvert.toJSONString(msg == null ? mapBuilders.map() : mapBuilders.put("msg", msg.map).map());
    }

    /**
     * use for development
     *
     * @param msg the line of log
     * @return json message
     */
    public String debug(AbstractMsg msg) {
        return toLog("debug", msg);
    }

    /**
     * program error log
     *
     * @param msg the line of log
     * @return json message
     */
    public String error(AbstractMsg msg) {
        return toLog("error", msg);
    }

    /**
     * program heartbeat
     *
     * @return json message
     */
    public String heartbeat() {
        return toLog("heartbeat");
    }

    /**
     * program info log
     *
     * @param msg the line of log
     * @return json message
     */
    public String info(AbstractMsg msg) {
        return toLog("info", msg);
    }

    /**
     * program warn log
     *
     * @param msg the line of log
     * @return json message
     */
    public String warn(AbstractMsg msg) {
        return toLog("warn", msg);
    }

    /**
     * Message payload: just the map handed to the constructor. The constructor is package-private,
     * so instances come from map() and string() here.
     */
    public abstract static class AbstractMsg {
        private Map<String, Object> map;

        AbstractMsg(Map<String, Object> map) {
            this.map = map;
        }

        /**
         * return a map type msg
         *
         * @return MsgMap
         */
        public static MsgMap map() {
            return new MsgMap(MapBuilders.builder().map());

        }

        /**
         * return a string type msg
         *
         * @return MsgString
         */
        public static MsgString string(String msg) {
            // A string message is the single entry {"msg_s": msg}.
            return new MsgString(MapBuilders.builder().put("msg_s", msg).map());
        }
    }

    public static class MsgMap extends AbstractMsg {
        MsgMap(Map<String, Object> map) {
            super(map);
        }

        /**
         * put key-value
         *
         * @param key the msg key
         * @param keySuffix you must put some suffix of key, like _s , _i.and others {@link DataSuffix}
         * @param value the value of key
         * @return MsgMap
         */
        public MsgMap put(String key, DataSuffix keySuffix, Object value) {
            // keySuffix is checked first because its validator runs next. A null value always
            // fails that validator.
            Preconditions.checkNotNull(keySuffix, "keySuffix is null");
            Preconditions.checkArgument(
                    keySuffix.validator(value),
                    "keySuffix validator failure , keySuffix=[" + keySuffix + "] ,value=[" + value + "]"
            );
            // The stored key is key plus suffix. For example, "level" with _I becomes "level_i".
            // Putting the same key and suffix again overwrites the earlier value.
            super.map.put(key + keySuffix.fieldName(), value);
            return this;
        }
    }


    /**
     * Has no setters, so its content is fixed at the single msg_s entry.
     */
    static class MsgString extends AbstractMsg {
        MsgString(Map<String, Object> map) {
            super(map);
        }
    }

}
