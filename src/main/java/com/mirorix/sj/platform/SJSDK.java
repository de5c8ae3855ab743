/*
 * Acts as the single hub between a game's Activity and Application lifecycle and the SDK's user,
 * pay, share and analytics plugins. An Application proxy first calls onAppAttachBaseContext, which
 * loads the SDK parameters and metadata and creates the proxied application listeners. The game
 * then calls init, which checks runtime permissions before running initAfterPermission. That step
 * gathers device info, starts background requests for the network IP and channel flag, and checks
 * for an update that decides whether the plugins initialize. Login and account-switch results go
 * through AuthTask to onAuthResult, which stores the user IDs; Activity lifecycle calls are passed
 * on to every registered IActivityCallback.
 */
package com.mirorix.sj.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.mirorix.ktdeviceutil.MiroRixDeviceUtil;
import com.mirorix.sj.bean.SJBaseInfo;
import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.callinterface.IApplicationListener;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.callinterfaceimpl.ActivityCallbackAdapter;
import com.mirorix.sj.download.ApkUpdateUtils;
import com.mirorix.sj.download.UpdateCallback;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.plugin.PluginFactory;
import com.mirorix.sj.plugin.SJAnalytics;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.plugin.SJShare;
import com.mirorix.sj.plugin.SJUser;
import com.mirorix.sj.utils.EncryptUtils;
import com.mirorix.sj.utils.SDKTools;
import com.mirorix.sj.utils.SJHttpUtils;
import com.mirorix.sj.verify.SJVerify;
import com.mirorix.sj.verify.UToken;
import com.sujie.checkpermission.CheckPermission;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SJSDK {

    /**
     * Created lazily by getInstance; the background runnables reach this same object through
     * getInstance rather than through an outer reference.
     */
    private static SJSDK instance;

    /**
     * Metadata key naming one more application listener class; it is added after the proxy list,
     * so its callbacks run last.
     */
    private static final String APP_GAME_NAME = "SJ_Game_Application";
    /**
     * Metadata key holding a comma-separated list of IApplicationListener class names, created in
     * list order.
     */
    private static final String APP_PROXY_NAME = "SJ_APPLICATION_PROXY_NAME";
    /**
     * Prefix joined to class names that start with a dot, so ".Foo" resolves to "com.sj.sdk.Foo".
     */
    private static final String DEFAULT_PKG_NAME = "com.sj.sdk";
    private static final String LOGIC_CHANNEL_CPS = "sj_cps_channel";
    /**
     * Game Activity set by init or setContext; used for the permission check, package lookups and
     * the fallback path in runOnMainThread.
     */
    private Activity context;
    private Application application;
    private int channel;
    /**
     * Loaded in onAppAttachBaseContext; initCPS_channel reads it with no null check, so that
     * method must run before init.
     */
    private Bundle metaData;
    /**
     * SDK parameters from PluginFactory; most getters look up a key here and fall back to values
     * passed to init or to fixed defaults.
     */
    private SJSDKParams developInfo;
    private String TAG = SJSDK.class.getSimpleName();
    private String sj_extension="";
    /**
     * Set together with sjUserID and tokenData only when a token verifies successfully; a failed
     * verification leaves earlier values in place.
     */
    private String sdkUserID=null;//sdk用户ID
    private String sjUserID=null;//SJ用户ID

    private UToken tokenData=null;//token数据
    private String sdkToken=null;
    /**
     * Volatile because initChannel_flag writes it on a background thread while getCurrChannel
     * reads it on others; it stays null until that request returns state 1.
     */
    private volatile String channel_flag=null;//渠道
    private String cps_channel=null;

    /**
     * Filled asynchronously by initWebIP; it stays an empty string until a non-empty 200 response
     * arrives.
     */
    private String netIP="";//网络iP
    private String pchannel=null;
    private volatile String sj_channel=null;

    /**
     * These three hold the values passed to init; the SJ_APPID, SJ_APPKEY and SJ_PRIVATEKEY
     * entries in developInfo take priority when present.
     */
    private int mGamePassedAppid = 0;
    private String mGamePassedAppkey = null;
    private String mGamePassedPrivateKey = null;

    private SJBaseInfo sjBaseInfo = null;

    /**
     * Bound to the main looper when the object is built, so runOnMainThread posts through it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * setSDKListener keeps this list free of nulls and duplicates; every result method notifies
     * the listeners in the order they were added.
     */
    private List<ISJSDKListener> listeners = new ArrayList<>();
    private List<IActivityCallback> activityCallbacks = new ArrayList<>(1);
    private List<IApplicationListener> applicationListeners = new ArrayList<>(2);

    private SJSDK() {
    }

    /**
     * Below API 23, permissions are granted at install time, so initialization continues at once.
     * Otherwise, if CheckPermission reports success, it continues directly; if not, a callback
     * waits for the permission result. The callback is added to activityCallbacks, so the game
     * Activity must forward onRequestPermissionResult to this SDK or initialization never resumes.
     */
    private void checkpermission(String[] manifestPermissionList) {

        Log.e("H5SDK","获取权限请求:::::::"+ manifestPermissionList);
        android.util.Log.e("H5SDK","获取权限请求:::::::"+ manifestPermissionList);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            initAfterPermission();
            return;
        }
        CheckPermission.checkPermissions(context, manifestPermissionList);
        if (CheckPermission.isSuc()) {
            initAfterPermission();
        } else {

            // Each time this path runs it registers a new anonymous adapter, and that adapter
            // stays registered afterwards.
            setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case CheckPermission.REQUEST_CODE:
                            // An empty result array, which Android delivers when the request is
                            // interrupted, does nothing, and initialization stays pending.
                            if (grantResults.length > 0) {

                                List<String> listPermissionsNeeded = new ArrayList<>();
                                List<String> hasPermission = new ArrayList<>();
                                // permissions[i] pairs with grantResults[i], so the two lists
                                // split the request by index.
                                for(int i=0;i<grantResults.length;i++) {
                                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                        listPermissionsNeeded.add(permissions[i]);
                                    }else{
                                        hasPermission.add(permissions[i]);
                                    }
                                }

                                // Initialization continues only when every permission was granted;
                                // any denial shows the hint dialog and stops here.
                                if(listPermissionsNeeded.isEmpty()){
                                    initAfterPermission();
                                    return;
                                }
                                CheckPermission.showHintDialog(context, listPermissionsNeeded);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Lazy creation with no locking; the first call builds the single instance.
     */
    public static SJSDK getInstance() {
        if (instance == null)
            instance = new SJSDK();
        return instance;
    }

    /**
     * Runs the setup steps in a fixed order. initializeBaseInfo runs synchronously, while
     * initWebIP and initChannel_flag return at once and finish later on background threads, so
     * their fields may still be unset when the plugins start. The update callback is registered
     * before checkUpdate so that its result can decide in initPlugs whether the plugins
     * initialize.
     */
    private void initAfterPermission() {

        //初始化应用和设备相关的信息
        initializeBaseInfo();
        //获取external_IP
        initWebIP();
        //初始化本地包的CPS渠道
        initCPS_channel();
        //获取sj_channel和channel_flag
        initChannel_flag();

        // The SJ_APPID value in developInfo wins over the appid passed to init; with neither, this
        // is 0.
        int appID = getAppID();
        Log.e("SJSDK","appupdate  appid=="+appID);

        ApkUpdateUtils.getInstance().init(context, appID+"", getPChannel(), new UpdateCallback() {
            @Override
            public void onUpdateCallback(boolean need_update) {
                initPlugs(need_update);
            }
        });

        // Both URLs come straight from developInfo, so the SDK parameters must already be loaded
        // by onAppAttachBaseContext.
        ApkUpdateUtils.getInstance().updateStatistics(getSDKParams().getString("sj_sdk_update_log_url"));
        ApkUpdateUtils.getInstance().checkUpdate(getSDKParams().getString("sj_sdk_update_url"));
    }

    /**
     * Plugins initialize only when no update is required; otherwise nothing here runs. They start
     * on the main thread in the order user, pay, share, analytics. An exception from one skips the
     * ones after it, and the exception is only printed.
     */
    private void initPlugs(boolean need_update) {
        if (!need_update) {
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        SJUser.getInstance().init();
                        SJPay.getInstance().init();
                        SJShare.getInstance().init();
                        SJAnalytics.getInstance().init(SJSDK.this.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends a POST of "appid=<id>" to getipURL on a background thread, with 10-second connect and
     * read timeouts. On HTTP 200 the whole body becomes the net IP. An empty body, any other
     * status or any exception leaves netIP unchanged.
     */
    private void initWebIP() {

        AsyncTask.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    URL task_url = new URL(getipURL());
                    HttpURLConnection conn = (HttpURLConnection) task_url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko)Chrome/56.0.2924.87 Safari/537.36");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setReadTimeout(10000); //milliseconds
                    conn.setConnectTimeout(10000); // milliseconds
                    PrintWriter out = new PrintWriter(conn.getOutputStream());
                    String post_data = "appid=" + getAppID();
                    out.write(post_data);
                    out.flush();
                    out.close();

                    int response_code = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == response_code) {
                        InputStream is = conn.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        StringBuilder strBuilder = new StringBuilder();
                        // readLine drops line breaks, so a body of several lines is joined into
                        // one string with no separators.
                        while ((line = bufferedReader.readLine()) != null) {
                            strBuilder.append(line);
                        }
                        bufferedReader.close();
                        if (strBuilder.length() == 0)
                        {
                            Log.d(TAG, "SJSDK initWebIP2 strBuilder length is 0");
                            return;
                        }
                        Log.i(TAG, "SJSDK initWebIP2 strBuilder=" + strBuilder);
                        SJSDK.getInstance().setNetIP("" + strBuilder);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * A non-empty value read here makes getLogicChannel prefer it over both the server
     * channel_flag and SJ_Channel.
     */
    private void initCPS_channel() {
        cps_channel = metaData.getString("sj_cps_channel");
    }
    /**
     * Turns a class name into a listener by reflection, which needs a public no-argument
     * constructor. It returns null for an empty name or when the class is missing, abstract or
     * inaccessible. A class that does not implement IApplicationListener throws
     * ClassCastException, which this method does not catch.
     */
    private IApplicationListener newApplicationInstance(Application application, String className) {
        IApplicationListener app = null;
        if ((className != null) && (!SDKTools.isNullOrEmpty(className))) {
            if (className.startsWith(".")) {
                className = DEFAULT_PKG_NAME + className;
            }
            try {
                Class<?> appClass = Class.forName(className);
                app = (IApplicationListener) appClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return app;
    }

    /**
     * Maps the verification outcome to state 6 on success and 7 otherwise, then tells every
     * listener either way. On success it stores the SDK user ID, the platform user ID as a string,
     * and the whole token.
     */
    private void onAuthResult(UToken token) {

        int state = 7;

        if(token.isSuc()){
            state = 6;
            sdkUserID = token.getSdkUserID();
            sjUserID = ""+token.getUserID();
            tokenData = token;
        }
        for (ISJSDKListener l : this.listeners) {
            l.onAuthResult(state, token);
        }
    }

    /**
     * Passes the Activity's base context on to every activity callback; the same fan-out pattern
     * repeats in the lifecycle methods below.
     */
    public void attachBaseContext(Context context) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.attachBaseContext(context);
            }
        }
    }

    /**
     * Returns null when no SDK parameters are loaded, unlike the auth and pay URLs, which fall
     * back to a default host. Otherwise an explicit SJ_ANALYTICS_URL wins. If it is absent,
     * "/user" is appended to the server URL, and a blank server value gives null.
     */
    public String getAnalyticsURL() {
        String analytics_url = null;
        if (developInfo != null) {
            if (developInfo.contains("SJ_ANALYTICS_URL")) {
                analytics_url = developInfo.getString("SJ_ANALYTICS_URL");
            } else {
                analytics_url = getSJServerURL();
                if (analytics_url != null) {
                    analytics_url = analytics_url + "/user";
                }
            }
        }
        return analytics_url;
    }

    /**
     * Same override pattern as getAppKey and getPrivateKey: the value passed to init is used
     * unless developInfo has the matching key.
     */
    public int getAppID() {
        int appID = mGamePassedAppid;

        if (developInfo != null) {
            if (developInfo.contains("SJ_APPID"))
                appID = developInfo.getInt("SJ_APPID");
        }
        return appID;
    }

    public String getAppKey() {
        String appKey = mGamePassedAppkey;

        if (developInfo != null) {
            if (developInfo.contains("SJ_APPKEY"))
                appKey = developInfo.getString("SJ_APPKEY");
        }
        return appKey;
    }

    public Application getApplication() {
        return this.application;
    }

    /**
     * There are three cases: with no parameters, a default host path is used; with parameters but
     * no SJ_AUTH_URL, "/user/getToken" is appended to getSJServerURL, giving null if the server
     * value is blank; otherwise the explicit entry is used as is. isAuth depends on this being
     * non-null.
     */
    public String getAuthURL() {
        String auth_url = null;
        if (developInfo == null)
        {
            auth_url = "http://test.passport.game-platform.example/user/getToken";
        }
        else if (!developInfo.contains("SJ_AUTH_URL")) {
                auth_url = getSJServerURL();
                if (auth_url != null)
                    auth_url = auth_url + "/user/getToken";
        } else
            auth_url = developInfo.getString("SJ_AUTH_URL");
        return auth_url;
    }

    /**
     * Returns an empty string, never null from this method itself, when the key or the parameters
     * are missing; getChannelAppkey behaves the same.
     */
    public String getChannelAppid() {
        String appid =  "";

        if (developInfo != null) {
            if (developInfo.contains("appid"))
                appid = developInfo.getString("appid");
        }
        return appid;
    }

    public String getChannelAppkey() {
        String appkey = "";
        if (developInfo != null) {
            if (developInfo.contains("appkey"))
                appkey = developInfo.getString("appkey");
        }
        return appkey;
    }

    public Activity getContext() {
        return context;
    }

    /*
    * 获取最后的channel_flag(sj_channel, channel_flag)
    * */
    public String getCurrChannel() {
        String logic_channel = "";

        if (null != this.channel_flag && !this.channel_flag.isEmpty())
        {
            logic_channel = this.channel_flag;
            Log.i("SJSDK", "getLogicChannel is have channel_flag:" + this.channel_flag);
        } else {
            Log.i("SJSDK", "getLogicChannel is no channel_flag:" + this.channel_flag);
            if (developInfo != null) {
                if (developInfo.contains("SJ_Channel"))
                logic_channel = developInfo.getString("SJ_Channel");
            }
        }
        return logic_channel;
    }

    /**
     * 当前渠道，优先使用CPS渠道
     */
    public String getLogicChannel() {
        String logic_channel = "";

        if (null != this.cps_channel && !this.cps_channel.isEmpty())
        {
            logic_channel = this.cps_channel;
            Log.i("SJSDK", "getLogicChannel0 is " + this.cps_channel);
        }else {
            logic_channel = getCurrChannel();
            Log.i("SJSDK", "getLogicChannel1 is " + logic_channel);

        }

        return logic_channel;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getNetIP() {
        return netIP;
    }

    /**
     * Null when no parameters are loaded or when the server value is blank; isGetOrder reports
     * exactly that.
     */
    public String getOrderURL() {
        String order_url = null;
        if (developInfo != null) {
            if (developInfo.contains("SJ_ORDER_URL")) {
                order_url = developInfo.getString("SJ_ORDER_URL");
            } else {
                order_url = getSJServerURL();
                if (order_url != null) {
                    order_url = order_url + "/pay/getOrderID";
                }
            }
        }
        return order_url;
    }
    /*
    * 获取本地包的渠道
    * */
    public String getPChannel() {
        String pchannel = "sujie";

        if (developInfo != null) {
            if (developInfo.contains("SJ_Channel"))
                pchannel = developInfo.getString("SJ_Channel");
        }
        return pchannel;
    }

    /**
     * Follows the same three-way choice as getAuthURL, using the SJ_PAY_URL key and its own path
     * suffix.
     */
    public String getPayURL() {
        String pay_url = null;
        if (developInfo == null)
            pay_url = "http://test.passport.game-platform.example/pay/getOrderId";
        else if (!developInfo.contains("SJ_PAY_URL")) {
            pay_url = getSJServerURL();
            if (pay_url != null)
                pay_url = pay_url + "/pay/getOrderId";
        } else
            pay_url = developInfo.getString("SJ_PAY_URL");
        return pay_url;
    }
    public String getPrivateKey() {
        String privatekey = mGamePassedPrivateKey;

        if (developInfo != null) {
            if (developInfo.contains("SJ_PRIVATEKEY"))
                privatekey = developInfo.getString("SJ_PRIVATEKEY");
        }
        return privatekey;
    }
    public SJSDKParams getSDKParams()
    {
        return this.developInfo;
    }
    public String getSDKUserID()
    {
        return sdkUserID;
    }

    /**
     * Returns an empty string when the key or the parameters are missing.
     */
    public String getSDKVersionCode() {
        String version = "";
        if (developInfo != null) {
            if (developInfo.contains("SJ_SDK_VERSION_CODE"))
                version = developInfo.getString("SJ_SDK_VERSION_CODE");
        }
        return version;
    }


    public SJBaseInfo getSJBaseInfo() {
        return sjBaseInfo;
    }

    /**
     * Has no parameters or no SJSERVER_URL key: the default host is used. A blank or
     * whitespace-only value gives null, which makes every URL built from it null. Otherwise
     * trailing slashes are removed one at a time, so "x//" becomes "x" before paths such as
     * "/user" are appended.
     */
    public String getSJServerURL() {
        String server_url = null;
        if (developInfo != null && developInfo.contains("SJSERVER_URL")) {
            server_url = developInfo.getString("SJSERVER_URL");
            if (server_url != null && (server_url.trim().length() != 0)) {
                while (server_url.endsWith("/"))
                    server_url = server_url.substring(0, server_url.length() - 1);
            } else {
                server_url = null;
            }
        } else {
            server_url = "http://test.passport.game-platform.example";
        }

        return server_url;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    /**
     * Same pattern as getAuthURL, with the SJ_SimpleLogin_URL key; getSimplePayURL below uses
     * SJ_SimplePay_URL.
     */
    public String getSimpleLoginURL() {
        String login_url = null;
        if (developInfo == null)
            login_url = "http://test.passport.game-platform.example/v1_0/platform/login";
        else if (!developInfo.contains("SJ_SimpleLogin_URL")) {
            login_url = getSJServerURL();
            if (login_url != null)
                login_url = login_url + "/v1_0/platform/login";
        } else
            login_url = developInfo.getString("SJ_SimpleLogin_URL");
        return login_url;
    }

    public String getSimplePayURL() {
        String sp_url = null;
        if (developInfo == null)
            sp_url = "http://test.passport.game-platform.example/pay/pplatform/paycallback";
        else if (!developInfo.contains("SJ_SimplePay_URL")) {
            sp_url = getSJServerURL();
            if (sp_url != null)
                sp_url = sp_url + "/pay/pplatform/paycallback";
        } else
            sp_url = developInfo.getString("SJ_SimplePay_URL");
        return sp_url;
    }

    public String getSjExtension() {
        return this.sj_extension;
    }
    public String getSjUserID() {
        return sjUserID;
    }

    /**
     * 0 when the key or the parameters are missing.
     */
    public int getSubChannel() {
        int subChannel = 0;
        if (developInfo != null)
            if (developInfo.contains("SJ_Sub_Channel"))
                subChannel = developInfo.getInt("SJ_Sub_Channel");

        return subChannel;
    }

    public UToken getUToken() {
        return tokenData;
    }

    /**
     * A stored null or empty string both come back as an empty string.
     */
    public String getVersion() {
        String version = "";
        if (developInfo != null) {
            if (developInfo.contains("SJ_Version")) {
                version = developInfo.getString("SJ_Version");
                if ((version == null) || (version.equals("")))
                    version = "";
            }
        }
        return version;
    }

    /**
     * Has no override key of its own. When the server value is blank this is null, so the URL
     * constructor in initWebIP throws and the exception is only printed.
     */
    public String getipURL() {
        String ip_url = null;
        if (developInfo == null)
            ip_url = "http://test.passport.game-platform.example/v1_0/platform/getrealip";
        else {
            ip_url = getSJServerURL();
            if (ip_url != null)
                ip_url = ip_url + "/v1_0/platform/getrealip";
        }
        return ip_url;
    }

    /**
     * With a null listener it only logs and skips everything else, including the permission check.
     * The appid, key and Activity are stored before checkpermission because initAfterPermission
     * may run synchronously inside it and read them.
     */
    public void init(Activity activity,int appid,String appkey,String privatekey,ISJSDKListener listener) {
        if (listener == null)
            Log.d("SJSDK", "SJInitListener must be not null.");
        else {
            this.context = activity;

            this.mGamePassedAppid = appid;
            this.mGamePassedAppkey = appkey;
            this.mGamePassedPrivateKey = privatekey;
            checkpermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
            setSDKListener(listener);//设置监听
        }
    }
    /**
     * Signs the request as md5(appID + appKey + seconds): with appid 100, appkey "k" and time T,
     * the signed text is "100kT". It posts appid, pchannel, timestamp and sign. On state 1 it
     * parses the "data" string as nested JSON and stores sj_channel and channel_flag; optString
     * stores "" for a missing field. Any other state only logs. A missing state field throws an
     * exception that is printed.
     */
    public void initChannel_flag() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                        Map<String, String> paramMap = new HashMap<>();

                        // The time is in whole seconds, not milliseconds, and the same string goes
                        // into both the signature and the timestamp field.
                        String timestamp = "" + (System.currentTimeMillis() / 1000);
                        String content = SJSDK.getInstance().getAppID() + SJSDK.getInstance().getAppKey() + timestamp;

                        String sign = EncryptUtils.md5(content.getBytes("UTF-8"));
                        paramMap.put("appid", SJSDK.getInstance().getAppID()+"");
                        paramMap.put("pchannel", SJSDK.getInstance().getPChannel());
                        paramMap.put("timestamp", timestamp);
                        paramMap.put("sign", sign);

                        String HttpResult = SJHttpUtils.httpPost(getSJServerURL() + "/v1_0/app/gameinit", paramMap);
                        Log.i("SJSDK", "gameinit HttpResult:" + HttpResult);
                        if ((HttpResult == null) || (HttpResult.isEmpty())) {
                            Log.d(TAG, "SJSDK initChannel_flag result is " + HttpResult);
                            return;
                        }
                        JSONObject jsonObj = new JSONObject(HttpResult);
                        String jsonStr = jsonObj.optString("data");
                        int state = jsonObj.getInt("state");

                        if (state == 1)
                        {
                            JSONObject authJSON = new JSONObject(jsonStr);
                            sj_channel = authJSON.optString("sj_channel");
                            channel_flag = authJSON.optString("channel_flag");
                            Log.i("SJSDK", "channel_flag is " + channel_flag);
                        } else
                        {
                            Log.d("SJSDK", "auth failed. the state is " + state);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Reuses an existing SJBaseInfo and refreshes its fields. The app cert is md5(appKey +
     * md5(first signing certificate)). A null app key puts the text "null" into that hash input.
     * If the package lookup fails, the fields keep their earlier values.
     */
    public void initializeBaseInfo() {
        if (sjBaseInfo == null)
            sjBaseInfo = new SJBaseInfo();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            String packagename_md5 = EncryptUtils.md5(packageInfo.signatures[0].toByteArray());

            Log.i("BASEINFO", packagename_md5);
            String temp = getAppKey() + packagename_md5;
            String pctoken = null;
            try {
                // If UTF-8 encoding is unavailable, pctoken stays null and the cert is stored as
                // null.
                pctoken = EncryptUtils.md5(temp.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sjBaseInfo.setAppVersionName(packageInfo.versionName);
            sjBaseInfo.setAppVersionCode(String.valueOf(packageInfo.versionCode));
            sjBaseInfo.setAppDeviceID(MiroRixDeviceUtil.getDeviceID(getContext()));
            sjBaseInfo.setAppDeviceType(android.os.Build.DEVICE);
            sjBaseInfo.setAppCert(pctoken);
            sjBaseInfo.setAppPackageName(this.context.getPackageName());
            Log.i("BASEINFO", sjBaseInfo.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login results are sent for server verification only when an auth URL can be built.
     */
    public boolean isAuth() {
        return null != this.getAuthURL();
    }

    public boolean isGetOrder() {
        return null != getOrderURL();
    }

    /**
     * 获取是否需要显示闪屏
     */
    public boolean isSDKShowSplash() {
        boolean ret = false;
        if (developInfo != null) {
            if (developInfo.contains("SJ_SDK_SHOW_SPLASH")) {
                ret = "true".equalsIgnoreCase(developInfo.getString("SJ_SDK_SHOW_SPLASH"));
            }
        }
        return ret;
    }

    /**
     * 获取是否使用SJ统计
     */
    public boolean isUseSJAnalytics() {
        boolean ret = false;
        if (developInfo != null) {
            if (developInfo.contains("SJ_ANALYTICS")) {
                ret = "true".equalsIgnoreCase(developInfo.getString("SJ_ANALYTICS"));
            }
        }
        return ret;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Must run before any other SDK call, because it sets application, developInfo and metaData.
     * Clearing the list first prevents duplicates when it runs again. Plugin info is loaded before
     * params and metadata are read. Proxy listeners are created in comma order, skipping empty
     * items such as those from ",,". The game application comes last, and each listener then
     * receives the base context in that order.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        Log.d("SJSDK", "the application is " + this.application.toString());
        MultiDex.install(application);

        applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(base);
        developInfo = PluginFactory.getInstance().getSDKParams(base);
        metaData = PluginFactory.getInstance().getMetaData(base);
        if (metaData.containsKey(APP_PROXY_NAME)) {
            String app_exts_str = metaData.getString(APP_PROXY_NAME);
            for (String item : app_exts_str.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    Log.d("SJSDK", "add a new application listener:" + item);
                    IApplicationListener app_listener = newApplicationInstance(application, item);
                    if (app_listener != null) {
                        applicationListeners.add(app_listener);
                    }
                }
            }
        }
        if (metaData.containsKey(APP_GAME_NAME)) {
            String gameApplicationName = metaData.getString(APP_GAME_NAME);
            IApplicationListener gameApplicationInstance = newApplicationInstance(application, gameApplicationName);
            if (gameApplicationInstance != null) {
                Log.e("SJSDK", "add a game application listener:" + gameApplicationName);
                applicationListeners.add(gameApplicationInstance);
            }
        }
        for(IApplicationListener app_l: applicationListeners){
            app_l.onProxyAttachBaseContext(base);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for(IApplicationListener app_l: applicationListeners){
            app_l.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * An exception from any listener stops the rest from receiving onProxyCreate; it is printed,
     * not rethrown. This includes the case where application was never set by
     * onAppAttachBaseContext.
     */
    public void onAppCreate(Application application) {
        try {
            Log.d("SJSDK", "application create.");
            Log.e("SJSDK", "the application is " + this.application.toString());
            for (IApplicationListener app_l : this.applicationListeners) {
                app_l.onProxyCreate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onBackPressed();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onCreate(savedInstanceState);
            }
        }
    }

    public void onDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onDestroy();
            }
        }
    }

    /**
     * The log line runs once per listener, so the result appears as many times as there are
     * listeners.
     */
    public void onInitResult(int state, String result) {
        for (ISJSDKListener l : this.listeners) {
            l.onInitResult(state, result);
            Log.e("SJSDK", "initresult=============" + result);
        }
    }

    /**
     * Listeners hear the raw result first; verification, when enabled, finishes later in
     * onAuthResult. Only for the one channel named in the check is the "token" field kept, as ""
     * if absent. A result that is not valid JSON leaves sdkToken unchanged.
     */
    public void onLoginResult(int state, String result) {
        for (ISJSDKListener l : this.listeners) {
            l.onLoginResult(state, result);
        }
        if (isAuth()) {
            new AuthTask().execute(result);
        }
        Log.i("SJSDK", "loginresult====" + result);
        String logic_channel = getCurrChannel();
        if (logic_channel.equals("dangle")) {//dangle渠道需要保存登录返回的token
            try {
                JSONObject jo = new JSONObject(result);
                sdkToken = jo.optString("token");
                Log.i("SJSDK", "dangleToken received");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onLogout(int state) {
        for (ISJSDKListener l : this.listeners) {
            l.onLogout(state);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onNewIntent(intent);
            }
        }
    }

    /**
     * After the callbacks, analytics is told about the pause using the stored Activity; onResume
     * mirrors this.
     */
    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onPause();
            }
        }
        SJAnalytics.getInstance().onPause(getContext());
    }

    /**
     * The pay dialog is hidden after listeners are notified, whatever the state.
     */
    public void onPayResult(int state, String result) {
        for (ISJSDKListener l : this.listeners) {
            l.onPayResult(state, result);
        }
        SJPay.getInstance().hideDialog();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onRestart();
            }
        }
    }

    /**
     * Listeners always hear the result; states 12 through 16 also close the pay dialog, and all
     * other states do nothing more.
     */
    public void onResult(int state, String result) {
        for (ISJSDKListener l : this.listeners) {
            l.onResult(state, result);
        }
        switch (state) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                //关闭支付对话框
                SJPay.getInstance().hideDialog();
                break;

            default:
                break;
        }
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onResume();
            }
        }
        SJAnalytics.getInstance().onResume(getContext());
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onSaveInstanceState(outState);
            }
        }
    }

    public void onShare(int state) {
        for (ISJSDKListener l : this.listeners) {
            l.onShare(state);
        }
    }

    public void onStart() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onStart();
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback act_cb : activityCallbacks) {
                act_cb.onStop();
            }
        }
    }

    public void onSwitchAccount(int state) {
        for (ISJSDKListener l : this.listeners) {
            l.onSwitchAccount(state);
        }
    }
    /**
     * Unlike onLoginResult, this always starts verification, even when isAuth is false.
     */
    public void onSwitchAccount(int state, String account_info) {

        for (ISJSDKListener l : this.listeners) {
            l.onSwitchAccount(state, account_info);
        }
        new AuthTask().execute(account_info);
    }

    /**
     * Listeners terminate first, and the log is shut down last so their output can still be
     * written.
     */
    public void onTerminate() {
        for (IApplicationListener app_l : this.applicationListeners) {
            app_l.onProxyTerminate();
        }
        Log.destory();
    }
    /**
     * Posts through the main-looper handler; the runOnUiThread branch is used only if that handler
     * is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else {
            if (context != null)
                context.runOnUiThread(runnable);
        }
    }

    /**
     * Null and already-registered callbacks are ignored, so a callback is never added twice.
     */
    public void setActivityCallback(IActivityCallback activity_callback) {
        if (!activityCallbacks.contains(activity_callback))
            if (activity_callback != null)
                activityCallbacks.add(activity_callback);
    }

    public void setContext(Activity act) {
        this.context = act;
    }

    public void setNetIP(String ip) {
        this.netIP = ip;
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is notified once per
     * event.
     */
    public void setSDKListener(ISJSDKListener listener) {
        if (!listeners.contains(listener))
            if (listener != null)
                listeners.add(listener);
    }
    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public void setSjExtension(String extension_string) {
        this.sj_extension = extension_string;
    }

    /**
     * Verifies the login data on a background thread; onPostExecute runs on the main thread and
     * hands the token to onAuthResult. Only the first argument is used.
     */
    class AuthTask extends AsyncTask<String, Void, UToken> {

        @Override
        protected UToken doInBackground(String... params) {
            String auth_result = params[0];
            Log.d("SJSDK", "begin to auth...");
            return SJVerify.authReqData(auth_result);
        }

        @Override
        protected void onPostExecute(UToken result) {
            onAuthResult(result);
        }
    }

}
