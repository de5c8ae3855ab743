/*
 * Collects device, app and network facts for analytics, mostly as independent static calls that
 * take a Context when a system service is needed. Many lookups fall back to "", "unknown" or false
 * when a service or value is missing, rather than throwing. The telephony manager is cached in a
 * static field after the first successful lookup and reused by later calls. initWebIP posts to a
 * given URL on a background thread and stores the non-empty response body in
 * KTConstantsUtil.NET_IP.
 */
package com.mirorix.ktanalytics.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class KTMobileUtil {

    public enum VersionType {
        //应用程序版本名称
        VERSIONNAME,
        //版本号
        VERSIONCODE
    }

    //是否连接网络
    public static boolean isNetworkConnected(Context context) {
        // The service is taken from the application context. The result is true while a network is
        // still connecting, not only once it is connected.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }

    // 获取当前的网络网络状态
    public static String getCurrentNetType(Context context) {
        // type stays null when there is no ConnectivityManager, when the active network is neither
        // Wi-Fi nor mobile, or when the mobile subtype is not listed below (HSUPA, for example).
        // Only a missing active network gives "unknown".
        String type = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                type = "unknown";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    default:
                }
            }
        }
        return type;
    }

    /**
     * The version code is an int turned into text, for example 42 becomes "42". An exception from
     * the package lookup is printed, and the initial "" is returned.
     */
    public static String getAppVersion(Context context, VersionType type) {
        String versioncode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            switch (type) {
                case VERSIONNAME:
                    versioncode = String.valueOf(info.versionName);
                    break;
                case VERSIONCODE:
                    versioncode = String.valueOf(info.versionCode);
                    break;
                default:
                    break;
            }
            if (versioncode == null || versioncode.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    //获取系统版本
    public static String getSystemVersion(Context context) {
        String phoneSysVer = Build.VERSION.RELEASE;
        if (phoneSysVer == null)
            return "";
        return phoneSysVer;
    }

    public static String getHardWareModel() {
        return Build.MODEL;
    }

    public static String getHardWareBrand() {
        return Build.BRAND;
    }

    //获取pad or phone
    @NonNull
    public static String getDeviceType(Context context) {
        // The size bits of screenLayout are compared against LARGE, so both large and xlarge
        // screens count as "pad", and small or normal ones as "phone".
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardAvailable() {
        // Only the MEDIA_MOUNTED state returns true. A read-only or absent card gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public void getWindowDisplay(Activity activity) {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which is 5 px.
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * 获取手机系统的语言
     *
     * @return 该手机的语言
     */
    public static String getSystemLanguage() {
        // Returns the default locale's language code, such as "en", not the display name.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取Android SDK 版本
     */
    public static String getAndroidSDKVersion() {
        String version = "";
        try {
            // Turns the integer API level into text, for example 28 becomes "28".
            version = String.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }


    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        // Only the first 30 running services are inspected, so a running service beyond that count
        // reports false.
        List<RunningServiceInfo> serviceList = manager.getRunningServices(30);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches the exact class name of the service component, so serviceName must be fully
            // qualified.
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取运营商 英文表示
     */
    private static TelephonyManager mTelephonyManager = null;

    /**
     * Maps the SIM subscriber ID prefix to an operator name. It falls back to "unknown" without
     * the service, without READ_PHONE_STATE, for a null ID, or for an unlisted prefix.
     */
    public static String getOperatorName(Context context) {


        String operatorName = "unknown";

        // The manager from the first context that yields one is kept in the static field and
        // reused for every later context.
        if (mTelephonyManager == null)
            mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null)
            return operatorName;

        // This will give info of the sim present in the phone.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {


            // Without READ_PHONE_STATE the subscriber ID is never read, so the result is
            // "unknown".
            return operatorName;
        } else {
            // The prefixes are checked in order: 46000 or 46002, then 46001, then 46003. Any other
            // ID resets the name to "unknown".
            String subscriberId = mTelephonyManager.getSubscriberId();
            if (subscriberId != null)
                if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002"))
                    operatorName = "China Mobile";
                else if (subscriberId.startsWith("46001"))
                    operatorName = "China Unicom";
                else if (subscriberId.startsWith("46003"))
                    operatorName = "China Telecom";
                else
                    operatorName = "unknown";
        }
        return operatorName;
    }


    public static String getPhoneIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
            // addresses are skipped. It gives "" when none is found or when the enumeration
            // throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    public static String getOSType() {
        // Any os.name value ending in "Linux" is reported as "Android". Other values are passed
        // through unchanged.
        String osType = System.getProperty("os.name");
        if (osType.endsWith("Linux"))
            return "Android";
        return osType;
    }

    /**
     * 获取本地 MAC 地址
     */
    public static String getLocalMacAddress(Context context) {
        String macAddrString = "";

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return macAddrString;

        WifiInfo info = wifi.getConnectionInfo();
        if (info == null)
            return macAddrString;

        // Whatever WifiInfo reports is returned as is. "" appears only when the Wi-Fi service or
        // its connection info is missing.
        macAddrString = info.getMacAddress();

        return macAddrString;
    }

    public static void initWebIP(final String ipUrl) {
        // AsyncTask.execute queues the runnable on the shared serial executor, so this method
        // returns at once, and NET_IP changes only later, if at all.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ipUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // Connect and read each time out after 10 seconds, and a timeout ends in the
                    // catch block below.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(10000);

                    // The request body is a single form-style appid field, sent before the
                    // response code is read.
                    DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                    output.writeBytes("appid=" + "YOUR_APP_ID");
                    output.flush();
                    output.close();

                    //200 请求成功
                    if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                        //IP 地址
                        InputStream input = urlConnection.getInputStream();
                        // The lines are joined with no separator, so line breaks in the response
                        // body are dropped.
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(input));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        String currentIP = builder.toString();
                        // Only a 200 response with a non-empty body overwrites NET_IP. Errors and
                        // empty replies leave the previous value in place.
                        if (builder.length() != 0) KTConstantsUtil.NET_IP = currentIP;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
