/*
 * Callback interface the SDK calls with each submitted log's result, carried as a JSON string.
 */
package com.melvevex.ktcslogsdk.callback;

/**
 * Told the result of each submitted log as a JSON string: {"code":"..."}
 */
public interface AuthInfo {
    void onResult(String result);
}
