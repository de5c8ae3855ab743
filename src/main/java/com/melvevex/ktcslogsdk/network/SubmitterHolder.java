/*
 * Creates one RequestManager under a lock on first use and exposes it only as a RequestSubmitter,
 * so every submission shares one pending map and one handler.
 */
package com.melvevex.ktcslogsdk.network;

public class SubmitterHolder {

    /**
     * sync object
     */
    private static final Object syncObj = new Object();
    /**
     * the only instance
     */
    private static SubmitterHolder sInstance = null;
    private RequestManager manager;

    private static SubmitterHolder getInstance() {
        synchronized (syncObj) {
            if (sInstance == null) {
                sInstance = new SubmitterHolder();
            }

            return sInstance;
        }
    }

    private SubmitterHolder() {
        // The first getSubmitter call must come from a thread that has a Looper, because the
        // manager creates its Handler here.
        manager = new RequestManager();
    }

    public static RequestSubmitter getSubmitter() {
        return getInstance().manager;
    }
}
