/*
 * Forwards four Application lifecycle callbacks to the SJSDK singleton. Each one goes after the
 * superclass call, so the SDK always sees an already attached base context and an already created
 * application.
 */
package com.mirorix.sj.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 应用入口（在AndroidManifest中声明），把Application的生命周期交给SJSDK
 */
public class SJApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the SDK gets the base context here before anything in
        // onAppCreate can use it.
        SJSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SJSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SJSDK.getInstance().onTerminate();
    }

}
