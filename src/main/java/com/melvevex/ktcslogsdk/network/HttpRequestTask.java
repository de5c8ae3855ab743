package com.melvevex.ktcslogsdk.network;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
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

    private void notifyFailure(String s, int code) {
        if (handler == null)
            return;
        NetworkResult nr = new NetworkResult();
        LogPayload lr = new LogPayload();
        lr.setCode(new StringBuilder().append(code).toString());
        lr.setDescription(s);
        nr.setStatus(NetStatus.NetFailure);
        nr.setPayload(lr);
        nr.setCode(new StringBuilder().append(code).toString());
        nr.setDescription(s);
        nr.setRequestId(hashCode());
        Message m = new Message();
        m.obj = nr;
        handler.sendMessage(m);
        return;
    }

    private void notifySuccess(byte[] abyte0) {
        if (handler == null)
            return;
        LogPayload lr = null;
        NetworkResult nr = new NetworkResult();
        try {
            String s = new String(abyte0);
            lr = ResponseParser.parse(requestId, s);
        } catch (Exception exception) {
            exception.printStackTrace();
            notifyFailure(exception.getMessage(), -1);
            return;
        }
        nr.setStatus(NetStatus.NetSuccess);
        nr.setPayload(lr);
        nr.setCode(lr.getCode());
        nr.setRequestId(hashCode());
        Message m = Message.obtain();
        m.obj = nr;
        handler.sendMessage(m);

        return;
    }

    private void performRequest() {
        HttpClient httpclient;
        ByteArrayOutputStream bytearrayoutputstream;
        InputStream inputstream;
        HttpResponse httpresponse;
        int code;
        String description;
        byte abyte0[];
        byte abyte1[];
        int byteCount;
        httpclient = HttpHelper.getClient();
        httpresponse = null;
        inputstream = null;
        bytearrayoutputstream = null;
        description = "";
        code = -1;
        try {
            HttpPost httppost = HttpHelper.createPost(url);
            StringEntity p = new StringEntity(body, "UTF-8");
            httppost.setEntity(p);
            try {
                httpresponse = httpclient.execute(httppost);
                description = httpresponse.getStatusLine().getReasonPhrase();
                code = httpresponse.getStatusLine().getStatusCode();
            } catch (Exception exception2) {
                exception2.printStackTrace();
                notifyFailure(description, -1);
                future.cancel(true);
                code = -1;
                return;
            }
            bytearrayoutputstream = new ByteArrayOutputStream();

            if (code != 200 && code != 206) {
                httppost.abort(); // hands the unread answer's connection back to the pool
                notifyFailure(description, code);
            } else {
                inputstream = httpresponse.getEntity().getContent();

                byteCount = -1;
                abyte0 = new byte[10240];

                int count = 0;

                while ((count = inputstream.read(abyte0)) != -1) {
                    bytearrayoutputstream.write(abyte0, 0, count);
                }

                abyte1 = bytearrayoutputstream.toByteArray();

                byteCount = abyte1.length;

                if (byteCount != -1) {
                    notifySuccess(abyte1);
                } else {
                    notifyFailure(description, code);
                }
            }

            if (inputstream != null) {
                inputstream.close();
                inputstream = null;
            }
            bytearrayoutputstream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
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
        super();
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
        return;
    }
}
