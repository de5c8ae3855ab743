/*
 * Checks how SJSDK derives its service URLs and channels from its parameter map and package
 * metadata, using a fresh SDK from SJTestSupport in each test. Each test changes the SDK's live
 * parameters or metadata and then reads the derived value back, so each assertion depends on the
 * puts made before it.
 */
package com.mirorix.sj.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirorix.sj.SJTestSupport;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SJSDKRulesTest {

    @Test
    public void urlsComeFromTheShippedServerUrlWithoutTrailingSlashes() throws Exception {
        SJSDK sdk = SJTestSupport.freshSDK();
        String server = sdk.getSJServerURL();
        assertTrue(server, server.matches("http://127\\.0\\.0\\.1:\\d+"));
        assertEquals(server + "/user/getToken", sdk.getAuthURL());
        assertEquals(server + "/v1_0/platform/login", sdk.getSimpleLoginURL());
        assertEquals(server + "/pay/pplatform/paycallback", sdk.getSimplePayURL());
        assertEquals(server + "/sj/analytics", sdk.getAnalyticsURL());

        // All trailing slashes are stripped before a path is appended, so three slashes here still
        // leave a single one before user/getToken.
        sdk.getSDKParams().put("SJSERVER_URL", "http://passport.test///");
        assertEquals("http://passport.test/user/getToken", sdk.getAuthURL());
        // A blank server URL yields no auth URL, and isAuth then reports false. An explicit
        // SJ_AUTH_URL is used exactly as given, whatever the server URL holds.
        sdk.getSDKParams().put("SJSERVER_URL", "  ");
        assertNull(sdk.getAuthURL());
        assertFalse(sdk.isAuth());
        sdk.getSDKParams().put("SJ_AUTH_URL", "http://auth.test/token");
        assertEquals("http://auth.test/token", sdk.getAuthURL());

        sdk.getSDKParams().put("appkey", "channel-key");
        assertEquals("channel-key", sdk.getChannelAppkey());
    }

    @Test
    public void logicChannelPrefersThePackagesCpsChannel() throws Exception {
        SJSDK sdk = SJTestSupport.freshSDK();
        // initCPS_channel is private, so it is reached by reflection and invoked again after the
        // metadata changes. Without the sj_cps_channel key, the logic channel falls back to
        // sj_official.
        Method readCps = SJSDK.class.getDeclaredMethod("initCPS_channel");
        readCps.setAccessible(true);
        readCps.invoke(sdk);
        assertEquals("sj_official", sdk.getLogicChannel());

        sdk.getMetaData().putString("sj_cps_channel", "cps_77");
        readCps.invoke(sdk);
        assertEquals("cps_77", sdk.getLogicChannel());
        sdk.getMetaData().remove("sj_cps_channel");
    }
}
