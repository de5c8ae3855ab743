/*
 * Submits a POST together with its listener and callback, and returns an id for matching the
 * result.
 */
package com.melvevex.ktcslogsdk.network;

import com.melvevex.ktcslogsdk.callback.AuthInfo;

public interface RequestSubmitter {
    int submit(String url, int requestId, String message, ResponseListener listener, AuthInfo callback);
}
