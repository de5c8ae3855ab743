/*
 * Small helpers for building SDK requests: a blank-string test, and copying base-info fields into
 * a parameter map.
 */
package com.mirorix.sj.utils;

import com.mirorix.sj.bean.SJBaseInfo;

import java.util.Map;

/**
 * SDK工具
 */
public class SDKTools {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only counts as empty, so "  " gives true while " a " gives false.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Puts the base info's set fields into the request parameters, under the field names. A null
     * base info (not initialised yet) adds nothing.
     */
    public static void insertVariableToMap(SJBaseInfo baseInfo, Map<String, String> params) {
        if (baseInfo == null || params == null) {
            return;
        }
        putIfSet(params, "appVersionName", baseInfo.getAppVersionName());
        putIfSet(params, "appVersionCode", baseInfo.getAppVersionCode());
        putIfSet(params, "appDeviceID", baseInfo.getAppDeviceID());
        putIfSet(params, "appDeviceType", baseInfo.getAppDeviceType());
        putIfSet(params, "appCert", baseInfo.getAppCert());
        putIfSet(params, "appPackageName", baseInfo.getAppPackageName());
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        // Null fields are skipped rather than sent as a key without a value. A set field replaces
        // any value already under its key.
        if (value != null) {
            params.put(key, value);
        }
    }

}
