/*
 * Parses the server's answer body as a JSON object and copies its "code" into a new LogPayload,
 * leaving the description null.
 */
package com.melvevex.ktcslogsdk.parser;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvevex.ktcslogsdk.model.LogPayload;

public class ResponseParser {

    /**
     * Reads the log server's JSON answer; its "code" becomes the payload's code.
     */
    public static LogPayload parse(int requestId, String body) throws JSONException {
        LogPayload payload = new LogPayload();
        // A missing "code" does not throw; only a body that is not a JSON object throws
        // JSONException, and that goes to the caller.
        payload.setCode(new JSONObject(body).optString("code"));
        return payload;
    }
}
