/*
 * Names each pool thread with a counter that starts at 0 and increases atomically, so threads
 * created at the same time never share a number.
 */
package com.melvevex.ktcslogsdk.network;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory
        implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "thread  no" + threadCount.getAndIncrement());
    }
}
