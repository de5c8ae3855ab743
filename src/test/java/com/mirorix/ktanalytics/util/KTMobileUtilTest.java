/*
 * Robolectric tests of KTMobileUtil's device readings. They cover network type from the active
 * connection's type and subtype, phone or pad from the screen size qualifier, dip-to-pixel
 * rounding, and operator name from the subscriber id. netType installs a connected NetworkInfo on
 * the shadow ConnectivityManager before each reading.
 */
package com.mirorix.ktanalytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class KTMobileUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String netType(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        return KTMobileUtil.getCurrentNetType(app);
    }

    @Test
    public void networkTypeBySubtype() {
        assertEquals("2G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals("4G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // An unmapped subtype gives null, unlike no active network, which gives "unknown".
        assertNull(netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals("WIFI", netType(ConnectivityManager.TYPE_WIFI, 0));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("unknown", KTMobileUtil.getCurrentNetType(app));
    }

    @Test
    public void deviceTypeByScreenSizeAndDipRounding() {
        // The qualifiers set both the size class that getDeviceType reads and the density that
        // dip2px uses; hdpi's factor of 1.5 makes 3 dip equal 4.5 px.
        RuntimeEnvironment.setQualifiers("normal-hdpi");
        assertEquals("phone", KTMobileUtil.getDeviceType(app));
        assertEquals(5, KTMobileUtil.dip2px(app, 3f));  // 4.5 rounds up
        RuntimeEnvironment.setQualifiers("large");
        assertEquals("pad", KTMobileUtil.getDeviceType(app));
    }

    @Test
    public void operatorBySubscriberPrefixOnlyWithPermission() throws Exception {
        // mTelephonyManager is a static cache; clearing it makes the next call fetch the
        // TelephonyManager whose shadow is configured below.
        Field cached = KTMobileUtil.class.getDeclaredField("mTelephonyManager");
        cached.setAccessible(true);
        cached.set(null, null);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460011234567890");
        // Without READ_PHONE_STATE, even a known subscriber prefix gives "unknown".
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("unknown", KTMobileUtil.getOperatorName(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each of three subscriber-id prefixes gives its own operator name, and a prefix outside
        // them gives "unknown".
        assertEquals("China Unicom", KTMobileUtil.getOperatorName(app));
        shadowOf(tm).setSubscriberId("460021234567890");
        assertEquals("China Mobile", KTMobileUtil.getOperatorName(app));
        shadowOf(tm).setSubscriberId("460031234567890");
        assertEquals("China Telecom", KTMobileUtil.getOperatorName(app));
        shadowOf(tm).setSubscriberId("310260000000000");
        assertEquals("unknown", KTMobileUtil.getOperatorName(app));
    }
}
