/*
 * Gives each download thread a distinct numbered name, the atomic counter starting at 1 so
 * concurrent calls never share a number.
 */
package com.garlanex.app.postereditor.resource;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DownloadThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "FontDownloadAsyncTask #" + threadCounter.getAndIncrement());
    }
}
