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
    private HashMap pending;
    private volatile Handler handler;

    Map.Entry findPending(int requestId) {
        Iterator<?> iter = pending.entrySet().iterator();
        int id;
        Map.Entry entry = null;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            id = ((HttpRequestTask) entry.getKey()).hashCode();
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
        return;
    }

    private void register(HttpRequestTask task, ResponseListener listener) {
        pending.put(task, listener);
        HttpHelper.execute(task);
        return;
    }

    void sendResult(NetworkResult nr) {
        if (callback == null || nr == null)
            return;

        JSONObject jobj = new JSONObject();

        try {
            String temp = nr.getCode();
            if (temp != null && !temp.isEmpty()) {
                jobj.put("code", temp);
            }
            callback.onResult(jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return;
    }

    public RequestManager() {
        pending = new HashMap(10);
        handler = new ResultHandler(this);
    }

    @Override
    public int submit(String url, int requestId, String body, ResponseListener listener, AuthInfo callback) {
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
