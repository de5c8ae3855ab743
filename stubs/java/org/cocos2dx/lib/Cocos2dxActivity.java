// Stand-in for the Cocos2d-x engine's activity: an Activity that, like the engine, loads the native game
// library named by the manifest meta-data "android.app.lib_name" and makes itself the static context.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up no GL surface or content view, unlike the engine's activity, which creates its
        // Cocos2dxGLSurfaceView here.
        sContext = this;
        // The activity's meta-data names the native library, else the application's.
        try {
            Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null || meta.getString("android.app.lib_name") == null) {
                meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            String libName = meta == null ? null : meta.getString("android.app.lib_name");
            if (libName != null) {
                System.loadLibrary(libName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
