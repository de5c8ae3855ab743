/*
 * Receives SDK outcomes, most as an int state plus a message string. onSwitchAccount comes in two
 * overloads, one adding account info, and onAuthResult delivers a UToken.
 */
package com.mirorix.sj.callinterface;

import com.mirorix.sj.verify.UToken;

/**
 * SDK回调接口
 */
public interface ISJSDKListener {

    void onInitResult(int state, String result);

    void onLoginResult(int state, String result);

    void onSwitchAccount(int state);

    void onSwitchAccount(int state, String accountInfo);

    void onLogout(int state);

    void onPayResult(int state, String result);

    void onShare(int state);

    void onResult(int state, String message);

    void onAuthResult(int state, UToken token);

}
