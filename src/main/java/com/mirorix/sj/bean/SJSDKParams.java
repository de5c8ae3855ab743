/*
 * Holds SDK settings as string key/value pairs in a HashMap and converts them when read. Each
 * typed getter gets the raw text through getString and parses it, so a missing key gives null (or
 * 0 from getInt) and text that doesn't parse throws NumberFormatException.
 */
package com.mirorix.sj.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK参数类
 */
public class SJSDKParams {

    private Map<String, String> configs;

    public SJSDKParams() {
        configs = new HashMap<String, String>();
    }

    /**
     * Copies each entry of kvMap through put, so later changes to kvMap don't reach this object; a
     * null map leaves it empty.
     */
    public SJSDKParams(Map<String, String> kvMap) {
        this();
        if (kvMap != null) {
            for (Map.Entry<String, String> entry : kvMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        // parseBoolean never throws: only "true", in any case, gives true, and any other text such
        // as "1" gives false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value == null ? null : Byte.parseByte(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value == null ? null : Float.parseFloat(value);
    }

    /**
     * Unlike the other getters this returns the primitive 0 for a missing key, so a missing key
     * and a stored "0" read the same.
     */
    public int getInt(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.parseLong(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value == null ? null : Short.parseShort(value);
    }

    public String getString(String key) {
        // An absent key and a key stored with a null value both give null.
        return this.configs.containsKey(key) ? this.configs.get(key) : null;
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.configs.entrySet()) {
            // One key=value line per entry, in HashMap iteration order, which is unspecified.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

}
