/*
 * Application lifecycle hooks with an onProxy prefix, one each for attachBaseContext, onCreate,
 * onConfigurationChanged and onTerminate.
 */
package com.mirorix.sj.callinterface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application生命周期回调
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();

}
