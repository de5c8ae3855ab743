/*
 * Carries one request's outcome from HttpRequestTask to ResultHandler inside a Handler message.
 * status selects the success or failure path. requestId holds the sending task's hashCode, which
 * is used to find the pending entry. code and payload hold the reply's status code or parsed
 * content.
 */
package com.melvevex.ktcslogsdk.network;

import com.melvevex.ktcslogsdk.model.LogPayload;

public class NetworkResult {

    private NetStatus status;
    private int requestId;
    private String code;
    private String description;
    private LogPayload payload;

    public NetStatus getStatus() {
        return status;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setPayload(LogPayload payload) {
        this.payload = payload;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(NetStatus status) {
        this.status = status;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public LogPayload getPayload() {
        return payload;
    }
}
