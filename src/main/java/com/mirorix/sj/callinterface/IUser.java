/*
 * User plugin type, tagged 1 as against IPay's 2, covering login, account switching, logout, exit,
 * the account center and submitting SJUserExtraData.
 */
package com.mirorix.sj.callinterface;

import com.mirorix.sj.bean.SJUserExtraData;

/**
 * 用户插件接口
 */
public interface IUser extends IPlugin {

    int PLUGIN_TYPE = 1;

    void login();

    void switchLogin();

    void logout();

    void exit();

    void showAccountCenter();

    void submitExtraData(SJUserExtraData extraData);

}
