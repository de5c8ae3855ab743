/*
 * Implements IAnalytics by turning each lifecycle or game event into one form POST. Every method
 * builds its own parameter map and hands it to post. post drops the event unless the SDK has
 * analytics switched on and an analytics URL set; otherwise it adds the common fields and sends
 * the form on a new thread. Callers therefore never block on the network and never see the result,
 * which is only logged. isSupport answers from a fixed list of the method names implemented here.
 */
package com.mirorix.sj.plugin;

import android.content.Context;

import com.mirorix.sj.callinterface.IAnalytics;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.SDKTools;
import com.mirorix.sj.utils.SJHttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SJ统计：每个事件以表单POST到SJSDK.getAnalyticsURL()（在后台线程），仅当开发者参数SJ_ANALYTICS为true
 */
public class SJAnalytics implements IAnalytics {

    private static final String TAG = "SJAnalytics";
    /**
     * Method names that isSupport accepts. Matching is exact and case-sensitive, so "onresume" is
     * not supported.
     */
    private static final List<String> SUPPORTED = Arrays.asList("init", "onResume", "onPause",
            "setEvent", "setLoginSuccess", "setRegister", "setOrder", "setPayment");

    private static SJAnalytics instance;

    private SJAnalytics() {
    }

    public static SJAnalytics getInstance() {
        if (instance == null)
            instance = new SJAnalytics();
        return instance;
    }

    @Override
    public boolean isSupport(String method) {
        return SUPPORTED.contains(method);
    }

    @Override
    public void init(Context context) {
        // A fresh mutable map is needed each time, because post adds the common fields to the map
        // it is given.
        post("init", new HashMap<String, String>());
    }

    @Override
    public void onResume(Context context) {
        post("onResume", new HashMap<String, String>());
    }

    @Override
    public void onPause(Context context) {
        post("onPause", new HashMap<String, String>());
    }

    @Override
    public void setEvent(Context context, String appName, String obj) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appName", appName);
        params.put("obj", obj);
        post("setEvent", params);
    }

    @Override
    public void setLoginSuccess(Context context, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        post("setLoginSuccess", params);
    }

    @Override
    public void setRegister(Context context, String userId, String registerType, boolean state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("registerType", registerType);
        // The boolean is sent as the text "true" or "false".
        params.put("state", String.valueOf(state));
        post("setRegister", params);
    }

    @Override
    public void setOrder(Context context, String orderId, String orderType, String amount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        params.put("amount", amount);
        post("setOrder", params);
    }

    @Override
    public void setPayment(Context context, String userId, String orderId, String orderType, String amount, String payType, String line, String serverid, String amountType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        params.put("amount", amount);
        params.put("payType", payType);
        params.put("line", line);
        params.put("serverid", serverid);
        params.put("amountType", amountType);
        post("setPayment", params);
    }

    private void post(String event, final Map<String, String> params) {
        final SJSDK sdk = SJSDK.getInstance();
        // Checked on every call rather than once, so switching analytics on or off takes effect
        // from the next event.
        if (!sdk.isUseSJAnalytics())
            return;
        final String url = sdk.getAnalyticsURL();
        // A null, empty or blank URL drops the event silently.
        if (SDKTools.isNullOrEmpty(url))
            return;
        // The common fields are put after the caller's, so a caller parameter named event, appid,
        // pchannel or timestamp is overwritten.
        params.put("event", event);
        params.put("appid", "" + sdk.getAppID());
        params.put("pchannel", sdk.getPChannel());
        // Unix seconds by integer division: 12345678 ms becomes "12345".
        params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
        // Base-info fields are added last and overwrite any key of the same name. Nothing is added
        // while the base info is null.
        SDKTools.insertVariableToMap(sdk.getSJBaseInfo(), params);
        // One new thread per event. This thread does not touch the map after start, so the worker
        // reads it alone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null on any failure or on a non-200 answer; either way it is only logged.
                String result = SJHttpUtils.httpPost(url, params);
                Log.d(TAG, "post " + params.get("event") + " result:" + result);
            }
        }, "sj-analytics").start();
    }

}
