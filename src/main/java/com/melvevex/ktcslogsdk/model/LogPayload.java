/*
 * Mutable holder of the server's answer, a code and a description, both null until set.
 * ResponseParser fills only the code from the answer's JSON, and the example's ResponseListener
 * reads both fields.
 */
package com.melvevex.ktcslogsdk.model;

/**
 * The log server's answer: the code it gave or, when the request failed, the HTTP status (-1: no
 * answer, or one that could not be read) and its reason.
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
