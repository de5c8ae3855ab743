/*
 * Eagerly created singleton holding one Activity reference. setActivity replaces that reference,
 * including with null, and getActivity returns whatever was last set, which is null before any
 * call.
 */
package com.melvevex.ktcslogsdk.login;

import android.app.Activity;

/**
 * Keeps the activity logging runs for; requests are only sent while there is one.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private Activity activity;

    public static LoginManager getInstance() {
        return sInstance;
    }

    private LoginManager() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
