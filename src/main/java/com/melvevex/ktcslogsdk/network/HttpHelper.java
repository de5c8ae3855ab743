/*
 * Shares one lazily built HTTP client and one thread pool across all requests. On its first call,
 * getClient builds the client with 3-second connect and read timeouts and a scheme registry that
 * holds only HTTPS on port 443. createPost builds form-encoded POSTs that reuse those same
 * parameters, and execute runs tasks on the pool.
 */
package com.melvevex.ktcslogsdk.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper {
    private static HttpParams params = null;
    private static int corePoolSize = 4;
    private static int maximumPoolSize = 128;
    private static int keepAliveSeconds = 1;
    /**
     * With 4 core threads and a 12-slot queue, a fifth task waits in the queue. Once 12 tasks
     * wait, new threads are added up to 128, and extra idle threads end after one second. Beyond
     * that, CallerRunsPolicy runs the task on the thread that submitted it.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(12);
    private static ThreadFactory threadFactory = new NamedThreadFactory();
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize, maximumPoolSize, keepAliveSeconds,
            TimeUnit.SECONDS, workQueue, threadFactory,
            new ThreadPoolExecutor.CallerRunsPolicy());

    private static HttpClient client = null;

    public static synchronized HttpClient getClient() {
        if (client == null) {

            params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 3000);

            try {
                // Default factory verifies certificates and host names
                SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

                client = new DefaultHttpClient(manager, params);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the HTTPS setup throws, a client with the library's default
                // connection setup and the same timeouts is used instead.
                client = new DefaultHttpClient(params);
            }
        }
        return client;
    }

    public static HttpPost createPost(String url) {
        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        post.addHeader("Accept", "application/json");
        // params stays null until getClient has run, so getClient must be called before createPost
        // for the timeouts to apply to the post.
        post.setParams(params);
        return post;
    }

    public static void execute(Runnable request) {
        executor.execute(request);
    }
}
