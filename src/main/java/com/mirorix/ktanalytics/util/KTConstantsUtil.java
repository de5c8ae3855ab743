package com.mirorix.ktanalytics.util;

/**
 * KT 统计 常量
 */
public class KTConstantsUtil {

    //外网 IP，由 KTMobileUtil.initWebIP 写入；为空时用本机 IP
    public static String NET_IP = "";

    //application meta-data 中统计服务器地址的键
    public static final String ANALYTICS_URL_KEY = "KT_ANALYTICS_URL";

    //application meta-data 中外网 IP 查询地址的键
    public static final String IP_URL_KEY = "KT_IP_URL";
}
