package com.melvevex.ktcslogsdk.activity;

import com.melvevex.ktcslogsdk.callback.AuthInfo;

class LogCallback implements AuthInfo {
    final ActivityLogger logger;

    LogCallback(ActivityLogger activitylogger) {
        logger = activitylogger;
    }

    @Override
    public void onResult(String s) {
    }
}
