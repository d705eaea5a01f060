/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.ThreadPool: the shared worker pools.
 */
package com.motorola.connectedMedia.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {
    private static ExecutorService sMain;
    private static ExecutorService sSecondary;

    private ThreadPool() {
    }

    public static synchronized ExecutorService singleton() {
        if (sMain == null) {
            sMain = create(Math.max(2, Runtime.getRuntime().availableProcessors()), "ThreadPool");
        }
        return sMain;
    }

    public static synchronized ExecutorService secondary() {
        if (sSecondary == null) {
            sSecondary = create(2, "ThreadPool-2");
        }
        return sSecondary;
    }

    private static ExecutorService create(int threads, final String name) {
        return Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
