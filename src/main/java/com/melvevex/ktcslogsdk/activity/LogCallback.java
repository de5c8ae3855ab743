/*
 * AuthInfo callback that ActivityLogger hands to the uploader; it keeps its logger and ignores
 * every result.
 */
package com.melvevex.ktcslogsdk.activity;

import com.melvevex.ktcslogsdk.callback.AuthInfo;

class LogCallback implements AuthInfo {
    final ActivityLogger logger;

    LogCallback(ActivityLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onResult(String result) {
    }
}
