/*
 * Performs one POST on a pool thread and reports the outcome to a Handler as a NetworkResult
 * message. The caller sets the url, body, request id and handler, then submits the task. run goes
 * ahead only while LoginManager holds an activity; otherwise nothing is sent. Success means a 200
 * or 206 reply whose body ResponseParser turns into a LogPayload. Every other outcome, parse
 * errors included, is reported as a failure carrying the status code or -1.
 */
package com.melvevex.ktcslogsdk.network;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import com.melvevex.ktcslogsdk.login.LoginManager;
import com.melvevex.ktcslogsdk.model.LogPayload;
import com.melvevex.ktcslogsdk.parser.ResponseParser;

public class HttpRequestTask
        implements Runnable {
    private int requestId;
    private Handler handler;
    private final FutureTask future;
    private String url;
    private String body;

    /**
     * Without a handler there is nowhere to report, so both notify methods return silently.
     */
    private void notifyFailure(String description, int code) {
        if (handler == null)
            return;
        NetworkResult nr = new NetworkResult();
        LogPayload payload = new LogPayload();
        payload.setCode(String.valueOf(code));
        payload.setDescription(description);
        nr.setStatus(NetStatus.NetFailure);
        nr.setPayload(payload);
        nr.setCode(String.valueOf(code));
        nr.setDescription(description);
        // The result carries this task's identity hashCode rather than requestId, because
        // RequestManager and ResultHandler match results to pending tasks by hashCode.
        nr.setRequestId(hashCode());
        Message m = new Message();
        m.obj = nr;
        handler.sendMessage(m);
    }

    private void notifySuccess(byte[] response) {
        if (handler == null)
            return;
        LogPayload payload = null;
        NetworkResult nr = new NetworkResult();
        try {
            // A parse exception is reported instead as a failure with code -1 and the exception's
            // message.
            payload = ResponseParser.parse(requestId, new String(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            notifyFailure(exception.getMessage(), -1);
            return;
        }
        nr.setStatus(NetStatus.NetSuccess);
        nr.setPayload(payload);
        nr.setCode(payload.getCode());
        nr.setRequestId(hashCode());
        Message m = Message.obtain();
        m.obj = nr;
        handler.sendMessage(m);
    }

    private void performRequest() {
        HttpClient httpclient;
        ByteArrayOutputStream out;
        InputStream inputstream;
        HttpResponse httpresponse;
        int code;
        String description;
        byte[] buffer;
        byte[] bytes;
        int byteCount;
        httpclient = HttpHelper.getClient();
        httpresponse = null;
        inputstream = null;
        out = null;
        description = "";
        // code starts at -1 and description starts empty, so a failure before any response arrives
        // reports -1 with an empty description.
        code = -1;
        try {
            HttpPost httppost = HttpHelper.createPost(url);
            StringEntity entity = new StringEntity(body, "UTF-8");
            httppost.setEntity(entity);
            try {
                httpresponse = httpclient.execute(httppost);
                description = httpresponse.getStatusLine().getReasonPhrase();
                code = httpresponse.getStatusLine().getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(description, -1);
                // The method returns right after reporting, so no second message is sent for this
                // task.
                future.cancel(true);
                code = -1;
                return;
            }
            out = new ByteArrayOutputStream();

            // For example, a 404 reply sends a failure with code 404 and its reason phrase, and
            // the body is never read.
            if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
                httppost.abort(); // hands the unread answer's connection back to the pool
                notifyFailure(description, code);
            } else {
                inputstream = httpresponse.getEntity().getContent();

                byteCount = -1;
                buffer = new byte[10240];

                int count = 0;

                // The body is copied into memory in 10 KB chunks until the end of the stream.
                while ((count = inputstream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                bytes = out.toByteArray();

                byteCount = bytes.length;

                if (byteCount != -1) {
                    notifySuccess(bytes);
                } else {
                    notifyFailure(description, code);
                }
            }

            if (inputstream != null) {
                inputstream.close();
                inputstream = null;
            }
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception while reading reports a failure with the status code already received,
            // for example 200 if the stream breaks part way through.
            notifyFailure(description, code);
            // A read that failed part way still hands its connection back.
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    public HttpRequestTask() {
        // The future wraps this task with a null result; it is used only by the cancel call after
        // a failed execute.
        future = new FutureTask(this, null);
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void run() {
        if (LoginManager.getInstance().getActivity() != null) {
            performRequest();
        }
    }
}
