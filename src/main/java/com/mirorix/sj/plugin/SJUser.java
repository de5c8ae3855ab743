/*
 * Forwards each account call to the user plugin that init creates through PluginFactory. Before
 * init, or when no class is configured for IUser.PLUGIN_TYPE, every call returns without effect
 * and isSupport answers false.
 */
package com.mirorix.sj.plugin;

import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.IUser;
import com.mirorix.sj.log.Log;

/**
 * 用户插件入口：把调用转给配置的用户插件；未加载插件时不做任何事
 */
public class SJUser {

    private static SJUser instance;

    private IUser userPlugin;

    private SJUser() {
    }

    public static SJUser getInstance() {
        if (instance == null)
            instance = new SJUser();
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
    }

    public boolean isSupport(String method) {
        // False both when the plugin is missing and when it declines the method, so callers cannot
        // tell the two cases apart.
        return userPlugin != null && userPlugin.isSupport(method);
    }

    public void login() {
        if (userPlugin == null) {
            // Only login logs a missing plugin; the other calls return silently.
            Log.d("SJUser", "login: no user plugin");
            return;
        }
        userPlugin.login();
    }

    public void switchLogin() {
        if (userPlugin == null)
            return;
        userPlugin.switchLogin();
    }

    public void logout() {
        if (userPlugin == null)
            return;
        userPlugin.logout();
    }

    public void exit() {
        if (userPlugin == null)
            return;
        userPlugin.exit();
    }

    public void showAccountCenter() {
        if (userPlugin == null)
            return;
        userPlugin.showAccountCenter();
    }

    public void submitExtraData(SJUserExtraData extraData) {
        if (userPlugin == null)
            return;
        userPlugin.submitExtraData(extraData);
    }

}
