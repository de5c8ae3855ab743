/*
 * Declares the calls an analytics plugin must accept: init, resume and pause hooks plus reports of
 * events, logins, registrations, orders and payments, each given a Context, with PLUGIN_TYPE fixed
 * at 5.
 */
package com.mirorix.sj.callinterface;

import android.content.Context;

/**
 * 统计接口
 */
public interface IAnalytics extends IPlugin {

    int PLUGIN_TYPE = 5;

    void init(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void setEvent(Context context, String appName, String obj);

    void setLoginSuccess(Context context, String userId);

    void setRegister(Context context, String userId, String registerType, boolean state);

    void setOrder(Context context, String orderId, String orderType, String amount);

    void setPayment(Context context, String userId, String orderId, String orderType, String amount, String payType, String line, String serverid, String amountType);

}
