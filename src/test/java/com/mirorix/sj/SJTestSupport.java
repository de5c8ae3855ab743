/*
 * Shared helpers for SJ SDK tests. freshSDK nulls SJSDK's private static instance by reflection
 * and re-runs onAppAttachBaseContext with the Robolectric application, so each test starts from a
 * newly attached singleton. signPackage writes SIGNATURE_HEX into the package info Robolectric
 * keeps for the app. Listener is a no-op ISJSDKListener for calls that require one.
 */
package com.mirorix.sj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.verify.UToken;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Test helpers for the SJ SDK: a fresh SJSDK, a package signature, a listener. */
public final class SJTestSupport {

    /**
     * Signature's String constructor takes the signature bytes as this hex text.
     */
    public static final String SIGNATURE_HEX = "3082010a0282010100c4";

    private SJTestSupport() {
    }

    /** A new SJSDK singleton loaded the way the manifest's Application loads it. */
    public static SJSDK freshSDK() throws Exception {
        Field f = SJSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The application's own base context is passed as the second argument, as at attach time.
        SJSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        return SJSDK.getInstance();
    }

    /** Gives the app's package the signature an installed APK has on a device. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(SIGNATURE_HEX)};
    }

    /** A listener that ignores every callback. */
    public static class Listener implements ISJSDKListener {
        public void onInitResult(int state, String result) { }
        public void onLoginResult(int state, String result) { }
        public void onSwitchAccount(int state) { }
        public void onSwitchAccount(int state, String info) { }
        public void onLogout(int state) { }
        public void onPayResult(int state, String result) { }
        public void onShare(int state) { }
        public void onResult(int state, String message) { }
        public void onAuthResult(int state, UToken t) { }
    }
}
