/*
 * Sends one LogRequest. upload first records the activity in LoginManager, then unpacks the
 * request's url, id, body and listener and passes them, with the caller's own callback, to the
 * submitter from SubmitterHolder. The singleton is created eagerly and keeps no state of its own.
 */
package com.melvevex.ktcslogsdk.login;

import android.app.Activity;

import com.melvevex.ktcslogsdk.callback.AuthInfo;
import com.melvevex.ktcslogsdk.model.LogRequest;
import com.melvevex.ktcslogsdk.network.SubmitterHolder;

public class LogUploader {

    private static final LogUploader sInstance = new LogUploader();

    public static LogUploader getInstance() {
        return sInstance;
    }

    private LogUploader() {
    }

    public void upload(Activity activity, LogRequest request, AuthInfo callback) {
        LoginManager.getInstance().setActivity(activity);
        SubmitterHolder.getSubmitter().submit(request.getUrl(), request.getRequestId(), request.getBody(),
                request.getListener(), callback);
    }
}
