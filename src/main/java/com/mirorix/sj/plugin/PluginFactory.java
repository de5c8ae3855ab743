/*
 * Reads two properties files from the app's assets: one maps numeric plugin type codes to class
 * names, and the other holds developer parameters wrapped in SJSDKParams. loadPluginInfo must run
 * before initPlugin, which looks a type up in the table that loadPluginInfo fills. initPlugin then
 * creates that class by reflection, passing the SDK's current activity to it. Read failures never
 * throw; they are logged and leave an empty map, so every later lookup answers null.
 */
package com.mirorix.sj.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 插件工厂：从assets读取插件配置（类型编号=类名）和开发者参数，并按类型创建插件
 */
public class PluginFactory {

    private static final String TAG = "PluginFactory";
    private static final String PLUGIN_CONFIG = "sj_plugin_config.properties";
    private static final String DEVELOPER_CONFIG = "sj_developer_config.properties";

    private static PluginFactory instance;

    /**
     * Filled only by loadPluginInfo. Until then it is empty, and initPlugin returns null for every
     * type.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null)
            instance = new PluginFactory();
        return instance;
    }

    /**
     * Reads the plugin config: each key is a plugin type code, each value the class to create.
     */
    public void loadPluginInfo(Context context) {
        Map<String, String> configs = readAssetProperties(context, PLUGIN_CONFIG);
        // Cleared first so that a reload replaces the old table instead of merging with it. A key
        // that does not parse as an integer, such as "pay", is logged and skipped while the others
        // still load, and a value with trailing spaces such as "a.B " is stored as "a.B".
        supportedPlugins.clear();
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            try {
                supportedPlugins.put(Integer.parseInt(entry.getKey().trim()), entry.getValue().trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "not a plugin type: " + entry.getKey());
            }
        }
    }

    public SJSDKParams getSDKParams(Context context) {
        return new SJSDKParams(readAssetProperties(context, DEVELOPER_CONFIG));
    }

    /**
     * The application's manifest meta-data; an empty Bundle when it has none.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A package without meta-data leaves this field null. The empty Bundle below replaces
            // it, so callers can read keys without a null check.
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Creates the plugin configured for the type, handing it the SDK's activity; null when no
     * class is configured for the type or it cannot be created.
     */
    public Object initPlugin(int type) {
        String className = supportedPlugins.get(type);
        // An empty class name counts as unconfigured, just like a missing type.
        if (className == null || className.length() == 0) {
            Log.d(TAG, "no plugin configured for type " + type);
            return null;
        }
        try {
            Class<?> pluginClass = Class.forName(className);
            // The class needs a constructor whose only parameter is Activity. A missing
            // constructor, a constructor that throws, or a class that cannot be loaded all end in
            // the catch below and give null.
            return pluginClass.getDeclaredConstructor(Activity.class).newInstance(SJSDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e(TAG, "cannot create plugin " + className + ": " + e);
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, String> readAssetProperties(Context context, String assetName) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            InputStream in = context.getAssets().open(assetName);
            Properties props = new Properties();
            // Read as UTF-8 text rather than through Properties' default ISO-8859-1 byte loading,
            // so non-Latin values load as written.
            props.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            // Copied into a plain String map only after a full load, so a missing or unreadable
            // asset leaves the returned map empty.
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read assets/" + assetName + ": " + e);
        }
        return map;
    }

}
