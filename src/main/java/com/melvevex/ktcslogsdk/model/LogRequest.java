/*
 * Immutable value carrying one log from the caller to the uploader. All four fields are set once
 * in the constructor and read back through getters; LogUploader, for example, passes each one
 * separately to the submitter. Nothing is checked, so a null url or listener is stored as given.
 */
package com.melvevex.ktcslogsdk.model;

import com.melvevex.ktcslogsdk.network.ResponseListener;

/**
 * One log to send: the log server's URL, the caller's request id, the body to post and the
 * listener told the answer.
 */
public class LogRequest {
    private final String url;
    private final int requestId;
    private final String body;
    private final ResponseListener listener;

    public LogRequest(String url, int requestId, String body, ResponseListener listener) {
        this.url = url;
        this.requestId = requestId;
        this.body = body;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getBody() {
        return body;
    }

    public ResponseListener getListener() {
        return listener;
    }
}
