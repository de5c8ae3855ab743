/*
 * Keeps the share plugin that init creates through PluginFactory from type code 3. If init has not
 * run, or that type has no configured class, the plugin is absent.
 */
package com.mirorix.sj.plugin;

import com.mirorix.sj.callinterface.IPlugin;

/**
 * 分享插件入口
 */
public class SJShare {

    /** Plugin type code of a share plugin in sj_plugin_config.properties. */
    private static final int PLUGIN_TYPE = 3;

    private static SJShare instance;

    // Stays null while no share plugin is configured.
    private IPlugin sharePlugin;

    private SJShare() {
    }

    public static SJShare getInstance() {
        if (instance == null)
            instance = new SJShare();
        return instance;
    }

    public void init() {
        sharePlugin = (IPlugin) PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }

}
