package com.melvevex.ktcslogsdk.model;

/**
 * The log server's answer: its code (the HTTP status, or -1, when the request failed) and, on
 * failure, the reason.
 */
public class LogPayload {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
