/*
 * Hands a log request and an activity to the uploader, and checks whether logging may go ahead.
 * One shared instance is created on the first getInstance call. startLogging does nothing when
 * either the activity or the request is null.
 */
package com.melvevex.ktcslogsdk.activity;

import android.app.Activity;

import com.melvevex.ktcslogsdk.callback.AuthInfo;
import com.melvevex.ktcslogsdk.login.LogUploader;
import com.melvevex.ktcslogsdk.model.LogRequest;
import com.melvevex.ktcslogsdk.util.PermissionChecker;

public class ActivityLogger {

    private static ActivityLogger _singleton;

    public static ActivityLogger getInstance() {
        if (_singleton == null) {
            _singleton = new ActivityLogger();
        }

        return _singleton;
    }

    private ActivityLogger() {
    }

    public void startLogging(Activity activity, LogRequest request) {
        if (activity != null && request != null) {
            LogUploader.getInstance().upload(activity, request, new LogCallback(this));
        }
    }

    public boolean canLog(Activity activity, AuthInfo authInfo) {
        // Short-circuit evaluation means the permission check runs only when both the activity and
        // the auth info are non-null.
        return (activity != null) && (authInfo != null) && (PermissionChecker.hasPermission(activity));
    }
}
