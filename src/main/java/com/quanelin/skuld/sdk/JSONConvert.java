package com.quanelin.skuld.sdk;

import java.util.Map;

/**
 * turns a log map into a json string; the library's caller hands one in (for example backed by
 * fastjson), so the library itself depends on no json writer
 *
 */
public interface JSONConvert {

    /**
     * @param map the log line
     * @return the map as a json object string
     */
    String toJSONString(Map<String, Object> map);
}
