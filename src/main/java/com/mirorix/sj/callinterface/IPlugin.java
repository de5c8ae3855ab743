package com.mirorix.sj.callinterface;

/**
 * 插件基础接口
 */
public interface IPlugin {

    /**
     * Whether the plugin implements the method of the given name.
     */
    boolean isSupport(String method);

}
