package com.mirorix.sj.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mirorix.sj.SJTestSupport;
import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.callinterface.IAnalytics;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.callinterface.IUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.channel.ChannelPayPlugin;
import standin.channel.ChannelUserPlugin;

@RunWith(RobolectricTestRunner.class)
public class PluginFactoryTest {

    @Test
    public void createsThePluginsAndReadsTheSettingsTheAppShips() throws Exception {
        SJTestSupport.freshSDK();
        Application app = RuntimeEnvironment.getApplication();
        PluginFactory factory = PluginFactory.getInstance();
        factory.loadPluginInfo(app);
        assertTrue(factory.initPlugin(IUser.PLUGIN_TYPE) instanceof ChannelUserPlugin);
        assertTrue(factory.initPlugin(IPay.PLUGIN_TYPE) instanceof ChannelPayPlugin);
        assertNull(factory.initPlugin(IAnalytics.PLUGIN_TYPE));

        SJSDKParams params = factory.getSDKParams(app);
        assertEquals(128894, params.getInt("SJ_APPID"));
        assertEquals("f2b6c1d8e4a94c7b", params.getString("SJ_APPKEY"));
        assertEquals("player001", params.getString("standin_channel_user"));
        assertEquals("game", factory.getMetaData(app).getString("android.app.lib_name"));
    }
}
