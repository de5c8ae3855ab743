/*
 * Sends analytics events over HTTP. init stores the application context, app id and channel, reads
 * the server URL and an IP lookup address from the application's meta-data, and hands the lookup
 * address to KTMobileUtil.initWebIP. onEvent then gathers the caller's five ids and device and app
 * details into an ordered map, signs it, and posts it as a form body on a background thread. The
 * singleton keeps the values from the last init, which onEvent reads; nothing is queued, so an
 * event sent before init is dropped.
 */
package com.mirorix.ktanalytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.mirorix.ktanalytics.util.KTConstantsUtil;
import com.mirorix.ktanalytics.util.KTDateUtil;
import com.mirorix.ktanalytics.util.KTMd5Tools;
import com.mirorix.ktanalytics.util.KTMobileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KT 统计：init 后 onEvent 把一条事件 POST 到 application meta-data KT_ANALYTICS_URL 所指的地址。
 */
public class KTAnalysis {

    private static final String TAG = "KTAnalysis";

    /**
     * Created lazily under the class lock in getInstance; one instance serves the whole process.
     */
    private static KTAnalysis instance;

    private Context context;
    private String appId;
    private String channel;
    private String url;

    private KTAnalysis() {
    }

    public static synchronized KTAnalysis getInstance() {
        if (instance == null) {
            instance = new KTAnalysis();
        }
        return instance;
    }

    public void init(Context context, String appId, String channel) {
        // Keeping the application context rather than the one passed in means the singleton does
        // not hold an activity after that activity ends.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.channel = channel;
        // Stays null when the meta-data is missing or the lookup fails, and is still passed to
        // initWebIP below.
        String ipUrl = null;
        try {
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(
                    this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                url = info.metaData.getString(KTConstantsUtil.ANALYTICS_URL_KEY);
                ipUrl = info.metaData.getString(KTConstantsUtil.IP_URL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        KTMobileUtil.initWebIP(ipUrl);
    }

    /**
     * Sends nothing before init or when no URL is set. The sign is the lowercase hex
     * KTMd5Tools.toMD5UTF8(app_id + type + time), time being KTDateUtil.getCurrentTime() in seconds.
     */
    public void onEvent(String type, String areaId, String serverId, String roleId, String accountId) {
        // Every early return here is logged and the event is lost, not retried.
        if (context == null || url == null || url.length() == 0) {
            Log.d(TAG, "onEvent " + type + " not sent: not initialised");
            return;
        }
        // The same time string goes into both the time field and the sign, so the two always
        // match.
        String time = String.valueOf(KTDateUtil.getCurrentTime());
        String ip = KTConstantsUtil.NET_IP;
        // KTConstantsUtil.NET_IP is used when it is set; a null or empty value falls back to the
        // phone's own IP.
        if (ip == null || ip.length() == 0) {
            ip = KTMobileUtil.getPhoneIp();
        }

        // LinkedHashMap keeps insertion order, so the fields in the body always appear in the
        // order they are put below.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", type);
        params.put("area_id", areaId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("account_id", accountId);
        params.put("app_id", appId);
        params.put("channel", channel);
        params.put("net_type", KTMobileUtil.getCurrentNetType(context));
        params.put("app_version", KTMobileUtil.getAppVersion(context, KTMobileUtil.VersionType.VERSIONNAME));
        params.put("os_version", KTMobileUtil.getSystemVersion(context));
        params.put("model", KTMobileUtil.getHardWareModel());
        params.put("brand", KTMobileUtil.getHardWareBrand());
        params.put("device_type", KTMobileUtil.getDeviceType(context));
        params.put("operator", KTMobileUtil.getOperatorName(context));
        params.put("ip", ip);
        params.put("language", KTMobileUtil.getSystemLanguage());
        params.put("sdk_version", KTMobileUtil.getAndroidSDKVersion());
        params.put("time", time);
        // The signed input is a plain concatenation without separators; for example, app id 1,
        // type login and time 100 give 1login100.
        params.put("sign", KTMd5Tools.toMD5UTF8(appId + type + time));
        // Copied into a final local so the background task uses the URL as of this call, even if a
        // later init changes the field.
        final String target = url;

        // The request runs on AsyncTask's shared executor, so onEvent returns at once and no
        // network I/O happens on the caller's thread; the outcome is only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Null values are sent as empty fields, not as the text null. Every value
                        // is URL-encoded as UTF-8, so a space, for example, becomes +.
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }

                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    // Both timeouts are 10 s, so a stalled connect or read ends the task with an
                    // exception after about that long.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    // getResponseCode waits for the server's answer. Codes below 400 come on the
                    // input stream and others on the error stream, which can be null, hence the
                    // check.
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        // The response body is closed without being read; only the status code is
                        // logged.
                        in.close();
                    }
                    conn.disconnect();
                    Log.d(TAG, "onEvent " + params.get("type") + " response " + code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
