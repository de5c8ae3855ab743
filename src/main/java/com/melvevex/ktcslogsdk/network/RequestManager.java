/*
 * Submits POST tasks to the shared pool and keeps each task with its listener until ResultHandler
 * reports the result. Results come back through the handler created in the constructor. That
 * handler looks up the task by hashCode and then sends a JSON summary to the most recent AuthInfo
 * callback.
 */
package com.melvevex.ktcslogsdk.network;

import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvevex.ktcslogsdk.callback.AuthInfo;

public class RequestManager
        implements RequestSubmitter {
    private AuthInfo callback;
    private HashMap<HttpRequestTask, ResponseListener> pending;
    private volatile Handler handler;

    Map.Entry<HttpRequestTask, ResponseListener> findPending(int requestId) {
        Iterator<Map.Entry<HttpRequestTask, ResponseListener>> iter = pending.entrySet().iterator();
        int id;
        Map.Entry<HttpRequestTask, ResponseListener> entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            // Keys are matched by hashCode, the same value that submit returns and that tasks put
            // into their results, so the lookup is a linear scan rather than a map lookup.
            id = entry.getKey().hashCode();
            if (requestId == id) {
                return entry;
            }
        }
        return null;
    }

    void removePending(HttpRequestTask task) {
        if (pending.containsKey(task)) {
            pending.remove(task);
        }
    }

    private void register(HttpRequestTask task, ResponseListener listener) {
        pending.put(task, listener);
        HttpHelper.execute(task);
    }

    void sendResult(NetworkResult nr) {
        if (callback == null || nr == null)
            return;

        JSONObject jobj = new JSONObject();

        try {
            String code = nr.getCode();
            // For example, a code of "200" yields {"code":"200"}, while a null or empty code
            // yields {}.
            if (code != null && !code.isEmpty()) {
                jobj.put("code", code);
            }
            callback.onResult(jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RequestManager() {
        pending = new HashMap<HttpRequestTask, ResponseListener>(10);
        handler = new ResultHandler(this);
    }

    @Override
    public int submit(String url, int requestId, String body, ResponseListener listener, AuthInfo callback) {
        // Each submit replaces the stored callback, so results of earlier pending tasks are also
        // sent to the latest one.
        this.callback = callback;

        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(url);
        task.setBody(body);
        task.setRequestId(requestId);
        task.setHandler(handler);
        register(task, listener);

        return task.hashCode();
    }

}
