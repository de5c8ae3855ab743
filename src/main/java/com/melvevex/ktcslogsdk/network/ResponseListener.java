/*
 * Receives a request's parsed payload on success, or on failure a payload holding the code and
 * description.
 */
package com.melvevex.ktcslogsdk.network;

import com.melvevex.ktcslogsdk.model.LogPayload;

public interface ResponseListener {
    void onSuccess(int requestId, LogPayload payload);

    void onFailure(int requestId, LogPayload payload);
}
