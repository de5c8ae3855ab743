/*
 * Receives NetworkResult messages from request tasks on the looper of the thread that created it,
 * and routes them by status. Each path finds the pending task by the result's hash id and tells
 * its listener, passing the caller's own request id. It then sends the JSON summary through
 * RequestManager and removes the entry. Results with no pending entry are dropped.
 */
package com.melvevex.ktcslogsdk.network;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import com.melvevex.ktcslogsdk.model.LogPayload;

final class ResultHandler extends Handler {
    final RequestManager manager;

    private void handleSuccess(NetworkResult nr) {
        int requestId = nr.getRequestId();
        Map.Entry<HttpRequestTask, ResponseListener> pair = manager.findPending(requestId);
        if (pair == null)
            return;

        ResponseListener listener = pair.getValue();
        int id = pair.getKey().getRequestId();
        LogPayload payload = nr.getPayload();

        // On success the AuthInfo callback runs before the listener; on failure the order is
        // reversed.
        manager.sendResult(nr);

        if (listener != null) {
            listener.onSuccess(id, payload);
        }
        manager.removePending(pair.getKey());
    }

    private void handleFailure(NetworkResult nr) {
        int requestId = nr.getRequestId();
        Map.Entry<HttpRequestTask, ResponseListener> pair = manager.findPending(requestId);
        if (pair == null)
            return;

        ResponseListener listener = pair.getValue();
        int id = pair.getKey().getRequestId();
        LogPayload payload = nr.getPayload();

        if (listener != null) {
            listener.onFailure(id, payload);
        }
        manager.sendResult(nr);

        manager.removePending(pair.getKey());
    }

    ResultHandler(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        // Any message whose obj is not exactly a NetworkResult is ignored.
        if (msg.obj.getClass().equals(NetworkResult.class)) {

            NetworkResult nr = (NetworkResult) msg.obj;
            NetStatus status = nr.getStatus();

            switch (status) {
                case NetSuccess: {
                    handleSuccess(nr);

                    break;
                }
                case NetFailure: {
                    handleFailure(nr);

                    break;
                }
                default:
                    break;
            }
        }
    }
}
