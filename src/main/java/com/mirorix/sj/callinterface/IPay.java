/*
 * Payment plugin type, tagged 2 as against IUser's 1, whose pay takes an SJPayParams.
 */
package com.mirorix.sj.callinterface;

import com.mirorix.sj.bean.SJPayParams;

/**
 * 支付插件接口
 */
public interface IPay extends IPlugin {

    int PLUGIN_TYPE = 2;

    void pay(SJPayParams params);

}
