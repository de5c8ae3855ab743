/*
 * Plain mutable bean of app and device details. Each of its six string fields is null until its
 * setter is called and is returned unchanged by its getter. Nothing is validated or derived, so
 * callers decide the formats; the version code, for example, is kept as a string. toString lists
 * all six fields in declaration order, which makes it usable for logging a whole instance.
 */
package com.mirorix.sj.bean;

/**
 * 应用和设备的基础信息，随请求一起提交
 */
public class SJBaseInfo {

    private String appVersionName;
    private String appVersionCode;
    private String appDeviceID;
    private String appDeviceType;
    private String appCert;
    private String appPackageName;

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppDeviceID() {
        return appDeviceID;
    }

    public void setAppDeviceID(String appDeviceID) {
        this.appDeviceID = appDeviceID;
    }

    public String getAppDeviceType() {
        return appDeviceType;
    }

    public void setAppDeviceType(String appDeviceType) {
        this.appDeviceType = appDeviceType;
    }

    public String getAppCert() {
        return appCert;
    }

    public void setAppCert(String appCert) {
        this.appCert = appCert;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public String toString() {
        // String concatenation turns unset fields into the text null instead of throwing.
        return "SJBaseInfo{appVersionName=" + appVersionName
                + ", appVersionCode=" + appVersionCode
                + ", appDeviceID=" + appDeviceID
                + ", appDeviceType=" + appDeviceType
                + ", appCert=" + appCert
                + ", appPackageName=" + appPackageName + "}";
    }

}
