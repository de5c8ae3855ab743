package com.mirorix.sj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.verify.UToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helpers for the SJ SDK: a fresh SJSDK, a package signature, a recording listener. */
public final class SJTestSupport {

    public static final String SIGNATURE_HEX = "3082010a0282010100c4";

    private SJTestSupport() {
    }

    /** A new SJSDK singleton loaded the way the manifest's Application loads it. */
    public static SJSDK freshSDK() throws Exception {
        Field f = SJSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        SJSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        return SJSDK.getInstance();
    }

    /** Gives the app's package the signature an installed APK has on a device. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(SIGNATURE_HEX)};
    }

    /** Records each callback as "name code". */
    public static class Recorder implements ISJSDKListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public volatile UToken token;
        public volatile String loginResult;

        /** Runs the main looper until the event arrived (at most ~20 s). */
        public boolean await(String event) throws InterruptedException {
            for (int i = 0; i < 200 && !events.contains(event); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            return events.contains(event);
        }

        public void onInitResult(int state, String result) { events.add("init " + state); }
        public void onLoginResult(int state, String result) { loginResult = result; events.add("login " + state); }
        public void onSwitchAccount(int state) { events.add("switch " + state); }
        public void onSwitchAccount(int state, String info) { events.add("switchInfo " + state); }
        public void onLogout(int state) { events.add("logout " + state); }
        public void onPayResult(int state, String result) { events.add("pay " + state); }
        public void onShare(int state) { events.add("share " + state); }
        public void onResult(int state, String message) { events.add("result " + state); }
        public void onAuthResult(int state, UToken t) { token = t; events.add("auth " + state); }
    }
}
